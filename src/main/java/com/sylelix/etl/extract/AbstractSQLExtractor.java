/*
 * Reads a whole database table or view into a DataSet over JDBC, leaving the connection and the
 * logger to subclasses. parse opens its own connection, runs select * on the entity and turns the
 * result metadata into an SQLEntityClass, and inputStruct converts that into a GenericDataStruct.
 * extract calls inputStruct first, then opens a second connection to count and fetch the rows,
 * reporting progress as a percentage. Each method closes the connection it opened and logs close
 * failures through log().
 */
package com.sylelix.etl.extract;

import com.sylelix.dev.sql.SQLEntityClassUtil;
import com.sylelix.etl.DataField;
import com.sylelix.etl.DataSet;
import com.sylelix.etl.DataStruct;
import com.sylelix.etl.ETLException;
import com.sylelix.etl.Extractor;
import com.sylelix.etl.GenericDataField;
import com.sylelix.etl.GenericDataStruct;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.DBProducts;
import com.sylelix.sql.Database;
import com.sylelix.sql.SQLBase;
import com.sylelix.sql.Table;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

import org.apache.commons.logging.Log;

public abstract class AbstractSQLExtractor implements Extractor
{
	private String entityName;
	private String condition;
	
	public AbstractSQLExtractor()
	{
		;
	}
	
	public String getCondition()
	{
		return this.condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	public String getEntityName()
	{
		return this.entityName;
	}
	
	public void setEntityName(String name)
	{
		this.entityName = name;
	}
	
	public abstract Log log();
	public abstract Connection connect()
		throws Throwable;
	
	public DataStruct inputStruct()
	{
		try
		{
			SQLEntityClass sec = this.parse();
			GenericDataStruct struct = new GenericDataStruct();
			
			struct.setName(this.getEntityName());
			struct.setComment(sec.getDescription());
			// Each entity property becomes one field in metadata order, with the title as comment
			// and the scale as digits; a null property array gives an empty struct.
			SQLEntityProperty[] ps = (SQLEntityProperty[])sec.getProperties();
			int len = ps == null? 0:ps.length;
			GenericDataField[] fields = new GenericDataField[len];

			for (int i = 0; i < len; i++)
			{
				fields[i] = new GenericDataField();
				fields[i].setName(ps[i].getFieldName());
				fields[i].setComment(ps[i].getTitle());
				fields[i].setType(ps[i].getPropertyType());
				fields[i].setDisplayLength(ps[i].getDisplaySize());
				fields[i].setDigits(ps[i].getScale());
			}
			
			struct.setFields(fields);
			return struct;
		}
		catch (Throwable t)
		{
			// Failures are wrapped in the unchecked ETLException because the Extractor signature
			// declares no checked exceptions.
			throw new ETLException(t);
		}
	}

	public DataSet extract(String[] disparties, ProgressMonitor monitor)
	{
		DataSet ds = new DataSet();
		String sql = "select *";
		String cnt = "select count(*)";
		DataField[] fs = this.inputStruct().getFields();
		int len = fs.length;
		
		sql = new StringBuffer(sql).append(" from ")
			.append(this.getEntityName()).toString();
		cnt = new StringBuffer(cnt).append(" from ")
				.append(this.getEntityName()).toString();
		
		// The optional where clause is applied to both the count query and the data query, so the
		// percentage base matches the rows fetched; condition a>1 gives select count(*) from T
		// where a>1.
		if (condition != null && condition.trim().length() > 0)
		{
			sql = new StringBuffer(sql).append(" where ")
				.append(condition.trim()).toString();
			cnt = new StringBuffer(cnt).append(" where ")
				.append(condition.trim()).toString();
		}
		
		Connection conn = null;
		try
		{
			conn = connect();
			SQLBase base = new SQLBase(conn);
			
			base.startStatement(cnt,true);
			base.executeQuery();
			base.next();
			// Held as a double so index/count*100 is not integer division: with 4 rows progress
			// goes 25, 50, 75, 100.
			double count = base.getInt(1);
			
			base.startStatement(sql,true);
			base.executeQuery();
			double index = 1;
			while (base.next())
			{
				HashMap r = new HashMap();
				// Column i+1 is stored under field i's name; the pairing holds because both the
				// struct and the data come from select * on the same entity.
				for (int i=0;i < len;i ++ )
				{
					Object v = base.getObject(i+1);
					r.put(fs[i].getName(),v);
				}
				
				ds.add(r);
				monitor.setCurrentExponent((int)(index/count*100));
				index ++;
			}
			// Set to 100 after the loop so an empty result still reports completion.
			monitor.setCurrentExponent(100);
			base.close();
			return ds;
		}
		catch (Throwable t)
		{
			// The failing SQL text is appended to the message, which shows which query broke.
			throw new ETLException(new StringBuffer(String.valueOf(t.getLocalizedMessage()))
				.append("\r\n").append(sql).toString(),t);
		}
		finally
		{
			if (conn != null)
				try
				{
					conn.close();
				}
				catch (Throwable t)
				{
					this.log().warn("close connection",t);
				}
		}
	}

	/**
	 * 从JDBC连接中获得数据集合结构
	 */
	public SQLEntityClass parse()
		throws Throwable
	{
		Connection conn = null;
		SQLBase base = null;
		try
		{
			//解析表结构
			conn = this.connect();
			DBProduct dbp = DBProducts.instance().find(conn);
			String dbi = dbp == null? null:dbp.getIdentifier();
			Table table = new Table();
			table.setDbidentifier(dbi);
			table.setName(this.getEntityName());
			
			String sql = new StringBuffer("select * from ")
				.append(this.getEntityName())
				.toString();
			base = new SQLBase(conn);
			base.startStatement(sql, true);
			base.execute();
			ResultSetMetaData rmd = base.getMetaData();
			table.setColumns(new Database(conn).parseResultSet(rmd));
			base.close();
			
			//表结构解释为实体结构
			SQLEntityClass sec = SQLEntityClassUtil.tableToSQLEntityClass(table);
			SQLEntityClassUtil.columnToProperty(sec);
			return sec;
		}
		catch(Throwable t)
		{
			throw t;
		}
		finally
		{
			if (conn != null)
				try
				{
					conn.close();
				}
				catch(Throwable t)
				{
					this.log().warn("close connection",t);
				}
		}
	}
}
