/*
 * Extracts visible text and the title from an HTML resource by running an htmlparser Parser with a
 * TextExtractingVisitor. Each parse stores its text and title in fields, so getText and getTitle
 * reflect the last successful parse, and calls on one instance overwrite each other's results. The
 * charset comes from setCharSet or from CharsetDetector. Errors are wrapped in an ExtractException
 * carrying the resource's string form.
 */
package com.sylelix.io.extract;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.htmlparser.Parser;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.EncodingChangeException;
import org.htmlparser.util.ParserException;

public class HTMLTextExtractor implements TextExtractor
{
	private static Log LOG = LogFactory.getLog(HTMLTextExtractor.class.getName());

	private String _charSet;

	private String _text;

	private String _title;
	
	public String getCharSet()
	{
		return _charSet;
	}

	public void setCharSet(String charSet)
	{
		_charSet = charSet;
	}

	public String getText()
	{
		return _text;
	}

	public String getTitle()
	{
		return _title;
	}

	public String extract(Resource resource) throws ExtractException
	{
		// repeat stays true only when a configured charset is used; it allows one retry with a
		// detected charset if the parser reports an encoding change.
		boolean repeat = true;
		InputStream in = null;
		try
		{
			String charSet = _charSet;
			if(charSet == null || charSet.length() == 0)
			{
				// Detection opens and reads its own stream, so parsing opens a fresh one. The
				// result is used for this call only.
				charSet = new CharsetDetector(resource).getCharset();
				repeat = false;
			}

			in = resource.createInputStream();
			parse(in, charSet);
			
			return _text;
		}
		catch(EncodingChangeException ece)
		{
			// A detected charset that still triggers an encoding change is not retried, so the
			// error surfaces directly.
			if(!repeat)
			{
				throw new ExtractException(new StringBuffer().append(resource).toString(), ece);
			}
			else
			{
				try
				{
					// the first pass consumed the stream, so parse a fresh one
					in.close();
					in = resource.createInputStream();
					// The retry's stream is the one the finally block closes.
					parse(in, new CharsetDetector(resource).getCharset());
					return _text;
				}
				catch(ParserException pe)
				{
					throw new ExtractException(new StringBuffer().append(resource).toString(), pe);
				}
				catch(UnsupportedEncodingException e)
				{
					throw new ExtractException(new StringBuffer().append(resource).toString(), e);
				}
				catch(Throwable t)
				{
					throw new ExtractException(new StringBuffer().append(resource).toString(), t);
				}
			}
		}
		catch(ParserException pe)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), pe);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new ExtractException(new StringBuffer().append(resource).toString(), e);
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

	private void parse(InputStream in, String charSet) throws ParserException, UnsupportedEncodingException
	{
		// The charset goes both to the Page that decodes the bytes and to the parser.
		Parser parser = new Parser(new Lexer(new Page(in, charSet)));
		parser.setEncoding(charSet);

		TextExtractingVisitor v = new TextExtractingVisitor();

		parser.visitAllNodesWith(v);

		// These fields are set only after the whole visit succeeds, so a failed parse keeps the
		// previous text and title.
		_text = v.getExtractedText();
		_title = v.getTitle();
	}

}
