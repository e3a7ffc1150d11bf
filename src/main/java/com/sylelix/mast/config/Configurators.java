/*
 * Holds the list of configurators, keyed by each one's global id, with a cluster-membership flag.
 * It also reads the list from an XML resource and writes it back. add refuses a duplicate id, so
 * ids stay unique within the list, and lookups by id or by class scan the array in order.
 */
package com.sylelix.mast.config;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class Configurators implements Serializable
{
	/**
	 * 记录日志。
	 */
	private static Log LOG=LogFactory.getLog(Configurators.class.getName());

	private boolean clusterMember;
	private Configurator[] items;
	
	public Configurators()
	{
		
	}
	
	public boolean isClusterMember()
	{
		return clusterMember;
	}

	public void setClusterMember(boolean clusterMember)
	{
		this.clusterMember=clusterMember;
	}

	public Configurator[] getItems()
	{
		// A missing array is replaced by an empty one, so size, indexOf and iteration work before
		// setItems is called.
		if(items==null)items=new Configurator[0];
		return items;
	}

	public void setItems(Configurator[] items)
	{
		this.items=items;
	}

	public int size()
	{
		return getItems().length;
	}
	
	public Iterator iterator()
	{
		return new IteratorImpl();
	}
	
	public int indexOf(String globalid)
	{
		// A null or empty id never matches, even when an item has such an id.
		if(globalid==null||globalid.length()==0)return -1;
		
		Configurator[] cs=getItems();
		int len=cs.length;
		for(int i=0;i<len;i++)
		{
			if(globalid.equals(cs[i].getGlobalid())) return i;
		}
		
		return -1;
	}
	
	public Configurator find(String globalid)
	{
		int i=indexOf(globalid);
		if(i>=0)
		{
			// indexOf found a match, so items is non-null here.
			return items[i];
		}
		else
		{
			return null;
		}
	}

	public Configurator[] find(Class clazz)
	{
		Configurator[] cs=new Configurator[0];
		
		if(clazz==null)return cs;
		
		Configurator[] its=getItems();
		int len=its.length;
		for(int i=0;i<len;i++)
		{
			// Matches subclasses and implementations too: asking for Configurator returns every
			// item.
			if(clazz.isAssignableFrom(its[i].getClass()))
			{
				cs=(Configurator[])ArrayUtil.addElement(cs,its[i],Configurator.class);
			}
		}
		return cs;
	}
	
	public boolean add(Configurator item)
	{
		if(item==null)return false;
		
		// The id is taken from the item, which for the configurators here creates an id on first
		// call, so an item without an id gets one before the check.
		if(find(item.getGlobalid())==null)
		{
			this.items=(Configurator[])ArrayUtil.addElement(items,item,Configurator.class);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean remove(String globalid)
	{
		int i=indexOf(globalid);
		if(i>=0)
		{
			// Only the first item with this id is removed.
			this.items=(Configurator[])ArrayUtil.removeElement(items,i,Configurator.class);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private class IteratorImpl implements Iterator,Serializable
	{
		private int _index=0;

		public boolean hasNext()
		{
			// Compares against the live size, so items added during iteration are still visited.
			if(_index<size())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		public Object next()
		{
			// There is no bound check here; callers are expected to call hasNext first.
			return items[_index++];
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException("Remove method is unsupported.");
		}
	}
	
	public static Configurators read(Resource resource) throws EIOException,XMLException,EndecException
	{
		Assert.notNull(resource,"resource");
		
		Configurators cs;
		InputStream inputStream=null;
		try
		{
			inputStream=resource.createInputStream();
			Document doc=new DocumentUtil().parse(inputStream,false,null);
			
			// A ClassNotFoundException from decoding is rethrown wrapped as an EndecException, so
			// callers see only the three declared exception types.
			cs=(Configurators)new XMLDecoder(doc,Configurators.class.getName(),null).decode();
			
			return cs;
		}
		catch(EIOException ex)
		{
			throw ex;
		}
		catch(XMLException ex)
		{
			throw ex;
		}
		catch(EndecException ex)
		{
			throw ex;
		}
		catch(ClassNotFoundException ex)
		{
			throw new EndecException(ex);
		}
		finally
		{
			if(inputStream!=null)
			{
				try
				{
					// A failure to close is logged and not thrown, so it cannot hide the decoded
					// result or the original exception.
					inputStream.close();
				}
				catch(Throwable ex)
				{
					LOG.error(resource.toDescription(),ex);
				}
			}
		}
	}
	
	public void write(Resource resource) throws EIOException,EndecException
	{
		Assert.notNull(resource,"resource");
		
		OutputStream outputStream=null;
		try
		{
			outputStream=resource.createOutputStream();
			
			XMLEncoder e=new XMLEncoder(outputStream,"configurators",null);
			e.encode(this);
			// The stream is flushed before close, and an IOException from flush is rethrown as an
			// EIOException.
			outputStream.flush();
		}
		catch(EIOException ex)
		{
			throw ex;
		}
		catch(EndecException ex)
		{
			throw ex;
		}
		catch(IOException ex)
		{
			throw new EIOException(ex);
		}
		finally
		{
			if(outputStream!=null)
			{
				try
				{
					// A close failure is only logged, so it does not replace an exception already
					// thrown from the encoding.
					outputStream.close();
				}
				catch(Throwable ex)
				{
					LOG.error(resource.toDescription(),ex);
				}
			}
		}
	}
}
