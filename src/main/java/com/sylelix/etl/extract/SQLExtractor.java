/*
 * Opens JDBC connections for the SQL extraction done by its superclass. It works from a driver
 * class name, a URL, an optional user name and password, and extra connection properties. connect
 * loads and instantiates the driver on each call and passes the credentials to it along with the
 * properties.
 */
package com.sylelix.etl.extract;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.pool.ConstructionException;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * SQL抽取器
 */
public class SQLExtractor extends AbstractSQLExtractor {

	protected static Log LOG = LogFactory.getLog(SQLExtractor.class.getName());

	private String driver;
	private String url;
	private String username;

	private String password;
	/**
	 * Created empty on first access by getConnectionProperties, so that getter never returns null.
	 */
	private java.util.Properties connectionProperties;

	public String toDescription() {
		return "数据库[" + getEntityName() + "]";
	}

	/**
	 * @return Returns the driver.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param driver The driver to set.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public Properties getConnectionProperties() {
		if (connectionProperties == null) connectionProperties = new Properties();
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public Connection connect() throws Throwable {
		// The stored properties become defaults of a new Properties object. The user and password
		// put below therefore go into this per-call copy, and the stored properties are left as
		// they are.
		Properties pos = new Properties(getConnectionProperties());

		try {
			java.sql.Driver driver = (java.sql.Driver)SingletonClassLoader.getInstance()
				.loadClass(getDriver())
				.newInstance();
			if (getUsername() != null) pos.put("user", getUsername());
			if (getPassword() != null) pos.put("password", getPassword());
			// Under the JDBC Driver contract, connect returns null instead of throwing when the
			// driver does not accept the URL.
			return driver.connect(getUrl(), pos);
		} catch (Throwable t) {
			// Any failure, including a driver class that cannot be loaded or instantiated, is
			// wrapped with the driver, URL and user name attached as context.
			ConstructionException ex = new ConstructionException("Fail to create Connection object", t);
			ex.context().add("driver", getDriver());
			ex.context().add("url", getUrl());
			ex.context().add("username", getUsername());
			throw ex;
		} finally {
			Cleaner.clean(pos);
		}
	}

	public Log log() {
		return LOG;
	}
}
