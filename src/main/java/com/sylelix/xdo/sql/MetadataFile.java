/*
 * Reads or writes one metadata object; MetadataFileFactory picks the implementation by file
 * suffix.
 */
package com.sylelix.xdo.sql;

public interface MetadataFile {
	public Object read() throws MappingException;

	public void write(Object metadata) throws MappingException;
}
