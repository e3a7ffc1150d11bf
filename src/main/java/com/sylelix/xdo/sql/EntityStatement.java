package com.sylelix.xdo.sql;

import java.io.Serializable;

/**
 * One SQL statement built for an entity class and cached by name in its EntityStatementManager.
 * Inputs are the property names bound to the "?" placeholders, in placeholder order; outputs are
 * the property names (or, for compute statements, the field names) of the selected columns, in
 * column order.
 */
public class EntityStatement implements Serializable {

	private String name;
	private String sql;
	private String[] inputs;
	private String[] outputs;

	public EntityStatement() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String[] getInputs() {
		return inputs;
	}

	public void setInputs(String[] inputs) {
		this.inputs = inputs;
	}

	public String[] getOutputs() {
		return outputs;
	}

	public void setOutputs(String[] outputs) {
		this.outputs = outputs;
	}
}
