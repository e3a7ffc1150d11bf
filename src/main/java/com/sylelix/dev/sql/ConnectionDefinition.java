/*
 * Holds the settings for one JDBC connection and drives its life cycle. A definition is first
 * registered as a named data source in a registry and can then be made the single active
 * definition, held in a static field; listeners are told of each change. Once registered, it opens
 * connections to gather database metadata or to write export and import scripts for chosen tables.
 * Settings are saved to and loaded from XML. The URL can be rebuilt from a database product's URL
 * pattern by filling in values read from this object.
 */
package com.sylelix.dev.sql;

import com.sylelix.dev.DevException;
import com.sylelix.dev.Listeners;
import com.sylelix.facet.SelectionDialog;
import com.sylelix.io.FileUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.TimeUtil;
import com.sylelix.lang.endec.EndecException;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.naming.RegistryException;
import com.sylelix.sql.DBProduct;
import com.sylelix.sql.DBProducts;
import com.sylelix.sql.Database;
import com.sylelix.sql.JConnectionFactory;
import com.sylelix.sql.RegistryDataSourceLocator;
import com.sylelix.xml.DocumentUtil;
import com.sylelix.xml.XMLException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class ConnectionDefinition implements Serializable {

    private static transient Log LOG = LogFactory.getLog(ConnectionDefinition.class.getName());

    public ConnectionDefinition() {
        super();
        listeners = new Listeners(ConnectionDefinitionListener.class);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The listener holder is transient, so it must be rebuilt here or it would be null after
        // deserialization.
        listeners = new Listeners(ConnectionDefinitionListener.class);
    }

    /**
     * Registers the data source under this definition's name, or deregisters it if it is already registered.
     */
    public void switchRegister() throws RegistryException, ClassNotFoundException {
        // The lookup serves as a test: if it throws, the name is not yet registered and the branch
        // below registers it; if it succeeds, control falls through to deregistration.
        try {
            RegistryDataSourceLocator.getJDataSource (getName());
        }
        catch (RegistryException expt) {
            RegistryDataSourceLocator.register (createFactory(), getName());
            try {
                // If this follow-up call on the new data source fails, the registration is undone
                // and the method returns without notifying listeners, so no half-set-up name stays
                // in the registry.
                RegistryDataSourceLocator.getJDataSource (getName()).setFree (1);
            }
            catch (Throwable cause) {
                LOG.error (getName(), cause);
                RegistryDataSourceLocator.deregister (getName());
                return;
            }
            listeners.fire("registered", new Class[] {ConnectionDefinition.class},
                            new Object[] {this});
            return;
        }
        RegistryDataSourceLocator.deregister (getName());
        listeners.fire("deregistered", new Class[] {ConnectionDefinition.class},
                        new Object[] {this});
    }

    public boolean registered() {
        try {
            // A null name counts as unregistered without asking the registry; the default empty
            // name is still looked up.
            if (getName() == null) {
                return false;
            }
            RegistryDataSourceLocator.getJDataSource (getName());
        }
        catch (RegistryException expt) {
            return false;
        }
        return true;
    }

    /**
     * Makes this definition the active one, or deactivates it if it already is.
     */
    public void switchActivate () throws DevException {
        if (! registered()) {
            throw new DevException("ConnectionDefinition.error.noregister");
        }
        if (ACTIVED == this) {
            ACTIVED = null;
            listeners.fire("inactivated", new Class[] {ConnectionDefinition.class},
                            new Object[] {this});
            return;
        }
        // Only one definition is active at a time. The current one is first switched off through
        // its own switchActivate, so its inactivated event fires before this one's activated
        // event. If that definition has since been deregistered, its call throws and this one is
        // not activated.
        if (ACTIVED != null) {
            ACTIVED.switchActivate();
        }
        ACTIVED = this;
        listeners.fire("activated", new Class[] {ConnectionDefinition.class},
                        new Object[] {this});
    }

    public void addListener(ConnectionDefinitionListener listener) {
        listeners.addListener (listener);
    }

    public void removeListener(ConnectionDefinitionListener listener) {
        listeners.removeListener (listener);
    }

    public void save(Resource resource) throws Throwable {
        Assert.notNull (resource, "resource");
        OutputStream out = null;
        try {
            out = resource.createOutputStream();
            XMLEncoder enc = new XMLEncoder(out, "definition", null);
            enc.encode(this);
        }
        catch (Throwable cause) {
            throw cause;
        }
        finally {
            // The stream is closed even when encoding fails; a failure on close is only logged, so
            // it cannot replace the exception from encoding.
            if (out != null) {
                try { out.close(); }
                catch (Throwable cause) { LOG.error (resource.toString(), cause); }
            }
        }
    }

    public static ConnectionDefinition load(Resource resource) throws XMLException, EndecException, ClassNotFoundException {
        Assert.notNull(resource, "resource");
        Document doc = new DocumentUtil().parse(resource, false, null);
        return (ConnectionDefinition) new XMLDecoder(doc, ConnectionDefinition.class.getName(), null).decode();
    }

    /**
     * Lists the connection properties the driver supports for the URL, as a text grid.
     */
    public String availableProperties() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        Driver driver = (Driver) (Class.forName(getDriver(), true, SingletonClassLoader.getInstance()).newInstance());
        Properties props = new Properties();
        // User and password go to the driver as empty strings, not as this definition's own
        // credentials.
        props.put("user", "");
        props.put("password", "");
        DriverPropertyInfo [] infos = driver.getPropertyInfo(getUrl(), props);
        // Row 0 is the header, so the grid has one more row than the driver reported. Required
        // properties get a [*] marker before the name, and choices are joined with a trailing
        // separator, e.g. choices {"true","false"} give "true; false; ".
        String [][] tokens = new String [infos.length + 1][3];
        tokens[0] = new String [] {"    [name]", "[description]", "[choices]"};
        for (int i = 0; i < infos.length; i ++) {
            tokens[i + 1] = new String [] {(infos[i].required ? "[*] " : "    ") + infos[i].name, infos[i].description, ""};
            if (infos[i].choices != null) {
                String ch = "";
                for (int k = 0; k < infos[i].choices.length; k ++) {
                    ch += infos[i].choices[k] + "; ";
                }
                tokens[i + 1][2] = ch;
            }
        }
        return StringUtil.toGrid (tokens);
    }

    public DatabaseInformation databaseInformation() throws Throwable {
        if (! registered()) {
            throw new DevException ("ConnectionDefinition.error.noregister");
        }
        Connection conn = null;
        try {
            conn = RegistryDataSourceLocator.getConnection (getName());
            Database db = new Database(conn);
            DatabaseInformation info = new DatabaseInformation();
            info.setSchemas (db.listSchemas());
            info.setKeywords (db.listKeywords());
            info.setStringFunctions (db.listStringFunctions());
            info.setNumericFunctions (db.listNumericFunctions());
            info.setTimeDateFunctions(db.listTimeDateFunctions());
            info.setSystemFunctions(db.listSystemFunctions());
            info.setFeature(db.getFeature());
            String[][] procs = db.listProcedures();
            String[] ns = null;
            // Each procedure row contributes its first two entries, e.g. {"A","B"} becomes "A: B".
            // When the list is null, the procedures property is left unset.
            if (procs != null) {
                ns = new String [procs.length];
                for (int i = 0; i < procs.length; i ++) {
                   ns[i] = procs[i][0] + ": " + procs[i][1];
                }
                info.setProcedures (ns);
            }
            return info;
        }
        catch (Throwable cause) {
            throw cause;
        }
        finally {
            // The connection is closed on success and on failure; only an SQLException from close
            // is caught and logged.
            try { if (conn != null) conn.close(); }
            catch (SQLException expt) { LOG.error ("close connection", expt); }
        }
    }

    /**
     * Writes export and import commands for the selected tables into script.txt in the given directory.
     */
    public void duplicateScript(SelectionDialog box, String dir) throws Throwable {
        if (! registered()) {
            throw new DevException ("ConnectionDefinition.error.noregister");
        }
        Connection conn = null;
        try {
            conn = RegistryDataSourceLocator.getConnection (getName());
            Database db = new Database(conn);
            // The dialog offers the tables of this definition's schema, and the selections
            // returned by show drive the loop below.
            box.setSelections (db.listTables(getSchema()));
            String [] sels = box.show();

            DBProduct dbp = DBProducts.instance().find(getDbidentifier());
            String message = FileUtil.toFile(dir, "message.txt").getPath();
            String in = "";
            String out = "";
            for (int i = 0; i < sels.length; i ++) {
                // The placeholders {dir}, {schema}, {table} and {message-file} are filled in for
                // each table, with message pointing at message.txt in the same directory. When no
                // product matches the identifier, replacement starts from an empty pattern.
                String exp = StringUtil.replace (dbp == null ? "" : dbp.getExportPattern(), "{dir}", dir);
                exp = StringUtil.replace (exp, "{schema}", schema);
                exp = StringUtil.replace (exp, "{table}", sels[i]);
                exp = StringUtil.replace (exp, "{message-file}", message);
                out += exp + "\r\n";

                String imp = StringUtil.replace (dbp == null ? "" : dbp.getImportPattern(), "{dir}", dir);
                imp = StringUtil.replace (imp, "{schema}", schema);
                imp = StringUtil.replace (imp, "{table}", sels[i]);
                imp = StringUtil.replace (imp, "{message-file}", message);
                in += imp + "\r\n";
            }
            // The script is a timestamp header, then all export commands, then all import
            // commands, separated by CRLF. It is written to script.txt in dir.
            String script = "\r\n" + TimeUtil.dateTimeWithMs() + "\r\n\r\n\r\n" + out + "\r\n" + in;
            new FileUtil().write (FileUtil.toFile(dir, "script.txt"), script, null);
        }
        catch (Throwable cause) {
            throw cause;
        }
        finally {
            try { if (conn != null) conn.close(); }
            catch (SQLException expt) { LOG.error ("close connection", expt); }
        }
    }

    /**
     * Builds the URL from the product's URL pattern and this definition's properties; falls back to the current URL.
     */
    public String generateURL() {
        DBProduct dbp = DBProducts.instance().find (getDbidentifier());
        if (dbp == null) {
            return getUrl();
        }
        try {
            // vars and pattern are recomputed from the product on every call, so values from an
            // earlier product never carry over.
            generateVars (dbp);
            int len = vars.length;
            BeanClass bc = BeanClassUtil.getBeanClass(ConnectionDefinition.class.getName());
            Object [] params = new Object [len];
            for (int i = 0; i < len; i ++) {
                // Each variable name is looked up through the BeanClass of this type and read from
                // this object. Its position in vars matches its {n} index in pattern.
                params[i] = bc.get (vars[i]).read (this);
            }
            return MessageFormat.format(pattern, params);
        }
        catch (Throwable cause) {
            // Any failure is logged with the product's pattern, and the current URL is returned
            // unchanged.
            LOG.error (dbp.getUrlPattern(), cause);
            return getUrl();
        }
    }

    /**
     * Turns the product's URL pattern into a MessageFormat pattern and collects the variable names in order.
     */
    private void generateVars (DBProduct dbp) {
        String urlPattern = dbp.getUrlPattern();
        // A missing or empty pattern leaves no variables and an empty pattern, so generateURL then
        // returns an empty string instead of the current URL.
        if (urlPattern == null || urlPattern.length() == 0) {
            vars = new String [0];
            pattern = "";
            return;
        }

        int len = dbp.getUrlPattern().length();
        pattern = "";
        List list = new ArrayList();
        for (int i = 0; i < len; i ++) {
            if (urlPattern.charAt(i) == '{') {
                int end = urlPattern.indexOf('}', i + 1);
                if (end > i + 1) {
                    String var = urlPattern.substring(i + 1, end);
                    String comp = "{" + var + "}";
                    boolean isVar = false;
                    for (int k = 0; k < DBProduct.VARS.length; k ++) {
                        if (DBProduct.VARS[k].equals (comp)) {
                            isVar = true;
                            break;
                        }
                    }
                    if (isVar) {
                        pattern += "{" + list.size() + "}";
                        list.add (list.size(), var);
                        i = end;
                    }
                }
                // An unknown name, an empty "{}" or a '{' with no closing brace leaves i where it
                // was. The brace is then emitted quoted as '{' so MessageFormat prints it
                // literally, and the characters after it are copied one by one.
                if (i != end) {
                    pattern += "'{'";
                }
            }
            else {
                pattern += urlPattern.charAt(i);
            }
        }
        vars = (String []) list.toArray (new String [0]);
        list.clear();
    }

    /**
     * Applies the driver, port and URL defaults of the selected database product.
     */
    public static void dbidentifierChanged(ConnectionDefinition proxy) {
        if (proxy == null) {
            return;
        }
        DBProduct dbp = DBProducts.instance().find (proxy.getDbidentifier());
        if (dbp == null) {
            return;
        }
        proxy.setDriver(dbp.getDriver());
        proxy.setPort(dbp.getPort());
        // Runs after driver and port are set, so a pattern that uses the port sees the product's
        // default.
        proxy.setUrl(proxy.generateURL());
    }

    /**
     * Host, port and database name are not passed directly; they reach the factory only through
     * the URL. The connection properties are passed as null if getProperties was never called.
     */
    public JConnectionFactory createFactory() throws ClassNotFoundException {
        JConnectionFactory factory = new JConnectionFactory();
        factory.setDriver (driver);
        factory.setUrl (getUrl());
        factory.setUsername(username);
        factory.setPassword(password);
        factory.setConnectionProperties(properties);
        factory.setSchema(schema);
        return factory;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDriver() {
        return driver;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getSchema() {
        return schema;
    }

    public String getDbidentifier() {
        return dbidentifier;
    }

    public String getUsername() {
        return username;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setDbidentifier(String type) {
        this.dbidentifier = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Properties getProperties() {
        // Creates an empty Properties on first access so callers can add entries; setProperties
        // can still store null.
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Settings default to empty strings rather than null; properties is the only one that starts
     * as null.
     */
    private String dbidentifier = "";
    private String name = "";
    private String driver = "";
    private String schema = "";

    private String databaseName = "";
    private String host = "";
    private String port = "";
    private String username = "";
    private String password = "";

    private Properties properties = null;
    private String url = "";

    /**
     * Results of generateVars, overwritten on each generateURL call and not serialized.
     */
    private transient String [] vars;
    private transient String pattern;
    private transient Listeners listeners;

    /**
     * Shared by all instances: the currently active definition, or null. switchActivate maintains
     * it.
     */
    public static ConnectionDefinition ACTIVED;

}
