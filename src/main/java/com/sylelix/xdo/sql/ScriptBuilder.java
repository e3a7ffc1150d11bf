/*
 * Generates DROP and CREATE statements from an SQLEntityClass. Composite entities produce an empty
 * script, views use the script stored in their appendix, and tables are built column by column
 * from the writeable properties. Each unified field type is mapped to a java.sql.Types code
 * through the mapping of the database product found by dbidentifier, or through a default mapping
 * when no product matches.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Constants;
import com.sylelix.lang.StringUtil;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.DBProducts;
import com.sylelix.sql.UnifiedAndSqlMapping;
import com.sylelix.sql.UnifiedAndSqlMappingBean;
import com.sylelix.sql.UnifiedTypes;

public class ScriptBuilder {

    public static String forDrop(SQLEntityClass beanClass) {
        if (beanClass == null) {
            return null;
        }
        // Composites get the empty string rather than null, so null is returned only for a null
        // argument.
        if (SQLEntityClass.COMPOSITE.equals(beanClass.getObjectType())) {
            return	"";
        }
        return new StringBuffer("DROP ").append(beanClass.getObjectType()).append(" ").append(beanClass.getObjectName()).toString();
    }

    public static String forCreate(SQLEntityClass beanClass, String dbidentifier) {
        if (beanClass == null) {
            return null;
        }
        if (SQLEntityClass.VIEW.equals(beanClass.getObjectType())) {
            return (String) beanClass.getAppendix().get(SQLEntityClass.APPENDIX_SCRIPT);
        }
        if (SQLEntityClass.COMPOSITE.equals(beanClass.getObjectType())) {
            return	"";
        }

        DBProduct	dbp = DBProducts.instance().find(dbidentifier);

        UnifiedAndSqlMapping	usm = dbp == null
                ? UnifiedAndSqlMappingBean.DEFAULT
                : dbp.getUnifiedAndSqlMapping();

        StringBuffer 	out = new StringBuffer("create TABLE ");
        StringBuffer	pri = new StringBuffer("");
        out.append(beanClass.getObjectName());
        out.append("( ");

        SQLEntityProperty[]	props = beanClass.writeable();
        if (props == null) {
            props = new SQLEntityProperty[0];
        }

        SQLEntityProperty	sep;
        int			sqltype;

        for (int i = 0; i < props.length; i++) {
            sep = props[i];

            out.append(sep.getFieldName());
            out.append(" ");
            sqltype = (int) usm.unifiedToSql(sep.getFieldType());

            // -1 means the mapping has no SQL type for the field: identifiers containing mysql get
            // LONGTEXT, all others TEXT.
            if (sqltype == -1) {
                if(StringUtil.indexOfIgnoreCase(dbidentifier,"mysql")>=0){
                out.append("LONGTEXT");
                }else{
                out.append("TEXT");
                }
            } else {
            	// For identifiers containing access, char-like fields become VARCHAR(size) up to
            	// 255 and MEMO above it; the size check further down skips these fields, so no
            	// second size is appended.
            	if(StringUtil.indexOfIgnoreCase(dbidentifier,"access")>=0
            		&& StringUtil.indexOfIgnoreCase(sep.getFieldType(),"char")>=0){
                                if (sep.getDisplaySize()<=255) {
                out.append(new StringBuffer("VARCHAR(").append(sep.getDisplaySize()).append(")").toString());
                } else {
                out.append("MEMO");
                }
                }else{
                // Otherwise the column type is the SQLTYPES key for the mapped java.sql.Types
                // code.
                out.append(SQLTYPES.findKey(new Integer(sqltype)));
                }
            }

            if ((StringUtil.indexOfIgnoreCase(dbidentifier,"access")<0 
            	   		|| StringUtil.indexOfIgnoreCase(sep.getFieldType(),"char")<0)
            		&& UnifiedTypes.sizeEditable(sep.getFieldType())) {
            // A known product may adjust the declared size; without one the display size is used
            // as it is.
            if (dbp!=null) {
                out.append(new StringBuffer("(").append(dbp.computeFieldSize(sep.getFieldType(), sep.getDisplaySize())).append(")").toString());
            } else {
                out.append(new StringBuffer("(").append(sep.getDisplaySize()).append(")").toString());
            }
            }
            if (UnifiedTypes.precisionEditable(sep.getFieldType())) {
                out.append(new StringBuffer("(").append(sep.getPrecision()).append(",").append(sep.getScale()).append(")").toString());
            }
            if (!sep.isNullable()) {
                out.append(" NOT NULL");
            }
            // The separator goes only between columns, so the PRIMARY KEY clause below adds its
            // own leading comma.
            if (i < (props.length - 1)) {
                out.append(", ");
            }

            // Primary columns are collected in property order. Example: primaries ID and CODE give
            // PRIMARY KEY ( ID, CODE ), and with no primary column there is no clause.
            if (sep.isPrimary()) {
                if (pri.toString().length() == 0) {
                    pri.append(sep.getFieldName());
                } else {
                    pri.append(new StringBuffer(", ").append(sep.getFieldName()).toString());
                }
            }
        }

        if (pri.toString().length() > 0) {
            out.append(", PRIMARY KEY ( ");
            out.append(pri.toString());
            out.append(" )");
        }

        out.append(" )");

        return	out.toString();
    }

public static Constants SQLTYPES = new Constants(java.sql.Types.class);
}
