/*
 * Collects text from an htmlparser node walk into one buffer and captures the page title on the
 * side. visitTag and visitEndTag set flags for TITLE, PRE, SCRIPT and IFRAME that visitStringNode
 * checks before appending, so results depend on seeing start and end tags in document order. Text
 * is skipped inside title and script content, in STYLE elements, and under tags whose IGNORE_TEXT
 * attribute is "1".
 */
package com.sylelix.io.extract;

import com.sylelix.lang.StringEscaper;

import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.visitors.NodeVisitor;

public class TextExtractingVisitor extends NodeVisitor
{
	private boolean _compact = true;

	private StringBuffer _textBuffer = new StringBuffer();

	private String _title = null;

	private boolean _titleTagBeingProcessed = false;

	private boolean _preTagBeingProcessed = false;

	private boolean _scriptTagBeingProcessed = false;
	
	/**
	 * Set only by a SCRIPT end tag and cleared by every start tag, so it is true when no start tag
	 * has been visited since the last SCRIPT end tag.
	 */
	private boolean _scrpitEnd = false;
	
	public TextExtractingVisitor()
	{
		super();
	}

	public boolean isCompact()
	{
		return _compact;
	}

	public void setCompact(boolean compact)
	{
		_compact = compact;
	}

	public String getExtractedText()
	{
		return _textBuffer.toString();
	}

	public String getTitle()
	{
		return _title;
	}

	public void visitStringNode(Text text)
	{
		if(_titleTagBeingProcessed)
		{
			return;
		}

		if(_scriptTagBeingProcessed)
		{
			return;
		}

		// Only the direct parent tag is tested for STYLE and IGNORE_TEXT.
		Node n = text.getParent();
		if(n != null && n instanceof Tag)
		{
			Tag tag = (Tag) n;
			
			if(isStyle(tag))
			{
				return;
			}
			
			if("1".equals(tag.getAttribute("IGNORE_TEXT")))
			{
				return;
			}
		}

		String s = text.getText();

		// Text inside PRE is kept as written, with entities and non-breaking spaces left as they
		// are.
		if(!_preTagBeingProcessed)
		{
			// Compact mode trims, unescapes entities and adds one space after non-empty text. For
			// example "  a&amp;b \n" becomes "a&b ", and whitespace alone adds nothing.
			if(_compact)
			{
				s = StringEscaper.unescapeHtml(s.trim());
				if(s != null)
				{
					s = s.trim();
					if(s.length() > 0)
					{
						s += " ";
					}
				}
			}
			else
			{
				s = StringEscaper.unescapeHtml(s);
			}

			s = replaceNonBreakingSpaceWithOrdinarySpace(s);
		}

		// drop a leading "? " left by unmappable characters
		byte[] bs = s.getBytes();
		if(bs.length > 1 && bs[0] == 63 && bs[1] == 32)
		{
			s = s.substring(2);
		}

		_textBuffer.append(s);
	}

	public void visitTag(Tag tag)
	{
		_scrpitEnd = false;
		
		if(isTitleTag(tag))
		{
			// The title is read from the TitleTag directly, and the flag then keeps its child text
			// out of the body buffer.
			_title = StringEscaper.unescapeHtml(((TitleTag) tag).getTitle());
			_titleTagBeingProcessed = true;
		}
		else if(isPreTag(tag))
		{
			_preTagBeingProcessed = true;
		}
		else if(isScriptTag(tag))
		{			
			_scriptTagBeingProcessed = true;
		}
		else if(isIFrame(tag))
		{			
			_scriptTagBeingProcessed = false;
		}
	}

	public void visitEndTag(Tag tag)
	{
		if(isTitleTag(tag))
		{
			_titleTagBeingProcessed = false;
		}
		else if(isPreTag(tag))
		{
			_preTagBeingProcessed = false;
		}
		else if(isScriptTag(tag))
		{			
			_scriptTagBeingProcessed = false;
			_scrpitEnd = true;
		}	
		else if(isIFrame(tag))
		{
			// An IFRAME end tag with no start tag since the last SCRIPT end tag turns script
			// skipping back on. Text is then dropped until the next SCRIPT end tag or IFRAME start
			// tag.
			if (_scrpitEnd)
			{
				_scriptTagBeingProcessed = true;
			}			
		}
	}

	private String replaceNonBreakingSpaceWithOrdinarySpace(String text)
	{
		return text.replace('\u00A0', ' ');
	}

	private boolean isPreTag(Tag tag)
	{
		// Names are compared case-sensitively against upper-case literals.
		return tag.getTagName().equals("PRE");
	}

	private boolean isTitleTag(Tag tag)
	{
		return tag.getTagName().equals("TITLE");
	}

	private boolean isScriptTag(Tag tag)
	{
		return tag.getTagName().equals("SCRIPT");
	}
	
	private boolean isIFrame(Tag tag)
	{
		return tag.getTagName().equals("IFRAME");
	}

	private boolean isStyle(Tag tag)
	{
		return tag.getTagName().equals("STYLE");
	}		
}
