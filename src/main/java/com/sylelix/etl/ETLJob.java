/*
 * Holds one ETL job definition, made of an extractor, a transformer and a loader with owner and
 * type labels, and stores it as XML. save writes the object through XMLEncoder under a job root
 * element, and load parses the XML back into an ETLJob with XMLDecoder, so the two work as a pair
 * over the same Resource.
 */
package com.sylelix.etl;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.utils.Sequencer;
import com.sylelix.xml.DocumentUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class ETLJob implements Serializable
{
	protected static Log LOG = LogFactory.getLog(ETLJob.class.getName());
	
	private String jobid;
	private String name;
	private String owner;
	private String type;
	
	private Extractor extractor;
	private Loader loader;
	private Transformer transformer;
	
	public String getJobid()
	{
		// The id is generated on first read as job followed by the next Sequencer number and then
		// kept, so repeated calls return the same value until setJobid replaces it.
		if (this.jobid == null)
			this.jobid = new StringBuffer("job").append(
				Sequencer.numberSequence()).toString();
		return jobid;
	}
	public void setJobid(String jobid)
	{
		this.jobid = jobid;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getOwner()
	{
		return owner;
	}
	public void setOwner(String owner)
	{
		this.owner = owner;
	}
	
	public Extractor getExtractor()
	{
		return this.extractor;
	}
	public Loader getLoader()
	{
		return this.loader;
	}
	public Transformer getTransformer()
	{
		return this.transformer;
	}
	
	public void setExtractor(Extractor extractor)
	{
		this.extractor = extractor;
	}
	
	public void setLoader(Loader loader)
	{
		this.loader = loader;
	}
	
	public void setTransformer(Transformer transformer)
	{
		this.transformer = transformer;
	}
	
	public void save(Resource path)
		throws Throwable
	{
		Assert.notNull(path,"path");
		OutputStream outputStream = null;
		try
		{
			outputStream = path.createOutputStream();
			XMLEncoder e = new XMLEncoder(outputStream, "job", null);
			e.encode(this);
			outputStream.flush();
		}
		catch (Throwable t)
		{
			// The original failure propagates; a failure while closing is only logged, so it never
			// hides the first error.
			throw t;
		}
		finally
		{
			if (outputStream != null)
				try
				{
					outputStream.close();
				}
			catch(Throwable t)
			{
				LOG.error(path.toDescription(),t);
			}
		}
	}
	
	public static ETLJob load(Resource path)
		throws Throwable
	{
		Assert.notNull(path,"path");
		InputStream inputStream = null;
		try
		{
			inputStream = path.createInputStream();
			Document doc = new DocumentUtil().parse(inputStream,false,null);
			// The decoder is given the ETLJob class name, so the document must describe that type
			// for the cast to succeed.
			return (ETLJob)new XMLDecoder(doc, ETLJob.class.getName(), null).decode();
		}
		catch (Throwable t)
		{
			throw t;
		}
		finally
		{
			if (inputStream != null)
				try
				{
					inputStream.close();
				}
			catch(Throwable t)
			{
				LOG.error(path.toDescription(),t);
			}
		}
	}
}
