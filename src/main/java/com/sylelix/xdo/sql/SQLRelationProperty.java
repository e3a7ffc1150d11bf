/*
 * Mutable model of one relation property: its name, its type as a name string, descriptive text
 * and extension properties. SQLPersistenceManager resolves the type name through TypeUtil when it
 * builds a DynaClass, so the name must be one TypeUtil can resolve. The id and the appendix are
 * created lazily on first read, and destroy and finalize only clean the appendix.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.RelationProperty;

import java.util.Properties;

/**
 * SQL关系属性模型。
 */
public class SQLRelationProperty implements RelationProperty {

    // ~ Instance fields ////////////////////////////////////////////////////

    private String propertyid;

    private String title;

    private String description;

    private String propertyName;

    /**
     * Kept as a name string and resolved to a type only when a DynaClass is built.
     */
    private String propertyType;

    private Properties appendix;

    // ~ Methods ////////////////////////////////////////////////////////////

    /**
     * 返回属性标识。
     * @return 属性标识。
     */
    public String getPropertyid() {
        if (propertyid == null) {
            // Generated once with the "rl_p_" prefix followed by the next Sequencer number, then
            // kept until setPropertyid replaces it.
            propertyid = new StringBuffer("rl_p_").append(Sequencer.numberSequence()).toString();
        }
        return propertyid;
    }

    /**
     * 设置属性标识。
     * @param propertyid 属性标识。
     */
    public void setPropertyid(String propertyid) {
        this.propertyid = propertyid;
    }

    /**
     * 返回扩展属性表。
     * @return 扩展属性表。
     */
    public Properties getAppendix() {
        if (appendix == null) {
            // Even after setAppendix(null), the next read creates a new empty table, so callers
            // never get null.
            appendix = new Properties();
        }
        return appendix;
    }

    /**
     * 返回描述。
     * @return 描述。
     */
    public String getDescription() {
        return description;
    }

    /**
     * 返回属性名称。
     * @return 属性名称。
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * 返回属性类别。
     * @return 属性类别。
     */
    public String getPropertyType() {
        return propertyType;
    }

    /**
     * 返回标题。
     * @return 标题。
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置扩展属性表。
     * @param appendix 扩展属性表。
     */
    public void setAppendix(Properties appendix) {
        this.appendix = appendix;
    }

    /**
     * 设置描述。
     * @param description 描述。
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置属性名称。
     * @param propertyName 属性名称。
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * 设置属性类别。
     * @param propertyType 属性类别。
     */
    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * 设置标题。
     * @param title 标题。
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 销毁其包含的内容。
     */
    public void destroy() {
        // Called by SQLRelationClass.destroy for each property; only the appendix is cleaned and
        // every other field keeps its value.
        Cleaner.clean(appendix);
    }

    /**
     * 清除属性。
     */
    public void finalize() throws Throwable {
        Cleaner.clean(appendix);
        super.finalize();
    }
}
