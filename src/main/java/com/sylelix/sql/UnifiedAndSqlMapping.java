/*
 * Declares two-way conversion between unified type names and Integer SQL codes.
 */
package com.sylelix.sql;

public interface UnifiedAndSqlMapping {

  public Integer unifiedToSql(String unifiedType);
  
  public String sqlToUnified(Integer sqlType);

}
