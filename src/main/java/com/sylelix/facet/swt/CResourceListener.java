package com.sylelix.facet.swt;

import com.sylelix.io.Resource;

/**
 * Receives the new value each time a CResource's resource is set.
 */
public interface CResourceListener {
	/**
	 * modify the Resource
	 * @param source the CResource
	 * @param newValue the new Resource
	 */
	public void modifyResource(CResource source, Resource newValue);
}
