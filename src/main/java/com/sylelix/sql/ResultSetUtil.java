/*
 * Reads JDBC result-set metadata into Column objects and builds a DynaClass whose properties
 * mirror those columns. parse copies each column's metadata attributes. createDynaClass calls
 * parse, maps each column's Java class name to a Type through TypeUtil, and names each property
 * after its column. A table suffix is added when the columns come from different tables.
 * SQLException and ClassNotFoundException are rethrown as ESQLException.
 */
package com.sylelix.sql;

import com.sylelix.beans.dyna.DynaClass;
import com.sylelix.beans.dyna.DynaProperty;
import com.sylelix.beans.dyna.GenericDynaClass;
import com.sylelix.lang.Assert;
import com.sylelix.lang.reflect.Type;
import com.sylelix.lang.reflect.TypeUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 提供针对JDBC <code>ResultSet</code>和<code>Column</code>的操作工具
 * <p>
 * 当前主要是提供将一个<code>ResultSet</code>转换成一个<code>DynaClass</code>的工具
 * <p>
 * 
 * @see java.sql.ResultSet
 * @see DynaClass
 */
public class ResultSetUtil {
	/**
	 * 变换一个metaData为JDBC column object数组
	 * 
	 * @param metaData
	 *            an metaData for processing
	 * @throws ESQLException
	 *             if the processing failure throw the exception
	 */
	public static Column[] parse(ResultSetMetaData metaData)
			throws ESQLException {
		Assert.notNull(metaData, "metaData");
		try {
			Column[] cols = new Column[metaData.getColumnCount()];
			// JDBC numbers columns from 1 while the array starts at 0, hence every i + 1.
			for (int i = 0; i < cols.length; i++) {
				cols[i] = new Column();
				cols[i].setTableName(metaData.getTableName(i + 1));
				cols[i].setCatalogName(metaData.getCatalogName(i + 1));
				cols[i].setSchemaName(metaData.getSchemaName(i + 1));
				cols[i].setColumnName(metaData.getColumnName(i + 1));
				cols[i].setColumnClassName(metaData.getColumnClassName(i + 1));
				cols[i].setType(metaData.getColumnType(i + 1));
				cols[i].setColumnTypeName(metaData.getColumnTypeName(i + 1));
				cols[i].setNullable(metaData.isNullable(i + 1));
				cols[i].setReadOnly(metaData.isReadOnly(i + 1));
				cols[i].setWritable(metaData.isWritable(i + 1));
				cols[i].setDefinitelyWritable(metaData
						.isDefinitelyWritable(i + 1));
				cols[i].setSearchable(metaData.isSearchable(i + 1));
				cols[i].setAutoIncrement(metaData.isAutoIncrement(i + 1));
				cols[i].setCaseSensitive(metaData.isCaseSensitive(i + 1));
				cols[i].setCurrency(metaData.isCurrency(i + 1));
				cols[i].setSigned(metaData.isSigned(i + 1));
				cols[i].setDisplaySize(metaData.getColumnDisplaySize(i + 1));
				cols[i].setPrecision(metaData.getPrecision(i + 1));
				cols[i].setScale(metaData.getScale(i + 1));
			}
			return cols;
		} catch (SQLException e) {
			// One failing metadata call abandons the whole array.
			throw new ESQLException(e);
		}
	}
	
	/**
	 * 把一个<code>ResultSet</code>转变成一个<code>DynaClass</code>
	 * <p>
	 * @param metaData
	 *            an metaData for processing
	 * @throws ESQLException
	 *             if the processing failure throw the exception
	 */
	public static DynaClass createDynaClass(ResultSetMetaData metaData, String className) throws ESQLException
	{
		// className is checked first; parse checks metaData.
		Assert.hasLength(className, "className");
		
		// An empty column list yields a DynaClass with no properties.
		Column[] columns = parse(metaData);
		int len = columns.length;
		DynaProperty[] properties = new DynaProperty[len];

		if (len == 0)
			return new GenericDynaClass(className, properties);
		

		/**
		 * 如果select的column来自同一个table，则在creating DynaClass的property时，不加上table name了
		 */
		boolean sameTable = true;
		String tableName = columns[0].getTableName();
		// If the first column's table name is null or empty, the scan is skipped and sameTable
		// stays true, so no property gets a suffix, even if later columns name tables.
		if (tableName != null && tableName.length() > 0)
		{
			for (int i=1; i<len; i++)
			{
				// A later null table name counts as different from a non-empty first one.
				if (!tableName.equals(columns[i].getTableName()))
				{
					sameTable = false;
					break;
				}
			}
		}

		for (int i=0; i<len; i++)
		{
			try {
				Type type = TypeUtil.getType(columns[i].getColumnClassName());
				String name = columns[i].getColumnName();

				if (!sameTable)
					name = name + "_" + columns[i].getTableName();
				
				properties[i] = new DynaProperty(name, className, type);
				// Attaches the parsed Column so users of the property can reach its full metadata.
				properties[i].setData(columns[i]);
			} catch (ClassNotFoundException e) {
				// One class name that TypeUtil cannot resolve aborts the whole build.
				throw new ESQLException(e);
			}
		}
		return new GenericDynaClass(className, properties);
	}
}
