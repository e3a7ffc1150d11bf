/*
 * Loads localized message texts from an XML resource into a map keyed by message key, then answers
 * lookups by key and locale. The constructor parses the resource and hands every descendant
 * "message" element of the root to parseMessage. parseMessage builds a LocalizedText from that
 * element's "text" entries and stores it under the key. getLocalizedMessage only reads the map
 * filled during construction.
 */
package com.sylelix.utils;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalizedMessages;
import com.sylelix.lang.LocalizedText;
import com.sylelix.lang.LocalizedTextEntry;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.converters.Converter;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLLocalizedMessages implements LocalizedMessages, Serializable
{
//Fields
	private static Log LOG;
	static{
		LOG = LogFactory.getLog(XMLLocalizedMessages.class.getName());
	}

	/**
	 * Filled only by the constructor; a later message with the same key replaces the earlier
	 * LocalizedText because HashMap.put overwrites.
	 */
	private Map _messages;
  
//Constructor
	public XMLLocalizedMessages(Resource resource) throws XMLException
	{
		Assert.notNull(resource,"resource");
    
		_messages = new HashMap();

		DocumentUtil U = new DocumentUtil();
		Document xmlDoc = U.parse(resource,false,null);
		Element rootel = xmlDoc.getDocumentElement();
		// getElementsByTagName matches descendants at any depth, not only direct children of the
		// root.
		NodeList nodes = rootel.getElementsByTagName("message");
		int count = nodes.getLength();
		for(int i=0;i<count;i++)
		{
			Element el = (Element)nodes.item(i);
			parseMessage(el);
		}
	}

//Implements LocalizedMessages
	public String getLocalizedMessage(String messageKey, Locale locale)
	{
		// A null or unknown key yields null rather than an exception; which locale's text is
		// returned is left to LocalizedText.getText.
		if(messageKey == null)
			return null;
		LocalizedText lt = (LocalizedText)_messages.get(messageKey);
		if(lt == null)
			return null;
		return lt.getText(locale);
	}

//Overrides Object
	protected void finalize() throws Throwable
	{
		Cleaner.clean(_messages);
		super.finalize();
	}

//Private methods
	private void parseMessage(Element node)
	{
		// A message without a key is logged and skipped, so it never enters the map.
		if(node.hasAttribute("key") == false)
		{
			LOG.warn("<messsage> missing attribute:key");
			return;
		}
    
		Converter cvt = ConvertUtil.lookup(java.util.Locale.class);
		String key = node.getAttribute("key");
		LocalizedText lt = new LocalizedText();

		NodeList entries = node.getElementsByTagName("text");
		int count = entries.getLength();
		for(int i=0;i<count;i++)
		{
			Element eEntry = (Element)entries.item(i);
			if(eEntry.hasAttribute("locale") == false)
			{
				LOG.warn("<entry> missing attribute:locale");
			}
			else
			{
				// The locale attribute string is turned into a Locale by the converter looked up
				// for Locale.
				Locale locale = (Locale)cvt.convert(java.util.Locale.class, eEntry.getAttribute("locale"));
				String text = "";
				// An element with no children keeps the empty text; otherwise only the last child
				// node's value is used, so mixed content keeps just its final node.
				if(eEntry.getLastChild() != null)
					text = eEntry.getLastChild().getNodeValue();
				LocalizedTextEntry lte = new LocalizedTextEntry(locale, text);
				lt.put(lte);
			}
		}
    
		// A message whose text entries all lack a locale is still stored, holding an empty
		// LocalizedText.
		_messages.put(key, lt);
	}
}
