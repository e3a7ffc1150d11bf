/*
 * Gives one JDBC connection a set of catalog and SQL helpers: it reads driver metadata into
 * DBFeature, SQLType, Column and Table objects, lists schemas, procedures, functions and entities,
 * and runs raw statements through SQLBase. Every method shares the connection passed to the
 * constructor and wraps failures in ESQLException. A lazily built map from table name to
 * primary-key column names is the only other shared state. isPrimaryKey, and with it the primary
 * flag that parseResultSet and parseEntity set, reads only that map, so makePrimaryKeyCache must
 * run before them for any key to be reported.
 */
package com.sylelix.sql;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * <b>Database</b> class providing a set of <b>DBMS</b> layer functions such as
 * Table Browse, SQL Execution and Table/SP/Views Info etc.
 */
public class Database {
	/**
	 * Used for warnings when a single feature property cannot be read, and for errors raised while
	 * closing result sets.
	 */
	static private final Log LOG = LogFactory.getLog(Database.class.getName());
	/**
	 * Connection shared by every method here; each metadata call and each SQLBase is built on it.
	 */
	private Connection _conn;
	
	/**
	 * Constructs a database layer using the given connection which refers to an
	 * actual DBMS connection.
	 * 
	 * @param conn connection to the underlying DBMS
	 */
	public Database(Connection conn) {
		// Rejects a null connection up front, so later methods can use the field without null
		// checks.
		Assert.notNull(conn, "Connection");
		_conn = conn;
	}
	
	/**
	 * Get database featurs.
	 * @return
	 * @throws ESQLException
	 */
	public DBFeature getFeature() throws ESQLException {
		// Only a failure outside the per-property blocks, such as getMetaData itself, reaches the
		// outer catch and becomes an ESQLException.
		try {
			DBFeature feature = new DBFeature();
			// One metadata object serves all the property reads below.
			DatabaseMetaData md = _conn.getMetaData();
			
			// Each property sits in its own try block so that a driver that throws on one call
			// only logs a warning and leaves that property as the new DBFeature holds it, while
			// the remaining properties are still read.
			try { feature.setDatabaseProductName (md.getDatabaseProductName()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDatabaseProductVersion (md.getDatabaseProductVersion()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDefaultTransactionIsolation (md.getDefaultTransactionIsolation()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDriverMajorVersion (md.getDriverMajorVersion()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDriverMinorVersion (md.getDriverMinorVersion()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDriverName (md.getDriverName()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setDriverVersion (md.getDriverVersion()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setExtraNameCharacters (md.getExtraNameCharacters()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setIdentifierQuoteString (md.getIdentifierQuoteString()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxBinaryLiteralLength (md.getMaxBinaryLiteralLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxCatalogNameLength (md.getMaxCatalogNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxCharLiteralLength (md.getMaxCharLiteralLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnNameLength (md.getMaxColumnNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnsInGroupBy (md.getMaxColumnsInGroupBy()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnsInIndex (md.getMaxColumnsInIndex()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnsInOrderBy (md.getMaxColumnsInOrderBy()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnsInSelect (md.getMaxColumnsInSelect()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxColumnsInTable (md.getMaxColumnsInTable()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxConnections (md.getMaxConnections()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxCursorNameLength (md.getMaxCursorNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxIndexLength (md.getMaxIndexLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxProcedureNameLength (md.getMaxProcedureNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxRowSize (md.getMaxRowSize()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxSchemaNameLength (md.getMaxSchemaNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxStatementLength (md.getMaxStatementLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxStatements (md.getMaxStatements()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxTableNameLength (md.getMaxTableNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxTablesInSelect (md.getMaxTablesInSelect()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setMaxUserNameLength (md.getMaxUserNameLength()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setProcedureTerm (md.getProcedureTerm()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSchemaTerm (md.getSchemaTerm()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSearchStringEscape (md.getSearchStringEscape()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setUrl (md.getURL()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setUserName (md.getUserName()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setCatalogAtStart (md.isCatalogAtStart()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setReadOnly (md.isReadOnly()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setNullPlusNonNullIsNull (md.nullPlusNonNullIsNull()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setNullsAreSortedAtEnd (md.nullsAreSortedAtEnd()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setNullsAreSortedAtStart (md.nullsAreSortedAtStart()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setNullsAreSortedHigh (md.nullsAreSortedHigh()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setNullsAreSortedLow (md.nullsAreSortedLow()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresLowerCaseIdentifiers (md.storesLowerCaseIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresLowerCaseQuotedIdentifiers (md.storesLowerCaseQuotedIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresMixedCaseIdentifiers (md.storesMixedCaseIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresMixedCaseQuotedIdentifiers (md.storesMixedCaseQuotedIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresUpperCaseIdentifiers (md.storesUpperCaseIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setStoresUpperCaseQuotedIdentifiers (md.storesUpperCaseQuotedIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsAlterTableWithAddColumn (md.supportsAlterTableWithAddColumn()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsAlterTableWithDropColumn (md.supportsAlterTableWithDropColumn()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsANSI92EntryLevelSQL (md.supportsANSI92EntryLevelSQL()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsANSI92FullSQL (md.supportsANSI92FullSQL()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsANSI92IntermediateSQL (md.supportsANSI92IntermediateSQL()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsBatchUpdates (md.supportsBatchUpdates()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCatalogsInDataManipulation (md.supportsCatalogsInDataManipulation()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCatalogsInIndexDefinitions (md.supportsCatalogsInIndexDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCatalogsInPrivilegeDefinitions (md.supportsCatalogsInPrivilegeDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCatalogsInProcedureCalls (md.supportsCatalogsInProcedureCalls()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCatalogsInTableDefinitions (md.supportsCatalogsInTableDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsColumnAliasing (md.supportsColumnAliasing()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsConvert (md.supportsConvert()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCoreSQLGrammar (md.supportsCoreSQLGrammar()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsCorrelatedSubqueries (md.supportsCorrelatedSubqueries()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsDataDefinitionAndDataManipulationTransactions (md.supportsDataDefinitionAndDataManipulationTransactions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsDataManipulationTransactionsOnly (md.supportsDataManipulationTransactionsOnly()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsDifferentTableCorrelationNames (md.supportsDifferentTableCorrelationNames()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsExpressionsInOrderBy (md.supportsExpressionsInOrderBy()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsExtendedSQLGrammar (md.supportsExtendedSQLGrammar()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsFullOuterJoins (md.supportsFullOuterJoins()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsGroupBy (md.supportsGroupBy()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsGroupByBeyondSelect (md.supportsGroupByBeyondSelect()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsGroupByUnrelated (md.supportsGroupByUnrelated()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsIntegrityEnhancementFacility (md.supportsIntegrityEnhancementFacility()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsLikeEscapeClause (md.supportsLikeEscapeClause()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsLimitedOuterJoins (md.supportsLimitedOuterJoins()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsMinimumSQLGrammar (md.supportsMinimumSQLGrammar()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsMixedCaseIdentifiers (md.supportsMixedCaseIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsMixedCaseQuotedIdentifiers (md.supportsMixedCaseQuotedIdentifiers()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsMultipleResultSets (md.supportsMultipleResultSets()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsMultipleTransactions (md.supportsMultipleTransactions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsNonNullableColumns (md.supportsNonNullableColumns()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOpenCursorsAcrossCommit (md.supportsOpenCursorsAcrossCommit()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOpenCursorsAcrossRollback (md.supportsOpenCursorsAcrossRollback()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOpenStatementsAcrossCommit (md.supportsOpenStatementsAcrossCommit()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOpenStatementsAcrossRollback (md.supportsOpenStatementsAcrossRollback()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOrderByUnrelated (md.supportsOrderByUnrelated()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsOuterJoins (md.supportsOuterJoins()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsPositionedDelete (md.supportsPositionedDelete()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsPositionedUpdate (md.supportsPositionedUpdate()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSchemasInDataManipulation (md.supportsSchemasInDataManipulation()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSchemasInIndexDefinitions (md.supportsSchemasInIndexDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSchemasInPrivilegeDefinitions (md.supportsSchemasInPrivilegeDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSchemasInProcedureCalls (md.supportsSchemasInProcedureCalls()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSchemasInTableDefinitions (md.supportsSchemasInTableDefinitions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSelectForUpdate (md.supportsSelectForUpdate()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsStoredProcedures (md.supportsStoredProcedures()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSubqueriesInComparisons (md.supportsSubqueriesInComparisons()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSubqueriesInExists (md.supportsSubqueriesInExists()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSubqueriesInIns (md.supportsSubqueriesInIns()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsSubqueriesInQuantifieds (md.supportsSubqueriesInQuantifieds()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTableCorrelationNames (md.supportsTableCorrelationNames()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			// The five isolation-level flags come from supportsTransactionIsolationLevel, queried
			// once for each of the Connection.TRANSACTION_* constants.
			try { feature.setSupportsTransactionNone (md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE)); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTransactionReadUncommitted (md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED)); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTransactionReadCommitted (md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED)); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTransactionRepeatableRead (md.supportsTransactionIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ)); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTransactionSerializable (md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));}
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsTransactions (md.supportsTransactions()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsUnion (md.supportsUnion()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setSupportsUnionAll (md.supportsUnionAll()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }
			
			try { feature.setUsesLocalFilePerTable (md.usesLocalFilePerTable()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }

			try { feature.setUsesLocalFiles (md.usesLocalFiles()); }
			catch (Throwable t) { LOG.warn("Retrieve DBFeature", t); }
			
			// Returned even when some properties failed; callers cannot tell a failed read from a
			// value that was never set, except through the log.
			return feature;
		} catch (Throwable t) {
			// Wraps any failure, including errors, so callers only handle ESQLException.
			throw new ESQLException(t);
		}
	}
	
	
	/**
	 * Returns the defined schema names for a database.
	 * 
	 * @return an array of schema names for a database
	 * @throws ESQLException
	 */
	public String[] listSchemas() throws ESQLException {
		// Declared outside the try so the finally block can close the result set and pass the list
		// to Cleaner on both success and failure.
		ResultSet resultSet = null;
		ArrayList list = null;
		
		try {
			DatabaseMetaData md = _conn.getMetaData();
			// getSchemas yields one row per schema, and the TABLE_SCHEM column holds its name.
			resultSet = md.getSchemas();
			list = new ArrayList();
			while(resultSet.next()) { list.add(resultSet.getString("TABLE_SCHEM")); }
			// The returned array is built before the finally block runs, so Cleaner.clean(list)
			// below acts only on the working list, not on the result.
			return (String[])list.toArray(new String[list.size()]);
		}
		catch (Throwable t) { throw new ESQLException(t); }
		finally {
			// Runs even when the list is still null because getMetaData or getSchemas failed.
			Cleaner.clean(list);
			try {
				// A failure while closing is logged rather than thrown, so it cannot replace the
				// method's result or its original exception.
				if (resultSet!= null) { resultSet.close(); }
			} catch (Throwable t) { LOG.error(t.getMessage(), t); }
		}
	}
	
	/**
	 * Get the procedure list
	 * 
	 * @return { { procedure name, remarks} ...} 
	 * @throws ESQLException
	 */
	public String[][] listProcedures() throws ESQLException {
		ResultSet resultSet = null;
		// Starts as a zero-length array of pairs, so a database without procedures yields an empty
		// array rather than null.
		String [][] out = new String[0][2];
		
		try {
			// Null catalog and schema with the pattern "%" ask the driver for procedures in every
			// catalog and schema.
			resultSet = _conn.getMetaData().getProcedures(null, null, "%");
			while(resultSet.next()) {
				String[] prec = new String[2];
				// In the JDBC getProcedures result, column 3 is PROCEDURE_NAME and column 7 is
				// REMARKS; the pair is stored as {name, remarks}.
				prec[0] = resultSet.getString(3);
				prec[1] = resultSet.getString(7);
				// The array returned by ArrayUtil.addElement replaces out on each row, growing it
				// by one pair per procedure.
				out = (String[][])ArrayUtil.addElement(out, prec, String[].class);
			}
			return out;
		}
		catch (Throwable t) { throw new ESQLException(t); }
		finally {
			try {
				if (resultSet!= null) { resultSet.close(); }
			} catch (Throwable t) { LOG.error(t.getMessage(), t); }
		}
	}
	
	/**
	 * Returns a comma-separated list of all of a database's SQL keywords
	 * that are not also SQL92 keywords.
	 * 
	 * @return array of keywords
	 * @throws ESQLException
	 */
	public String[] listKeywords() throws ESQLException {
		try {
			// The driver reports its non-SQL92 keywords as one comma-separated string.
			String kw = _conn.getMetaData().getSQLKeywords();
			// StringUtil.split cuts the string at the separator ", ", which the four function-list
			// methods below use as well.
			return StringUtil.split(kw, ", ");
		}
		catch (Throwable t) { throw new ESQLException(t); }
	}
	
	/**
	 * Return the supported string functions
	 * 
	 * @return Array of supported string functions
	 * @throws ESQLException
	 */
	public String[] listStringFunctions() throws ESQLException {
		try {
			// The same pattern as listKeywords, applied to the driver's comma-separated list of
			// string function names.
			String kw = _conn.getMetaData().getStringFunctions();
			return StringUtil.split(kw, ", ");
		}
		catch (Throwable t) { throw new ESQLException(t); }
	}
	
	/**
	 * Return the supported numeric functions
	 * 
	 * @return Array of supported numeric functions
	 * @throws ESQLException
	 */
	public String[] listNumericFunctions() throws ESQLException {
		try {
			// Numeric function names are fetched and split in the same way as keywords.
			String kw = _conn.getMetaData().getNumericFunctions();
			return StringUtil.split(kw, ", ");
		}
		catch (Throwable t) { throw new ESQLException(t); }
	}
	
	/**
	 * Return the supported timedata functions
	 * 
	 * @return Array of supported timedata functions
	 * @throws ESQLException
	 */
	public String[] listTimeDateFunctions() throws ESQLException {
		try {
			// Time and date function names are fetched and split in the same way as keywords.
			String kw = _conn.getMetaData().getTimeDateFunctions();
			return StringUtil.split(kw, ", ");
		}
		catch (Throwable t) { throw new ESQLException(t); }
	}
	
	/**
	 * Return the supported system functions
	 * 
	 * @return Array of supported system functions
	 * @throws ESQLException
	 */
	public String[] listSystemFunctions() throws ESQLException {
		try {
			// System function names are fetched and split in the same way as keywords.
			String kw = _conn.getMetaData().getSystemFunctions();
			return StringUtil.split(kw, ", ");
		}
		catch (Throwable t) { throw new ESQLException(t); }
	}
	
	
	/** 
	 * Returns a collection SQLType objects describing a DBMS-specific
	 * SQL data type that the underlying database driver supports within
	 * data manipulation statements or stored procedure calls.
	 * 
	 * @return array of SQLType objects for supported data types
	 * @throws ESQLException
	 * @see SQLType
	 */
	public SQLType[] listTypes() throws ESQLException {
		ResultSet resultSet = null;
		ArrayList list = null;
		
		try {
			// getTypeInfo returns one row per type that the driver supports, with its columns in
			// the fixed JDBC order read by position below.
			resultSet = _conn.getMetaData().getTypeInfo();
			list = new ArrayList();
						
			while(resultSet.next()) {
				// A per-row try means a row that fails to convert is logged and skipped while the
				// remaining types are still collected.
				try {
					SQLType type = new SQLType();
					// Columns 1 to 18 are, in order, TYPE_NAME, DATA_TYPE, PRECISION,
					// LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, NULLABLE, CASE_SENSITIVE,
					// SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT,
					// LOCAL_TYPE_NAME, MINIMUM_SCALE, MAXIMUM_SCALE, SQL_DATA_TYPE,
					// SQL_DATETIME_SUB and NUM_PREC_RADIX.
					type.setTypeName(resultSet.getString(1));
					type.setDataType(resultSet.getShort(2));
					type.setPresicion(resultSet.getInt(3));
					type.setLiteralPrefix(resultSet.getString(4));
					type.setLiteralSuffix(resultSet.getString(5));
					type.setCreateParams(resultSet.getString(6));
					type.setNullable(resultSet.getShort(7));
					type.setCaseSensitive(resultSet.getBoolean(8));
					type.setSearchable(resultSet.getShort(9));
					type.setUnsignedAttribute(resultSet.getBoolean(10));
					type.setFixedPrecScale(resultSet.getBoolean(11));
					type.setAutoIncrement(resultSet.getBoolean(12));
					type.setLocalTypeName(resultSet.getString(13));
					type.setMinimumScale(resultSet.getShort(14));
					type.setMaximumScale(resultSet.getShort(15));
					type.setSqlDataType(resultSet.getInt(16));
					type.setSqlDataTimeSub(resultSet.getInt(17));
					type.setNumPrecRedix(resultSet.getInt(18));
					
					// Derived from the java.sql.Types code in DATA_TYPE, so it has to follow
					// setDataType.
					type.setJdbcTypeName(SQLTypeUtil.getTypeName(type.getDataType()));
					
					list.add(type);
				} catch (Throwable t) { LOG.error(t.getMessage(), t); }
			}
			// The array is built before the finally block passes the list to Cleaner.
			return (SQLType[])list.toArray(new SQLType[0]);
		}
		catch (Throwable t) { throw new ESQLException(t); }
		finally {
			Cleaner.clean(list);
			try {
				if (resultSet!= null) { resultSet.close(); }
			} catch (Throwable t) { LOG.error(t.getMessage(), t); }
		}
	}
	
	
	/**
	 * Returns the table names within a particular schema of a user.
	 * 
	 * @param schema any schema name
	 * @return array of table names within a schema
	 * @throws ESQLException
	 */
	public String[] listTables(String schema) throws ESQLException {
		// Delegates with a one-element filter, so only rows whose TABLE_TYPE is exactly "TABLE"
		// are returned.
		return listEntities(schema, new String[] {"TABLE"});
	}
	
	
	/**
	 * Returns the view names within a particular schema of a user.
	 * 
	 * @param schema any schema name
	 * @return array of view names within a schema
	 * @throws ESQLException
	 */
	public String[] listViews(String schema) throws ESQLException {
		// Same as listTables, but filtered on the "VIEW" type.
		return listEntities(schema, new String[] {"VIEW"});
	}

	/**
	 * Returns the table and view names within a particular schema of a user.
	 * 
	 * @param schema any schema name
	 * @param types the full set of types list
	 * @return array of table and view names within the schema
	 * @throws ESQLException
	 */
	public String[] listEntities(String schema, String[] types) throws ESQLException {
		ResultSet resultSet = null;
		ArrayList list = null;
		
		try {
			String schemaPattern = schema;
			if (schema == null) { schema = ""; }
			// A null catalog and the name pattern "%" select every entity in the schema pattern;
			// the same types array is passed as the driver-side filter.
			resultSet = _conn.getMetaData().getTables(null, schemaPattern, "%", types);
			list = new ArrayList();
			while (resultSet.next()) {
				String type = resultSet.getString("TABLE_TYPE");
				// Names are added only through this type check, so a null types array produces an
				// empty result even though the driver returns every type for null.
				if (types != null) {
					for (int i = 0; i< types.length; i++) {
						// Matching is exact and case-sensitive. A row with a null TABLE_TYPE
						// throws here, and that surfaces as an ESQLException.
						if (type.equals(types[i])) { 
							list.add(resultSet.getString(3)); 
							// Ends the scan at the first match, so duplicates in types cannot add
							// a name twice; for example, types {"TABLE", "TABLE"} and a TABLE row
							// add that row's name once.
							i = types.length;
						}
					}
				}
			}
			// Column 3 of the getTables result is TABLE_NAME, so the array holds bare names in
			// driver order.
			return (String[])list.toArray(new String[0]);
		}
		catch (Throwable t) { 
			// The schema and types arguments are attached to the exception context to help locate
			// the failing call.
			ESQLException e = new ESQLException(t);
			e.context().add("schema", schema);
			e.context().add("types", types);
			throw e; 
		}
		finally {
			Cleaner.clean(list);
			try {
				if (resultSet!= null) { resultSet.close(); }
			} catch (Throwable t) { LOG.error(t.getMessage(), t); }
		}
	}
	
	/**
	 * Check if the entity exists.
	 * @param schema
	 * @param name
	 * @return
	 */
	public boolean entityExists(String schema, String name) throws ESQLException {
		try {
			// Builds a count query with an optional schema prefix: schema "HR" and name "EMP" give
			// "select count(*) from HR.EMP", and a null or empty schema gives "select count(*)
			// from EMP".
			String sql = new StringBuffer("select count(*) from ").append(schema != null && schema.length() > 0 ? schema + "." : "").append(name).toString();
			// The query result is discarded; only whether it ran without an ESQLException matters.
			this.raweSQL(sql);
			// Any ESQLException, whether from a missing entity, missing privileges or a broken
			// connection, is reported as false, so false does not prove the entity is absent.
			return true;
		}
		catch (ESQLException e) { return false; }
	}
	
	/**
	 * Remove the table
	 * @param type
	 * @param entityName
	 * @throws ESQLException
	 */
	public void removeEntity(String type, String entityName) throws ESQLException {
		// Each call uses its own SQLBase on the shared connection, which is closed in the finally
		// block below.
		SQLBase base = new SQLBase(_conn);
		// The type and name are concatenated verbatim: type "TABLE" and name "ORDERS" give "DROP
		// TABLE ORDERS".
		String sql = new StringBuffer("DROP ").append(type).append(" ").append(entityName).toString();
		try {
			base.startStatement(sql, true);
			base.execute();
		} finally {
			// Runs whether or not execute throws, so the statement is released on failure too,
			// while the exception still propagates.
			base.close();
		}
	}
	
	
	/**
	 * Get the primary keys.
	 * @param schema
	 * @param name
	 * @return
	 * @throws ESQLException
	 */
	protected List getPrimaryKeys(String schema, String name) throws ESQLException {
		ResultSet resultSet = null;
		// Created before the try so that both catch blocks can pass the partial list to Cleaner
		// before rethrowing.
		ArrayList list = new ArrayList();
		
		try {
			SQLBase base = new SQLBase(_conn);
			DatabaseMetaData md = base.getDatabaseMetaData();
			// A null catalog does not restrict the lookup by catalog; schema and table name are
			// passed through unchanged.
			resultSet = md.getPrimaryKeys(null, schema, name);
			while (resultSet.next()) {
				// Collects the COLUMN_NAME of each key row in the order the driver returns them.
				list.add(resultSet.getString("COLUMN_NAME"));
			}
			// On success the list goes to the caller, and makePrimaryKeyCache stores it as a cache
			// value.
			return list;
		}
		catch (ESQLException e) { 
			// An ESQLException from SQLBase is rethrown as the same object with schema and name
			// added, rather than being wrapped a second time.
			Cleaner.clean(list);
			e.context().add("schema", schema);
			e.context().add("name", name);
			throw e;
		}
		catch (Throwable t) { 
			Cleaner.clean(list);
			// Any other failure is wrapped in a new ESQLException that carries the same context
			// entries.
			ESQLException e = new ESQLException(t);
			e.context().add("schema", schema);
			e.context().add("name", name);
			throw e; 
		}
		finally {
			try {
				if (resultSet != null) { resultSet.close(); }
			} catch (Throwable t) {LOG.error(t.getMessage(), t); }
		}
	}
	
	/**
	 * Check if the column of table is primary key field
	 * @param name table name
	 * @param column column name
	 * @return
	 * @throws ESQLException
	 */
	public boolean isPrimaryKey(String name, String column) throws ESQLException {
		// Reads only the cache: before makePrimaryKeyCache, or after cleanPrimaryKeyCache, every
		// column reports false.
		if (_cache == null) { return false; }
		// The key is the table name as returned by listEntities, so the lookup is exact and
		// case-sensitive and ignores schema.
		List list = (List)_cache.get(name);
		// A table missing from the cache, for example a view, reports false rather than throwing.
		if (list != null) { return list.contains(column); }
		else { return false; }
	}
	
	/**
	 * Get column remark
	 * @param schema schema
	 * @param name table name
	 * @param column column name
	 * @return
	 * @throws ESQLException
	 */
	public String getColumnRemark(String schema, String name, String column) throws ESQLException {
		// A null or empty table name returns null without touching the database.
		if (name == null || name.length() == 0) { return null; }
		ResultSet resultSet = null;
		try {
			SQLBase base = new SQLBase(_conn);
			DatabaseMetaData md = base.getDatabaseMetaData();			
			// An empty catalog string asks for entries without a catalog; schema, table and column
			// are passed unchanged as metadata patterns.
			resultSet = md.getColumns("", schema, name, column);
			
			// Only the first matching column row is read, and null is returned when nothing
			// matches.
			if (!resultSet.next()) { return null; }
			return resultSet.getString("REMARKS");
		}
		catch (ESQLException e) { throw e; }
		catch (Throwable t) { throw new ESQLException(t); }
		finally {
			try {
				if (resultSet != null) { resultSet.close(); }
			} catch (Throwable t) {LOG.error(t.getMessage(), t); }
		}
	}
	
	
	/**
	 * Return a collection of Columns information objects describing
	 * a table's columns. To retrive whole meta data of table need execute a 
	 * select sql statement via the <code>parseEntity</code> mehod
	 * 
	 * @param md ResultSetMetaData of the select result
	 * @return array of Column information objects of a table/view
	 * @throws ESQLException
	 * @see Column
	 */
	public Column[] parseResultSet(ResultSetMetaData md) throws ESQLException {
		Assert.notNull(md, "ResultSetMetaData");
		try {
			// One Column per result column; a result with no columns gives an empty array.
			Column[] cols = new Column[md.getColumnCount()];
			for (int i = 0; i< cols.length; i++) {
				cols[i] = new Column();
				// ResultSetMetaData indexes columns from 1, so array slot i reads column i + 1.
				cols[i].setTableName(md.getTableName(i + 1));
				cols[i].setCatalogName(md.getCatalogName(i + 1));
				cols[i].setSchemaName(md.getSchemaName(i + 1));
				cols[i].setColumnName(md.getColumnName(i + 1));
				cols[i].setColumnClassName(md.getColumnClassName(i + 1));
				cols[i].setType(md.getColumnType(i + 1));
				cols[i].setColumnTypeName(md.getColumnTypeName(i + 1));
				// Uses the table name reported by the driver, and like isPrimaryKey it depends on
				// the primary-key cache having been built.
				cols[i].setPrimary(isPrimaryKey(cols[i].getTableName(), cols[i].getColumnName()));
				cols[i].setNullable(md.isNullable(i + 1));
				cols[i].setReadOnly(md.isReadOnly(i + 1));
				cols[i].setWritable(md.isWritable(i + 1));
				cols[i].setDefinitelyWritable(md.isDefinitelyWritable(i + 1));
				cols[i].setSearchable(md.isSearchable(i + 1));
				cols[i].setAutoIncrement(md.isAutoIncrement(i + 1));
				cols[i].setCaseSensitive(md.isCaseSensitive(i + 1));
				cols[i].setCurrency(md.isCurrency(i + 1));
				cols[i].setSigned(md.isSigned(i + 1));
				cols[i].setDisplaySize(md.getColumnDisplaySize(i + 1));
				cols[i].setPrecision(md.getPrecision(i + 1));
				cols[i].setScale(md.getScale(i + 1));
			}
			return cols;
		} catch (SQLException e) {throw new ESQLException(e); }
	}
	
	/**
	 * Get a table information, and column list
	 * 
	 * @param schema schema name
	 * @param name table name
	 * @return
	 * @throws ESQLException
	 */
	public Table parseEntity(String schema, String name) throws ESQLException {
		ResultSet resultSet = null;
		SQLBase base = new SQLBase(_conn);
		try {
			DatabaseMetaData md = base.getDatabaseMetaData();
			// Passing the table name as a pattern with the types TABLE and VIEW; only the first
			// returned row is used.
			resultSet = md.getTables(null, schema, name, new String[] {"TABLE", "VIEW"});
			
			// The product identifier stored on the Table is null when DBProducts finds no product
			// for the connection.
			DBProduct dbp = DBProducts.instance().find(_conn);
			String dbi = dbp == null ? null : dbp.getIdentifier();

			// Columns 1 to 5 of a getTables row are TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE
			// and REMARKS.
			if (resultSet.next()) {
				Table table = new Table();
				table.setDbidentifier(dbi);
				table.setCatalog(resultSet.getString(1));
				table.setSchema(resultSet.getString(2));
				table.setName(resultSet.getString(3));
				table.setType(resultSet.getString(4));
				table.setRemark(resultSet.getString(5));
				
				// Closed and set to null before the next query so that the finally block does not
				// close it again.
				resultSet.close();
				resultSet = null;
				// column structure
				String sql = new StringBuffer().append("select * from ").append(schema != null && schema.length() > 0 ? schema + "." : "").append(name).toString();
				// A select over the whole entity is run only to obtain its ResultSetMetaData for
				// the column list.
				base.startStatement(sql, true);
				base.execute();
				ResultSetMetaData rmd = base.getMetaData();
				// The columns come from the query metadata rather than from a getColumns call.
				table.setColumns(parseResultSet(rmd));
				base.close();
				Column[] cols = table.getColumns();
				
				// fill primary key field
				for (int i= 0; i<cols.length; i++) {
					// Resets each primary flag using the caller's table name, which matches the
					// cache keys whenever the caller spells it as listEntities reported it, even
					// if the driver's metadata table name differs.
					cols[i].setPrimary(isPrimaryKey(name, cols[i].getColumnName()));				
				}
				return table;
			}
			else { return null; }
		}
		catch (ESQLException e) { throw e; }
		catch (Throwable t) { throw new ESQLException(t); }
		finally {
			// Runs on every path, including the early return when no entity row was found.
			base.close();
			try {
				if (resultSet != null) { resultSet.close(); }
			} catch (Throwable t) {LOG.error(t.getMessage(), t); }
		}
	}
	
	/**
	 * Parse table metedata
	 * 
	 * @param schema schema name
	 * @param names
	 * @return
	 * @throws ESQLException
	 */
	public Table[] parseEntities(String schema, String[] names) throws ESQLException {
		// A null name array gives null, and an empty array gives an empty result.
		if (names == null) { return null; }
		Table[] tables = new Table[names.length];
		// An unknown name leaves a null slot, while the first ESQLException aborts the loop and no
		// partial array is returned.
		for (int i = 0; i< names.length; i++) { tables[i] = parseEntity(schema, names[i]); }
		return tables;
	}
	
	
	
	/**
	 * Run a raw SQL query, discard any result returned by this
	 * function.
	 * 
	 * @param sql special query
	 * @throws ESQLException
	 */
	public void raweSQL(String sql) throws ESQLException {
		// A fresh SQLBase per call, so nothing from one raw statement carries over into the next.
		SQLBase base = new SQLBase(_conn);
		try {
			base.startStatement(sql, true);
			base.execute();
		} finally {
			// Closing in finally releases the statement even when execution fails, while the
			// exception still propagates.
			base.close();
		}
	}
	
	/** table:primary keys List */
	private HashMap _cache;
	
	/**
	 * Cache table -> primary keys
	 * @throws ESQLException
	 */
	public void makePrimaryKeyCache(String schema) throws ESQLException  {
		// Built once: later calls return at once, even with a different schema, until
		// cleanPrimaryKeyCache sets the field back to null.
		if (_cache != null) { return; }
		// The map is keyed by bare table name, so tables with the same name in different schemas
		// would share one entry.
		_cache = new HashMap();
		// Only TABLE entities are scanned, so views never get primary-key entries.
		String names[] = listEntities(schema, new String[] {"TABLE"});
		for (int i= 0; i<names.length; i++) {
			// One getPrimaryKeys metadata call per table; the returned list is stored as the map
			// value.
			_cache.put(names[i], getPrimaryKeys(schema, names[i]));
		}
	}
	
	/**
	 * clean cache
	 */
	public void cleanPrimaryKeyCache() {
		if (_cache != null) {
			// clean list
			List[] lists = (List[])_cache.values().toArray(new List[0]);
			// Every cached key list is handed to Cleaner before the map itself.
			for (int i= 0; i<lists.length; i++) { Cleaner.clean(lists[i]); }
		}
		Cleaner.clean(_cache);
		// Resetting to null lets a later makePrimaryKeyCache rebuild the cache, and until then
		// isPrimaryKey answers false.
		_cache = null;
	}
	
	@Override
	public void finalize() throws Throwable {
		// Releases the primary-key cache when the object is finalized, then continues with the
		// inherited finalization.
		cleanPrimaryKeyCache();
		super.finalize();
	}
}
