/*
 * Holds the grid's column array; getColumns swaps a null array, including one passed to
 * setColumns, for an empty one.
 */
package com.sylelix.ext.grid;

import com.sylelix.sql.Column;

/**
 * ExtGrid 的数据模型，包含需要表现的所有数据字段及其属性配置、提示信息等
 */
public class ColumnModel {
    private Column[] columns;

    public Column[] getColumns() {
        if (columns == null) {
            columns = new Column[0];
        }

        return columns;
    }

    public void setColumns(Column[] _columns) {
        columns = _columns;
    }
}
