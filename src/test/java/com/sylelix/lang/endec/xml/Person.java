/*
 * Holds a bean graph that covers scalars, a primitive array, a two-dimensional array, a raw List,
 * Map and Properties, and two Person references. XMLEndecTest links the friend and partner fields
 * to the same object and back to the owner, to check that shared and cyclic references come back
 * as the same objects. Every property is a plain getter and setter pair, so the encoders reach all
 * state through them.
 */
package com.sylelix.lang.endec.xml;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/** A bean graph for the encoder tests. */
public class Person {
	private String name;
	private int age;
	private double[] scores;
	private String[][] grid;
	/**
	 * The raw List and Map declare no element types, so their entries may be objects of any class.
	 */
	private List tags;
	private Map attributes;
	private Properties settings;
	private Person friend;
	private Person partner;
	private String note;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public double[] getScores() { return scores; }
	public void setScores(double[] scores) { this.scores = scores; }
	public String[][] getGrid() { return grid; }
	public void setGrid(String[][] grid) { this.grid = grid; }
	public List getTags() { return tags; }
	public void setTags(List tags) { this.tags = tags; }
	public Map getAttributes() { return attributes; }
	public void setAttributes(Map attributes) { this.attributes = attributes; }
	public Properties getSettings() { return settings; }
	public void setSettings(Properties settings) { this.settings = settings; }
	public Person getFriend() { return friend; }
	public void setFriend(Person friend) { this.friend = friend; }
	public Person getPartner() { return partner; }
	public void setPartner(Person partner) { this.partner = partner; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
}
