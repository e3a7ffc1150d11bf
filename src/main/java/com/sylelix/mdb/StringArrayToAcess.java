/*
 * Writes a two-dimensional string array into a new table of an existing Access .mdb file over the
 * JDBC-ODBC bridge. fieldNames and fieldsLengths describe the columns index by index, and each row
 * of data supplies one value per column. toAccess builds the CREATE TABLE and parameterised INSERT
 * text from those arrays. It then opens one auto-commit connection, creates the table and inserts
 * each row in order.
 */
package com.sylelix.mdb;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.sql.SQLBase;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;

public class StringArrayToAcess implements Serializable {
	private File accessFile;

	private String[][] data;

	private String[] fieldNames;

	private int[] fieldsLengths;

	private String tableName;

	private static Log LOG = LogFactory.getLog(StringArrayToAcess.class
			.getName());

	/**
	 * 执行导出
	 * @return 如果导出成功则为true
	 * @throws Throwable
	 */
	public boolean toAccess() throws Throwable {
		// Missing or empty names, lengths or data return false without touching the file.
		if (fieldNames == null || fieldNames.length == 0)
			return false;
		if (fieldsLengths == null || fieldsLengths.length == 0)
			return false;
		if (data == null || data.length == 0)
			return false;
		Assert.isTrue(this.accessFile.exists(), "目标Access文件不存在："
				+ this.accessFile.getAbsoluteFile().getPath());
		Assert.isTrue(fieldNames.length == fieldsLengths.length,
				"字段名数组的长度和字段长度数组的长度不一致");
		// Only the first row's width is checked against the field count.
		Assert.isTrue(fieldNames.length == data[0].length, "字段定义的数量和数据列的数量不一致");

		int cols = fieldNames.length;
		int rows = data.length;

		// 创建sql语句
		String createSql = "create table " + tableName + "( ";
		String insertSql = "insert into " + tableName + " values( ";

		for (int i = 0; i < cols; i++) {
			if (i > 0) {
				insertSql += ", ";
				createSql += ", ";
			}
			insertSql += "?";
			createSql += fieldNames[i] + " ";
			// Lengths up to 255 give VARCHAR(n) and longer ones give MEMO; names A and B with
			// lengths 10 and 300 and table T give create table T( A VARCHAR(10), B MEMO ).
			if (fieldsLengths[i] <= 255)
				createSql += "VARCHAR(" + fieldsLengths[i] + ")";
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
				sql.startStatement(insertSql, true);
				for (int j = 0; j < cols; j++)
					sql.setString(j + 1, this.data[i][j]);
				sql.executeUpdate();
			}

			sql.close();
			return true;
		} catch (Throwable t) {
			throw t;
		} finally {
			// Close errors are only logged, so they cannot replace an exception thrown by the
			// export.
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

	public String[][] getData() {
		return data;
	}

	public void setData(String[][] data) {
		this.data = data;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public int[] getFieldsLengths() {
		return fieldsLengths;
	}

	public void setFieldsLengths(int[] fieldsLengths) {
		this.fieldsLengths = fieldsLengths;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
