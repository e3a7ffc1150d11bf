/*
 * Mutable model of one relation type as held in a mapping: identity, descriptive text, typed
 * properties, extension properties, and the four scripts that SQLRelation runs for create, exists,
 * store and remove. Several getters fill in defaults lazily (a generated "rl_" id, an empty
 * Properties, an empty property array), so they never return null. changed and destroy both
 * deregister the class name from BeanClassUtil and TypeUtil so that descriptions cached from an
 * older model are dropped; destroy also destroys each property and clears the array.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.TypeUtil;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.RelationClass;
import com.sylelix.xdo.RelationProperty;

import java.util.Properties;

/**
 * SQL关系类模型。
 */
public class SQLRelationClass implements RelationClass {

    // ~ Instance fields ////////////////////////////////////////////////////

    private String classid;

    private String title;

    private String description;

    private String className;

    private Properties appendix;

    private SQLRelationProperty[] properties;

    private String createScript;

    private String existsScript;

    private String storeScript;

    private String removeScript;

    public Resource resource;

    // ~ Methods ////////////////////////////////////////////////////////////

    /**
     * 返回关系类标识。
     * @return 关系类标识。
     */
    public String getClassid() {
        if (classid == null) {
            // Generated once and then kept, so repeated calls return the same id until setClassid
            // replaces it; if the sequencer yields 42, the id is "rl_42".
            classid = new StringBuffer("rl_").append(Sequencer.numberSequence()).toString();
        }
        return classid;
    }

    /**
     * 设置关系类标识。
     * @param classid 关系类标识。
     */
    public void setClassid(String classid) {
        this.classid = classid;
    }

    /**
     * 当模型发生变动时，注销该类名称已登记的类描述。
     */
    public void changed() {
        // A null or empty name was never registered, so nothing is deregistered for it.
        if (className != null && className.length() > 0) {
            BeanClassUtil.deregister(className);
            TypeUtil.deregister(className);
        }
    }

    /**
     * 查找指定属性名称的属性模型。
     * @param propertyName 属性名称。
     * @return 属性名称对应的属性模型，如果没有找到则返回<code>null</code>。
     */
    public RelationProperty findByPropertyName(String propertyName) {

        // Returns null for a null name or when no properties are set; matching is exact and case
        // sensitive, and with duplicate names the first one wins.
        if (properties != null && propertyName != null) {
            String pn = null;
            for (int i = 0, len = properties.length; i < len; i++) {
                pn = properties[i].getPropertyName();
                if (propertyName.equals(pn)) {
                    return properties[i];
                }
            }
        }
        return null;
    }

    /**
     * 返回扩展属性表。
     * @return 扩展属性表。
     */
    public Properties getAppendix() {
        if (appendix == null) {
            appendix = new Properties();
        }
        return appendix;
    }

    /**
     * 返回类别名称。
     * @return 类别名称。
     */
    public String getClassName() {
        return className;
    }

    /**
     * 返回创建记录的脚本。
     * @return 创建记录的脚本。
     */
    public String getCreateScript() {
        return createScript;
    }

    /**
     * 返回描述。
     * @return 描述。
     */
    public String getDescription() {
        return description;
    }

    /**
     * 返回判断记录存在的脚本。
     * @return 判断记录存在的脚本。
     */
    public String getExistsScript() {
        return existsScript;
    }

    /**
     * 返回所有属性。
     * @return 属性数组。
     */
    public RelationProperty[] getProperties() {
        if (properties == null) {
            // An empty array replaces null so callers such as createDynaClass can iterate without
            // a null check; the field itself is returned, so changes to its elements change the
            // model.
            properties = new SQLRelationProperty[]{};
        }
        return properties;
    }

    /**
     * 返回删除记录的脚本。
     * @return 删除记录的脚本。
     */
    public String getRemoveScript() {
        return removeScript;
    }

    /**
     * 返回存储记录的脚本。
     * @return 存储记录的脚本。
     */
    public String getStoreScript() {
        return storeScript;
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
     * 设置类别名称。
     * @param className 类别名称。
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 设置创建记录的脚本。
     * @param createScript 创建记录的脚本。
     */
    public void setCreateScript(String createScript) {
        this.createScript = createScript;
    }

    /**
     * 设置描述。
     * @param description 描述。
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置判断记录存在的脚本。
     * @param existsScript 判断记录存在的脚本。
     */
    public void setExistsScript(String existsScript) {
        this.existsScript = existsScript;
    }

    /**
     * 设置所有属性。
     * @param properties 属性描述。
     */
    public void setProperties(RelationProperty[] properties) {
        // The array's runtime type must be SQLRelationProperty[]; a RelationProperty[] array fails
        // this cast even if every element is an SQLRelationProperty.
        this.properties = (SQLRelationProperty[]) properties;
    }

    /**
     * 设置删除记录的脚本。
     * @param removeScript 删除记录的脚本。
     */
    public void setRemoveScript(String removeScript) {
        this.removeScript = removeScript;
    }

    /**
     * 设置存储记录的脚本。
     * @param storeScript 存储记录的脚本。
     */
    public void setStoreScript(String storeScript) {
        this.storeScript = storeScript;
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

        // Cleans the appendix; the same table may have been handed out by getAppendix.
        Cleaner.clean(appendix);

        if (className != null && className.length() > 0) {
            BeanClassUtil.deregister(className);
            TypeUtil.deregister(className);
        }

        if (properties != null) {
            for (int i = 0, len = properties.length; i < len; i++) {
                properties[i].destroy();
            }
        }
        // After destroy, getProperties returns a fresh empty array.
        properties = null;
    }

    /**
     * 清除属性。
     */
    public void finalize() throws Throwable {
        // Unlike destroy, finalize does not deregister the class name or destroy the properties.
        Cleaner.clean(appendix);
        properties = null;
        super.finalize();
    }
}
