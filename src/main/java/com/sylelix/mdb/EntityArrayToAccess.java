/*
 * Exports an array of beans into a new table of an existing Access .mdb file over the JDBC-ODBC
 * bridge. toAccess reads the bean description from the first element and looks up its entity class
 * in the mapping from the configured locator. From the entity's properties, in their declared
 * order, it builds a CREATE TABLE statement and a parameterised INSERT. It then opens one
 * auto-commit connection, creates the table and inserts one row per bean. The file, beans, locator
 * and table name must all be set before toAccess is called.
 */
package com.sylelix.mdb;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.sql.SQLBase;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;

public class EntityArrayToAccess implements Serializable {
	private File accessFile;

	private Object[] beans;

	private SQLPersistenceManagerFactoryLocator sqlpmLocator;

	private String tableName;

	private static Log LOG = LogFactory.getLog(EntityArrayToAccess.class
			.getName());

	/**
	 * 执行导出
	 * @return 如果导出成功则为true
	 * @throws Throwable 
	 */
	public boolean toAccess() throws Throwable {
		// A missing or empty bean array returns false before the file is checked or a connection
		// is opened.
		if (beans == null || beans.length == 0)
			return false;
		Assert.isTrue(this.accessFile.exists(), "目标Access文件不存在："
				+ this.accessFile.getAbsoluteFile().getPath());
		// 获取Bean信息
		BeanClass bc = null;
		// Only the first bean is introspected, so every element is read through that bean's
		// property set.
		if (beans[0] instanceof SelfDescribed)
			bc = ((SelfDescribed) beans[0]).introspect();
		else
			bc = BeanClassUtil.getBeanClass(beans[0].getClass().getName());
		Mapping mapping = sqlpmLocator.getSQLPersistenceManagerFactory()
				.getMapping();
		SQLEntityClass ec = mapping.findEntityClassByClassName(bc.type()
				.getQulifiedName());
		Assert.isTrue(ec != null, "实体定义不存在："
				+ bc.type().getQulifiedName());

		// 属性映射
		SQLEntityProperty[] props = (SQLEntityProperty[]) ec.getProperties();
		int cols = props.length;
		int rows = beans.length;

		// bps[i] holds the bean property for props[i], so table column i and insert parameter i +
		// 1 line up.
		Property[] bps = new Property[cols];

		// 创建sql语句
		String createSql = "create table " + tableName + "( ";
		String insertSql = "insert into " + tableName + " values( ";

		for (int i = 0; i < cols; i++) {
			bps[i] = bc.get(props[i].getPropertyName());
			if (i > 0) {
				insertSql += ", ";
				createSql += ", ";
			}
			insertSql += "?";
			createSql += props[i].getFieldName() + " ";
			// For example, properties name (String, display size 20) and age (int) with table T
			// give create table T( name VARCHAR(20), age INTEGER ) and insert into T values( ?, ?
			// ); strings longer than 255 and any type not listed become MEMO.
			if (String.class.equals(props[i].getPropertyType()))
				if (props[i].getDisplaySize() <= 255)
					createSql += "VARCHAR(" + props[i].getDisplaySize() + ")";
				else
					createSql += "MEMO";
			else if (short.class.equals(props[i].getPropertyType()))
				createSql += "INTEGER";
			else if (int.class.equals(props[i].getPropertyType()))
				createSql += "INTEGER";
			else if (long.class.equals(props[i].getPropertyType()))
				createSql += "LONG";
			else if (float.class.equals(props[i].getPropertyType()))
				createSql += "SINGLE";
			else if (double.class.equals(props[i].getPropertyType()))
				createSql += "DOUBLE";
			else
				createSql += "MEMO";
		}
		insertSql += " )";
		createSql += " )";

		// 生成数据
		Connection conn = null;
		try {
			String url = "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ="
					+ this.accessFile.getAbsoluteFile().getPath();
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			conn = DriverManager.getConnection(url);
			conn.setAutoCommit(true);
			SQLBase sql = new SQLBase(conn);

			// 创建表
			sql.startStatement(createSql, true);
			sql.executeUpdate();

			// 写入数据
			for (int i = 0; i < rows; i++) {
				// The insert is started again for each bean, and JDBC parameters are 1-based,
				// hence j + 1.
				sql.startStatement(insertSql, true);
				for (int j = 0; j < cols; j++) {
					Object v = bps[j].read(beans[i]);
					// A null property value is written as an empty string rather than as SQL NULL.
					if (v != null)
						sql.setObject(j + 1, v);
					else
						sql.setString(j + 1, "");
				}
				sql.executeUpdate();
			}

			sql.close();
			return true;
		} catch (Throwable t) {
			throw t;
		} finally {
			// Errors while closing are logged, not thrown, so an exception from the export itself
			// still reaches the caller.
			if (conn != null)
				try {
					conn.close();
				} catch (Throwable t) {
					LOG.warn("Close sql connection", t);
				}
		}
	}

	public File getAccessFile() {
		return accessFile;
	}

	public void setAccessFile(File accessFile) {
		this.accessFile = accessFile;
	}

	public Object[] getBeans() {
		return beans;
	}

	public void setBeans(Object[] beans) {
		this.beans = beans;
	}

	public SQLPersistenceManagerFactoryLocator getSqlpmLocator() {
		return sqlpmLocator;
	}

	public void setSqlpmLocator(SQLPersistenceManagerFactoryLocator sqlpmLocator) {
		this.sqlpmLocator = sqlpmLocator;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
