/*
 * Describes one rendering: the target class name, the BeanShell load script, extra appendix
 * settings and the property list, in which exactly one entry must be primary. primaryProperty and
 * nonprimaryProperties both enforce that single-primary rule by throwing, and SQLRendering.find
 * uses primaryProperty to pick the entity-valued property. changed and destroy drop the BeanClass
 * and type registered under className, so later lookups rebuild them.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.TypeUtil;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.RenderingClass;
import com.sylelix.xdo.RenderingProperty;

import java.util.Properties;

public class SQLRenderingClass implements RenderingClass {

    private String                  classid;
    private String                  title;
    private String                  description;
    private String                  className;
    private Properties              appendix;
    private String                  loadScript;
    private SQLRenderingProperty[]  properties;

    public  Resource 	resource;

    public  String  getClassid() {
        // Generated lazily as rd_ plus the next sequence number and then kept, so repeated calls
        // return the same id unless setClassid replaces it.
        if (classid == null) {
            classid = new StringBuffer("rd_").append(Sequencer.numberSequence()).toString();
        }
        return classid;
    }

    public  void setClassid(String classid) {
        this.classid = classid;
    }

    public  void changed() {
        // A null or empty className has nothing registered to drop.
        if (className!=null && className.length()>0) {
            BeanClassUtil.deregister(className);
            TypeUtil.deregister(className);
        }
    }

    /**
     * Throws as soon as a second primary is seen. Example: primaries at positions 0 and 2 fail at
     * position 2. Zero primaries, or no property array at all, give NoPrimaryPropertyException.
     */
    public  SQLRenderingProperty  primaryProperty() throws NoPrimaryPropertyException, MultiPrimaryPropertyException {
        if (properties != null) {
            int id = -1;
            for (int i = 0, len = properties.length; i < len; i++) {
                if (properties[i].isPrimary()) {
                    if (id != -1) {
                        throw new MultiPrimaryPropertyException(className);
                    }
                    id = i;
                }
            }
            if (id == -1) {
                throw new NoPrimaryPropertyException(className);
            } else {
                return properties[id];
            }
        }
        throw new NoPrimaryPropertyException(className);
    }

    /**
     * Keeps the non-primary properties in their original order and checks the single-primary rule
     * from the counts. Example: 3 properties with 1 primary return 2, while 3 non-primary or 2
     * primary throw. An empty non-null array throws as having no primary; a null array returns an
     * empty result with no check.
     */
    public  SQLRenderingProperty[] nonprimaryProperties() throws NoPrimaryPropertyException, MultiPrimaryPropertyException {
        SQLRenderingProperty[]	props = new SQLRenderingProperty[0];
        if (properties != null) {
            for (int i = 0, len = properties.length; i < len; i++) {
                if (!properties[i].isPrimary()) {
                    props = (SQLRenderingProperty[]) ArrayUtil.addElement(
                                                         props,
                                                         properties[i],
                                                         SQLRenderingProperty.class);
                }
            }
            if (props.length == properties.length) {
                throw new NoPrimaryPropertyException(className);
            }
            if (properties.length - props.length > 1) {
                throw new MultiPrimaryPropertyException(className);
            }
        }
        return	props;
    }

    public  RenderingProperty findByPropertyName(String propertyName) {
        // Returns the first property whose name equals propertyName exactly, or null when nothing
        // matches or either side is null.
        if (properties != null && propertyName != null) {
            for (int i = 0, len = properties.length; i < len; i++) {
                if (propertyName.equals(properties[i].getPropertyName())) {
                    return	properties[i];
                }
            }
            return	null;
        }
        return	null;
    }

    public Properties getAppendix() {
        if (appendix == null) {
            appendix = new Properties();
        }
        return appendix;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }

    public String getLoadScript() {
        return loadScript;
    }

    public RenderingProperty[] getProperties() {
        // Never returns null: a missing array is replaced by an empty one, which is kept.
        if (properties == null) {
            properties = new SQLRenderingProperty[0];
        }
        return	(RenderingProperty[]) properties;
    }

    public String getTitle() {
        return title;
    }

    public void setAppendix(Properties appendix) {
        this.appendix = appendix;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLoadScript(String loadScript) {
        this.loadScript = loadScript;
    }

    /**
     * The argument's runtime type must be SQLRenderingProperty[] or a subtype array; an array
     * created as RenderingProperty[] fails the cast even if every element is an
     * SQLRenderingProperty.
     */
    public void setProperties(RenderingProperty[] properties) {
        this.properties = (SQLRenderingProperty[]) properties;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Releases the appendix, drops the registrations for className and destroys each property
     * before discarding the array; getProperties afterwards yields an empty array.
     */
    public void destroy() {
        Cleaner.clean(appendix);
        if (className!=null && className.length()>0) {
            BeanClassUtil.deregister(className);
            TypeUtil.deregister(className);
        }
        if (properties != null) {
            for (int i = 0, len = properties.length; i < len; i++) {
                properties[i].destroy();
            }
        }
        properties = null;
    }

    public void finalize() throws Throwable {
        Cleaner.clean(appendix);
        properties = null;
        super.finalize();
    }
}
