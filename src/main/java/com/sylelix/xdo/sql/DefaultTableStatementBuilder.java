/*
 * Builds parameterized SQL text for entity operations from an SQLEntityClass's property-to-field
 * mappings, and packs the result into an EntityStatement. Each statement carries its name, the SQL
 * string, and ordered property names: inputs feed each "?" placeholder, and outputs receive each
 * selected column. Condition and assignment expressions go to ExpressionParser, whose clause is
 * spliced into the SQL and whose parameter list becomes the inputs, while order expressions go
 * through OrderParser. Key-based operations (exists, load, remove, store) match rows through
 * getPrimaryProperties, which subclasses may override. The class has no fields, so every call
 * starts from a fresh statement and calls share no state.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;

import java.util.ArrayList;
import java.util.List;

public class DefaultTableStatementBuilder implements EntityStatementBuilder {

	/**
	 * Collects primary-flagged properties in declaration order, so key columns and their inputs
	 * always follow the entity's property order; the key-based builders below rely on this never
	 * returning an empty array.
	 */
	protected SQLEntityProperty[] getPrimaryProperties(SQLEntityClass entityClass) throws NoPrimaryException {
		SQLEntityProperty[] props = (SQLEntityProperty[])entityClass.getProperties();
		SQLEntityProperty[] prims = null;
		if(props != null){
			for(int i = 0, len = props.length; i < len; ++i){
				if(props[i].isPrimary())
					prims = (SQLEntityProperty[])ArrayUtil.addElement(prims, props[i], SQLEntityProperty.class);
			}
		}
		// prims stays null when the entity has no properties or none is primary, and both cases
		// raise NoPrimaryException naming the object name, object type and class.
		if(prims == null || prims.length == 0)
			throw new NoPrimaryException(new StringBuffer().append(entityClass.getObjectName()).append("[").append(entityClass.getObjectType()).append("], ").append(entityClass.getClassName()).toString());
		return prims;
	}
	
	/**
	 * Wraps each named property's column in func; for example, func "max" with props {"id","name"}
	 * mapped to ID and NAME gives "select max(ID), max(NAME) from T". props must not be null,
	 * since its length sizes both arrays.
	 */
	public EntityStatement forCompute(String name, SQLEntityClass entityClass, String func, String[] props, String condition) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = "select ";
		SQLEntityProperty results[] = new SQLEntityProperty[props.length];
		String[] outputs = new String[props.length];
		for(int i = 0; i < props.length; ++ i){
			// An unknown property name aborts the whole build with NoSuchEntityPropertyException,
			// so no partial statement is returned.
			results[i] = (SQLEntityProperty)entityClass.findByPropertyName(props[i]);
			if(results[i] == null)
				throw new NoSuchEntityPropertyException(new StringBuffer().append(entityClass.getClassName()).append(" has no property:").append(props[i]).toString());

			// Here outputs hold field names, whereas forFind and forLoad record property names.
			outputs[i] = results[i].getFieldName();
			// A separator goes before every column but the first, giving "f(A), f(B)" without a
			// trailing comma.
			if(i > 0)
				sql = new StringBuffer().append(sql).append(", ").toString();
			sql = new StringBuffer().append(sql).append(func).append("(").append(results[i].getFieldName()).append(")").toString();
		}
		sql = new StringBuffer().append(sql).append(" from ").append(entityClass.getObjectName()).toString();

		// A null or empty condition leaves out the where clause, and inputs stay unset.
		if(condition != null && condition.length() > 0){
			ExpressionParser ep = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer().append(sql).append(" where ").append(ep.getClause()).toString();
			SQLEntityProperty[] params = ep.getParameters();
			// When the parser reports no parameters (null), inputs are left unset rather than set
			// to an empty array.
			if(params != null){
				String[] inputs = new String[params.length];
				for(int i = 0; i < params.length; ++ i)
					inputs[i] = new String(params[i].getPropertyName());
				stat.setInputs(inputs);
			}
		}

		stat.setSql(sql);
		stat.setOutputs(outputs);
		
		return stat;
	}
	
	/**
	 * With distinct, the table becomes a derived table, "select count(*) from (select distinct *
	 * from T where ...) t", so the condition filters the inner select before counting.
	 */
	public EntityStatement forCount(String name, SQLEntityClass entityClass, String condition, boolean distinct) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = "select ";
		if(distinct)
			sql = new StringBuffer().append(sql).append("count(*) from (select distinct * from ").append(entityClass.getObjectName()).toString();
		else
			sql = new StringBuffer().append(sql).append("count(*) from ").append(entityClass.getObjectName()).toString();

		if(condition != null && condition.length() > 0){
			ExpressionParser ep = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer().append(sql).append(" where ").append(ep.getClause()).toString();
			SQLEntityProperty[] params = ep.getParameters();
			if(params != null){
				String[] inputs = new String[params.length];
				for(int i = 0; i < params.length; ++ i)
					inputs[i] = new String(params[i].getPropertyName());
				stat.setInputs(inputs);
			}
		}

		// Closes the subquery opened above with alias t; it must come after the where clause so
		// the condition stays inside the parentheses.
		if(distinct)
			sql = new StringBuffer().append(sql).append(") t").toString();

		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * Lists each writeable property's field and one "?" per property; for example, writeable id
	 * and name give "insert into T(ID, NAME) values(?, ?)" with inputs {"id","name"}.
	 */
	public EntityStatement forCreate(String name, SQLEntityClass entityClass) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = new StringBuffer("insert into ").append(entityClass.getObjectName()).append("(").toString();
		SQLEntityProperty[] props = entityClass.writeable();

		// Property names are gathered in column order, so input i binds to placeholder i.
		List list = new ArrayList();
		if(props != null){
			for(int i = 0; i < props.length; ++ i){
				// The list size serves as the "not first column" test for the comma.
				if(list.size() > 0)
					sql = new StringBuffer().append(sql).append(", ").toString();
				sql = new StringBuffer().append(sql).append(props[i].getFieldName()).toString();
				list.add(new String(props[i].getPropertyName()));
			}
		}
		String[] inputs = (String[])list.toArray(new String[0]);
		Cleaner.clean(list);

		// Emits as many "?" marks as writeable properties, matching the column list built above.
		String values = "";
		for(int i = 0; i < props.length; ++ i){
			if(i > 0)
				values = new StringBuffer().append(values).append(", ").toString();
			values = new StringBuffer().append(values).append("?").toString();
		}
		sql = new StringBuffer().append(sql).append(") values(").append(values).append(")").toString();

		stat.setInputs(inputs);
		stat.setSql(sql);
		
		return stat;
	}

	public EntityStatement forDelete(String name, SQLEntityClass entityClass, String condition) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		// Without a condition the statement deletes every row of the object.
		String sql = new StringBuffer("delete from ").append(entityClass.getObjectName()).toString();

		if(condition != null && condition.length() > 0){
			ExpressionParser ep = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer().append(sql).append(" where ").append(ep.getClause()).toString();
			SQLEntityProperty[] params = ep.getParameters();
			String[] inputs = new String[params.length];
			for(int i = 0; i < params.length; ++ i)
				inputs[i] = new String(params[i].getPropertyName());
			stat.setInputs(inputs);
		}

		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * Counts rows whose key columns equal the bound values; a composite key gives "ID1 = ? and ID2
	 * = ?" with inputs in primary-property order.
	 */
	public EntityStatement forExists(String name, SQLEntityClass entityClass) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = new StringBuffer("select count(*) from ").append(entityClass.getObjectName()).append(" where ").toString();
		SQLEntityProperty[] props = getPrimaryProperties(entityClass);
		String[] inputs = new String[props.length];
		for(int i = 0; i < props.length; ++ i){
			if(i > 0)
				sql = new StringBuffer().append(sql).append(" and ").toString();
			sql = new StringBuffer().append(sql).append(props[i].getFieldName()).append(" = ?").toString();
			inputs[i] = new String(props[i].getPropertyName());
		}

		stat.setInputs(inputs);
		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * A null props selects every property; an explicit list selects only those, in the given
	 * order, each checked to exist.
	 */
	public EntityStatement forFind(String name, SQLEntityClass entityClass, String condition, String order, boolean distinct, String[] props) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		SQLEntityProperty[] results = (SQLEntityProperty[])entityClass.getProperties();
		if(props != null){
			results = new SQLEntityProperty[props.length];
			for(int i = 0; i < props.length; ++ i){
				results[i] = (SQLEntityProperty)entityClass.findByPropertyName(props[i]);
				if(results[i] == null)
					throw new NoSuchEntityPropertyException(new StringBuffer().append(entityClass.getClassName()).append(" has no property:").append(props[i]).toString());
			}
		}

		String[] outputs = new String[results.length];

		String sql = "select ";
		// With zero properties the select list becomes a literal empty string, "select  '' from
		// T", the distinct keyword is dropped, and outputs stay empty.
		if(results.length != 0){
			if(distinct)
				sql = new StringBuffer().append(sql).append("distinct ").toString();
			for(int i = 0; i < results.length; ++ i){
				if(i > 0)
					sql = new StringBuffer().append(sql).append(", ").toString();
				sql = new StringBuffer().append(sql).append(results[i].getFieldName()).toString();
				// Output i is the property that receives result column i.
				outputs[i] = new String(results[i].getPropertyName());
			}
		}else{
			sql = new StringBuffer().append(sql).append(" ''").toString();
		}
		sql = new StringBuffer().append(sql).append(" from ").append(entityClass.getObjectName()).toString();

		if(condition != null && condition.length() > 0){
			ExpressionParser ep = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer().append(sql).append(" where ").append(ep.getClause()).toString();
			SQLEntityProperty[] params = ep.getParameters();
			if(params != null){
				String[] inputs = new String[params.length];
				for(int i = 0; i < params.length; ++ i)
					inputs[i] = new String(params[i].getPropertyName());
				stat.setInputs(inputs);
			}
		}

		// The order by clause from OrderParser is appended after any where clause, as SQL
		// requires.
		if(order != null && order.length() > 0){
			OrderParser rp = new OrderParser(order, entityClass);
			sql = new StringBuffer().append(sql).append(" order by ").append(rp.getClause()).toString();
		}

		stat.setOutputs(outputs);
		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * Uses the same select-list rules as forFind, but always restricts by the primary key, e.g.
	 * "select ID, NAME from T where ID = ?" with inputs {"id"}.
	 */
	public EntityStatement forLoad(String name, SQLEntityClass entityClass, String[] props) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		SQLEntityProperty[] results = (SQLEntityProperty[])entityClass.getProperties();
		if(props != null){
			results = new SQLEntityProperty[props.length];
			for(int i = 0; i < props.length; ++ i){
				results[i] = (SQLEntityProperty)entityClass.findByPropertyName(props[i]);
				if(results[i] == null)
					throw new NoSuchEntityPropertyException(new StringBuffer().append(entityClass.getClassName()).append(" has no property:").append(props[i]).toString());
			}
		}
		// Key lookup runs after property resolution, so an unknown property is reported before a
		// missing primary key.
		SQLEntityProperty[] prims = getPrimaryProperties(entityClass);

		String[] inputs = new String[prims.length];
		String[] outputs = new String[results.length];

		String sql = "select ";
		if(results.length != 0){
			for(int i = 0; i < results.length; ++ i){
				if(i > 0)
					sql = new StringBuffer().append(sql).append(", ").toString();
				sql = new StringBuffer().append(sql).append(results[i].getFieldName()).toString();
				outputs[i] = new String(results[i].getPropertyName());
			}
		}else{
			sql = new StringBuffer().append(sql).append(" ''").toString();
		}
		sql = new StringBuffer().append(sql).append(" from ").append(entityClass.getObjectName()).append(" where ").toString();
		for(int i = 0; i < prims.length; ++ i){
			if(i > 0)
				sql = new StringBuffer().append(sql).append(" and ").toString();
			sql = new StringBuffer().append(sql).append(prims[i].getFieldName()).append(" = ?").toString();
			inputs[i] = new String(prims[i].getPropertyName());
		}

		stat.setInputs(inputs);
		stat.setOutputs(outputs);
		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * Deletes the single row matched by all key columns, with inputs in primary-property order.
	 */
	public EntityStatement forRemove(String name, SQLEntityClass entityClass) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = new StringBuffer("delete from ").append(entityClass.getObjectName()).append(" where ").toString();
		SQLEntityProperty[] props = getPrimaryProperties(entityClass);
		String[] inputs = new String[props.length];
		for(int i = 0; i < props.length; ++ i){
			if(i > 0)
				sql = new StringBuffer().append(sql).append(" and ").toString();
			sql = new StringBuffer().append(sql).append(props[i].getFieldName()).append(" = ?").toString();
			inputs[i] = new String(props[i].getPropertyName());
		}

		stat.setInputs(inputs);
		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * Inputs list the set-clause properties first and then the key properties, in placeholder
	 * order; for example, changed {name} and key {id} give "update T set NAME = ? where ID = ?"
	 * with inputs {"name","id"}.
	 */
	public EntityStatement forStore(String name, SQLEntityClass entityClass, String[] props) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		SQLEntityProperty[] chgs = entityClass.writeable();

		//If "props" is empty, modify all properties
		if(props != null && props.length > 0){
			// Restarts from an empty array so that only the requested properties are set;
			// requested properties that are not writeable are dropped without error.
			chgs = new SQLEntityProperty[0];
			for(int i = 0; i < props.length; ++ i){
				SQLEntityProperty p = (SQLEntityProperty)entityClass.findByPropertyName(props[i]);
				if(p == null)
					throw new NoSuchEntityPropertyException(new StringBuffer().append(entityClass.getClassName()).append(" has no property:").append(props[i]).toString());
				if(p.writeable())
					chgs = (SQLEntityProperty[])ArrayUtil.addElement(chgs, p, SQLEntityProperty.class);
			}
		}

		SQLEntityProperty[] prims = getPrimaryProperties(entityClass);
		String[] inputs = new String[chgs.length + prims.length];

		String sql = new StringBuffer("update ").append(entityClass.getObjectName()).append(" set ").toString();
		for(int i = 0; i < chgs.length; ++ i){
			if(i > 0)
				sql = new StringBuffer().append(sql).append(", ").toString();
			sql = new StringBuffer().append(sql).append(chgs[i].getFieldName()).append(" = ?").toString();
			inputs[i] = new String(chgs[i].getPropertyName());
		}

		sql = new StringBuffer().append(sql).append(" where ").toString();
		for(int i = 0; i < prims.length; ++ i){
			if(i > 0)
				sql = new StringBuffer().append(sql).append(" and ").toString();
			sql = new StringBuffer().append(sql).append(prims[i].getFieldName()).append(" = ?").toString();
			// Key inputs are offset past the set-clause inputs to match their placeholders, which
			// come later in the SQL.
			inputs[chgs.length + i] = new String(prims[i].getPropertyName());
		}

		stat.setInputs(inputs);
		stat.setSql(sql);
		
		return stat;
	}

	/**
	 * The result expression becomes the set clause; its parameters come first in inputs, followed
	 * by the condition's, matching placeholder order from left to right.
	 */
	public EntityStatement forUpdate(String name, SQLEntityClass entityClass, String result, String condition) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = new StringBuffer("update ").append(entityClass.getObjectName()).toString();
		ExpressionParser rp = new ExpressionParser(result, entityClass);
		sql = new StringBuffer().append(sql).append(" set ").append(rp.getClause()).toString();
		SQLEntityProperty[] params = rp.getParameters();
		if(params != null){
			String[] inputs = new String[params.length];
			for(int i = 0; i < params.length; ++ i)
				inputs[i] = new String(params[i].getPropertyName());
			stat.setInputs(inputs);
		}

		if(condition != null && condition.length() > 0){
			ExpressionParser ep = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer().append(sql).append(" where ").append(ep.getClause()).toString();
			SQLEntityProperty[] params1 = ep.getParameters();
			String[] inputs1 = new String[params1.length];
			for(int i = 0; i < params1.length; ++ i)
				inputs1[i] = new String(params1[i].getPropertyName());

			// If the set clause produced no inputs, the condition's inputs stand alone; otherwise
			// they are appended, so result params {a} and condition params {b,c} give {a,b,c}.
			if(stat.getInputs() == null || stat.getInputs().length == 0){
				stat.setInputs(inputs1);
			}else if(params1 != null && params1.length > 0){
				String[] all = new String[stat.getInputs().length + inputs1.length];
				System.arraycopy(stat.getInputs(), 0, all, 0, stat.getInputs().length);
				System.arraycopy(inputs1, 0, all, stat.getInputs().length, inputs1.length);
				stat.setInputs(all);
			}
		}

		stat.setSql(sql);
		
		return stat;
	}

}
