/*
 * Converts between JDBC type codes and type names, and maps a Java class name to a JDBC type code
 * for the database behind a given connection. Name and code lookups go through a Constants built
 * from java.sql.Types. The connection-based lookup first turns the Java class name into a unified
 * name with UnifiedAndJava, then asks that connection's DBProduct to map the unified name to a
 * JDBC code. A fixed list of selectable types is built once in the static block and handed out
 * through availableTypes.
 */
package com.sylelix.sql;

import com.sylelix.lang.Constants;
import com.sylelix.lang.Options;
import com.sylelix.lang.OptionsGenerator;

import java.sql.Connection;
import java.sql.Types;

/** SQLTypeUtil used for convert type between java type and sql type. */
public class SQLTypeUtil {
    /**
     * Shared by both lookup directions: getTypeName searches it by code and getType(String)
     * searches it by name.
     */
    private static Constants TYPES = new Constants(java.sql.Types.class);
    private static Options AVAIS = null;

    static {
        // Holds 22 options, each labelled with a type name and valued with the decimal text of its
        // java.sql.Types code, for example INTEGER gives "4".
        AVAIS = new Options();
        AVAIS.setItems(new Options.Option[]{
                AVAIS.new Option("BOOLEAN", Integer.toString(Types.BOOLEAN)),
                AVAIS.new Option("BIT", Integer.toString(Types.BIT)),
                AVAIS.new Option("TINYINT", Integer.toString(Types.TINYINT)),

                AVAIS.new Option("BINARY", Integer.toString(Types.BINARY)),
                AVAIS.new Option("VARBINARY", Integer.toString(Types.VARBINARY)),
                AVAIS.new Option("LONGVARBINARY", Integer.toString(Types.LONGVARBINARY)),

                AVAIS.new Option("SMALLINT", Integer.toString(Types.SMALLINT)),
                AVAIS.new Option("INTEGER", Integer.toString(Types.INTEGER)),
                AVAIS.new Option("BIGINT", Integer.toString(Types.BIGINT)),
                AVAIS.new Option("REAL", Integer.toString(Types.REAL)),
                AVAIS.new Option("FLOAT", Integer.toString(Types.FLOAT)),
                AVAIS.new Option("DOUBLE", Integer.toString(Types.DOUBLE)),
                AVAIS.new Option("NUMERIC", Integer.toString(Types.NUMERIC)),
                AVAIS.new Option("DECIMAL", Integer.toString(Types.DECIMAL)),

                AVAIS.new Option("CHAR", Integer.toString(Types.CHAR)),
                AVAIS.new Option("VARCHAR", Integer.toString(Types.VARCHAR)),
                AVAIS.new Option("LONGVARCHAR", Integer.toString(Types.LONGVARCHAR)),

                AVAIS.new Option("DATE", Integer.toString(Types.DATE)),
                AVAIS.new Option("TIME", Integer.toString(Types.TIME)),
                AVAIS.new Option("TIMESTAMP", Integer.toString(Types.TIMESTAMP)),

                AVAIS.new Option("BLOB", Integer.toString(Types.BLOB)),
                AVAIS.new Option("CLOB", Integer.toString(Types.CLOB))

        });
    }

    /** Return the name of a sql type that java.sql.Types contains, if not found, return null. */
    public static String getTypeName(int sqlType) {
        // Boxes the code so it can be passed to the Object-based lookup on TYPES.
        return TYPES.findKey(new Integer(sqlType));
    }

    /** Return sql type that all java.sql.Types contain, if not found, return Integer.MIN_VALUE. */
    public static int getType(String typeName) {
        Object type = TYPES.findValue(typeName);
        // A missing name gives Integer.MIN_VALUE, a sentinel that no java.sql.Types constant uses;
        // a found value is cast to Integer.
        if (type != null)
            return ((Integer) type).intValue();
        else
            return Integer.MIN_VALUE;
    }

    /** Return sql type that all java.sql.Types contain, for a specify connection, if not found, return Integer.MIN_VALUE. */
    public static int getType(Connection conn, String javaClassName) {
        // Step one of two: Java class name to unified type name, independent of the database.
        String unifiedTyep = UnifiedAndJava.javaToUnified(javaClassName);

        // Step two depends on the database: a connection with no matching DBProduct yields
        // Integer.MIN_VALUE without trying the mapping.
        DBProduct dbp = DBProducts.instance().find(conn);
        if (dbp == null)
            return Integer.MIN_VALUE;

        Integer i = dbp.getUnifiedAndSqlMapping().unifiedToSql(unifiedTyep);
        // A unified name that this product cannot map also falls back to Integer.MIN_VALUE, so
        // callers test for that sentinel rather than for null.
        if (i == null)
            return Integer.MIN_VALUE;

        return i.intValue();
    }

    public static OptionsGenerator availableTypes() {
        // Each generator returns the same static AVAIS instance, so any change a caller makes to
        // those Options is seen by every later caller.
        return new OptionsGenerator() {
            public Options toOptions() {
                return AVAIS;
            }
        };
    }

}
