/*
 * Plain holder of database metadata: seven string arrays and one feature object, each set and read
 * through its own setter and getter, with no other logic. Unset fields read as null.
 */
package com.sylelix.dev.sql;

import com.sylelix.sql.DBFeature;

/**
 * What ConnectionDefinition.databaseInformation() reads of a database, as a bean to show.
 */
public class DatabaseInformation {

	private String[] schemas;
	private String[] keywords;
	private String[] stringFunctions;
	private String[] numericFunctions;
	private String[] timeDateFunctions;
	private String[] systemFunctions;
	private String[] procedures;
	private DBFeature feature;

	/**
	 * Returns the stored array itself; every getter here does the same, so a caller that changes
	 * it changes this bean.
	 */
	public String[] getSchemas() {
		return schemas;
	}

	/**
	 * The array is kept by reference, not copied, so later changes by the caller show through
	 * here.
	 */
	public void setSchemas(String[] schemas) {
		this.schemas = schemas;
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String[] getStringFunctions() {
		return stringFunctions;
	}

	public void setStringFunctions(String[] stringFunctions) {
		this.stringFunctions = stringFunctions;
	}

	public String[] getNumericFunctions() {
		return numericFunctions;
	}

	public void setNumericFunctions(String[] numericFunctions) {
		this.numericFunctions = numericFunctions;
	}

	public String[] getTimeDateFunctions() {
		return timeDateFunctions;
	}

	public void setTimeDateFunctions(String[] timeDateFunctions) {
		this.timeDateFunctions = timeDateFunctions;
	}

	public String[] getSystemFunctions() {
		return systemFunctions;
	}

	public void setSystemFunctions(String[] systemFunctions) {
		this.systemFunctions = systemFunctions;
	}

	public String[] getProcedures() {
		return procedures;
	}

	public void setProcedures(String[] procedures) {
		this.procedures = procedures;
	}

	public DBFeature getFeature() {
		return feature;
	}

	public void setFeature(DBFeature feature) {
		this.feature = feature;
	}
}
