/*
 * Reads a whole resource as text. It decodes with the configured charset or, when none is set,
 * with one detected from the same stream. The buffered stream is marked before detection and reset
 * afterwards, so the same bytes are decoded again.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;

public class FlatTextExtractor implements TextExtractor
{
	private static Log LOG = LogFactory.getLog(FlatTextExtractor.class.getName());

	private String _charSet;

	public FlatTextExtractor()
	{
		super();
	}

	public String getCharSet()
	{
		return _charSet;
	}

	public void setCharSet(String charSet)
	{
		_charSet = charSet;
	}

	public String extract(Resource resource) throws ExtractException
	{
		InputStream in = null;
		InputStreamReader reader = null;

		try
		{
			in = new BufferedInputStream(resource.createInputStream());

			// The large read limit lets reset rewind past every byte detection consumes, which can
			// be the whole stream.
			in.mark(Integer.MAX_VALUE - 1);

			String charSet = _charSet;
			if(charSet == null || charSet.length() == 0)
			{
				// The detected charset is kept local to this call, so each resource is
				// detected on its own.
				charSet = new CharsetDetector(in).getCharset();
			}

			in.reset();

			// A missing result or "ASCII" falls back to the platform default charset.
			if(charSet == null || charSet.length() == 0 || "ASCII".equalsIgnoreCase(charSet))
			{
				reader = new InputStreamReader(in);
			}
			else
			{
				reader = new InputStreamReader(in, charSet);
			}

			// available() only sizes the buffer's starting capacity; it does not limit how much is
			// read.
			StringBuffer buffer = new StringBuffer(in.available() / 2);
			int c = 0;
			while((c = reader.read()) != -1)
			{
				buffer.append((char) c);
			}

			return buffer.toString();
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
