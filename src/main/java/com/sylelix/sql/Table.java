package com.sylelix.sql;

import java.io.Serializable;

/**
 * Description of a table or view and its columns, as read by {@link Database#parseEntity}.
 * <code>dbidentifier</code> is the identifier of the {@link DBProduct} the table came from.
 */
public class Table implements Serializable {
	/** Type of a plain table, as JDBC reports it in TABLE_TYPE. */
	public final static String TABLE = "TABLE";

	private String dbidentifier;
	private String catalog;
	private String schema;
	private String name;
	private String type;
	private String remark;
	private Column[] columns;

	public String getDbidentifier() {
		return dbidentifier;
	}

	public void setDbidentifier(String dbidentifier) {
		this.dbidentifier = dbidentifier;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
}
