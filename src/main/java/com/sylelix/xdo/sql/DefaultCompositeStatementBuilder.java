/*
 * Builds SQL statements for composite entities, taking the source clause and an extra filter from
 * the entity's APPENDIX_FROM and APPENDIX_CONDITION appendix values. Only the read statements
 * (exists, load, count and find) produce SQL; create, delete, remove, store and update throw a
 * StatementException that carries the entity class. Each builder grows the SQL string step by step
 * and records property names as inputs in the same order as the ? placeholders, and as outputs in
 * select-list order. Column references come from getQulifiedName, and key lookups come from
 * getPrimaryProperties.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

/**
 * @描述: 默认组合表语句生成器
 */
public class DefaultCompositeStatementBuilder extends DefaultTableStatementBuilder {

	/**
	 * 查找实体主键属性集
	 * @param entityClass - 实体类
	 * @return 属性集合
	 */
	protected SQLEntityProperty[] getPrimaryProperties(SQLEntityClass entityClass) {
		SQLEntityProperty[] props = (SQLEntityProperty[]) entityClass.getProperties();
		SQLEntityProperty[] prims = null;
		if (props != null) {
			int len = props.length;
			for (int i = 0; i < len; i++) {
				if (props[i].isPrimary()) {
					prims = (SQLEntityProperty[]) ArrayUtil.addElement(prims, props[i], SQLEntityProperty.class);
				}
			}
		}
		// When no property is flagged primary, the full property list is returned, so exists and
		// load then match on every column.
		if (prims == null || prims.length == 0) {
			return props;
		}
		return prims;
	}

	/**
	 * 是否存在方法语句
	 * @param name -- 方法名称
	 * @param entityClass -- 实体类
	 * @throws com.sylelix.xdo.sql.StatementException
	 * @return 创建语句
	 */
	public EntityStatement forExists(String name, SQLEntityClass entityClass) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);
		// The SQL starts as select count(*) from F where, with F being the FROM appendix value.
		String sql = new StringBuffer("select count(*) from ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_FROM)).append(" where ").toString();

		SQLEntityProperty[] props = getPrimaryProperties(entityClass);

		String[] inputs = new String[props.length];
		// Key columns form one parenthesized group; with keys a and b on alias T, the text grows
		// to (T.a = ? and T.b = ?), and inputs become a, b.
		for (int i = 0; i < props.length; i++) {
			if (i == 0) {
				sql = new StringBuffer(sql).append("(").toString();
			}
			if (i > 0) {
				sql = new StringBuffer(sql).append(" and ").toString();
			}
			sql = new StringBuffer(sql).append(getQulifiedName(props[i])).append(" = ?").toString();
			inputs[i] = new String(props[i].getPropertyName());
			if (i == props.length - 1) {
				sql = new StringBuffer(sql).append(")").toString();
			}
		}
		// The CONDITION appendix value is always appended: after an and when keys exist, otherwise
		// directly after where.
		if (props.length > 0) {
			sql = new StringBuffer(sql).append(" and ( ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).append(" )").toString();
		}
		else {
			sql = new StringBuffer(sql).append(" ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).toString();
		}
		stat.setInputs(inputs);
		stat.setSql(sql);

		return stat;
	}

	/**
	 * 加载记录语句
	 * @param name -- 方法名称
	 * @param entityClass -- 实体类
	 * @param props -- 属性名称
	 * @throws com.sylelix.xdo.sql.StatementException
	 * @return 加载语句
	 */
	public EntityStatement forLoad(String name, SQLEntityClass entityClass, String[] props) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);
		SQLEntityProperty prop = null;

		SQLEntityProperty[] results = (SQLEntityProperty[]) entityClass.getProperties();
		// A null props list selects every property; otherwise each name is looked up, and an
		// unknown name fails with NoSuchEntityPropertyException before any SQL is built.
		if (props != null) {
			results = new SQLEntityProperty[props.length];
			for (int p = 0; p < props.length; p++) {
				prop = (SQLEntityProperty) entityClass.findByPropertyName(props[p]);
				if (prop == null) {
					throw new NoSuchEntityPropertyException(new StringBuffer(String.valueOf(entityClass.getClassName())).append(" has no property:").append(props[p]).toString());
				}
				results[p] = prop;
			}
		}

		SQLEntityProperty[] prims = getPrimaryProperties(entityClass);

		String[] inputs = new String[prims.length];
		String[] outputs = new String[results.length];
		String sql = "select ";
		// An empty column list selects a constant empty string, so the statement still has a
		// select list.
		if (results.length != 0) {
			for (int i = 0; i < results.length; i++) {
				if (i > 0)
					sql = new StringBuffer(sql).append(", ").toString();
				sql = new StringBuffer(sql).append(getQulifiedName(results[i])).toString();
				outputs[i] = new String(results[i].getPropertyName());
			}
		}
		else {
			sql = new StringBuffer(sql).append(" ''").toString();
		}
		sql = new StringBuffer(sql).append(" from ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_FROM)).append(" where ").toString();
		// Key conditions here are joined by and without a surrounding parenthesized group, unlike
		// forExists.
		for (int i = 0; i < prims.length; i++) {
			if (i > 0) {
				sql = new StringBuffer(sql).append(" and ").toString();
			}
			sql = new StringBuffer(sql).append(getQulifiedName(prims[i])).append(" = ?").toString();
			inputs[i] = new String(prims[i].getPropertyName());
		}
		if (prims.length > 0) {
			sql = new StringBuffer(sql).append(" and ( ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).append(" )").toString();
		}
		else {
			sql = new StringBuffer(sql).append(" ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).toString();
		}

		stat.setInputs(inputs);
		stat.setOutputs(outputs);
		stat.setSql(sql);

		return stat;
	}

	/**
	 * 统计记录集语句
	 * @param name -- 方法名称
	 * @param entityClass -- 实体类
	 * @param condition -- 查询条件
	 * @param distinct -- 是否去除重复
	 * @throws com.sylelix.xdo.sql.StatementException
	 * @return 统计语句
	 */
	public EntityStatement forCount(String name, SQLEntityClass entityClass, String condition, boolean distinct) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);

		String sql = "select ";
		if (distinct) {
			// With distinct set, whole rows are counted through a derived table of distinct rows.
			sql = new StringBuffer(sql).append("count(*) from (select distinct ").toString();
			// Each column gets an alias c0, c1 and so on, so with two columns the inner list reads
			// T.a c0, T.b c1; with no properties it falls back to *.
			SQLEntityProperty[] cols = (SQLEntityProperty[]) entityClass.getProperties();
			if (cols == null || cols.length == 0) {
				sql = new StringBuffer(sql).append("*").toString();
			}
			else {
				for (int i = 0; i < cols.length; i++) {
					if (i > 0)
						sql = new StringBuffer(sql).append(", ").toString();
					sql = new StringBuffer(sql).append(getQulifiedName(cols[i])).append(" c").append(i).toString();
				}
			}
			sql = new StringBuffer(sql).append(" from ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_FROM)).toString();
		}
		else {
			sql = new StringBuffer(sql).append("count(*) from ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_FROM)).toString();
		}
		// A non-empty condition is translated by ExpressionParser, and its parameter properties
		// become the inputs; inputs stay unset when there is no condition or the parser reports no
		// parameters.
		if (condition != null && condition.length() > 0) {
			ExpressionParser expressionParser = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer(sql).append(" where (").append(expressionParser.getClause()).append(")").toString();
			SQLEntityProperty[] params = expressionParser.getParameters();
			if (params != null) {
				String[] inputs = new String[params.length];
				for (int i = 0; i < params.length; i++) {
					inputs[i] = new String(params[i].getPropertyName());
				}
				stat.setInputs(inputs);
			}
			sql = new StringBuffer(sql).append(" and ( ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).append(" )").toString();
		}
		else {
			sql = new StringBuffer(sql).append(" where ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).toString();
		}
		// The closing parenthesis and the alias t finish the derived table opened above; this
		// comes after the where clause, so the filter applies inside the derived table.
		if (distinct) {
			sql = new StringBuffer(sql).append(") t").toString();
		}
		stat.setSql(sql);
		return stat;
	}

	//组合表操作

	public EntityStatement forCreate(String name, SQLEntityClass entityClass) throws StatementException {
		// Write operations are not available for composite entities; the entity class is attached
		// to the exception context for the caller.
		StatementException e = new StatementException("Unsupported operation for composite entity.");
		e.context().add("entityClass", entityClass);
		throw e;
	}

	public EntityStatement forDelete(String name, SQLEntityClass entityClass, String condition) throws StatementException {
		StatementException e = new StatementException("Unsupported operation for composite entity.");
		e.context().add("entityClass", entityClass);
		throw e;
	}

	public EntityStatement forFind(String name, SQLEntityClass entityClass, String condition, String order, boolean distinct, String[] props) throws StatementException {
		Assert.hasLength(name, "name");
		Assert.notNull(entityClass, "entityClass");

		EntityStatement stat = new EntityStatement();
		stat.setName(name);
		SQLEntityProperty prop = null;

		// Properties are resolved the same way as in forLoad: all of them when props is null,
		// otherwise by name, failing on an unknown name.
		SQLEntityProperty[] results = (SQLEntityProperty[]) entityClass.getProperties();
		if (props != null) {
			results = new SQLEntityProperty[props.length];
			for (int p = 0; p < props.length; p++) {
				prop = (SQLEntityProperty) entityClass.findByPropertyName(props[p]);
				if (prop == null) {
					throw new NoSuchEntityPropertyException(new StringBuffer(String.valueOf(entityClass.getClassName())).append(" has no property:").append(props[p]).toString());
				}
				results[p] = prop;
			}
		}

		String[] outputs = new String[results.length];
		String sql = "select ";
		if (results.length != 0) {
			// distinct is only applied when there is at least one column; the empty-list form
			// ignores it.
			if (distinct)
				sql = new StringBuffer(sql).append("distinct ").toString();
			for (int i = 0; i < results.length; i++) {
				if (i > 0)
					sql = new StringBuffer(sql).append(", ").toString();
				sql = new StringBuffer(sql).append(getQulifiedName(results[i])).toString();
				outputs[i] = new String(results[i].getPropertyName());
			}
		}
		else {
			sql = new StringBuffer(sql).append(" ''").toString();
		}
		sql = new StringBuffer(sql).append(" from ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_FROM)).toString();
		if (condition != null && condition.length() > 0) {
			ExpressionParser expressionParser = new ExpressionParser(condition, entityClass);
			sql = new StringBuffer(sql).append(" where (").append(expressionParser.getClause()).append(")").toString();
			SQLEntityProperty[] params = expressionParser.getParameters();
			if (params != null) {
				String[] inputs = new String[params.length];
				for (int i = 0; i < params.length; i++) {
					inputs[i] = new String(params[i].getPropertyName());
				}
				stat.setInputs(inputs);
			}
			sql = new StringBuffer(sql).append(" and ( ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).append(" )").toString();
		}
		else {
			sql = new StringBuffer(sql).append(" where ").append(entityClass.getAppendix().get(SQLEntityClass.APPENDIX_CONDITION)).toString();
		}

		// Ordering text is translated by OrderParser and appended after the where clause.
		if (order != null && order.length() > 0) {
			OrderParser orderParser = new OrderParser(order, entityClass);
			sql = new StringBuffer(sql).append(" order by ").append(orderParser.getClause()).toString();
		}

		// Inputs were set only inside the condition branch; outputs hold the selected property
		// names in column order.
		stat.setOutputs(outputs);
		stat.setSql(sql);

		return stat;
	}

	public EntityStatement forRemove(String name, SQLEntityClass entityClass) throws StatementException {
		StatementException e = new StatementException("Unsupported operation for composite entity.");
		e.context().add("entityClass", entityClass);
		throw e;
	}

	public EntityStatement forStore(String name, SQLEntityClass entityClass, String[] props) throws StatementException {
		StatementException e = new StatementException("Unsupported operation for composite entity.");
		e.context().add("entityClass", entityClass);
		throw e;
	}

	public EntityStatement forUpdate(String name, SQLEntityClass entityClass, String result, String condition) throws StatementException {
		StatementException e = new StatementException("Unsupported operation for composite entity.");
		e.context().add("entityClass", entityClass);
		throw e;
	}

	//获取数据库真实域名称
	private String getQulifiedName(SQLEntityProperty prop) {
		// A property whose virtual appendix value equals true, ignoring case, is referenced by its
		// field name alone, without a table prefix.
		if ("true".equalsIgnoreCase(prop.getAppendix().getProperty("virtual", "")))
			return prop.getFieldName();
		// Otherwise the field is prefixed by the declarer alias when set, else by the declarer;
		// for example, alias T and field a give T.a.
		return prop.getFieldDeclarerAlias() != null ? new StringBuffer(prop.getFieldDeclarerAlias()).append(".").append(prop.getFieldName()).toString() : new StringBuffer(String.valueOf(prop.getFieldDeclarer())).append(".").append(prop.getFieldName()).toString();
	}
}
