/*
 * Holds the mapping metadata of one entity class: its database object name and type, its
 * properties, an appendix of extra settings, and a lazily created cache of built statements that
 * SQLEntity fills under text keys. changed and destroy drop that cache so statements are rebuilt
 * from current metadata on the next operation, and deregister the class name from BeanClassUtil
 * and TypeUtil; destroy also destroys each property. Several getters create and store an empty
 * default on first use instead of returning null.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.TypeUtil;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.EntityClass;
import com.sylelix.xdo.EntityProperty;

import java.util.Properties;

public class SQLEntityClass implements EntityClass {
	public static String TABLE = "TABLE";
	public static String VIEW = "VIEW";
	public static String COMPOSITE = "COMPOSITE";

	public static String APPENDIX_ALIAS = "${alias}";
	public static String APPENDIX_STATEMENT = "${statement}";
	public static String APPENDIX_SCRIPT = "${script}";
	public static String APPENDIX_CONDITION = "${condition}";
	public static String APPENDIX_FROM = "${from}";

	private String classid;
	private String title;
	private String description;
	private String className;
	private String objectName;
	private String objectType;
	private Properties appendix;
	private SQLEntityProperty[] properties;
	private EntityStatementManager statementManager;

	/**
	 * The id is generated once as "et_" followed by a sequencer number and then kept, so repeated
	 * calls on one instance return the same value.
	 */
	public String getClassid() {
		if (classid == null)
			classid = new StringBuffer("et_").append(Sequencer.numberSequence()).toString();
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	/**
	 * Nulling the statement manager makes the next getStatementManager create an empty one, so
	 * SQLEntity rebuilds every statement against the current metadata.
	 */
	public void changed() {
		if (className != null && className.length() > 0) {
			BeanClassUtil.deregister(className);
			TypeUtil.deregister(className);
		}
		statementManager = null;
	}

	/**
	 * Linear scan returning the first property whose field name matches; null when there are no
	 * properties, no match or a null name.
	 */
	public EntityProperty findByFieldName(String fieldName) {
		if (properties == null || fieldName == null)
			return null;
		int len = properties.length;
		for (int i = 0; i < len; i++) {
			if (fieldName.equals(properties[i].getFieldName()))
				return properties[i];
		}
		return null;
	}

	public EntityProperty findByPropertyName(String propertyName) {
		if (properties == null || propertyName == null)
			return null;
		int len = properties.length;
		for (int i = 0; i < len; i++) {
			if (propertyName.equals(properties[i].getPropertyName()))
				return properties[i];
		}
		return null;
	}

	public Properties getAppendix() {
		if (appendix == null)
			appendix = new Properties();
		return appendix;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getObjectType() {
		return objectType;
	}

	/**
	 * A null array is replaced by an empty one and stored, so callers never receive null.
	 */
	public EntityProperty[] getProperties() {
		if (properties == null)
			properties = new SQLEntityProperty[0];
		return properties;
	}

	/**
	 * Returns a new array holding the writeable properties in their declared order; the stored
	 * array itself is not changed except that null becomes empty.
	 */
	public SQLEntityProperty[] writeable() {
		SQLEntityProperty[] props = new SQLEntityProperty[0];
		if (properties == null)
			properties = props;
		int len = properties.length;
		for (int i = 0; i < len; i++) {
			if (properties[i].writeable())
				props = (SQLEntityProperty[]) ArrayUtil.addElement(props, properties[i], SQLEntityProperty.class);
		}
		return props;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Created on first use; SQLEntity adds every statement it builds here, keyed by its text key.
	 */
	public EntityStatementManager getStatementManager() {
		if (statementManager == null)
			statementManager = new EntityStatementManager();
		return statementManager;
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

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * The runtime type must be SQLEntityProperty[]; any other array type, even one holding only
	 * SQLEntityProperty elements, throws ClassCastException.
	 */
	public void setProperties(EntityProperty[] properties) {
		this.properties = (SQLEntityProperty[]) properties;
	}

	public void setStatementManager(EntityStatementManager statementManager) {
		this.statementManager = statementManager;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * After destroy, getProperties returns an empty array and getStatementManager a new empty
	 * cache.
	 */
	public void destroy() {
		Cleaner.clean(appendix);
		if (className != null && className.length() > 0) {
			BeanClassUtil.deregister(className);
			TypeUtil.deregister(className);
		}
		statementManager = null;
		if (properties != null) {
			int len = properties.length;
			for (int i = 0; i < len; i++)
				properties[i].destroy();
		}
		properties = null;
	}

	/**
	 * Unlike destroy, this neither deregisters the class name nor destroys the properties.
	 */
	public void finalize() throws Throwable {
		Cleaner.clean(appendix);
		statementManager = null;
		properties = null;
		super.finalize();
	}

	public Resource resource;
}
