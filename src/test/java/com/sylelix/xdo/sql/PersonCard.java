package com.sylelix.xdo.sql;

/**
 * Rendering bean: the person is the primary property, the label is filled by the load script.
 */
public class PersonCard {
	private Person person;
	private String label;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
