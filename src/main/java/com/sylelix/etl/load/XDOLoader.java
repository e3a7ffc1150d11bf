/*
 * Writes data-set records as persistent entities of one mapped class. outputStruct looks the class
 * up in the persistence mapping by className and turns each mapped property into a field with its
 * type, title, display size and scale. load calls it once, then builds a dynamic bean per record
 * and converts each named value to that field's type. It creates each entity through a persistence
 * manager that it closes at the end.
 */
package com.sylelix.etl.load;

import com.sylelix.beans.dyna.DynaBean;
import com.sylelix.etl.DataSet;
import com.sylelix.etl.DataStruct;
import com.sylelix.etl.ETLException;
import com.sylelix.etl.GenericDataField;
import com.sylelix.etl.GenericDataStruct;
import com.sylelix.etl.Loader;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.xdo.PersistenceManager;
import com.sylelix.xdo.XDOException;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;

import java.util.HashMap;

/**
 * XDO装载器
 */
public class XDOLoader implements Loader {

	private SQLPersistenceManagerFactoryLocator locator;
	private String className;
	private String name;

	public String toDescription() {
		return null;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public SQLPersistenceManagerFactoryLocator getLocator() {
		return locator;
	}

	public void setLocator(SQLPersistenceManagerFactoryLocator locator) {
		this.locator = locator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataStruct outputStruct() {
		try {
			SQLEntityClass sec = locator.getSQLPersistenceManagerFactory().getMapping().findEntityClassByClassName(getClassName());

			GenericDataStruct struct = new GenericDataStruct();
			struct.setName(getName());
			struct.setComment(getClassName());

			SQLEntityProperty[] ps = (SQLEntityProperty[])sec.getProperties();
			// A class with no properties gives a structure with zero fields rather than failing.
			int len = ps == null ? 0 : ps.length;
			GenericDataField[] fields = new GenericDataField[len];

			for (int i = 0; i < len; i++) {
				fields[i] = new GenericDataField();
				fields[i].setName(ps[i].getPropertyName());
				fields[i].setComment(ps[i].getTitle());
				fields[i].setType(ps[i].getPropertyType());
				fields[i].setDisplayLength(ps[i].getDisplaySize());
				fields[i].setDigits(ps[i].getScale());
			}

			struct.setFields(fields);
			return struct;
		} catch (Throwable t) {
			throw new ETLException(t);
		}
	}

	/**
	 * Creates one entity of the class per record from the named fields, each converted to its
	 * property type; a record that fails is reported to the monitor and the others still load.
	 */
	public void load(DataSet dataSet, String[] names, ProgressMonitor monitor) {
		PersistenceManager pm = null;
		try {
			pm = locator.getSQLPersistenceManagerFactory().createManager();
			DataStruct struct = outputStruct();
			HashMap[] rs = dataSet.getRecords();
			int count = dataSet.count();
			int failed = 0;

			for (int i = 0; i < count; i++) {
				try {
					DynaBean bean = pm.createDynaBean(getClassName());
					for (int j = 0; j < names.length; j++) {
						Object v = rs[i].get(names[j]);
						// The target type is found by matching the record key against the fields
						// that outputStruct built from the mapping.
						Class type = struct.getFields()[struct.indexOf(names[j])].getType();
						// Null values stay null; any other value goes through the converter
						// registered for the target type, for example a text value bound for a
						// numeric property.
						bean.set(names[j], v == null ? null : ConvertUtil.lookup(type).convert(type, v));
					}
					pm.makeEntity(bean).create();
				} catch (Throwable t) {
					failed++;
					monitor.addMessage(new StringBuffer("写入第").append(i + 1).append("条记录出错：").append(t.toString()).toString());
				}
				// Percent complete after each record, failed or not: with 4 records, the second
				// one reports (2.0 / 4) * 100 = 50.
				monitor.setCurrentExponent((int)((i + 1.0) / count * 100));
			}
			monitor.addMessage(new StringBuffer("写入成功").append(count - failed).append("条记录, 失败").append(failed).append("条记录").toString());
		} catch (XDOException t) {
			throw new ETLException(t);
		} finally {
			// The manager is closed whether the loop ends normally or an exception escapes.
			if (pm != null) pm.close();
		}
	}
}
