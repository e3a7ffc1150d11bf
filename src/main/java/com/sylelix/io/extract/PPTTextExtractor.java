/*
 * Reads a PowerPoint file with Apache POI's PowerPointExtractor and returns its text, wrapping any
 * failure in an ExtractException named after the resource.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.poi.hslf.extractor.PowerPointExtractor;

public class PPTTextExtractor implements TextExtractor
{
	private static Log LOG = LogFactory.getLog(PPTTextExtractor.class.getName());

	public String extract(Resource resource) throws ExtractException
	{
		InputStream in = null;

		try
		{
			in = resource.createInputStream();
			PowerPointExtractor ppe = new PowerPointExtractor(in);

			// Both flags are true, asking for slide text and notes text together.
			String text = ppe.getText(true, true);
			
			return text;
		}
		catch(Throwable t)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), t);
		}
		finally
		{
			if(in != null)
			{
				// A failing close is only logged, leaving the result or exception from the try
				// block in place.
				try
				{
					in.close();
				}
				catch(Throwable t)
				{
					LOG.warn(new StringBuffer().append(resource).toString(), t);
				}
			}			
		}
	}

}
