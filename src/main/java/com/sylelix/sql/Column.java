/*
 * Holds one column's description as plain properties: the names that locate it (catalog, schema,
 * table, column), its Java class and SQL type, and the flags and sizes from the metadata. Each
 * getter returns what its setter stored, and nothing is checked. Unset fields keep null, 0 or
 * false.
 */
package com.sylelix.sql;

import java.io.Serializable;

/**
 * Description of one column of a table, view or result set, taken from JDBC
 * <code>ResultSetMetaData</code> (see {@link Database#parseResultSet} and {@link ResultSetUtil#parse}).
 * <code>type</code> is a {@link java.sql.Types} value, <code>nullable</code> one of the
 * <code>ResultSetMetaData.columnNo*</code> values.
 */
public class Column implements Serializable {
	private String tableName;
	private String catalogName;
	private String schemaName;
	private String columnName;
	/**
	 * Fully qualified Java class name of the values that getObject returns for this column.
	 */
	private String columnClassName;
	/**
	 * A java.sql.Types code, such as Types.VARCHAR (12); columnTypeName keeps the database's own
	 * name for the type.
	 */
	private int type;
	private String columnTypeName;
	private String remark;
	private boolean primary;
	/**
	 * columnNoNulls is 0, columnNullable is 1 and columnNullableUnknown is 2. An unset instance
	 * therefore reads 0, which means no nulls.
	 */
	private int nullable;
	/**
	 * readOnly, writable and definitelyWritable are separate metadata answers: writable means a
	 * write might succeed, and definitelyWritable means it will.
	 */
	private boolean readOnly;
	private boolean writable;
	private boolean definitelyWritable;
	private boolean searchable;
	/**
	 * True when the database numbers the column's values automatically.
	 */
	private boolean autoIncrement;
	private boolean caseSensitive;
	/**
	 * True for a column that holds a cash value.
	 */
	private boolean currency;
	private boolean signed;
	/**
	 * The column's normal maximum width in characters.
	 */
	private int displaySize;
	/**
	 * For numeric columns, precision is the total digit count, so a DECIMAL(10,2) column has
	 * precision 10. For character columns, it is the length.
	 */
	private int precision;
	private int scale;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnClassName() {
		return columnClassName;
	}

	public void setColumnClassName(String columnClassName) {
		this.columnClassName = columnClassName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isDefinitelyWritable() {
		return definitelyWritable;
	}

	public void setDefinitelyWritable(boolean definitelyWritable) {
		this.definitelyWritable = definitelyWritable;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isCurrency() {
		return currency;
	}

	public void setCurrency(boolean currency) {
		this.currency = currency;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Digits to the right of the decimal point, 2 for DECIMAL(10,2). JDBC reports 0 for types
	 * where scale does not apply.
	 */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
