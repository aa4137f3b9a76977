package com.obnefen.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The JDBC database metadata: the constant answers of an Oracle 10g server, the server's version
 * and the texts of the implementation metadata. The catalog methods are not supported yet.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {

    private static String footprint = "$Revision:   1.0  $";

    private BaseConnection connection;
    private BaseImplDatabaseMetaData implDatabaseMetaData;
    private BaseExceptions exceptions;

    public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData implDatabaseMetaData) throws SQLException {
        this.connection = connection;
        this.implDatabaseMetaData = implDatabaseMetaData;
        exceptions = connection.exceptions;
    }

    /** "Oracle" for com.obnefen.jdbc.oracle.OracleConnection. */
    private String getPrefix() {
        String name = connection.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1, name.length() - 10);
    }

    private static int intValue(Integer i) {
        return i == null ? 0 : i.intValue();
    }

    public Connection getConnection() throws SQLException { return connection; }
    public String getURL() throws SQLException {
        BaseConnectionProperties props = connection.getConnectProperties();
        String serverName = props.get("serverName"), port = props.get("portNumber");
        return serverName == null ? null : "jdbc:obnefen:" + getPrefix().toLowerCase() + "://" + serverName + (port == null ? "" : ":" + port);
    }
    public String getUserName() throws SQLException { return connection.getConnectProperties().get("user"); }
    public String getDatabaseProductName() throws SQLException { return implDatabaseMetaData.getDatabaseProductName(); }
    public String getDatabaseProductVersion() throws SQLException { return implDatabaseMetaData.databaseProductVersion; }
    public int getDatabaseMajorVersion() throws SQLException { return intValue(implDatabaseMetaData.databaseMajorVersion); }
    public int getDatabaseMinorVersion() throws SQLException { return intValue(implDatabaseMetaData.databaseMinorVersion); }
    public String getDriverName() throws SQLException { return getPrefix() + " JDBC driver"; }
    public String getDriverVersion() throws SQLException { return BaseDriver.MAJOR_VERSION + "." + BaseDriver.MINOR_VERSION; }
    public int getDriverMajorVersion() { return BaseDriver.MAJOR_VERSION; }
    public int getDriverMinorVersion() { return BaseDriver.MINOR_VERSION; }
    public int getJDBCMajorVersion() throws SQLException { return 3; }
    public int getJDBCMinorVersion() throws SQLException { return 0; }
    public String getSQLKeywords() throws SQLException { return implDatabaseMetaData.getSQLKeywords(); }
    public String getNumericFunctions() throws SQLException { return implDatabaseMetaData.getNumericFunctions(); }
    public String getStringFunctions() throws SQLException { return implDatabaseMetaData.getStringFunctions(); }
    public String getSystemFunctions() throws SQLException { return implDatabaseMetaData.getSystemFunctions(); }
    public String getTimeDateFunctions() throws SQLException { return implDatabaseMetaData.getTimeDateFunctions(); }

    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return false; }
    public boolean isReadOnly() throws SQLException { return false; }
    public boolean nullsAreSortedHigh() throws SQLException { return true; }
    public boolean nullsAreSortedLow() throws SQLException { return false; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    public String getSearchStringEscape() throws SQLException { return "\\"; }
    public String getExtraNameCharacters() throws SQLException { return "$#"; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
    public boolean supportsColumnAliasing() throws SQLException { return true; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
    public boolean supportsConvert() throws SQLException { return false; }
    public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
    public boolean supportsTableCorrelationNames() throws SQLException { return true; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return true; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
    public boolean supportsOrderByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupBy() throws SQLException { return true; }
    public boolean supportsGroupByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
    public boolean supportsLikeEscapeClause() throws SQLException { return true; }
    public boolean supportsMultipleResultSets() throws SQLException { return true; }
    public boolean supportsMultipleTransactions() throws SQLException { return true; }
    public boolean supportsNonNullableColumns() throws SQLException { return true; }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return true; }
    public boolean supportsOuterJoins() throws SQLException { return true; }
    public boolean supportsFullOuterJoins() throws SQLException { return true; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
    public String getSchemaTerm() throws SQLException { return "schema"; }
    public String getProcedureTerm() throws SQLException { return "procedure"; }
    public String getCatalogTerm() throws SQLException { return ""; }
    public boolean isCatalogAtStart() throws SQLException { return false; }
    public String getCatalogSeparator() throws SQLException { return ""; }
    public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return true; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return true; }
    public boolean supportsStoredProcedures() throws SQLException { return true; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
    public boolean supportsSubqueriesInExists() throws SQLException { return true; }
    public boolean supportsSubqueriesInIns() throws SQLException { return true; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
    public boolean supportsUnion() throws SQLException { return true; }
    public boolean supportsUnionAll() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
    public int getMaxBinaryLiteralLength() throws SQLException { return 1000; }
    public int getMaxCharLiteralLength() throws SQLException { return 2000; }
    public int getMaxColumnNameLength() throws SQLException { return 30; }
    public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    public int getMaxColumnsInIndex() throws SQLException { return 32; }
    public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    public int getMaxColumnsInSelect() throws SQLException { return 0; }
    public int getMaxColumnsInTable() throws SQLException { return 1000; }
    public int getMaxConnections() throws SQLException { return 0; }
    public int getMaxCursorNameLength() throws SQLException { return 0; }
    public int getMaxIndexLength() throws SQLException { return 0; }
    public int getMaxSchemaNameLength() throws SQLException { return 30; }
    public int getMaxProcedureNameLength() throws SQLException { return 30; }
    public int getMaxCatalogNameLength() throws SQLException { return 0; }
    public int getMaxRowSize() throws SQLException { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return true; }
    public int getMaxStatementLength() throws SQLException { return 65535; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 30; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 30; }
    public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
    public boolean supportsTransactions() throws SQLException { return true; }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_SERIALIZABLE; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return supportsResultSetType(type); }
    public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return false; }
    public boolean deletesAreDetected(int type) throws SQLException { return false; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }
    public boolean supportsBatchUpdates() throws SQLException { return true; }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return true; }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getSQLStateType() throws SQLException { return sqlStateXOpen; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }
    public Object unwrap(Class iface) throws SQLException { if (iface.isInstance(this)) return this; throw exceptions.getNotSupported(); }

    // The catalog methods.
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getSchemas() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getCatalogs() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getTableTypes() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getTypeInfo() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
}
