/*
 * Reads an old-format XML mapping into a Mapping and cannot write one. read opens the resource's
 * stream, parses it to a DOM, decodes it into an Old bean and passes its OldMapping to convert.
 * convert builds one SQLEntityClass per old class and one SQLEntityProperty per old property. The
 * resource must be set before read is called.
 */
package com.sylelix.xdo.sql.old;

import com.sylelix.beans.Copy;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.xml.XMLDecoder;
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

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class OldXMLMappingFile implements MappingFile
{
	private static final Log LOG=LogFactory.getLog(OldXMLMappingFile.class.getName());
	public OldXMLMappingFile()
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
	/**
	 * Always throws, which matches isWriteable returning false.
	 */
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
			
			Document	root =new DocumentUtil().parse(cin,false,null);
			
			Old om=(Old)new XMLDecoder(root,Old.class.getName(),null).decode();
			
			return convert(om.getMapping());
		}
		catch (Throwable t)
		{
			// Every Throwable, such as a failed cast of the decoded bean, is wrapped so callers
			// only see MappingException, with the resource recorded in its context.
			MappingException e=new MappingException(t);
			e.context().add("resource",_resource+"");
			throw e;
		}
		finally
		{
			// A close failure is only logged, so it never replaces the returned mapping or the
			// exception already being thrown.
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
	private Mapping convert(OldMapping om)
	{
		Mapping	mapping=new Mapping();
		OldEntityClass[] oecs=om.getEntityClasses();
		// With no old classes, the Mapping is returned without entity classes set.
		if(oecs!=null)
		{
			int len=oecs.length;
			SQLEntityClass[] ecs=new SQLEntityClass[len];
			for(int i=0;i<len;++i)
			{
				ecs[i]=new SQLEntityClass();
				ecs[i].getClassid();
				Copy.to(oecs[i],ecs[i]);
				// Only the keys @condition, @from and @script of the additional map are moved into
				// the class appendix; any other keys are dropped.
				if(oecs[i].getAdditional()!=null)
				{
					if(oecs[i].getAdditional().containsKey("@condition"))
						ecs[i].getAppendix().setProperty(SQLEntityClass.APPENDIX_CONDITION,(String)oecs[i].getAdditional().get("@condition"));
					if(oecs[i].getAdditional().containsKey("@from"))
						ecs[i].getAppendix().setProperty(SQLEntityClass.APPENDIX_FROM,(String)oecs[i].getAdditional().get("@from"));
					if(oecs[i].getAdditional().containsKey("@script"))
						ecs[i].getAppendix().setProperty(SQLEntityClass.APPENDIX_SCRIPT,(String)oecs[i].getAdditional().get("@script"));
				}
				OldEntityProperty[] ops=oecs[i].getProps();
				if(ops!=null)
				{
					int count=ops.length;
					SQLEntityProperty[] ps=new SQLEntityProperty[count];
					for(int j=0;j<count;++j)
					{
						ps[j]=new SQLEntityProperty();
						// fieldType is left out of the copy and rebuilt from the Java property
						// type.
						Copy.to(ops[j],ps[j],new String[]{"fieldType"});
						ps[j].setFieldType(UnifiedAndJava.javaToUnified(ps[j].getPropertyType()));
						if(UnifiedTypes.sizeEditable(ps[j].getFieldType()))
						{
							// For size-editable types the display size is halved with integer
							// division, e.g. 41 becomes 20.
							ps[j].setDisplaySize(ps[j].getDisplaySize()/2);
						}
						PatternUtil.parse(ps[j].getDescription(),ps[j].getAppendix());
					}
					ecs[i].setProperties(ps);
				}
			}
			mapping.setEntityClasses(ecs);
		}
		return mapping;
	}
}
