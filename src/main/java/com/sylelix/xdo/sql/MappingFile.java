/*
 * Contract for a storage format that holds a whole Mapping and is bound to one Resource;
 * MappingFileFactory sets that resource before callers read or write.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;

public interface MappingFile {
	public Indexes getIndexes();

	public String[][] preview() throws MappingException;

	public Resource getResource();

	public void setResource(Resource resource);

	public boolean isReadable();

	public boolean isWriteable();

	public Mapping read() throws MappingException;

	public void write(Mapping mapping) throws MappingException;
}
