package com.sylelix.xdo.sql;

/**
 * Relation bean: a person's membership of a group, kept in XDO_MEMBER by the relation scripts.
 */
public class Membership {
	private int personId;
	private String groupName;

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
