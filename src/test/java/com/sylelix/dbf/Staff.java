/*
 * Holds one staff row as a mutable bean and builds, on demand, a persistence factory that knows
 * only the bean's table mapping. locator writes a one-table mapping for this class into staff.xml
 * in the given directory. It then opens a factory from that same file, paired with a data source
 * locator that refuses to hand out a connection. Anything that needs the database therefore fails
 * with UnsupportedOperationException.
 */
package com.sylelix.dbf;

import com.sylelix.io.FileResource;
import com.sylelix.sql.DataSourceLocator;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactory;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;
import com.sylelix.xdo.sql.XMLMappingFile;

import java.io.File;

import javax.sql.DataSource;

/**
 * Bean the DBF and Access exports write; locator() gives a factory whose XML mapping maps it to
 * fields NAME, AGE and PAY.
 */
public class Staff {
	private String name;
	private int age;
	private double pay;

	public Staff() {
	}

	public Staff(String name, int age, double pay) {
		this.name = name;
		this.age = age;
		this.pay = pay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}

	/**
	 * Fills one property descriptor with the bean property name, its Java type, the column it maps
	 * to and the display width used for that field.
	 */
	private static SQLEntityProperty prop(String name, Class type, String field, int size) {
		SQLEntityProperty p = new SQLEntityProperty();
		p.setPropertyName(name);
		p.setPropertyType(type);
		p.setFieldName(field);
		p.setDisplaySize(size);
		return p;
	}

	public static SQLPersistenceManagerFactoryLocator locator(File dir) throws Exception {
		SQLEntityClass ec = new SQLEntityClass();
		ec.setClassName(Staff.class.getName());
		ec.setObjectName("STAFF");
		ec.setObjectType(SQLEntityClass.TABLE);
		// The widths 20, 11 and 24 pair with NAME, AGE and PAY in that order.
		ec.setProperties(new SQLEntityProperty[] {
			prop("name", String.class, "NAME", 20), prop("age", int.class, "AGE", 11), prop("pay", double.class, "PAY", 24)});
		Mapping m = new Mapping();
		m.addEntityClass(ec);
		File file = new File(dir, "staff.xml");
		XMLMappingFile mf = new XMLMappingFile();
		mf.setResource(new FileResource(file));
		// The mapping must be written before the factory below is built, because that factory
		// reads it back from this same file.
		mf.write(m);
		// the exports read only the mapping, never the database
		DataSourceLocator none = new DataSourceLocator() {
			public String getDatabaseIdentifier() {
				return "none";
			}

			public DataSource getDataSource() {
				throw new UnsupportedOperationException();
			}
		};
		final SQLPersistenceManagerFactory f = new SQLPersistenceManagerFactory(new FileResource(file), none);
		// Every call on the returned locator yields the one factory built here, not a new one.
		return new SQLPersistenceManagerFactoryLocator() {
			public SQLPersistenceManagerFactory getSQLPersistenceManagerFactory() {
				return f;
			}
		};
	}
}
