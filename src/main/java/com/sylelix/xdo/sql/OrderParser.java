/*
 * Turns a comma-separated ordering expression of entity property names, each optionally followed
 * by asc or desc, into an SQL ORDER BY clause of field names. Each property is resolved through
 * the entity metadata and qualified according to the entity's object type; a missing direction
 * becomes asc. For example, "a desc, b" on a table whose fields are A_COL and B_COL yields "A_COL
 * desc, B_COL asc". A null split leaves the clause empty.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.StringUtil;

/**
 * 排序语句解析器。
 */
public class OrderParser
{
    /**
     * 创建默认的排序字符串。这种排序语句的结构如表述所示：
     * <p><code>column1 desc, column2, column3 asc ...</code></p>
     * @param expression 排序表达式。
     * @param entityClass 实体类。
     * @throws ExpressionException
     */
    public OrderParser(String expression,SQLEntityClass entityClass) throws ExpressionException
    {
        // Both the ASCII and the full-width comma are passed as delimiters, so either can separate
        // items.
        String[] parts = StringUtil.split(expression,",，");
        if( parts == null ) return;

        String clause = "";
        for( int i = 0; i < parts.length; i ++ )
        {
            String[] tokens = StringUtil.split(parts[i], " ");
            // Blank items between commas are skipped instead of failing.
            if( tokens == null || tokens.length == 0 ) continue;
            
            // Lookup is by property name, and the result is cast to SQLEntityProperty to reach
            // field-name and declarer details.
            SQLEntityProperty p = (SQLEntityProperty)entityClass.findByPropertyName(tokens[0]);
            if( p == null )//未找到属性
            {
                ExpressionException e = new ExpressionException(ERROR+entityClass.getClassName()+" has no property:"+tokens[0], null);
                e.context().add("expression",expression);
                throw e;
            }
            if( clause.length() > 0 ) clause += ", ";
            
            clause += getQulifiedName(p, entityClass.getObjectType())+" ";
            if( tokens.length > 1 )
            {
                // Only asc and desc, in any letter case, are accepted as the second token; any
                // token after it is ignored.
                if( !tokens[1].equalsIgnoreCase("asc") && !tokens[1].equalsIgnoreCase("desc") )
                {
                    ExpressionException e = new ExpressionException(ERROR+expression, null);
                    e.context().add("entityClass",entityClass.getClassName());
                    throw e;
                }
                clause += tokens[1].toLowerCase();
            }
            else clause += "asc";
            
        }
        _clause = clause;
    }
    
    /**
     * 获得排序子句。
     * @return 排序子句字符串。
     */
    public String getClause()
    {
        return _clause;
    }

    
    /**
     * 获取限定属性名。
     * @param prop 实体属性。
     * @param objectType 实体对应的对象类型。
     * @return 限定后的字段名。
     */
    private String getQulifiedName(SQLEntityProperty prop,String objectType )
    {
        // Tables and views use the bare field name; other object types prefix it with the declarer
        // alias when one is set, otherwise with the declarer name.
        if( SQLEntityClass.TABLE.equals(objectType) ) return prop.getFieldName();
        if( SQLEntityClass.VIEW.equals(objectType) ) return prop.getFieldName();

        if( prop.getFieldDeclarerAlias() != null )
            return prop.getFieldDeclarerAlias()+"."+prop.getFieldName();
        return prop.getFieldDeclarer()+"."+prop.getFieldName();
    }
    
    private static String ERROR = "Invalid clause:";
    private String _clause = "";
}
