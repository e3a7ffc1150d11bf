/*
 * A plain bean with non-null defaults: an empty name, city "SH" and an empty tags array. The
 * dialog and CDyna tests use it, as does FormBean's child property.
 */
package com.sylelix.facet.swt.example;

/**
 * The bean of the README example; its form is declared in Contact.metadata beside it.
 */
public class Contact {

	/**
	 * Starts as "" rather than null; ControlsTest checks that it stays "" after CDyna edits a
	 * copy.
	 */
	private String name = "";
	private int age;
	private boolean vip;
	/**
	 * The default code "SH" names a preset city option rather than leaving the field empty.
	 */
	private String city = "SH";
	private int level;
	private String[] tags = new String[0];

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

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
