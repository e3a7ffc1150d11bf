/*
 * Returns the plain text of a Word document read with the textmining WordExtractor, with every
 * occurrence of the CRUD string removed. Failures are wrapped in an ExtractException named after
 * the resource.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.textmining.text.extraction.WordExtractor;

public class WordTextExtractor implements TextExtractor
{
	/**
	 * Built from one byte with the platform default charset, and used only as the string that
	 * extract deletes from the text.
	 */
	private static final String CRUD = new String(new byte[] { 21 });

	private static Log LOG = LogFactory.getLog(WordTextExtractor.class.getName());

	public String extract(Resource resource) throws ExtractException
	{
		InputStream in = null;

		try
		{
			in = resource.createInputStream();
			WordExtractor we = new WordExtractor();
			String text = we.extractText(in);
			return StringUtil.replace(text, CRUD, "");
		}
		catch(Throwable t)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), t);
		}
		finally
		{
			if(in != null)
			{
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
