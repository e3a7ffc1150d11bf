/*
 * Turns raw input strings into candidates by looking each narrowed input up in one cached mapping
 * table.
 */
package com.sylelix.etl.transform;

import com.sylelix.lang.StringUtil;

public class MappingUtil {
	
	/**
	 * tableid must name an already cached table, because the lookup result is used without a null
	 * check; inputs are narrowed and similarity-sorted before mapping.
	 */
	public static Candidate[] mapping(String[] array, String tableid){
		GenericMappingTable table = (GenericMappingTable)MappingTableManager.instance().getMappingTableById(tableid);
		
		String[] narrowed = StringUtil.narrow(array, true);
		StringUtil.sortBySimilarity(narrowed);
		
		Candidate[] out = new Candidate[narrowed.length];
		
		for( int i=0; i<out.length; i++ ){
			String entryid = table.get(narrowed[i]);
			
			out[i] = new Candidate();
			out[i].setInput(narrowed[i]);
			out[i].setEntry(table.findEntry(entryid));
		}
		
		return out;
	}

}
