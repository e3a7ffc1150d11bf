/*
 * Bean describing one database product: its driver, port, URL pattern, export and import script
 * patterns, rename SQL, join markers, non-ASCII size factor and a type mapping. The static arrays
 * hold placeholder tokens, some in braces and some in $( ) form. computeDisplaySize and
 * computeFieldSize convert between a stored size and a display size for four character types,
 * using the nonascii factor. getUnifiedAndSqlMapping fills its mapping lazily from a clone of a
 * shared default.
 */
package com.sylelix.sql;

import java.io.Serializable;

/**
 * 数据库产品定义：驱动、URL模式、导入导出脚本、改名脚本与SQL类型映射。
 */
public class DBProduct implements Serializable {
    /**
     * The arrays are public and final: the references cannot change, but any caller can still
     * reassign their elements.
     */
    public final static String[] VARS = {
            // common
            "{host}", "{port}", "{schema}", "{databaseName}", "{username}", "{password}"};
    public final static String[] SCRIPT_VARS = {"{dir}", "{database}", "{schema}", "{table}",
            "{message-file}"};
    public final static String[] RENAME_VARS = {"$(old-name)", "$(new-name)"};

    private String identifier;
    private String productName;
    private String productVersion;
    private String driver;
    private String port;

    private String urlPattern;
    /**
     * 导出脚本
     */
    private String exportPattern;
    /**
     * 导入脚本
     */
    private String importPattern;
    /**
     * 字段改名脚本
     */
    private String renameSql;
    /**
     * 非ASCII倍数<br>
     * 有些数据库处理非ASCII字串时，显示长度会考系统的编码有关，一般尺寸会是ASCII码的2、3、4倍<br>
     * 采用这个参数做为容量计算，考虑生成SQL语句
     */
    private int nonascii;
    /**
     * 左联接符
     */
    private String leftJoint;
    /**
     * 右联接符
     */
    private String rightJoint;
    /**
     * Stays null until the first getUnifiedAndSqlMapping call, unless a mapping is set explicitly.
     */
    private UnifiedAndSqlMappingBean unifiedAndSqlMapping;

    public String getLeftJoint() {
        return leftJoint;
    }

    public void setLeftJoint(String leftJoint) {
        this.leftJoint = leftJoint;
    }

    public String getRightJoint() {
        return rightJoint;
    }

    public void setRightJoint(String rightJoint) {
        this.rightJoint = rightJoint;
    }

    public int getNonascii() {
        return nonascii;
    }

    public void setNonascii(int nonascii) {
        this.nonascii = nonascii;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getExportPattern() {
        return exportPattern;
    }

    public void setExportPattern(String exportPattern) {
        this.exportPattern = exportPattern;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getImportPattern() {
        return importPattern;
    }

    public void setImportPattern(String importPattern) {
        this.importPattern = importPattern;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getRenameSql() {
        return renameSql;
    }

    public void setRenameSql(String renameSql) {
        this.renameSql = renameSql;
    }

    public UnifiedAndSqlMappingBean getUnifiedAndSqlMapping() {
        if (unifiedAndSqlMapping == null) {
            // Takes a clone of the shared DEFAULT, not DEFAULT itself, so this product holds its
            // own object.
            unifiedAndSqlMapping = (UnifiedAndSqlMappingBean) UnifiedAndSqlMappingBean.DEFAULT
                    .clone();
        }
        return unifiedAndSqlMapping;
    }

    public void setUnifiedAndSqlMapping(UnifiedAndSqlMappingBean unifiedAndSqlMapping) {
        this.unifiedAndSqlMapping = unifiedAndSqlMapping;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    /**
     * For FIXED_CHARS, VAR_CHARS, LONG_CHARS and CLOB (any letter case), divides by nonascii using
     * integer division; null and other types return the size unchanged. Example: nonascii 3 and
     * VAR_CHARS 100 gives 33. nonascii is 0 until it is set, and then these four types throw
     * ArithmeticException.
     */
    public int computeDisplaySize(String fieldType, int fieldSize) {
        if (fieldType == null) {
            return fieldSize;
        }
        if (fieldType.equalsIgnoreCase("FIXED_CHARS")) {
            return fieldSize / nonascii;
        }
        if (fieldType.equalsIgnoreCase("VAR_CHARS")) {
            return fieldSize / nonascii;
        }
        if (fieldType.equalsIgnoreCase("LONG_CHARS")) {
            return fieldSize / nonascii;
        }
        if (fieldType.equalsIgnoreCase("CLOB")) {
            return fieldSize / nonascii;
        } else {
            return fieldSize;
        }

    }

    /**
     * The inverse multiplication, which also applies only to the four character types. A round
     * trip need not restore the original value: 100 becomes 33, and 33 × 3 is 99.
     */
    public int computeFieldSize(String fieldType, int displaySize) {
        if (fieldType == null) {
            return displaySize;
        }
        if (fieldType.equalsIgnoreCase("FIXED_CHARS")) {
            return displaySize * nonascii;
        }
        if (fieldType.equalsIgnoreCase("VAR_CHARS")) {
            return displaySize * nonascii;
        }
        if (fieldType.equalsIgnoreCase("LONG_CHARS")) {
            return displaySize * nonascii;
        }
        if (fieldType.equalsIgnoreCase("CLOB")) {
            return displaySize * nonascii;
        } else {
            return displaySize;
        }

    }
}
