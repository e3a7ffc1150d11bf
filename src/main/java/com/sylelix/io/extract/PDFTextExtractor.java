/*
 * Loads a PDF from the resource with PDFBox and returns the text the stripper pulls from its
 * pages.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PDFTextExtractor implements TextExtractor
{
	private static Log LOG = LogFactory.getLog(PDFTextExtractor.class.getName());

	public String extract(Resource resource) throws ExtractException
	{
		InputStream in = null;
		PDDocument doc = null;

		try
		{
			in = resource.createInputStream();
			doc = PDDocument.load(in);
			PDFTextStripper s = new PDFTextStripper();

			return s.getText(doc);
		}
		catch(Throwable t)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), t);
		}
		finally
		{
			// The document is closed before the stream it was loaded from. A failure in either
			// close is only logged, so it cannot replace the returned text or the thrown
			// ExtractException.
			if(doc != null)
			{
				try
				{
					doc.close();
				}
				catch(Throwable t)
				{
					LOG.warn(t);
				}
			}

			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable t)
				{
					LOG.warn(t);
				}
			}			
		}
	}

}
