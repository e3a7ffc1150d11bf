/*
 * Wraps one bean and runs SQL operations on it through the SQLPersistenceManager handed over in
 * managedBy, which must be called before any operation because each one dereferences _manager.
 * Every operation first resolves the entity class metadata by the bean's class name, using the
 * introspected qualified type name for SelfDescribed beans instead. It then builds a text key from
 * the operation name and its arguments and looks up a prepared statement under that key in the
 * class's statement manager. When none is cached, a builder chosen by object type and database
 * product creates one and caches it. The statement is then run by a new Operator on the connection
 * of the manager's current SQLTransaction.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.transaction.sql.SQLTransaction;
import com.sylelix.xdo.Entity;
import com.sylelix.xdo.EntityProperty;
import com.sylelix.xdo.Manageable;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.XDOException;

import java.math.BigDecimal;

public class SQLEntity implements Entity, Manageable {
	/**
	 * Set only by managedBy and null until then; both fields are transient, so Java serialization
	 * leaves a deserialized instance without manager or bean.
	 */
	private transient SQLPersistenceManager _manager;
	/**
	 * The bean whose values the operations bind into statements and, for loads and queries,
	 * receive results into.
	 */
	private transient Object _bean;

	public SQLEntity(Object bean) {
		super();
		Assert.notNull(bean, "bean");
		_bean = bean;
	}

	@Override
	public String[] properties() throws XDOException {
		// SelfDescribed beans are looked up by their introspected type name, so such a bean can
		// map to an entity class other than its Java class.
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		// The cast relies on the manager returning SQLEntityClass instances for this bean's class
		// name.
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);
		// Names come back in the order of the entity class's property array; an entity class with
		// no properties yields an empty array.
		EntityProperty[] eps = ec.getProperties();
		int len = eps.length;
		String[] ps = new String[len];
		for (int i = 0; i < len; i++) {
			ps[i] = eps[i].getPropertyName();
		}
		return ps;
	}

	@Override
	public String[] writeableProperties() throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);
		// writeable() builds a fresh filtered array on each call, so this costs one scan of all
		// properties.
		SQLEntityProperty[] eps = ec.writeable();
		int len = eps.length;
		String[] ps = new String[len];
		for (int i = 0; i < len; i++) {
			ps[i] = eps[i].getPropertyName();
		}
		return ps;
	}

	@Override
	public String[] readonlyProperties() throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);
		// The cast holds because SQLEntityClass keeps its properties in an SQLEntityProperty[] and
		// getProperties returns that array itself.
		SQLEntityProperty[] eps = (SQLEntityProperty[]) ec.getProperties();
		int len = eps.length;
		// Starts empty and grows by one element per read-only property, so the result is empty
		// when every property is writeable.
		String[] ps = new String[0];
		for (int i = 0; i < len; i++) {
			if (!eps[i].writeable())
				ps = (String[]) ArrayUtil.addElement(ps, eps[i].getPropertyName(), String.class);
		}
		return ps;
	}

	@Override
	public boolean exists() throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// The key is fixed because exists takes no arguments, so one cached statement serves every
		// bean of this entity class.
		String name = "exists()";
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			// A statement is built at most once per key and entity class; later calls reuse the
			// cached one until the class's statement manager is dropped by changed or destroy.
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forExists(name, ec);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			// The statement counts matching rows using the bean's current values; any positive
			// count means the entity exists.
			int n = op.executeCount(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
			if (n > 0)
				return true;
			return false;
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}

	}

	/**
	 * avg, max, min and sum differ only in the SQL function name passed to compute.
	 */
	public BigDecimal[] avg(String[] props, String condition) throws XDOException {
		return compute("avg", props, condition);
	}

	public BigDecimal[] max(String[] props, String condition) throws XDOException {
		return compute("max", props, condition);
	}

	public BigDecimal[] min(String[] props, String condition) throws XDOException {
		return compute("min", props, condition);
	}

	public BigDecimal[] sum(String[] props, String condition) throws XDOException {
		return compute("sum", props, condition);
	}

	protected BigDecimal[] compute(final String func, final String[] props, final String condition)
			throws XDOException {
		// A null or empty property list returns an empty array at once, without resolving the
		// entity class or touching the database.
		if (props == null || props.length == 0)
			return new BigDecimal[0];
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// For example func "sum", props {"price", "qty"} and condition "qty > 0" give the key sum(
		// price, qty, "qty > 0" ); a null and an empty condition give the same key, so whichever
		// call comes first decides the cached statement.
		String name = new StringBuffer(String.valueOf(func)).append("( ").append(StringUtil.arrayToString(props, ", "))
				.append(", \"").append(condition == null ? "" : condition).append("\" )").toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forCompute(name, ec, func, props, condition);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			return op.executeCompute(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public int count(String condition, boolean distinct) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// For example condition "age > 18" with distinct true gives the key count( "age > 18",
		// true ); null and empty conditions share a key.
		String name = new StringBuffer("count( \"").append(condition == null ? "" : condition).append("\", ")
				.append(distinct).append(" )").toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forCount(name, ec, condition, distinct);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			// The row count from the statement is returned directly.
			return op.executeCount(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}

	}

	public void create() throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);
		// Fixed key, so one insert statement per entity class; the update count from executeUpdate
		// is discarded.
		String name = "create()";
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forCreate(name, ec);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			op.executeUpdate(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	public int delete(String condition) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);
		// For example condition "id < 10" gives delete( "id < 10" ); the affected row count is
		// returned.
		String name = new StringBuffer("delete( \"").append(condition == null ? "" : condition).append("\" )")
				.toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forDelete(name, ec, condition);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			return op.executeUpdate(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public Object[] find(String condition, String order, boolean distinct) throws XDOException {
		// Passing null props gives a key ending in ", )" with no brace list.
		return find(condition, order, distinct, null);
	}

	@Override
	public Object[] find(String condition, String order, boolean distinct, String[] props) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// For example condition "a = 1", null order, distinct false and props {"id", "name"} give
		// find( "a = 1", "", false, { "id", "name" } ); props in another order or an empty array
		// yield a different key and a separate cached statement.
		StringBuffer sb = new StringBuffer("find( \"").append(condition == null ? "" : condition).append("\", \"")
				.append(order == null ? "" : order).append("\", ").append(distinct).append(", ");
		if (props != null) {
			sb.append("{ ");
			for (int i = 0; i < props.length; i++) {
				sb.append("\"").append(props[i]).append("\"");
				if (i != props.length - 1)
					sb.append(", ");
			}
			sb.append(" } )");
		} else
			sb.append(")");
		String name = sb.toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			// The builder gets the caller's original condition and order, not the empty strings
			// used in the key.
			stat = builder.forFind(name, ec, condition, order, distinct, props);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			return op.executeQuery(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public Object[] find(String condition, String order, boolean distinct, String[] props, int start, int end)
			throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// This key is built exactly as in the unpaged find, so both overloads share one cached
		// statement; start and end reach only executeQuery, so paging is applied when the
		// statement runs.
		StringBuffer sb = new StringBuffer("find( \"").append(condition == null ? "" : condition).append("\", \"")
				.append(order == null ? "" : order).append("\", ").append(distinct).append(", ");
		if (props != null) {
			sb.append("{ ");
			for (int i = 0; i < props.length; i++) {
				sb.append("\"").append(props[i]).append("\"");
				if (i != props.length - 1)
					sb.append(", ");
			}
			sb.append(" } )");
		} else
			sb.append(")");
		String name = sb.toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forFind(name, ec, condition, order, distinct, props);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			return op.executeQuery(_bean, stat, ec, start, end,
					((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public boolean load() throws XDOException {
		// Null props give the key load() and leave the choice of columns to the builder.
		return load(null);
	}

	@Override
	public boolean load(String[] props) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// For example props {"id", "name"} give load( {"id", "name" } ), while an empty array
		// gives load( { } ) and so a different statement from null.
		StringBuffer sb = new StringBuffer("load(");
		if (props != null) {
			sb.append(" {");
			for (int i = 0; i < props.length; i++) {
				sb.append("\"").append(props[i]).append("\"");
				if (i != props.length - 1)
					sb.append(", ");
			}
			sb.append(" } )");
		} else
			sb.append(")");
		String name = sb.toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forLoad(name, ec, props);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			// The boolean result comes from executeLoad, which fills the bean from the matching
			// row.
			return op.executeLoad(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public boolean remove() throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// Fixed key, so one removal statement per entity class; it returns true only when at least
		// one row was affected.
		String name = "remove()";
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forRemove(name, ec);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			int n = op.executeUpdate(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
			if (n > 0)
				return true;
			return false;
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public boolean store() throws XDOException {
		return store(null);
	}

	@Override
	public boolean store(String[] props) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		StringBuffer sb = new StringBuffer("store(");
		// Unlike load, an empty array is keyed like null as store(), yet the builder receives
		// props as given, so whichever of null or empty arrives first decides the cached
		// statement.
		if (props != null && props.length != 0) {
			sb.append(" {");
			for (int i = 0; i < props.length; i++) {
				sb.append("\"").append(props[i]).append("\"");
				if (i != props.length - 1)
					sb.append(", ");
			}
			sb.append(" } )");
		} else
			sb.append(")");
		String name = sb.toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forStore(name, ec, props);
			ec.getStatementManager().addStatement(stat);
		}

		try {
			Operator op = new Operator(_manager.getDBProduct());
			// True only when the update touched at least one row.
			int n = op.executeUpdate(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
			if (n > 0)
				return true;
			return false;
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public int update(String result, String condition) throws XDOException {
		String className = _bean.getClass().getName();
		if (_bean instanceof SelfDescribed)
			className = ((SelfDescribed) _bean).introspect().type().getQulifiedName();
		SQLEntityClass ec = (SQLEntityClass) _manager.getEntityClass(className);

		// For example result "price = 0" and condition "qty = 0" give update( "price = 0", "qty =
		// 0" ); the affected row count is returned.
		String name = new StringBuffer("update( \"").append(result == null ? "" : result).append("\", \"")
				.append(condition == null ? "" : condition).append("\" )").toString();
		EntityStatement stat = ec.getStatementManager().find(name);
		if (stat == null) {
			EntityStatementBuilder builder = EntityStatementBuilderFactory
					.createStatementBuilder(ec.getObjectType(), _manager.getDBProduct().getIdentifier());
			stat = builder.forUpdate(name, ec, result, condition);
			ec.getStatementManager().addStatement(stat);
		}
		try {
			Operator op = new Operator(_manager.getDBProduct());
			return op.executeUpdate(_bean, stat, ec, ((SQLTransaction) _manager.getTransaction()).getConnection());
		} catch (XDOException e1) {
			throw e1;
		} catch (Throwable e1) {
			throw new SQLOperationException(e1);
		}
	}

	@Override
	public PersistenceManager manager() {
		return _manager;
	}

	@Override
	public void managedBy(PersistenceManager persistenceManager) {
		// The manager must be an SQLPersistenceManager, since the cast would otherwise throw
		// ClassCastException; null fails the assertion.
		Assert.notNull(persistenceManager, "persistenceManager");
		_manager = (SQLPersistenceManager) persistenceManager;
	}

	/**
	 * Drops both references before delegating to Object.finalize.
	 */
	public void finalize() throws Throwable {
		_manager = null;
		_bean = null;
		super.finalize();
	}
}
