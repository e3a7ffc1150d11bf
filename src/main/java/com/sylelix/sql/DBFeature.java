/*
 * Serializable snapshot of one database's JDBC capabilities. Each field mirrors the
 * DatabaseMetaData method of the same name: strings hold names, versions and vendor terms, ints
 * hold version numbers, the default isolation and the max* limits, and booleans hold the
 * supports*, stores*, nullsAreSorted* and uses* answers. No field depends on another, and nothing
 * is validated. Unset fields keep null, 0 or false; for the max* limits, 0 also has the JDBC
 * meaning of no known limit.
 */
package com.sylelix.sql;

import java.io.Serializable;

/**
 * Feature set of a database as reported by its JDBC <code>DatabaseMetaData</code>; filled by
 * {@link Database#getFeature()}.
 */
public class DBFeature implements Serializable {
	/**
	 * Product name text exactly as the driver reports it; checks on the product must compare
	 * against this string.
	 */
	private String databaseProductName;
	/**
	 * Version text whose format depends on the driver.
	 */
	private String databaseProductVersion;
	/**
	 * One of the java.sql.Connection levels: TRANSACTION_NONE is 0, READ_UNCOMMITTED 1,
	 * READ_COMMITTED 2, REPEATABLE_READ 4 and SERIALIZABLE 8. An unset instance holds 0, the same
	 * value as NONE.
	 */
	private int defaultTransactionIsolation;
	/**
	 * The driver version split into two numbers: a driver at 3.1 reports major 3 and minor 1,
	 * while driverVersion keeps the full text.
	 */
	private int driverMajorVersion;
	private int driverMinorVersion;
	private String driverName;
	private String driverVersion;
	/**
	 * Characters other than a-z, A-Z, 0-9 and _ that unquoted identifiers may contain.
	 */
	private String extraNameCharacters;
	/**
	 * Text placed around quoted identifiers. JDBC reports a single space when quoting is not
	 * supported.
	 */
	private String identifierQuoteString;
	/**
	 * As with every max* field, 0 means no limit or an unknown one under JDBC, so a new DBFeature
	 * reads as unlimited. This limit counts the hex characters in a binary literal.
	 */
	private int maxBinaryLiteralLength;
	/**
	 * Characters allowed in a catalog name.
	 */
	private int maxCatalogNameLength;
	private int maxCharLiteralLength;
	private int maxColumnNameLength;
	/**
	 * The GroupBy, Index, OrderBy, Select and Table limits count columns in that clause or object,
	 * not characters.
	 */
	private int maxColumnsInGroupBy;
	private int maxColumnsInIndex;
	private int maxColumnsInOrderBy;
	private int maxColumnsInSelect;
	private int maxColumnsInTable;
	/**
	 * Concurrent connections the database allows. A value of 0 means unlimited or unknown, never
	 * that no connection can be made.
	 */
	private int maxConnections;
	private int maxCursorNameLength;
	private int maxIndexLength;
	/**
	 * Counted in bytes across all parts of an index.
	 */
	private int maxProcedureNameLength;
	/**
	 * Bytes per row; whether LOB columns count toward this is a separate JDBC flag.
	 */
	private int maxRowSize;
	private int maxSchemaNameLength;
	/**
	 * Characters allowed in one SQL statement.
	 */
	private int maxStatementLength;
	/**
	 * Statements that may be open at the same time on one connection.
	 */
	private int maxStatements;
	private int maxTableNameLength;
	/**
	 * Tables allowed in one SELECT.
	 */
	private int maxTablesInSelect;
	private int maxUserNameLength;
	/**
	 * The vendor's preferred word for a stored procedure, for use in user-facing text.
	 */
	private String procedureTerm;
	/**
	 * The vendor's preferred word for a schema, used the same way.
	 */
	private String schemaTerm;
	/**
	 * Escape that makes _ and % literal in the pattern arguments of DatabaseMetaData methods such
	 * as getTables. With a backslash escape, MY\_TABLE matches only that name and not MYXTABLE.
	 */
	private String searchStringEscape;
	/**
	 * Connection URL as the driver reports it, or null if the driver cannot produce one.
	 */
	private String url;
	private String userName;
	/**
	 * True when the catalog name comes before the table name in a qualified name; false when it
	 * comes at the end.
	 */
	private boolean catalogAtStart;
	/**
	 * Whether the database is in read-only mode.
	 */
	private boolean readOnly;
	/**
	 * Whether concatenating NULL with a non-null value yields NULL.
	 */
	private boolean nullPlusNonNullIsNull;
	/**
	 * AtStart and AtEnd put NULL first or last regardless of sort direction. High and Low sort
	 * NULL as the largest or smallest value, so with High it comes last in ascending order and
	 * first in descending order.
	 */
	private boolean nullsAreSortedAtEnd;
	private boolean nullsAreSortedAtStart;
	private boolean nullsAreSortedHigh;
	private boolean nullsAreSortedLow;
	/**
	 * How unquoted identifiers are stored. With storesUpperCaseIdentifiers, for example, a table
	 * created as orders is listed as ORDERS by getTables.
	 */
	private boolean storesLowerCaseIdentifiers;
	/**
	 * The same answer for quoted identifiers, which a database may store differently from unquoted
	 * ones.
	 */
	private boolean storesLowerCaseQuotedIdentifiers;
	/**
	 * Mixed-case storage keeps the case as written but compares identifiers case-insensitively.
	 * supportsMixedCaseIdentifiers instead means they are treated as case-sensitive.
	 */
	private boolean storesMixedCaseIdentifiers;
	private boolean storesMixedCaseQuotedIdentifiers;
	private boolean storesUpperCaseIdentifiers;
	private boolean storesUpperCaseQuotedIdentifiers;
	/**
	 * ALTER TABLE with ADD COLUMN.
	 */
	private boolean supportsAlterTableWithAddColumn;
	/**
	 * ALTER TABLE with DROP COLUMN.
	 */
	private boolean supportsAlterTableWithDropColumn;
	/**
	 * ANSI-92 entry level, which JDBC-compliant drivers must report as true; the intermediate and
	 * full levels follow.
	 */
	private boolean supportsANSI92EntryLevelSQL;
	private boolean supportsANSI92FullSQL;
	private boolean supportsANSI92IntermediateSQL;
	/**
	 * Whether Statement.addBatch and executeBatch can be used.
	 */
	private boolean supportsBatchUpdates;
	/**
	 * The five Catalogs* flags say where a catalog name may qualify an object: in DML, index
	 * definitions, privilege definitions, procedure calls and table definitions.
	 */
	private boolean supportsCatalogsInDataManipulation;
	private boolean supportsCatalogsInIndexDefinitions;
	private boolean supportsCatalogsInPrivilegeDefinitions;
	private boolean supportsCatalogsInProcedureCalls;
	private boolean supportsCatalogsInTableDefinitions;
	/**
	 * Renaming a column with AS in a SELECT list.
	 */
	private boolean supportsColumnAliasing;
	/**
	 * General CONVERT between JDBC types. The per-type-pair form of the JDBC method is not held in
	 * this class.
	 */
	private boolean supportsConvert;
	private boolean supportsCoreSQLGrammar;
	/**
	 * Subqueries that refer to columns of the outer query.
	 */
	private boolean supportsCorrelatedSubqueries;
	/**
	 * DDL and DML may share one transaction; the next flag covers transactions that allow DML
	 * only.
	 */
	private boolean supportsDataDefinitionAndDataManipulationTransactions;
	private boolean supportsDataManipulationTransactionsOnly;
	/**
	 * When correlation names are supported, whether they must differ from the table names.
	 */
	private boolean supportsDifferentTableCorrelationNames;
	/**
	 * ORDER BY on expressions, not only on columns.
	 */
	private boolean supportsExpressionsInOrderBy;
	private boolean supportsExtendedSQLGrammar;
	private boolean supportsFullOuterJoins;
	/**
	 * GroupBy is plain support. Unrelated allows grouping by columns absent from the SELECT list,
	 * and BeyondSelect allows such extra columns only when every SELECT column is also grouped.
	 */
	private boolean supportsGroupBy;
	private boolean supportsGroupByBeyondSelect;
	private boolean supportsGroupByUnrelated;
	/**
	 * The SQL Integrity Enhancement Facility.
	 */
	private boolean supportsIntegrityEnhancementFacility;
	/**
	 * An ESCAPE clause in LIKE predicates.
	 */
	private boolean supportsLikeEscapeClause;
	/**
	 * Some form of outer join, with limits this flag does not spell out.
	 */
	private boolean supportsLimitedOuterJoins;
	private boolean supportsMinimumSQLGrammar;
	private boolean supportsMixedCaseIdentifiers;
	private boolean supportsMixedCaseQuotedIdentifiers;
	private boolean supportsMultipleResultSets;
	/**
	 * Transactions open at the same time on different connections.
	 */
	private boolean supportsMultipleTransactions;
	/**
	 * NOT NULL columns; JDBC-compliant drivers report true.
	 */
	private boolean supportsNonNullableColumns;
	private boolean supportsOpenCursorsAcrossCommit;
	private boolean supportsOpenCursorsAcrossRollback;
	private boolean supportsOpenStatementsAcrossCommit;
	private boolean supportsOpenStatementsAcrossRollback;
	/**
	 * ORDER BY on columns not in the SELECT list.
	 */
	private boolean supportsOrderByUnrelated;
	private boolean supportsOuterJoins;
	private boolean supportsPositionedDelete;
	private boolean supportsPositionedUpdate;
	private boolean supportsSchemasInDataManipulation;
	private boolean supportsSchemasInIndexDefinitions;
	private boolean supportsSchemasInPrivilegeDefinitions;
	private boolean supportsSchemasInProcedureCalls;
	private boolean supportsSchemasInTableDefinitions;
	/**
	 * SELECT FOR UPDATE.
	 */
	private boolean supportsSelectForUpdate;
	/**
	 * Stored procedure calls using the JDBC escape syntax.
	 */
	private boolean supportsStoredProcedures;
	private boolean supportsSubqueriesInComparisons;
	private boolean supportsSubqueriesInExists;
	private boolean supportsSubqueriesInIns;
	private boolean supportsSubqueriesInQuantifieds;
	/**
	 * Correlation names for tables.
	 */
	private boolean supportsTableCorrelationNames;
	private boolean supportsTransactionNone;
	private boolean supportsTransactionReadUncommitted;
	private boolean supportsTransactionReadCommitted;
	private boolean supportsTransactionRepeatableRead;
	private boolean supportsTransactionSerializable;
	private boolean supportsTransactions;
	private boolean supportsUnion;
	private boolean supportsUnionAll;
	private boolean usesLocalFilePerTable;
	private boolean usesLocalFiles;

	public String getDatabaseProductName() {
		return databaseProductName;
	}

	public void setDatabaseProductName(String databaseProductName) {
		this.databaseProductName = databaseProductName;
	}

	public String getDatabaseProductVersion() {
		return databaseProductVersion;
	}

	public void setDatabaseProductVersion(String databaseProductVersion) {
		this.databaseProductVersion = databaseProductVersion;
	}

	public int getDefaultTransactionIsolation() {
		return defaultTransactionIsolation;
	}

	public void setDefaultTransactionIsolation(int defaultTransactionIsolation) {
		this.defaultTransactionIsolation = defaultTransactionIsolation;
	}

	public int getDriverMajorVersion() {
		return driverMajorVersion;
	}

	public void setDriverMajorVersion(int driverMajorVersion) {
		this.driverMajorVersion = driverMajorVersion;
	}

	public int getDriverMinorVersion() {
		return driverMinorVersion;
	}

	public void setDriverMinorVersion(int driverMinorVersion) {
		this.driverMinorVersion = driverMinorVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}

	public String getExtraNameCharacters() {
		return extraNameCharacters;
	}

	public void setExtraNameCharacters(String extraNameCharacters) {
		this.extraNameCharacters = extraNameCharacters;
	}

	public String getIdentifierQuoteString() {
		return identifierQuoteString;
	}

	public void setIdentifierQuoteString(String identifierQuoteString) {
		this.identifierQuoteString = identifierQuoteString;
	}

	public int getMaxBinaryLiteralLength() {
		return maxBinaryLiteralLength;
	}

	public void setMaxBinaryLiteralLength(int maxBinaryLiteralLength) {
		this.maxBinaryLiteralLength = maxBinaryLiteralLength;
	}

	public int getMaxCatalogNameLength() {
		return maxCatalogNameLength;
	}

	public void setMaxCatalogNameLength(int maxCatalogNameLength) {
		this.maxCatalogNameLength = maxCatalogNameLength;
	}

	public int getMaxCharLiteralLength() {
		return maxCharLiteralLength;
	}

	public void setMaxCharLiteralLength(int maxCharLiteralLength) {
		this.maxCharLiteralLength = maxCharLiteralLength;
	}

	public int getMaxColumnNameLength() {
		return maxColumnNameLength;
	}

	public void setMaxColumnNameLength(int maxColumnNameLength) {
		this.maxColumnNameLength = maxColumnNameLength;
	}

	public int getMaxColumnsInGroupBy() {
		return maxColumnsInGroupBy;
	}

	public void setMaxColumnsInGroupBy(int maxColumnsInGroupBy) {
		this.maxColumnsInGroupBy = maxColumnsInGroupBy;
	}

	public int getMaxColumnsInIndex() {
		return maxColumnsInIndex;
	}

	public void setMaxColumnsInIndex(int maxColumnsInIndex) {
		this.maxColumnsInIndex = maxColumnsInIndex;
	}

	public int getMaxColumnsInOrderBy() {
		return maxColumnsInOrderBy;
	}

	public void setMaxColumnsInOrderBy(int maxColumnsInOrderBy) {
		this.maxColumnsInOrderBy = maxColumnsInOrderBy;
	}

	public int getMaxColumnsInSelect() {
		return maxColumnsInSelect;
	}

	public void setMaxColumnsInSelect(int maxColumnsInSelect) {
		this.maxColumnsInSelect = maxColumnsInSelect;
	}

	public int getMaxColumnsInTable() {
		return maxColumnsInTable;
	}

	public void setMaxColumnsInTable(int maxColumnsInTable) {
		this.maxColumnsInTable = maxColumnsInTable;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getMaxCursorNameLength() {
		return maxCursorNameLength;
	}

	public void setMaxCursorNameLength(int maxCursorNameLength) {
		this.maxCursorNameLength = maxCursorNameLength;
	}

	public int getMaxIndexLength() {
		return maxIndexLength;
	}

	public void setMaxIndexLength(int maxIndexLength) {
		this.maxIndexLength = maxIndexLength;
	}

	public int getMaxProcedureNameLength() {
		return maxProcedureNameLength;
	}

	public void setMaxProcedureNameLength(int maxProcedureNameLength) {
		this.maxProcedureNameLength = maxProcedureNameLength;
	}

	public int getMaxRowSize() {
		return maxRowSize;
	}

	public void setMaxRowSize(int maxRowSize) {
		this.maxRowSize = maxRowSize;
	}

	public int getMaxSchemaNameLength() {
		return maxSchemaNameLength;
	}

	public void setMaxSchemaNameLength(int maxSchemaNameLength) {
		this.maxSchemaNameLength = maxSchemaNameLength;
	}

	public int getMaxStatementLength() {
		return maxStatementLength;
	}

	public void setMaxStatementLength(int maxStatementLength) {
		this.maxStatementLength = maxStatementLength;
	}

	public int getMaxStatements() {
		return maxStatements;
	}

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public int getMaxTableNameLength() {
		return maxTableNameLength;
	}

	public void setMaxTableNameLength(int maxTableNameLength) {
		this.maxTableNameLength = maxTableNameLength;
	}

	public int getMaxTablesInSelect() {
		return maxTablesInSelect;
	}

	public void setMaxTablesInSelect(int maxTablesInSelect) {
		this.maxTablesInSelect = maxTablesInSelect;
	}

	public int getMaxUserNameLength() {
		return maxUserNameLength;
	}

	public void setMaxUserNameLength(int maxUserNameLength) {
		this.maxUserNameLength = maxUserNameLength;
	}

	public String getProcedureTerm() {
		return procedureTerm;
	}

	public void setProcedureTerm(String procedureTerm) {
		this.procedureTerm = procedureTerm;
	}

	public String getSchemaTerm() {
		return schemaTerm;
	}

	public void setSchemaTerm(String schemaTerm) {
		this.schemaTerm = schemaTerm;
	}

	public String getSearchStringEscape() {
		return searchStringEscape;
	}

	public void setSearchStringEscape(String searchStringEscape) {
		this.searchStringEscape = searchStringEscape;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isCatalogAtStart() {
		return catalogAtStart;
	}

	public void setCatalogAtStart(boolean catalogAtStart) {
		this.catalogAtStart = catalogAtStart;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isNullPlusNonNullIsNull() {
		return nullPlusNonNullIsNull;
	}

	public void setNullPlusNonNullIsNull(boolean nullPlusNonNullIsNull) {
		this.nullPlusNonNullIsNull = nullPlusNonNullIsNull;
	}

	public boolean isNullsAreSortedAtEnd() {
		return nullsAreSortedAtEnd;
	}

	public void setNullsAreSortedAtEnd(boolean nullsAreSortedAtEnd) {
		this.nullsAreSortedAtEnd = nullsAreSortedAtEnd;
	}

	public boolean isNullsAreSortedAtStart() {
		return nullsAreSortedAtStart;
	}

	public void setNullsAreSortedAtStart(boolean nullsAreSortedAtStart) {
		this.nullsAreSortedAtStart = nullsAreSortedAtStart;
	}

	public boolean isNullsAreSortedHigh() {
		return nullsAreSortedHigh;
	}

	public void setNullsAreSortedHigh(boolean nullsAreSortedHigh) {
		this.nullsAreSortedHigh = nullsAreSortedHigh;
	}

	public boolean isNullsAreSortedLow() {
		return nullsAreSortedLow;
	}

	public void setNullsAreSortedLow(boolean nullsAreSortedLow) {
		this.nullsAreSortedLow = nullsAreSortedLow;
	}

	public boolean isStoresLowerCaseIdentifiers() {
		return storesLowerCaseIdentifiers;
	}

	public void setStoresLowerCaseIdentifiers(boolean storesLowerCaseIdentifiers) {
		this.storesLowerCaseIdentifiers = storesLowerCaseIdentifiers;
	}

	public boolean isStoresLowerCaseQuotedIdentifiers() {
		return storesLowerCaseQuotedIdentifiers;
	}

	public void setStoresLowerCaseQuotedIdentifiers(boolean storesLowerCaseQuotedIdentifiers) {
		this.storesLowerCaseQuotedIdentifiers = storesLowerCaseQuotedIdentifiers;
	}

	public boolean isStoresMixedCaseIdentifiers() {
		return storesMixedCaseIdentifiers;
	}

	public void setStoresMixedCaseIdentifiers(boolean storesMixedCaseIdentifiers) {
		this.storesMixedCaseIdentifiers = storesMixedCaseIdentifiers;
	}

	public boolean isStoresMixedCaseQuotedIdentifiers() {
		return storesMixedCaseQuotedIdentifiers;
	}

	public void setStoresMixedCaseQuotedIdentifiers(boolean storesMixedCaseQuotedIdentifiers) {
		this.storesMixedCaseQuotedIdentifiers = storesMixedCaseQuotedIdentifiers;
	}

	public boolean isStoresUpperCaseIdentifiers() {
		return storesUpperCaseIdentifiers;
	}

	public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
		this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
	}

	public boolean isStoresUpperCaseQuotedIdentifiers() {
		return storesUpperCaseQuotedIdentifiers;
	}

	public void setStoresUpperCaseQuotedIdentifiers(boolean storesUpperCaseQuotedIdentifiers) {
		this.storesUpperCaseQuotedIdentifiers = storesUpperCaseQuotedIdentifiers;
	}

	public boolean isSupportsAlterTableWithAddColumn() {
		return supportsAlterTableWithAddColumn;
	}

	public void setSupportsAlterTableWithAddColumn(boolean supportsAlterTableWithAddColumn) {
		this.supportsAlterTableWithAddColumn = supportsAlterTableWithAddColumn;
	}

	public boolean isSupportsAlterTableWithDropColumn() {
		return supportsAlterTableWithDropColumn;
	}

	public void setSupportsAlterTableWithDropColumn(boolean supportsAlterTableWithDropColumn) {
		this.supportsAlterTableWithDropColumn = supportsAlterTableWithDropColumn;
	}

	public boolean isSupportsANSI92EntryLevelSQL() {
		return supportsANSI92EntryLevelSQL;
	}

	public void setSupportsANSI92EntryLevelSQL(boolean supportsANSI92EntryLevelSQL) {
		this.supportsANSI92EntryLevelSQL = supportsANSI92EntryLevelSQL;
	}

	public boolean isSupportsANSI92FullSQL() {
		return supportsANSI92FullSQL;
	}

	public void setSupportsANSI92FullSQL(boolean supportsANSI92FullSQL) {
		this.supportsANSI92FullSQL = supportsANSI92FullSQL;
	}

	public boolean isSupportsANSI92IntermediateSQL() {
		return supportsANSI92IntermediateSQL;
	}

	public void setSupportsANSI92IntermediateSQL(boolean supportsANSI92IntermediateSQL) {
		this.supportsANSI92IntermediateSQL = supportsANSI92IntermediateSQL;
	}

	public boolean isSupportsBatchUpdates() {
		return supportsBatchUpdates;
	}

	public void setSupportsBatchUpdates(boolean supportsBatchUpdates) {
		this.supportsBatchUpdates = supportsBatchUpdates;
	}

	public boolean isSupportsCatalogsInDataManipulation() {
		return supportsCatalogsInDataManipulation;
	}

	public void setSupportsCatalogsInDataManipulation(boolean supportsCatalogsInDataManipulation) {
		this.supportsCatalogsInDataManipulation = supportsCatalogsInDataManipulation;
	}

	public boolean isSupportsCatalogsInIndexDefinitions() {
		return supportsCatalogsInIndexDefinitions;
	}

	public void setSupportsCatalogsInIndexDefinitions(boolean supportsCatalogsInIndexDefinitions) {
		this.supportsCatalogsInIndexDefinitions = supportsCatalogsInIndexDefinitions;
	}

	public boolean isSupportsCatalogsInPrivilegeDefinitions() {
		return supportsCatalogsInPrivilegeDefinitions;
	}

	public void setSupportsCatalogsInPrivilegeDefinitions(boolean supportsCatalogsInPrivilegeDefinitions) {
		this.supportsCatalogsInPrivilegeDefinitions = supportsCatalogsInPrivilegeDefinitions;
	}

	public boolean isSupportsCatalogsInProcedureCalls() {
		return supportsCatalogsInProcedureCalls;
	}

	public void setSupportsCatalogsInProcedureCalls(boolean supportsCatalogsInProcedureCalls) {
		this.supportsCatalogsInProcedureCalls = supportsCatalogsInProcedureCalls;
	}

	public boolean isSupportsCatalogsInTableDefinitions() {
		return supportsCatalogsInTableDefinitions;
	}

	public void setSupportsCatalogsInTableDefinitions(boolean supportsCatalogsInTableDefinitions) {
		this.supportsCatalogsInTableDefinitions = supportsCatalogsInTableDefinitions;
	}

	public boolean isSupportsColumnAliasing() {
		return supportsColumnAliasing;
	}

	public void setSupportsColumnAliasing(boolean supportsColumnAliasing) {
		this.supportsColumnAliasing = supportsColumnAliasing;
	}

	public boolean isSupportsConvert() {
		return supportsConvert;
	}

	public void setSupportsConvert(boolean supportsConvert) {
		this.supportsConvert = supportsConvert;
	}

	/**
	 * Core, Extended and Minimum are ODBC grammar levels; JDBC-compliant drivers must report
	 * Minimum as true.
	 */
	public boolean isSupportsCoreSQLGrammar() {
		return supportsCoreSQLGrammar;
	}

	public void setSupportsCoreSQLGrammar(boolean supportsCoreSQLGrammar) {
		this.supportsCoreSQLGrammar = supportsCoreSQLGrammar;
	}

	public boolean isSupportsCorrelatedSubqueries() {
		return supportsCorrelatedSubqueries;
	}

	public void setSupportsCorrelatedSubqueries(boolean supportsCorrelatedSubqueries) {
		this.supportsCorrelatedSubqueries = supportsCorrelatedSubqueries;
	}

	public boolean isSupportsDataDefinitionAndDataManipulationTransactions() {
		return supportsDataDefinitionAndDataManipulationTransactions;
	}

	public void setSupportsDataDefinitionAndDataManipulationTransactions(boolean supportsDataDefinitionAndDataManipulationTransactions) {
		this.supportsDataDefinitionAndDataManipulationTransactions = supportsDataDefinitionAndDataManipulationTransactions;
	}

	public boolean isSupportsDataManipulationTransactionsOnly() {
		return supportsDataManipulationTransactionsOnly;
	}

	public void setSupportsDataManipulationTransactionsOnly(boolean supportsDataManipulationTransactionsOnly) {
		this.supportsDataManipulationTransactionsOnly = supportsDataManipulationTransactionsOnly;
	}

	public boolean isSupportsDifferentTableCorrelationNames() {
		return supportsDifferentTableCorrelationNames;
	}

	public void setSupportsDifferentTableCorrelationNames(boolean supportsDifferentTableCorrelationNames) {
		this.supportsDifferentTableCorrelationNames = supportsDifferentTableCorrelationNames;
	}

	public boolean isSupportsExpressionsInOrderBy() {
		return supportsExpressionsInOrderBy;
	}

	public void setSupportsExpressionsInOrderBy(boolean supportsExpressionsInOrderBy) {
		this.supportsExpressionsInOrderBy = supportsExpressionsInOrderBy;
	}

	public boolean isSupportsExtendedSQLGrammar() {
		return supportsExtendedSQLGrammar;
	}

	public void setSupportsExtendedSQLGrammar(boolean supportsExtendedSQLGrammar) {
		this.supportsExtendedSQLGrammar = supportsExtendedSQLGrammar;
	}

	/**
	 * Full nested outer joins. Under JDBC, when this is true, LimitedOuterJoins is true as well.
	 */
	public boolean isSupportsFullOuterJoins() {
		return supportsFullOuterJoins;
	}

	public void setSupportsFullOuterJoins(boolean supportsFullOuterJoins) {
		this.supportsFullOuterJoins = supportsFullOuterJoins;
	}

	public boolean isSupportsGroupBy() {
		return supportsGroupBy;
	}

	public void setSupportsGroupBy(boolean supportsGroupBy) {
		this.supportsGroupBy = supportsGroupBy;
	}

	public boolean isSupportsGroupByBeyondSelect() {
		return supportsGroupByBeyondSelect;
	}

	public void setSupportsGroupByBeyondSelect(boolean supportsGroupByBeyondSelect) {
		this.supportsGroupByBeyondSelect = supportsGroupByBeyondSelect;
	}

	public boolean isSupportsGroupByUnrelated() {
		return supportsGroupByUnrelated;
	}

	public void setSupportsGroupByUnrelated(boolean supportsGroupByUnrelated) {
		this.supportsGroupByUnrelated = supportsGroupByUnrelated;
	}

	public boolean isSupportsIntegrityEnhancementFacility() {
		return supportsIntegrityEnhancementFacility;
	}

	public void setSupportsIntegrityEnhancementFacility(boolean supportsIntegrityEnhancementFacility) {
		this.supportsIntegrityEnhancementFacility = supportsIntegrityEnhancementFacility;
	}

	public boolean isSupportsLikeEscapeClause() {
		return supportsLikeEscapeClause;
	}

	public void setSupportsLikeEscapeClause(boolean supportsLikeEscapeClause) {
		this.supportsLikeEscapeClause = supportsLikeEscapeClause;
	}

	public boolean isSupportsLimitedOuterJoins() {
		return supportsLimitedOuterJoins;
	}

	public void setSupportsLimitedOuterJoins(boolean supportsLimitedOuterJoins) {
		this.supportsLimitedOuterJoins = supportsLimitedOuterJoins;
	}

	public boolean isSupportsMinimumSQLGrammar() {
		return supportsMinimumSQLGrammar;
	}

	public void setSupportsMinimumSQLGrammar(boolean supportsMinimumSQLGrammar) {
		this.supportsMinimumSQLGrammar = supportsMinimumSQLGrammar;
	}

	public boolean isSupportsMixedCaseIdentifiers() {
		return supportsMixedCaseIdentifiers;
	}

	public void setSupportsMixedCaseIdentifiers(boolean supportsMixedCaseIdentifiers) {
		this.supportsMixedCaseIdentifiers = supportsMixedCaseIdentifiers;
	}

	public boolean isSupportsMixedCaseQuotedIdentifiers() {
		return supportsMixedCaseQuotedIdentifiers;
	}

	public void setSupportsMixedCaseQuotedIdentifiers(boolean supportsMixedCaseQuotedIdentifiers) {
		this.supportsMixedCaseQuotedIdentifiers = supportsMixedCaseQuotedIdentifiers;
	}

	/**
	 * More than one ResultSet from a single execute call.
	 */
	public boolean isSupportsMultipleResultSets() {
		return supportsMultipleResultSets;
	}

	public void setSupportsMultipleResultSets(boolean supportsMultipleResultSets) {
		this.supportsMultipleResultSets = supportsMultipleResultSets;
	}

	public boolean isSupportsMultipleTransactions() {
		return supportsMultipleTransactions;
	}

	public void setSupportsMultipleTransactions(boolean supportsMultipleTransactions) {
		this.supportsMultipleTransactions = supportsMultipleTransactions;
	}

	public boolean isSupportsNonNullableColumns() {
		return supportsNonNullableColumns;
	}

	public void setSupportsNonNullableColumns(boolean supportsNonNullableColumns) {
		this.supportsNonNullableColumns = supportsNonNullableColumns;
	}

	/**
	 * The four Open* flags say whether cursors or statements stay open after a commit or rollback;
	 * false means they are closed by it.
	 */
	public boolean isSupportsOpenCursorsAcrossCommit() {
		return supportsOpenCursorsAcrossCommit;
	}

	public void setSupportsOpenCursorsAcrossCommit(boolean supportsOpenCursorsAcrossCommit) {
		this.supportsOpenCursorsAcrossCommit = supportsOpenCursorsAcrossCommit;
	}

	public boolean isSupportsOpenCursorsAcrossRollback() {
		return supportsOpenCursorsAcrossRollback;
	}

	public void setSupportsOpenCursorsAcrossRollback(boolean supportsOpenCursorsAcrossRollback) {
		this.supportsOpenCursorsAcrossRollback = supportsOpenCursorsAcrossRollback;
	}

	public boolean isSupportsOpenStatementsAcrossCommit() {
		return supportsOpenStatementsAcrossCommit;
	}

	public void setSupportsOpenStatementsAcrossCommit(boolean supportsOpenStatementsAcrossCommit) {
		this.supportsOpenStatementsAcrossCommit = supportsOpenStatementsAcrossCommit;
	}

	public boolean isSupportsOpenStatementsAcrossRollback() {
		return supportsOpenStatementsAcrossRollback;
	}

	public void setSupportsOpenStatementsAcrossRollback(boolean supportsOpenStatementsAcrossRollback) {
		this.supportsOpenStatementsAcrossRollback = supportsOpenStatementsAcrossRollback;
	}

	public boolean isSupportsOrderByUnrelated() {
		return supportsOrderByUnrelated;
	}

	public void setSupportsOrderByUnrelated(boolean supportsOrderByUnrelated) {
		this.supportsOrderByUnrelated = supportsOrderByUnrelated;
	}

	/**
	 * Any form of outer join. FullOuterJoins and LimitedOuterJoins narrow what kind.
	 */
	public boolean isSupportsOuterJoins() {
		return supportsOuterJoins;
	}

	public void setSupportsOuterJoins(boolean supportsOuterJoins) {
		this.supportsOuterJoins = supportsOuterJoins;
	}

	/**
	 * DELETE through WHERE CURRENT OF a cursor; the next flag is the UPDATE form.
	 */
	public boolean isSupportsPositionedDelete() {
		return supportsPositionedDelete;
	}

	public void setSupportsPositionedDelete(boolean supportsPositionedDelete) {
		this.supportsPositionedDelete = supportsPositionedDelete;
	}

	public boolean isSupportsPositionedUpdate() {
		return supportsPositionedUpdate;
	}

	public void setSupportsPositionedUpdate(boolean supportsPositionedUpdate) {
		this.supportsPositionedUpdate = supportsPositionedUpdate;
	}

	/**
	 * The Schemas* flags mirror the Catalogs* ones, for schema names in the same five places.
	 */
	public boolean isSupportsSchemasInDataManipulation() {
		return supportsSchemasInDataManipulation;
	}

	public void setSupportsSchemasInDataManipulation(boolean supportsSchemasInDataManipulation) {
		this.supportsSchemasInDataManipulation = supportsSchemasInDataManipulation;
	}

	public boolean isSupportsSchemasInIndexDefinitions() {
		return supportsSchemasInIndexDefinitions;
	}

	public void setSupportsSchemasInIndexDefinitions(boolean supportsSchemasInIndexDefinitions) {
		this.supportsSchemasInIndexDefinitions = supportsSchemasInIndexDefinitions;
	}

	public boolean isSupportsSchemasInPrivilegeDefinitions() {
		return supportsSchemasInPrivilegeDefinitions;
	}

	public void setSupportsSchemasInPrivilegeDefinitions(boolean supportsSchemasInPrivilegeDefinitions) {
		this.supportsSchemasInPrivilegeDefinitions = supportsSchemasInPrivilegeDefinitions;
	}

	public boolean isSupportsSchemasInProcedureCalls() {
		return supportsSchemasInProcedureCalls;
	}

	public void setSupportsSchemasInProcedureCalls(boolean supportsSchemasInProcedureCalls) {
		this.supportsSchemasInProcedureCalls = supportsSchemasInProcedureCalls;
	}

	public boolean isSupportsSchemasInTableDefinitions() {
		return supportsSchemasInTableDefinitions;
	}

	public void setSupportsSchemasInTableDefinitions(boolean supportsSchemasInTableDefinitions) {
		this.supportsSchemasInTableDefinitions = supportsSchemasInTableDefinitions;
	}

	public boolean isSupportsSelectForUpdate() {
		return supportsSelectForUpdate;
	}

	public void setSupportsSelectForUpdate(boolean supportsSelectForUpdate) {
		this.supportsSelectForUpdate = supportsSelectForUpdate;
	}

	public boolean isSupportsStoredProcedures() {
		return supportsStoredProcedures;
	}

	public void setSupportsStoredProcedures(boolean supportsStoredProcedures) {
		this.supportsStoredProcedures = supportsStoredProcedures;
	}

	/**
	 * Subqueries in comparison, EXISTS, IN and quantified (ANY, ALL) expressions; JDBC-compliant
	 * drivers report all four as true.
	 */
	public boolean isSupportsSubqueriesInComparisons() {
		return supportsSubqueriesInComparisons;
	}

	public void setSupportsSubqueriesInComparisons(boolean supportsSubqueriesInComparisons) {
		this.supportsSubqueriesInComparisons = supportsSubqueriesInComparisons;
	}

	public boolean isSupportsSubqueriesInExists() {
		return supportsSubqueriesInExists;
	}

	public void setSupportsSubqueriesInExists(boolean supportsSubqueriesInExists) {
		this.supportsSubqueriesInExists = supportsSubqueriesInExists;
	}

	public boolean isSupportsSubqueriesInIns() {
		return supportsSubqueriesInIns;
	}

	public void setSupportsSubqueriesInIns(boolean supportsSubqueriesInIns) {
		this.supportsSubqueriesInIns = supportsSubqueriesInIns;
	}

	public boolean isSupportsSubqueriesInQuantifieds() {
		return supportsSubqueriesInQuantifieds;
	}

	public void setSupportsSubqueriesInQuantifieds(boolean supportsSubqueriesInQuantifieds) {
		this.supportsSubqueriesInQuantifieds = supportsSubqueriesInQuantifieds;
	}

	public boolean isSupportsTableCorrelationNames() {
		return supportsTableCorrelationNames;
	}

	public void setSupportsTableCorrelationNames(boolean supportsTableCorrelationNames) {
		this.supportsTableCorrelationNames = supportsTableCorrelationNames;
	}

	/**
	 * One flag per isolation level listed at defaultTransactionIsolation; None stands for
	 * TRANSACTION_NONE.
	 */
	public boolean isSupportsTransactionNone() {
		return supportsTransactionNone;
	}

	public void setSupportsTransactionNone(boolean supportsTransactionNone) {
		this.supportsTransactionNone = supportsTransactionNone;
	}

	public boolean isSupportsTransactionReadUncommitted() {
		return supportsTransactionReadUncommitted;
	}

	public void setSupportsTransactionReadUncommitted(boolean supportsTransactionReadUncommitted) {
		this.supportsTransactionReadUncommitted = supportsTransactionReadUncommitted;
	}

	public boolean isSupportsTransactionReadCommitted() {
		return supportsTransactionReadCommitted;
	}

	public void setSupportsTransactionReadCommitted(boolean supportsTransactionReadCommitted) {
		this.supportsTransactionReadCommitted = supportsTransactionReadCommitted;
	}

	public boolean isSupportsTransactionRepeatableRead() {
		return supportsTransactionRepeatableRead;
	}

	public void setSupportsTransactionRepeatableRead(boolean supportsTransactionRepeatableRead) {
		this.supportsTransactionRepeatableRead = supportsTransactionRepeatableRead;
	}

	public boolean isSupportsTransactionSerializable() {
		return supportsTransactionSerializable;
	}

	public void setSupportsTransactionSerializable(boolean supportsTransactionSerializable) {
		this.supportsTransactionSerializable = supportsTransactionSerializable;
	}

	/**
	 * When false, JDBC makes commit a no-op and the isolation level TRANSACTION_NONE.
	 */
	public boolean isSupportsTransactions() {
		return supportsTransactions;
	}

	public void setSupportsTransactions(boolean supportsTransactions) {
		this.supportsTransactions = supportsTransactions;
	}

	/**
	 * UNION; the next flag covers UNION ALL, which keeps duplicate rows.
	 */
	public boolean isSupportsUnion() {
		return supportsUnion;
	}

	public void setSupportsUnion(boolean supportsUnion) {
		this.supportsUnion = supportsUnion;
	}

	public boolean isSupportsUnionAll() {
		return supportsUnionAll;
	}

	public void setSupportsUnionAll(boolean supportsUnionAll) {
		this.supportsUnionAll = supportsUnionAll;
	}

	/**
	 * Whether each table is kept in its own local file.
	 */
	public boolean isUsesLocalFilePerTable() {
		return usesLocalFilePerTable;
	}

	public void setUsesLocalFilePerTable(boolean usesLocalFilePerTable) {
		this.usesLocalFilePerTable = usesLocalFilePerTable;
	}

	/**
	 * Whether the database stores tables in local files; the per-table flag above is the narrower
	 * case.
	 */
	public boolean isUsesLocalFiles() {
		return usesLocalFiles;
	}

	public void setUsesLocalFiles(boolean usesLocalFiles) {
		this.usesLocalFiles = usesLocalFiles;
	}
}
