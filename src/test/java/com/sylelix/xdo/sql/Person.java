/*
 * Plain bean with three properties that the mapping uses. The no-argument constructor serves as a
 * query and load template, while the three-argument one builds the rows the tests insert.
 */
package com.sylelix.xdo.sql;

/**
 * Bean mapped to table XDO_PERSON by XDOTestSupport.
 */
public class Person {
	private int id;
	private String name;
	private int age;

	public Person() {
	}

	public Person(int id, String name, int age) {
		this.id = id;
		this.name = name;
		this.age = age;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
