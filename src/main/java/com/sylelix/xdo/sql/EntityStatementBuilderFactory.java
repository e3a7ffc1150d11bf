/*
 * Picks the statement builder for an entity's object type: table, view and composite types each
 * get their own builder, and any other value raises a StatementException naming the type.
 */
package com.sylelix.xdo.sql;

public class EntityStatementBuilderFactory {

	public static EntityStatementBuilder createStatementBuilder(String objectType, String dbidentifier) throws StatementException {
		if(SQLEntityClass.TABLE.equals(objectType))
			return new DefaultTableStatementBuilder();
		else if(SQLEntityClass.VIEW.equals(objectType))
			return new DefaultViewStatementBuilder();
		else if(SQLEntityClass.COMPOSITE.equals(objectType))
			return new DefaultCompositeStatementBuilder();
		throw new StatementException(new StringBuffer("Unsupported object type:").append(objectType).toString());
	}
	
}
