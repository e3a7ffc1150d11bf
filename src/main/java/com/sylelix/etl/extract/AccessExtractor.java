/*
 * Points the SQL extractor at an Access database file through the JDBC-ODBC bridge. The file
 * location comes from filePath, while fileName is only a label used in the description and in the
 * struct comment.
 */
package com.sylelix.etl.extract;

import com.sylelix.etl.DataStruct;
import com.sylelix.etl.GenericProgressMonitor;
import com.sylelix.io.FileResource;
import com.sylelix.io.FileUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.Print;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;

public class AccessExtractor
	extends AbstractSQLExtractor
{
	protected static Log LOG = LogFactory.getLog(AccessExtractor.class.getName());
	
	private Resource filePath;
	private String fileName;
	
	public AccessExtractor()
	{
		super();
	}
	
	public String toDescription()
	{
		return new StringBuffer("Access文件:").append(this.getFileName())
			.append("[").append(this.getEntityName()).append("]")
			.toString();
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
	
	public DataStruct inputStruct()
	{
		DataStruct struct = super.inputStruct();
		// The struct comment is replaced by the file name, dropping the table description that
		// parse supplied.
		struct.setComment(this.getFileName());
		return struct;
	}

	public Connection connect() throws Throwable
	{
		// Builds an ODBC driver string whose DBQ is the absolute path of filePath after it is
		// converted to a local file.
		String url = new StringBuffer("jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=")
			.append(FileUtil.toFile(filePath.url()).getAbsoluteFile().getPath()).toString();

		//加载驱动类
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		return DriverManager.getConnection(url);
	}

	public org.apache.commons.logging.Log log()
	{
		return LOG;
	}
	
	public static void main(String[] args)
	{
		try
		{
			// Demo run that reads the struct, extracts every row of table t from a fixed file and
			// prints both; failures are printed, not rethrown.
			AccessExtractor ae = new AccessExtractor();
			ae.setFilePath(new FileResource("e:/2.mdb"));
			ae.setEntityName("t");
			
			Print.out(ae.inputStruct());
			
			Print.out(ae.extract(new String[]{"_职工号","_姓名"}, new GenericProgressMonitor()));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
