/*
 * Reads a dBase file from a Resource into a DataSet. inputStruct opens the file, builds one field
 * per dBase column from its header and closes it again. extract calls inputStruct and then reopens
 * the file to read every record, so the file is read twice and the struct's field order decides
 * the record keys.
 */
package com.sylelix.etl.extract;

import com.sylelix.dbf.DBFField;
import com.sylelix.dbf.DBFReader;
import com.sylelix.etl.DataField;
import com.sylelix.etl.DataSet;
import com.sylelix.etl.DataStruct;
import com.sylelix.etl.ETLException;
import com.sylelix.etl.Extractor;
import com.sylelix.etl.GenericDataField;
import com.sylelix.etl.GenericDataStruct;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.logging.Log;

public class DBFExtractor implements Extractor
{
	protected static Log LOG = LogFactory.getLog(DBFExtractor.class.getName());
	
	private Resource filePath;
	private String fileName;
	
	public DBFExtractor()
	{
		super();
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	public void setFileName(String name)
	{
		this.fileName = name;
	}
	
	public Resource getFilePath()
	{
		return this.filePath;
	}
	public void setFilePath(Resource path)
	{
		this.filePath = path;
	}
	
	public String toDescription()
	{
		return new StringBuffer("dBase文件:").append(this.getFileName())
			.toString();
	}

	public DataStruct inputStruct()
	{
		InputStream in = null;
		try
		{
			in = this.getFilePath().createInputStream();
			DBFReader reader = new DBFReader(in);
			int cols = reader.getFieldCount();
			
			DataStruct struct = new GenericDataStruct();
			struct.setName(this.getFileName());
			
			GenericDataField[] fields = new GenericDataField[cols];
			for (int i=0;i < cols;i ++ )
			{
				DBFField dbfField = reader.getField(i);
				
				fields[i] = new GenericDataField();
				fields[i].setName(dbfField.getName());
				fields[i].setComment(null);
				fields[i].setType(this.getType(dbfField.getDataType()));
				// The display length is half the dBase field length, by integer division: a length
				// of 11 gives 5.
				fields[i].setDisplayLength(dbfField.getLength()/2);
				fields[i].setDigits(dbfField.getDecimalDigits());
			}
			
			struct.setFields(fields);
			return struct;
		}
		catch(Throwable t)
		{
			throw new ETLException(t);
		}
		finally
		{
			if (in != null)
				try
				{
					in.close();
				}
				catch (Throwable t)
				{
					// Close failures are logged against the resource and do not replace the result
					// or the original error.
					LOG.warn(this.getFilePath(),t);
				}
		}
	}

	public DataSet extract(String[] disparties, ProgressMonitor monitor)
	{
		DataSet ds = new DataSet();
		// A null argument returns an empty set without opening the file.
		if (disparties == null)
			return ds;
		
		InputStream in = null;
		try
		{
			DataStruct struct = this.inputStruct();
			DataField[] fs = struct.getFields();
			int count = fs.length;
			
			in = this.getFilePath().createInputStream();
			DBFReader reader = new DBFReader(in);
			
			int rows = reader.getRecordCount();
			for (int i=0;i<rows;i ++ )
			{
				HashMap r = new HashMap();
				Object[] vs = reader.nextRecord();
				// Values are matched by position: record value j goes under field j's name, which
				// relies on the header order read in inputStruct.
				for (int j=0;j <count;j ++ )
					r.put(fs[j].getName(),vs[j]);
				ds.add(r);
				// Percent done after each row, so 3 rows give 33, 66, 100; with no rows the loop
				// is skipped and no progress is set.
				monitor.setCurrentExponent((int)((i+1.0)/rows*100));
			}
			return ds;
		}
		catch(Throwable t)
		{
			throw new ETLException(t.getLocalizedMessage(),t);
		}
		finally
		{
			if (in != null)
				try
				{
					in.close();
				}
				catch (Throwable t)
				{
					LOG.warn(this.getFilePath(),t);
				}
		}
	}

	// dBase字段类型码映射为Java类型
	private Class getType(byte dbfType)
	{
		// Maps the header's type code to a Java type: L to boolean, N and F to double, D to Date,
		// and C, M or any other code to String.
		switch(dbfType)
		{
			case 'L':
				return boolean.class;
			case 'C':
				return String.class;
			case 'N':
				return double.class;
			case 'F':
				return double.class;
			case 'D':
				return java.util.Date.class;
			case 'M':
				return String.class;
			default:
				return String.class;
		}
	}
}
