/*
 * Holds one pairing of a unified type name with a java.sql.Types code. The two two-argument
 * constructors differ only in argument order, so the forward and reverse tables can list their key
 * first.
 */
package com.sylelix.sql;

import java.io.Serializable;

public class UnifiedAndSqlMappingBeanItem implements Serializable , Cloneable {

	public UnifiedAndSqlMappingBeanItem(){
		super();
	}
	
	public UnifiedAndSqlMappingBeanItem(String unifiedType,Integer sqlType){
		super();
		this.unifiedType = unifiedType;
		this.sqlType = sqlType;
	}

	public UnifiedAndSqlMappingBeanItem(Integer sqlType,String unifiedType){
		super();
		this.unifiedType = unifiedType;
		this.sqlType = sqlType;
	}
	
	private String unifiedType;
	
	private Integer sqlType;
	
	public Integer getSqlType() {
		return sqlType;
	}
	
	public void setSqlType(Integer sqlType) {
		this.sqlType = sqlType;
	}
	
	public String getUnifiedType() {
		return unifiedType;
	}

	public void setUnifiedType(String unifiedType) {
		this.unifiedType = unifiedType;
	}
	
	/**
	 * @see java.lang.Cloneable
	 */
	protected Object clone(){
		// Builds the copy through the constructor with freshly made Integer and String values
		// instead of Object.clone.
		return new UnifiedAndSqlMappingBeanItem(
			new Integer(getSqlType().toString()),
			getUnifiedType()+"");
	}

}
