package com.sylelix.xdo.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.io.Serializable;

/**
 * <code>EntityStatementManager</code> is a helper to manage the SQL statements.
 */
public class EntityStatementManager implements Serializable {

    /**
     * search for a sql statement by name.
     * @param statementId
     * @return EntityStatement
     */
    public EntityStatement find(String statementId) {
        // Matches by name and returns the first hit. A null array or null id finds nothing.
        EntityStatement[] list = statements;
        if (list == null || statementId == null) return null;

        for (int i=0; i<list.length; i++) {
            if (statementId.equals(list[i].getName()))
                return list[i];
        }

        return null;
    }

    /**
     * add a sql statement
     * @param statement
     */
    public synchronized void addStatement(EntityStatement statement) {
        Assert.notNull(statement, "statement");

        // Names are kept unique: a statement whose name already exists is silently ignored. A
        // statement with a null name is never found, so it is always added.
        if (find(statement.getName()) != null) return;

        statements = (EntityStatement[])ArrayUtil.addElement(statements, statement, EntityStatement.class);
    }

    /**
     * When remove method is called, the specific EntityStatement object will be removed. The remove method's
     * param is EntityStatement's name.
     * @param name
     */
    public synchronized void removeStatement(String name) {
        if (statements == null || name == null) return;

        // Only the first statement with the name is removed. An unknown name leaves the array as
        // it is.
        for (int i=0; i<statements.length; i++) {
            if (name.equals(statements[i].getName())) {
                statements = (EntityStatement[])ArrayUtil.removeElement(statements, statements[i], EntityStatement.class);
                return;
            }
        }
    }

    public EntityStatement[] getStatements() {
        return statements;
    }

    /**
     * Replaces the whole array without the uniqueness check of addStatement. It may be null.
     */
    public void setStatements(EntityStatement[] arg) {
        statements = arg;
    }

    private EntityStatement[] statements;
}
