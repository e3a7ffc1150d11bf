package com.sylelix.etl.transform;

import java.io.Serializable;

/**
 * 映射表候选项
 */
public class Candidate implements Serializable {

	/**
	 * Pairs a raw input string with the mapping entry chosen for it. Serializing requires the
	 * entry to be serializable.
	 */
	private String input;
	private MappingTableEntry entry;

	/**
	 * @return the entry
	 */
	public MappingTableEntry getEntry() {
		return entry;
	}

	/**
	 * @param entry the entry to set
	 */
	public void setEntry(MappingTableEntry entry) {
		this.entry = entry;
	}

	/**
	 * @return the input
	 */
	public String getInput() {
		return input;
	}

	/**
	 * @param input the input to set
	 */
	public void setInput(String input) {
		this.input = input;
	}
}
