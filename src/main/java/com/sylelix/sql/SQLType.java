/*
 * Holds the descriptive properties of one SQL data type as a plain serializable bean: each private
 * field has one getter and one setter that read or store it unchanged, with no checks. A fresh
 * instance reports null, 0 or false for every property until its setters are called. jdbcTypeName
 * is kept apart from typeName and localTypeName.
 */
package com.sylelix.sql;

import java.io.Serializable;

public class SQLType implements Serializable{
  public boolean isAutoIncrement() {
    return autoIncrement;
  }
  public boolean isCaseSensitive() {
    return caseSensitive;
  }
  public String getCreateParams() {
    return createParams;
  }
  public short getDataType() {
    return dataType;
  }
  public boolean isFixedPrecScale() {
    return fixedPrecScale;
  }
  public String getLiteralPrefix() {
    return literalPrefix;
  }
  public String getLiteralSuffix() {
    return literalSuffix;
  }
  public String getLocalTypeName() {
    return localTypeName;
  }
  public short getMaximumScale() {
    return maximumScale;
  }
  public short getMinimumScale() {
    return minimumScale;
  }
  public short getNullable() {
    return nullable;
  }
  public int getNumPrecRedix() {
    return numPrecRedix;
  }
  /**
   * Precision is an int here while both scales are shorts; setPresicion stores any value, negative
   * included.
   */
  public int getPresicion() {
    return presicion;
  }
  public short getSearchable() {
    return searchable;
  }
  public int getSqlDataTimeSub() {
    return sqlDataTimeSub;
  }
  public int getSqlDataType() {
    return sqlDataType;
  }
  public String getTypeName() {
    return typeName;
  }
  public boolean isUnsignedAttribute() {
    return unsignedAttribute;
  }
  /**
   * Setters store their argument as given, so any cross-field rule, such as minimum scale not
   * exceeding maximum scale, is left to whoever fills the object.
   */
  public void setAutoIncrement(boolean autoIncrement) {
    this.autoIncrement = autoIncrement;
  }
  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }
  public void setCreateParams(String createParams) {
    this.createParams = createParams;
  }
  public void setDataType(short dataType) {
    this.dataType = dataType;
  }
  public void setFixedPrecScale(boolean fixedPrecScale) {
    this.fixedPrecScale = fixedPrecScale;
  }
  public void setLiteralPrefix(String literalPrefix) {
    this.literalPrefix = literalPrefix;
  }
  public void setLiteralSuffix(String literalSuffix) {
    this.literalSuffix = literalSuffix;
  }
  public void setLocalTypeName(String localTypeName) {
    this.localTypeName = localTypeName;
  }
  public void setMaximumScale(short maximumScale) {
    this.maximumScale = maximumScale;
  }
  public void setMinimumScale(short minimumScale) {
    this.minimumScale = minimumScale;
  }
  public void setNullable(short nullable) {
    this.nullable = nullable;
  }
  public void setNumPrecRedix(int numPrecRedix) {
    this.numPrecRedix = numPrecRedix;
  }
  public void setPresicion(int presicion) {
    this.presicion = presicion;
  }
  public void setSearchable(short searchable) {
    this.searchable = searchable;
  }
  public void setSqlDataTimeSub(int sqlDataTimeSub) {
    this.sqlDataTimeSub = sqlDataTimeSub;
  }
  public void setSqlDataType(int sqlDataType) {
    this.sqlDataType = sqlDataType;
  }
  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
  public void setUnsignedAttribute(boolean unsignedAttribute) {
    this.unsignedAttribute = unsignedAttribute;
  }
  public String getJdbcTypeName() {
    return jdbcTypeName;
  }
  public void setJdbcTypeName(String jdbcTypeName) {
    this.jdbcTypeName = jdbcTypeName;
  }
  /**
   * Field order does not matter to the accessors; default Java serialization writes these fields
   * by name.
   */
  private String typeName;
  /**
   * Two separate type codes are held, dataType as a short and sqlDataType as an int; neither
   * setter copies into the other, so they can disagree.
   */
  private short dataType;
  private int presicion;
  private String literalPrefix;
  private String literalSuffix;
  private String createParams;
  /**
   * nullable and searchable are shorts rather than booleans, so more than two states can be
   * stored.
   */
  private short nullable;
  private boolean caseSensitive;
  private short searchable;
  private boolean unsignedAttribute;
  private boolean fixedPrecScale;
  private boolean autoIncrement;
  private String localTypeName;
  private short minimumScale;
  private short maximumScale;
  private int sqlDataType;
  private int sqlDataTimeSub;
  private int numPrecRedix;
  /**
   * Starts as null like the other strings and is set only through setJdbcTypeName.
   */
  private String jdbcTypeName;
  

}
