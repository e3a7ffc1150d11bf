/*
 * Reads a mapping file whose entity elements and their child elements carry all data as
 * attributes, building a Mapping of SQLEntityClass objects, and cannot write one. read parses the
 * resource, turns each entity element into a class and hands its children to parseFields, which
 * builds the properties. Each property's Java type comes from getTypeClass, which maps the numeric
 * ptype, a java.sql.Types code, to one of the public Class constants by shared name. Any failure,
 * such as a missing attribute or a non-numeric number, becomes a MappingException carrying the
 * resource.
 */
package com.sylelix.xdo.sql.old;

import com.sylelix.io.Resource;
import com.sylelix.lang.Constants;
import com.sylelix.lang.LogFactory;
import com.sylelix.sql.UnifiedAndJava;
import com.sylelix.sql.UnifiedTypes;
import com.sylelix.xdo.sql.Indexes;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.MappingException;
import com.sylelix.xdo.sql.MappingFile;
import com.sylelix.xdo.sql.PatternUtil;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xml.DocumentUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XEMMappingFile implements MappingFile
{
	private static Log LOG=LogFactory.getLog(XEMMappingFile.class.getName());
	public XEMMappingFile()
	{
	}
	private Resource	_resource;
	public Indexes getIndexes()
	{
		return null;
	}
	public Resource getResource()
	{
		return _resource;
	}
	public boolean isReadable()
	{
		return true;
	}
	public boolean isWriteable()
	{
		return false;
	}
	public String[][] preview() throws MappingException
	{
		return null;
	}
	public void setResource(Resource value)
	{
		_resource=value;
	}
	public void write(Mapping mapping) throws MappingException
	{
		throw new MappingException("Unwriteable:"+getResource());
	}
	public Mapping read() throws MappingException
	{
		InputStream	cin=null;
		try
		{
			cin=_resource.createInputStream();

			Document	root = new DocumentUtil().parse(cin,false,null);
			// getElementsByTagName matches entity elements at any depth, in document order, and
			// the results array is sized to that count.
			NodeList	classs=root.getElementsByTagName("entity");
			SQLEntityClass[]	results=new SQLEntityClass[classs.getLength()];
			for(int i=0;i<classs.getLength();++i)
			{
				results[i]=new SQLEntityClass();
				NamedNodeMap	attrs=classs.item(i).getAttributes();
				results[i].getClassid();
				// getNamedItem returns null for a missing attribute, so each of these attributes
				// is required; if one is absent, the call on null ends in the catch below.
				results[i].setClassName(attrs.getNamedItem("classname").getNodeValue());
				results[i].setObjectName(attrs.getNamedItem("name").getNodeValue());
				results[i].setObjectType(attrs.getNamedItem("type").getNodeValue());
				results[i].setDescription(attrs.getNamedItem("remark").getNodeValue());
				// The entity's object name is passed down so every property records it as its
				// field declarer.
				results[i].setProperties(parseFields(classs.item(i).getChildNodes(),results[i].getObjectName()));
			}
			Mapping	mapping=new Mapping();
			mapping.setEntityClasses(results);
			return mapping;
		}
		catch (Throwable t)
		{
			// The resource is added to the exception context so the failing file can be
			// identified.
			MappingException e=new MappingException("Read mapping file",t);
			e.context().add("resource",_resource+"");
			throw e;
		}
		finally
		{
			if(cin!=null)
			{
				try
				{
					cin.close();
				}
				catch (Throwable t)
				{
					LOG.error(""+_resource, t );
				}
			}
		}
	}
	private SQLEntityProperty[] parseFields(NodeList fields,String ObjectName)
	{
		java.util.List	elements=new java.util.ArrayList();
		// Only element children become properties; text nodes such as whitespace between elements
		// are skipped.
		for(int k=0;k<fields.getLength();++k)
		{
			if(fields.item(k).getNodeType()==Node.ELEMENT_NODE)
			{
				elements.add(fields.item(k));
			}
		}
		SQLEntityProperty[]	results=new SQLEntityProperty[elements.size()];
		for(int i=0;i<results.length;++i)
		{
			results[i]=new SQLEntityProperty();
			NamedNodeMap	attrs=((Node)elements.get(i)).getAttributes();
			results[i].setPropertyName(attrs.getNamedItem("pname").getNodeValue());
			// ptype must be a decimal Types code; e.g. 12 is Types.VARCHAR, which getTypeClass
			// resolves to String.class.
			results[i].setPropertyType(getTypeClass(Integer.parseInt(attrs.getNamedItem("ptype").getNodeValue())));
			results[i].setFieldName(attrs.getNamedItem("cname").getNodeValue());
			results[i].setFieldType(UnifiedAndJava.javaToUnified(results[i].getPropertyType()));
			// Boolean.valueOf gives TRUE only for the text true in any case; any other value,
			// including yes or 1, gives FALSE. The attribute names key and nullabe must appear
			// exactly as written.
			results[i].setPrimary(Boolean.valueOf(attrs.getNamedItem("key").getNodeValue()));
			results[i].setNullable(Boolean.valueOf(attrs.getNamedItem("nullabe").getNodeValue()));
			results[i].setDisplaySize(Integer.parseInt(attrs.getNamedItem("displaysize").getNodeValue()));
			results[i].setPrecision(Integer.parseInt(attrs.getNamedItem("precision").getNodeValue()));
			results[i].setScale(Integer.parseInt(attrs.getNamedItem("scale").getNodeValue()));
			results[i].setTitle(attrs.getNamedItem("title").getNodeValue());
			results[i].setDescription(attrs.getNamedItem("remark").getNodeValue());
			results[i].setFieldDeclarer(ObjectName);
			PatternUtil.parse(results[i].getDescription(),results[i].getAppendix());
			// Halving happens after the description is parsed, with integer division, e.g.
			// displaysize 255 becomes 127.
			if(UnifiedTypes.sizeEditable(results[i].getFieldType()))
			{
				results[i].setDisplaySize(results[i].getDisplaySize()/2);
			}
		}
		return results;
	}
	/**
	 * These public constants are looked up by field name in getTypeClass, so only names that also
	 * exist in java.sql.Types are reached from a type code.
	 */
	public static Class	BOOLEAN=boolean.class;
	public static Class	BYTE=byte.class;
	public static Class	CHAR=char.class;
	public static Class	SHORT=short.class;
	public static Class	INT=int.class;
	public static Class	LONG=long.class;
	public static Class	FLOAT=float.class;
	public static Class	DOUBLE=double.class;
	public static Class	CBOOLEAN=Boolean.class;
	public static Class	CBYTE=Byte.class;
	public static Class	CCHAR=Character.class;
	public static Class	CSHORT=Short.class;
	public static Class	CINT=Integer.class;
	public static Class	CLONG=Long.class;
	public static Class	CFLOAT=Float.class;
	public static Class	CDOUBLE=Double.class;
	public static Class	STRING=String.class;
	/**
	 * Types.DATE resolves here, to java.util.Date, not to SQLDATE.
	 */
	public static Class	DATE=java.util.Date.class;
	public static Class	BIGDECIMAL=BigDecimal.class;
	public static Class	BIGINTEGER=BigInteger.class;
	public static Class	SQLTIME=Time.class;
	public static Class	SQLDATE=Date.class;
	public static Class	TIMESTAMP=Timestamp.class;
	public static Class	BLOB=Blob.class;
	public static Class	CLOB=Clob.class;
	public static Class	SQLARRAY=Array.class;
	public static Class	REF=Ref.class;
	public static Class	STRUCT=Struct.class;
	public static Class	OBJECT=Object.class;
	/**
	 * These aliases share names with java.sql.Types fields, e.g. Types.BIGINT resolves to
	 * long.class and Types.DECIMAL to BigDecimal.
	 */
	public static Class	INTEGER=int.class;
	public static Class	BIGINT=long.class;
	public static Class	VARCHAR=String.class;
	public static Class	DECIMAL=BigDecimal.class;
	public static Class	TIME=Time.class;
	public static Class	ARRAY=Array.class;
	/**
	 * TYPES covers the constants of java.sql.Types and CLASSES the public Class constants declared
	 * above.
	 */
	private static Constants	TYPES=new Constants(Types.class);
	private static Constants	CLASSES=new Constants(XEMMappingFile.class);
	// Maps a java.sql.Types code to the class constant of the same name above
	private static Class getTypeClass(int type)
	{
		String s=TYPES.findKey(new Integer(type));
		// An unknown code yields null, which is then stored as the property type.
		if(s==null)
		{
			return null;
		}
		return (Class)CLASSES.findValue(s);
	}
}
