/*
 * Turns a DBF table into plain text: an optional line of field names, then one line per record
 * with its values joined by the column delimiter. Records are read in order through nextRecord,
 * once per counted record, and each value goes through ConvertUtil.convert. Any failure is
 * rethrown as an ExtractException carrying the resource's string form, while a failure to close is
 * only logged.
 */
package com.sylelix.io.extract;

import com.sylelix.dbf.DBFReader;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.InputStream;

import org.apache.commons.logging.Log;

public class DBFTextExtractor implements TextExtractor
{
	protected static Log LOG = LogFactory.getLog(DBFTextExtractor.class.getName());

	private boolean outputFieldName = true;

	private String rowDelimiter = "\r\n";

	private String columnDelimiter = " ";

	public String extract(Resource resource) throws ExtractException
	{
		StringBuffer out = new StringBuffer();
		InputStream in = null;
		try
		{
			in = resource.createInputStream();

			DBFReader reader = new DBFReader(in);

			int rows = reader.getRecordCount();
			int cols = reader.getFieldCount();

			if(isOutputFieldName())
			{
				for(int i = 0; i < cols; i++)
				{
					if(i > 0)
					{
						out.append(getColumnDelimiter());
					}
					out.append(reader.getField(i).getName());
				}
				// The header always ends with a row delimiter, so a table with no records gives
				// just the field names and that delimiter.
				out.append(getRowDelimiter());
			}

			for(int i = 0; i < rows; i++)
			{
				// Delimiters go between rows, never after the last; fields A and B with records
				// (1, x) and (2, y) give "A B\r\n1 x\r\n2 y".
				if(i > 0)
				{
					out.append(getRowDelimiter());
				}

				Object[] vs = reader.nextRecord();

				for(int j = 0; j < cols; j++)
				{
					if(j > 0)
					{
						out.append(getColumnDelimiter());
					}
					String v = ConvertUtil.convert(vs[j]);
					// A null converted value leaves an empty slot between the column delimiters.
					if(v != null)
					{
						out.append(v);
					}
				}
			}

			return out.toString();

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

	public boolean isOutputFieldName()
	{
		return outputFieldName;
	}

	public void setOutputFieldName(boolean outputFieldName)
	{
		this.outputFieldName = outputFieldName;
	}

	public String getColumnDelimiter()
	{
		return columnDelimiter;
	}

	public void setColumnDelimiter(String columnDelimiter)
	{
		this.columnDelimiter = columnDelimiter;
	}

	public String getRowDelimiter()
	{
		return rowDelimiter;
	}

	public void setRowDelimiter(String rowDelimiter)
	{
		this.rowDelimiter = rowDelimiter;
	}

}
