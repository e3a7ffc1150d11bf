/*
 * Maps input text to entry ids. findEntry needs an exact id, while get picks the entry whose
 * Levenshtein distance to the trimmed key is smallest.
 */
package com.sylelix.etl.transform;

/**
 * 默认映射表
 */
public class GenericMappingTable implements MappingTable {

	private MappingTableEntry[] entries;
	private MappingTableDefine define;

	public MappingTableEntry[] getEntries() {
		// Replaces a null array with an empty one, so callers can loop without a null check.
		if (entries == null) entries = new MappingTableEntry[0];
		return entries;
	}

	public void setEntries(MappingTableEntry[] entries) {
		this.entries = entries;
	}

	/**
	 * @return the define
	 */
	public MappingTableDefine getDefine() {
		return define;
	}

	/**
	 * @param define the define to set
	 */
	public void setDefine(MappingTableDefine define) {
		this.define = define;
	}

	public MappingTableEntry findEntry(String entryid) {
		if (entryid == null) return null;
		int len = entries == null ? 0 : entries.length;

		for (int i = 0; i < len; i++) {
			if (entryid.equals(entries[i].getEntryid())) return entries[i];
		}

		return null;
	}

	public String get(String key) {
		if (key == null || key.length() == 0) return null;
		String s = key.trim();
		int g = Integer.MAX_VALUE;
		int idx = -1;

		int len = entries == null ? 0 : entries.length;

		for (int i = 0; i < len; i++) {
			// An exact match returns at once. On equal distances the earlier entry is kept, so
			// distances 3, 1, 1 choose index 1, and the best match is accepted only up to 7000.
			int d = entries[i].getLevenshteinDistance(s);

			if (d == 0) return entries[i].getEntryid();
			if (g > d) {
				g = d;
				idx = i;
			}
		}

		if (idx != -1 && g <= 7000) return entries[idx].getEntryid();
		return null;
	}

	public String getTableId() {
		return define == null ? "" : define.getTableId();
	}
}
