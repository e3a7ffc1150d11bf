/*
 * Reuses the table builder for views and changes only the choice of key columns: when no property
 * is flagged primary, all properties act as the key, so exists, load, remove and store match on
 * every mapped column.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;

public class DefaultViewStatementBuilder extends DefaultTableStatementBuilder {

	protected SQLEntityProperty[] getPrimaryProperties(SQLEntityClass entityClass) {
		SQLEntityProperty[] props = (SQLEntityProperty[])entityClass.getProperties();
		SQLEntityProperty[] prims = null;
		if(props != null){
			for(int i = 0, len = props.length; i < len; ++i){
				if(props[i].isPrimary())
					prims = (SQLEntityProperty[])ArrayUtil.addElement(prims, props[i], SQLEntityProperty.class);
			}
		}
		if(prims == null || prims.length == 0)
			return props;
		return prims;
	}
	
}
