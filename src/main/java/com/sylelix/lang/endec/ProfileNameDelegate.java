/*
 * Extends the inherited name lookup for a bean with a per-class properties profile, read from a
 * classpath resource beside the class that ends in ".name". An export key can narrow and reorder
 * the inherited names. Each remaining name and its element name are then adjusted by keys that
 * start with the property name. The result is sorted by a shared comparator.
 */
package com.sylelix.lang.endec;

import com.sylelix.beans.BeanComparator;
import com.sylelix.beans.GenericPropertyComparator;
import com.sylelix.beans.SimpleBeanComparator;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.reflect.TypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ProfileNameDelegate
	extends GenericNameDelegate
{
	/**
	 * Orders names by name, then localName, then sequence, each compared ignoring case; it is
	 * built once and shared by every call.
	 */
	private static final BeanComparator COMPARATOR;
	static
	{
		GenericPropertyComparator gpc = null;
		COMPARATOR = new SimpleBeanComparator();

		gpc = new GenericPropertyComparator();
		gpc.setName("name");
		gpc.setCaseSensitive(false);
		gpc.setDescent(false);
		COMPARATOR.addPropertyComparator(gpc);

		gpc = new GenericPropertyComparator();
		gpc.setName("localName");
		gpc.setCaseSensitive(false);
		gpc.setDescent(false);
		COMPARATOR.addPropertyComparator(gpc);

		gpc = new GenericPropertyComparator();
		gpc.setName("sequence");
		gpc.setCaseSensitive(false);
		gpc.setDescent(false);
		COMPARATOR.addPropertyComparator(gpc);
	}

	public Name[] getName(Object bean)
		throws NameException
	{
		// The cast relies on the superclass returning NameBean instances, since the profile
		// setters used below are on NameBean.
		NameBean[] names = (NameBean[]) super.getName(bean);
		Properties profile = new Properties();
		InputStream in = null;

		try
		{
			// For a class com.example.Foo the resource looked up is /com/example/Foo.name; with no
			// such resource the inherited names are returned as they are.
			final URL url = bean.getClass().getResource("/" + bean.getClass().getName().replace('.', '/') + ".name");

			if(url == null)
			{
				return names;
			}

			in = url.openStream();

			if(in == null)
			{
				java.util.Arrays.sort(names, COMPARATOR);
				return names;
			}

			profile.load(in);
		}
		catch(Throwable t)
		{
			// Any failure while locating, opening or reading the profile, runtime errors included,
			// is wrapped in a NameException; the finally block still closes the stream and ignores
			// close errors.
			throw new NameException(t);
		}
		finally
		{
			try
			{
				if(in != null) in.close();
			}
			catch(IOException ioe)
			{
			}
		}

		String exportText = profile.getProperty("export", null);

		// An export value both filters and reorders the names: only listed properties survive, and
		// one unknown entry fails the whole call.
		if(exportText != null && exportText.length() > 0)
		{
			String[] exportProps = StringUtil.split(exportText, ", ;.，；");
			NameBean[] exportNames = new NameBean[exportProps.length];

			for(int i = 0; i < exportProps.length; i++)
			{
				// Entries are trimmed and matched exactly and case-sensitively; the thrown
				// exception carries the export text and the class name.
				exportNames[i] = find(exportProps[i].trim(), names);

				if(exportNames[i] == null)
				{
					NameException e = new NameException("No such property:" + exportProps[i].trim());
					e.context().add("export", exportText);
					e.context().add("class", bean.getClass().getName());
					throw e;
				}
			}

			names = exportNames;
		}

		int len = names.length;

		for(int i = 0; i < len; i++)
		{
			try
			{
				// The prefix is the property name, so a property title reads keys such as
				// title.attribute or title.type.
				parseProfile(profile, names[i], names[i].getName());

				// The element name first takes its parent's namespace, then reads keys under
				// name.element, so title.element.namespace can override it.
				if(names[i].getElement() != null)
				{
					((NameBean) names[i].getElement()).setNamespace(names[i].getNamespace());
					parseProfile(profile, (NameBean) names[i].getElement(), names[i].getName() + ".element");
				}
			}
			catch(ClassNotFoundException e)
			{
				// Only ClassNotFoundException from type lookup is wrapped here; other runtime
				// errors from parseProfile, such as a non-numeric sequence, propagate unchanged.
				throw new NameException(e);
			}

			// Names whose type has no registered converter are taken out of attribute form,
			// overriding any attribute key in the profile.
			if(!(ConvertUtil.lookup(names[i].getType().getQulifiedName()) != null))
			{
				names[i].setAttribute(false);
			}

			if(names[i].isAttribute())
			{
				// Only attributes with a non-empty namespace have their local name passed through
				// reviseLocalName.
				if(names[i].getNamespace() != null && names[i].getNamespace().length() > 0)
				{
					names[i].setLocalName(reviseLocalName(names[i].getLocalName()));
				}
			}
		}

		java.util.Arrays.sort(names, COMPARATOR);
		return names;
	}

	/**
	 * Every key is optional, and an empty value counts as absent and falls through to the alias
	 * checked next; for example, an empty title.localName still lets title.name apply.
	 */
	private void parseProfile(Properties profile, NameBean name, String prefix)
		throws ClassNotFoundException
	{
		String text = null;

		// attribute
		text = profile.getProperty(prefix + ".attribute", null);

		if(text == null || text.length() == 0)
		{
			text = profile.getProperty(prefix + ".attr", null);
		}

		if(text != null && text.length() > 0)
		{
			name.setAttribute((Boolean) ConvertUtil.convert(text, Boolean.TYPE));
		}

		// localName
		text = profile.getProperty(prefix + ".localName", null);

		if(text == null || text.length() == 0)
		{
			text = profile.getProperty(prefix + ".localname", null);
		}

		if(text == null || text.length() == 0)
		{
			text = profile.getProperty(prefix + ".name", null);
		}

		if(text != null && text.length() > 0)
		{
			name.setLocalName(text.trim());
		}

		// writeType
		text = profile.getProperty(prefix + ".writeType", null);

		if(text == null || text.length() == 0)
		{
			text = profile.getProperty(prefix + ".writetype", null);
		}

		if(text != null && text.length() > 0)
		{
			name.setWriteType((Boolean) ConvertUtil.convert(text, Boolean.TYPE));
		}

		// type
		text = profile.getProperty(prefix + ".type", null);

		if(text == null || text.length() == 0)
		{
			text = profile.getProperty(prefix + ".class", null);
		}

		// Setting an explicit type also turns writeType off, overriding any writeType key read
		// just above.
		if(text != null && text.length() > 0)
		{
			name.setType(TypeUtil.getType(text));
			name.setWriteType(false);
		}

		// sequence
		text = profile.getProperty(prefix + ".sequence", null);

		// Unlike the other keys, sequence is trimmed before the empty check; a non-numeric value
		// throws NumberFormatException.
		if(text != null && text.trim().length() > 0)
		{
			name.setSequence(new Integer(text.trim()));
		}

		// namespace
		text = profile.getProperty(prefix + ".namespace", null);

		if(text != null && text.length() > 0)
		{
			name.setNamespace(text);
		}

		// handler
		text = profile.getProperty(prefix + ".handler", null);

		if(text != null && text.length() > 0)
		{
			name.setHandler((Class) ConvertUtil.convert(text, Class.class));
		}
	}

	/**
	 * Linear, case-sensitive search by property name that returns the first match, or null when
	 * none matches.
	 */
	private NameBean find(String name, NameBean[] names)
	{
		for(int i = 0; i < names.length; i++)
		{
			if(names[i].getName().equals(name))
			{
				return names[i];
			}
		}

		return null;
	}
}
