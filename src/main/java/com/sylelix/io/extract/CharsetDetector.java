/*
 * Guesses the character set of a byte stream once, in the constructor, and keeps the answer for
 * getCharset. Chunks of up to 1024 bytes go to the chardet nsDetector. Its callback and the local
 * checks both write the shared _found and _charset fields. A leading UTF-8 mark wins at once, and
 * input whose every byte is ASCII yields "ASCII". Otherwise the result is whatever the detector
 * reported, or null.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector
{
	private static Log LOG = LogFactory.getLog(CharsetDetector.class.getName());

	private boolean _found = false;

	private String _charset = null;

	public CharsetDetector(Resource resource) throws Exception
	{
		// This constructor owns the stream it opens and closes it even when detection fails; the
		// InputStream constructor leaves closing to its caller.
		InputStream in = new BufferedInputStream(resource.createInputStream());
		try
		{
			detect(in);
		}
		finally
		{
			in.close();
		}
	}

	public CharsetDetector(InputStream in) throws Exception
	{
		detect(in);
	}

	private void detect(InputStream in) throws Exception
	{

		nsDetector det = new nsDetector(0);

		det.Init(new nsICharsetDetectionObserver()
		{
			public void Notify(String charset)
			{
				_found = true;
				_charset = charset;
			}

		});

		byte[] buf = new byte[1024];
		boolean done = false;
		boolean isAscii = true;
		boolean first = true;

		int len;
		// Reading goes on to the end of the stream after DoIt reports done; only the mark check
		// breaks out early.
		while((len = in.read(buf, 0, buf.length)) != -1)
		{
			if(first)
			{
				// UTF-8 byte order mark
				if(len >= 3)
				{
					if(buf[0] == -17 && buf[1] == -69 && buf[2] == -65)
					{
						isAscii = false;
						_found = true;
						_charset = "UTF-8";
						break;
					}
				}
				first = false;
			}

			if(isAscii)
			{
				isAscii = det.isAscii(buf, len);
			}

			if(!isAscii && !done)
			{
				done = det.DoIt(buf, len, false);
			}
		}

		det.DataEnd();

		// Empty input never clears isAscii, so it is reported as "ASCII".
		if(isAscii)
		{
			_found = true;
			_charset = "ASCII";
		}

		if(!_found)
		{
			// _charset stays null here; the candidate list is only logged.
			String prob[] = det.getProbableCharsets();
			for(int i = 0; i < prob.length; i++)
			{
				LOG.debug(new StringBuffer("Probable Charset = ").append(prob[i]).toString());
			}
			return;
		}

	}

	public String getCharset()
	{
		return _charset;
	}

}
