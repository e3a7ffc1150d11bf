package com.sylelix.xdo.sql;

/**
 * Builds the SQL statements used for entity objects
 * 
 */
public interface EntityStatementBuilder {

	/**
	 * Build a function operator SQL for entity object<br>
	 * For example:<br>
	 * <br>
	 * select MAX(id), MAX(name) from table where id &lt; 100<br>
	 * The field(id, name) associates with the mapping of property(id, name) in entity<br>
	 * <br>
	 * <code>condition</code> may be null or '', in that case the condition will be ignored<br>
	 * If <code>condition</code> is a expression, all parameters will be returned by {@link EntityStatement#getInputs()}<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @param func - Operator's name(sum, count, max, min)
	 * @param props - The properties of <code>entityClass</code> be compute
	 * @param condition - A condition expression
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forCompute(String name, SQLEntityClass entityClass, String func, String[] props, String condition) throws StatementException;

	/**
	 * Build a SQL operate for entity object.<br>
	 * For example:<br>
	 * <br>
	 * select count(*) from table where ..(condition maybe ignored)<br>
	 * select count(distinct *) from table where ..(condition maybe ignored)<br>
	 * <br>
	 * If <code>condition</code> is a expression, all parameters will be returned by {@link EntityStatement#getInputs()}<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @param condition - A condition expression
	 * @param distinct - If <code>true</code> the SQL will distinct result
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forCount(String name, SQLEntityClass entityClass, String condition, boolean distinct) throws StatementException;

	/**
	 * Build <code>insert</code> SQL for entity object<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * insert into table(id, name) values(?, ?)<br>
	 * <br>
	 * The field(id, name) associates with the mapping of property(id, name) in entity<br>
	 * <br>
	 * If <code>writeable</code> field is <code>false</code>, the mapping will be ignored
	 * <br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forCreate(String name, SQLEntityClass entityClass) throws StatementException;

	/**
	 * Build <code>delete</code> SQL for entity object<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * delete from table where id = ?<br>
	 * <br>
	 * <code>condition</code> may be null or '', in that case the condition will be ignored
	 * <br>
	 * If <code>condition</code> is a expression, all parameters will be returned by {@link EntityStatement#getInputs()}<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass The class include all information of entity object
	 * @param condition A condition expression
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forDelete(String name, SQLEntityClass entityClass, String condition) throws StatementException;

	/**
	 * A SQL for test entity object's existing<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * select count(*) from table where id = ?<br>
	 * <br>
	 * The field(id, name) associates with the mapping of property(id, name) in entity<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forExists(String name, SQLEntityClass entityClass) throws StatementException;

	/**
	 * A <code>select</code> SQL used for finding entity object<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * select [distinct] id, name from table where ... order by ....<br>
	 * <br>
	 * If <code>distinct</code> is <code>true</code>, keyword <code>distinct</code> will be appended to the SQL<br>
	 * <br>
	 * If <code>props</code> is <code>null</code>, all properties will be make SQL<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @param condition - A condition expression
	 * @param order - A order expression
	 * @param distinct
	 * @param props
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forFind(String name, SQLEntityClass entityClass, String condition, String order, boolean distinct, String[] props) throws StatementException;

	/**
	 * A <code>select</code> SQL used for loading entity object<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * select id, name from table where key_id1 = ? and key_id2 = ?<br>
	 * <br>
	 * If <code>props</code> is <code>null</code>, all properties will be make SQL
	 * 
	 * @param name
	 * @param entityClass
	 * @param props
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forLoad(String name, SQLEntityClass entityClass, String[] props) throws StatementException;

	/**
	 * A <code>delete</code> SQL used for removing entity object<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * delete from table where id = ?<br>
	 * <br>
	 * The field(id, name) associates with the mapping of property(id, name) in entity<br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forRemove(String name, SQLEntityClass entityClass) throws StatementException;

	/**
	 * A <code>update</code> SQL used for storing entity object's properties which have been changed<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * update table set id = ? where id = ?<br>
	 * <br>
	 * If <code>props</code> is empty, all properties will be make SQL<br>
	 * 
	 * @param name
	 * @param entityClass
	 * @param props
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forStore(String name, SQLEntityClass entityClass, String[] props) throws StatementException;

	/**
	 * A <code>update</code> SQL is used for updating entity object's any properties<br>
	 * <br>
	 * For example:<br>
	 * <br>
	 * update table set id = 'abc', name ='xyz' where ....
	 * <br>
	 * 
	 * @param name - The name is Statement's identity
	 * @param entityClass - The class include all information of entity object
	 * @param result - A result expression
	 * @param condition - A condition expression
	 * @return EntityStatement
	 * @throws StatementException
	 */
	EntityStatement forUpdate(String name, SQLEntityClass entityClass, String result, String condition) throws StatementException;
	
}
