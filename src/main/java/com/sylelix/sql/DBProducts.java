/*
 * Holds a list of database product descriptions, each keyed by a case-insensitive identifier, and
 * selects one by identifier, by product name plus version, or from a live JDBC connection's
 * metadata. The list is written to and read from XML through XMLEncoder and XMLDecoder, with the
 * root element named "database" on save. A shared instance comes from REF: it is loaded from a
 * classpath resource when that resource exists, and is an empty set otherwise.
 * instance(DBProducts) replaces that shared value, or clears it when given null. main builds a
 * sample set and writes it to a file in the same format, so load can read the result.
 */
package com.sylelix.sql;

import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.Options;
import com.sylelix.lang.OptionsGenerator;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

/**
 * Implements OptionsGenerator so the product list can be offered as choices in which each option's
 * label and value are both the product identifier.
 */
public class DBProducts implements Serializable, OptionsGenerator {

    private static Log LOG = LogFactory.getLog( DBProducts.class.getName() );

    /**
     * Stays null until addProduct, setProducts or getProducts assigns it, so every reader checks
     * for null before indexing it.
     */
    private DBProduct[] products;

    public DBProducts() {
        super();
    }

    /**
     * @see com.sylelix.lang.OptionsGenerator#toOptions()
     */
    public Options toOptions() {
        // A null list gives an empty Options on which setItems is never called; otherwise there is
        // one option per product, in array order.
        Options os = new Options();
        if( products != null ) {
            int len = products.length;
            Options.Option[] items = new Options.Option[len];
            for( int i = 0; i < len; i++ ) {
                items[i] = os.new Option();
                items[i].setLabel( products[i].getIdentifier() );
                items[i].setValue( products[i].getIdentifier() );
            }
            os.setItems( items );
            return os;
        }
        return os;
    }

    /**
     * Rejects a null product, a null identifier, or an identifier that find(String) already
     * matches ignoring case, so adding "mysql5" fails when "MySql5" is present. Otherwise the
     * product is appended through ArrayUtil.addElement, which also works when the list is still
     * null.
     */
    public boolean addProduct( DBProduct product ) {
        if( product == null || product.getIdentifier() == null || find( product.getIdentifier() ) != null )
            return false;
        products = (DBProduct[]) ArrayUtil.addElement( products, product, DBProduct.class );
        return true;
    }

    /**
     * Removes only the first product whose identifier equals the argument ignoring case and
     * returns it, or returns null when nothing matches. A null identifier stored in the array
     * never matches, because equalsIgnoreCase(null) is false.
     */
    public DBProduct removeProduct( String identifier ) {
        if( identifier == null || products == null || products.length == 0 )
            return null;
        int len = products.length;
        for( int i = 0; i < len; i++ ) {
            if( identifier.equalsIgnoreCase( products[i].getIdentifier() ) ) {
                DBProduct dbp = products[i];
                products = (DBProduct[]) ArrayUtil.removeElement( products, i, DBProduct.class );
                return dbp;
            }
        }
        return null;
    }

    public boolean swapProducts( int index1, int index2 ) {
        // Passes the internal array straight to ArrayUtil.swap and returns its result, so index
        // checks and the null-list case are decided there.
        return ArrayUtil.swap( products, index1, index2 );
    }

    /**
     * Replaces a null list with an empty array so callers never get null, and returns the internal
     * array itself, so writes into it change this set.
     */
    public DBProduct[] getProducts() {
        if( products == null ) {
            products = new DBProduct[0];
        }
        return products;
    }

    /**
     * Stores the array as given and skips the null and duplicate checks that addProduct makes.
     */
    public void setProducts( DBProduct[] products ) {
        this.products = products;
    }

    /**
     * A linear scan that ignores case; the first match in array order wins.
     */
    public DBProduct find( String identifier ) {
        if( identifier == null || products == null || products.length == 0 )
            return null;
        int len = products.length;
        for( int i = 0; i < len; i++ ) {
            if( identifier.equalsIgnoreCase( products[i].getIdentifier() ) ) {
                return products[i];
            }
        }
        return null;
    }

    /**
     * Chooses by trimmed product name, ignoring case, then narrows by version in three steps:
     * exact trimmed match, then a prefix test on the first character, then the first candidate.
     * Since candidates keep array order, earlier products win every tie.
     */
    public DBProduct find( String productName, String productVersion ) {
        if( productName == null || products == null || products.length == 0 )
            return null;
        // Candidates collect every product whose trimmed name equals the requested one ignoring
        // case; a product with a null name is skipped.
        DBProduct[] candidates = new DBProduct[0];
        String name = productName.trim();
        int len = products.length;
        for( int i = 0; i < len; i++ ) {
            if( products[i].getProductName() != null && products[i].getProductName().trim().equalsIgnoreCase( name ) ) {
                candidates = (DBProduct[])ArrayUtil.addElement( candidates, products[i], DBProduct.class );
            }
        }
        len = candidates.length;
        if( len == 0 )
            return null;
        // With no version, or only blanks, the first name match is returned without comparing
        // versions.
        if( productVersion == null || productVersion.trim().length() == 0 )
            return candidates[0];
        String ver = productVersion.trim();
        for( int i = 0; i < len; i++ ) {
            if( candidates[i].getProductVersion() != null && candidates[i].getProductVersion().trim().equalsIgnoreCase( ver ) ) {
                return candidates[i];
            }
        }
        // ver is non-empty here because blank versions returned above, so substring(0, 1) is safe.
        // For a requested "8.00.2039" it yields "8", which matches a stored "8", and a stored
        // "7.2" matches a requested "7.00.1".
        ver = ver.substring( 0, 1 );
        for( int i = 0; i < len; i++ ) {
            if( candidates[i].getProductVersion() != null &&
                    ( candidates[i].getProductVersion().trim().startsWith( ver ) ||
                            ver.startsWith( candidates[i].getProductVersion().trim() ) ) ) {
                return candidates[i];
            }
        }
        // Name matches but no version agrees, so the first name match is still returned instead of
        // null.
        return candidates[0];
    }

    /**
     * Reads the product name and version from the connection's metadata and hands them to
     * find(String, String). If reading fails, the error is logged and whatever was read so far is
     * used, so a failure before the name is read returns null.
     */
    public DBProduct find( Connection conn ) {
        if( conn == null )
            return null;
        String name = null, ver = null;
        try {
            DatabaseMetaData md = conn.getMetaData();
            name = md.getDatabaseProductName();
            ver = md.getDatabaseProductVersion();
        } catch ( Throwable t ) {
            LOG.error( name, t );
        }
        return find( name, ver );
    }

    /**
     * Encodes this object with reference tracking turned on, in the same form that load parses.
     * Any failure is rethrown as ESQLException carrying the resource's string form. The stream is
     * closed in finally, and a failure to close it is logged, not thrown.
     */
    public void save( Resource resource ) throws ESQLException {
        Assert.notNull( resource, "resource" );
        OutputStream output = null;
        try {
            output = resource.createOutputStream();
            XMLEncoder e = new XMLEncoder( output, "database", null );
            e.getContext().setConsiderReference( true );
            e.encode( this );
        } catch ( Throwable t ) {
            throw new ESQLException( new StringBuffer().append( resource ).toString(), t );
        } finally {
            try {
                if( output != null ) output.close();
            } catch ( Throwable t ) {
                LOG.error( new StringBuffer().append( resource ).toString(), t );
            }
        }
    }

    public static DBProducts load( Resource resource ) throws ESQLException {
        Assert.notNull( resource, "resource" );
        try {
            // The parsed DOM is decoded as a DBProducts instance; any parse, decode or cast
            // failure is wrapped in ESQLException with the resource text as its message.
            Document doc = new DocumentUtil().parse( resource, false, null );
            return (DBProducts) new XMLDecoder(doc, DBProducts.class.getName(), null).decode();
        } catch ( Throwable t ) {
            throw new ESQLException( new StringBuffer().append( resource ).toString(), t );
        }
    }

    /**
     * Builds five sample products and writes them to the file named by the first argument, or to a
     * default path when there is none; errors are printed, not thrown.
     */
    public static void main( String[] args ) {
        FileOutputStream output = null;
        DBProducts products = new DBProducts();

        DBProduct dbp = new DBProduct();
        dbp.setIdentifier( "SQLServer2000" );
        dbp.setProductName( "Microsoft SQL Server" );
        dbp.setProductVersion( "8" );
        dbp.setDriver( "com.microsoft.jdbc.sqlserver.SQLServerDriver" );
        dbp.setPort( "1433" );
        dbp.setUrlPattern( "jdbc:microsoft.sqlserver://{host}:{port};DatabaseName={databaseName}" );
        dbp.setExportPattern( "bcp {database}.{schema}.{table} out {dir}/{table}.txt -T -c" );
        dbp.setImportPattern( "bcp {database}.{schema}.{table} in {dir}/{table}.txt -T -c" );
        dbp.setRenameSql( "{call lsRenameTable( '$(old-name)', '$(new-name)' )}" );
        dbp.setNonascii( 2 );
        dbp.setLeftJoint( "LEFT OUTER JOIN" );
        dbp.setRightJoint( "RIGHT OUTER JOIN" );
        // Each product gets type mappings in both directions through putUtosItem and putStouItem;
        // some products map two numeric codes to "DOUBLE" on the putStouItem side.
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("FLOAT", new Integer(7)) );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("DOUBLE", new Integer(6)) );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(7), "FLOAT") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(6), "DOUBLE") );
        products.addProduct( dbp );

        dbp = new DBProduct();
        dbp.setIdentifier( "SQLServer2005" );
        dbp.setProductName( "Microsoft SQL Server" );
        dbp.setProductVersion( "9" );
        dbp.setDriver( "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
        dbp.setPort( "1433" );
        dbp.setUrlPattern( "jdbc:sqlserver://{host}:{port};DatabaseName={databaseName}" );
        dbp.setExportPattern( "bcp {database}.{schema}.{table} out {dir}/{table}.txt -T -c" );
        dbp.setImportPattern( "bcp {database}.{schema}.{table} in {dir}/{table}.txt -T -c" );
        dbp.setRenameSql( "{call lsRenameTable( '$(old-name)', '$(new-name)' )}" );
        dbp.setNonascii( 2 );
        dbp.setLeftJoint( "LEFT OUTER JOIN" );
        dbp.setRightJoint( "RIGHT OUTER JOIN" );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("FLOAT", new Integer(7)) );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("DOUBLE", new Integer(6)) );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(7), "FLOAT") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(6), "DOUBLE") );
        products.addProduct( dbp );

        dbp = new DBProduct();
        dbp.setIdentifier( "MySql5" );
        dbp.setProductName( "MySQL" );
        dbp.setProductVersion( "5" );
        dbp.setDriver( "com.mysql.jdbc.Driver" );
        dbp.setPort( "3306" );
        dbp.setUrlPattern( "jdbc:mysql://{host}:{port}/{databaseName}" );
        dbp.setExportPattern( "" );
        dbp.setImportPattern( "" );
        dbp.setRenameSql( "{call lsRenameTable( '$(old-name)', '$(new-name)' )}" );
        dbp.setNonascii( 1 );
        dbp.setLeftJoint( "LEFT JOIN" );
        dbp.setRightJoint( "RIGHT JOIN" );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("FLOAT", new Integer(7)) );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("DOUBLE", new Integer(8)) );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(7), "FLOAT") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(8), "DOUBLE") );
        products.addProduct( dbp );

        dbp = new DBProduct();
        dbp.setIdentifier( "DB2v7.2" );
        dbp.setProductName( "IBM DB2 Universal Database" );
        dbp.setProductVersion( "7.2" );
        dbp.setDriver( "COM.ibm.db2.jdbc.net.DB2Driver" );
        dbp.setPort( "6789" );
        dbp.setUrlPattern( "jdbc:db2://{host}:{port}/{databaseName}" );
        dbp.setExportPattern( "EXPORT TO {dir}{table}.ixf OF IXF MESSAGES {message-file} SELECT * FROM {schema}.{table};" );
        dbp.setImportPattern( "IMPORT FROM {dir}{table}.ixf OF IXF MODIFIED BY indexschema={schema} MESSAGES {message-file} INSERT INTO {schema}.{table};" );
        dbp.setRenameSql( "{call lsRenameTable( '$(old-name)', '$(new-name)' )}" );
        dbp.setNonascii( 2 );
        dbp.setLeftJoint( "LEFT OUTER JOIN" );
        dbp.setRightJoint( "RIGHT OUTER JOIN" );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("FLOAT", new Integer(7)) );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("DOUBLE", new Integer(8)) );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(7), "FLOAT") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(6), "DOUBLE") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(8), "DOUBLE") );
        products.addProduct( dbp );

        dbp = new DBProduct();
        dbp.setIdentifier( "DB2v8.0" );
        dbp.setProductName( "IBM DB2 Universal Database" );
        dbp.setProductVersion( "8" );
        dbp.setDriver( "COM.ibm.db2.jdbc.net.DB2Driver" );
        dbp.setPort( "6789" );
        dbp.setUrlPattern( "jdbc:db2://{host}:{port}/{databaseName}" );
        dbp.setExportPattern( "EXPORT TO {dir}{table}.ixf OF IXF MESSAGES {message-file} SELECT * FROM {schema}.{table};" );
        dbp.setImportPattern( "IMPORT FROM {dir}{table}.ixf OF IXF MODIFIED BY indexschema={schema} MESSAGES {message-file} INSERT INTO {schema}.{table};" );
        dbp.setRenameSql( "{call lsRenameTable( '$(old-name)', '$(new-name)' )}" );
        dbp.setNonascii( 2 );
        dbp.setLeftJoint( "LEFT OUTER JOIN" );
        dbp.setRightJoint( "RIGHT OUTER JOIN" );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("FLOAT", new Integer(7)) );
        dbp.getUnifiedAndSqlMapping().putUtosItem( new UnifiedAndSqlMappingBeanItem("DOUBLE", new Integer(8)) );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(7), "FLOAT") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(6), "DOUBLE") );
        dbp.getUnifiedAndSqlMapping().putStouItem( new UnifiedAndSqlMappingBeanItem(new Integer(8), "DOUBLE") );
        products.addProduct( dbp );

        try {
            // Uses the same encoder root name and reference setting as save, so the file can be
            // read back with load.
            output = new FileOutputStream( new File( args.length > 0 ? args[0] : "d:\\DBProducts.xml" ) );
            XMLEncoder e = new XMLEncoder( output, "database", null );
            e.getContext().setConsiderReference( true );
            e.encode( products );
        } catch ( Throwable t ) {
            t.printStackTrace();
        } finally {
            try {
                if( output != null ) output.close();
            } catch ( Throwable t ) {
                t.printStackTrace();
            }
        }
    }

    /**
     * createInstance prefers the bundled classpath XML. A missing file gives an empty set, and a
     * load error is logged and also gives an empty set, so instance() is never handed an exception
     * from here.
     */
    private static final LocalReference REF = new LocalReference() {
        protected Object createInstance() {
            Resource res = new ClassPathResource( "prefs/sql/DBProducts.xml" );
            DBProducts products;
            try {
                if( res.exists() ) {
                    products = DBProducts.load( res );
                } else {
                    products = new DBProducts();
                }
            } catch ( Throwable t ) {
                LOG.error( t, t );
                products = new DBProducts();
            }
            return products;
        }
    };

    public static DBProducts instance() {
        return (DBProducts) REF.get();
    }

    /**
     * Null clears the shared value through REF.unset(); any other value replaces it through
     * REF.set().
     */
    public static void instance( DBProducts products ) {
        if( products == null ) {
            REF.unset();
        } else {
            REF.set( products );
        }
    }
}
