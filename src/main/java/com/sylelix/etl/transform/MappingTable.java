/*
 * Looks up a string by key within a table named by getTableId.
 */
package com.sylelix.etl.transform;

import java.io.Serializable;

public interface MappingTable extends Serializable
{
  public String getTableId();
  public String get(String key);
}
