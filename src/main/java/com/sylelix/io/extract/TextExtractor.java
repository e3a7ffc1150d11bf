/*
 * One resource in, plain text out, or an ExtractException.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;

public interface TextExtractor
{
	public String extract(Resource resource) throws ExtractException;
}
