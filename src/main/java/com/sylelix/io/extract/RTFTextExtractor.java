/*
 * Converts an RTF resource to plain text by loading it into a Swing styled document through
 * RTFEditorKit. The document's characters are then read back without their formatting.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.logging.Log;

public class RTFTextExtractor implements TextExtractor
{
	private static Log LOG = LogFactory.getLog(RTFTextExtractor.class.getName());

	public String extract(Resource resource) throws ExtractException
	{
		InputStream in = null;

		try
		{
			in = resource.createInputStream();
			DataInputStream din = new DataInputStream(in);

			DefaultStyledDocument styledDoc = new DefaultStyledDocument();
			RTFEditorKit rtfKit = new RTFEditorKit();

			// Content is inserted at offset 0 of an empty document, so its text starts at 0 and
			// spans getLength() characters.
			rtfKit.read(din, styledDoc, 0);

			// The root element's document is styledDoc itself, seen through the Document
			// interface.
			Document doc = styledDoc.getDefaultRootElement().getDocument();

			return doc.getText(0, doc.getLength());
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
