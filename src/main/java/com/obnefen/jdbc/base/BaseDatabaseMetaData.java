/*
 * Answers JDBC metadata questions for one connection in three ways: fixed constants for the
 * server's capabilities and limits, values and texts passed through from the implementation
 * metadata object, and catalog result sets. The catalog getters from getTables to getTypeInfo all
 * call catalog(), which turns a space-separated layout string into column descriptors. It then
 * either uses rows the implementation already holds or runs the SQL the implementation builds for
 * that kind. Most server-backed kinds stream straight from a prepared statement tagged with the
 * kind and columns, while schemas, catalogs and implementation-held rows are copied into memory
 * and served from a new statement. The connection supplies statements, connect properties and the
 * exception factory that all methods share.
 */
package com.obnefen.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The JDBC database metadata: the constant answers of an Oracle 10g server, the server's version
 * and the texts of the implementation metadata; the catalog result sets from the implementation's SQL.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * Source of statements and connect properties for getUserName, getURL and catalog, and the
     * object returned by getConnection.
     */
    private BaseConnection connection;
    /**
     * Supplies the version values, function lists and keyword text, plus per-kind catalog rows or
     * catalog SQL.
     */
    private BaseImplDatabaseMetaData implDatabaseMetaData;
    private BaseExceptions exceptions;

    /**
     * Borrows the connection's exception factory, so unsupported calls here raise the same errors
     * as the rest of the driver.
     */
    public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData implDatabaseMetaData) throws SQLException {
        this.connection = connection;
        this.implDatabaseMetaData = implDatabaseMetaData;
        exceptions = connection.exceptions;
    }

    /** "Oracle" for com.obnefen.jdbc.oracle.OracleConnection. */
    private String getPrefix() {
        // The full class name of the runtime connection, so a subclass of the connection yields
        // its own prefix.
        String name = connection.getClass().getName();
        // Cuts off the package part and the trailing ten characters, the length of "Connection",
        // so it requires the simple class name to end in that word.
        return name.substring(name.lastIndexOf('.') + 1, name.length() - 10);
    }

    private static int intValue(Integer i) {
        // A version the implementation left unset reads as 0 instead of causing an unboxing
        // failure.
        return i == null ? 0 : i.intValue();
    }

    public Connection getConnection() throws SQLException { return connection; }
    public String getURL() throws SQLException {
        BaseConnectionProperties props = connection.getConnectProperties();
        String serverName = props.get("serverName"), port = props.get("portNumber");
        return serverName == null ? null : "jdbc:obnefen:" + getPrefix().toLowerCase() + "://" + serverName + (port == null ? "" : ":" + port);
    }
    public String getUserName() throws SQLException {
        // A fresh statement for each call, closed in the finally block, which under JDBC rules
        // also closes the result set read here.
        Statement s = connection.createStatement();
        try {
            ResultSet rs = s.executeQuery(implDatabaseMetaData.getUserNameSQL());
            // The user name is the first column of the first row the implementation's SQL returns.
            rs.next();
            return rs.getString(1);
        } finally {
            s.close();
        }
    }
    public String getDatabaseProductName() throws SQLException { return implDatabaseMetaData.getDatabaseProductName(); }
    public String getDatabaseProductVersion() throws SQLException { return implDatabaseMetaData.databaseProductVersion; }
    public int getDatabaseMajorVersion() throws SQLException { return intValue(implDatabaseMetaData.databaseMajorVersion); }
    public int getDatabaseMinorVersion() throws SQLException { return intValue(implDatabaseMetaData.databaseMinorVersion); }
    /**
     * Built from the same prefix as the URL, e.g. "Foo JDBC driver".
     */
    public String getDriverName() throws SQLException { return getPrefix() + " JDBC driver"; }
    /**
     * The driver's major and minor constants joined with a dot, consistent with the two int
     * getters below.
     */
    public String getDriverVersion() throws SQLException { return BaseDriver.MAJOR_VERSION + "." + BaseDriver.MINOR_VERSION; }
    public int getDriverMajorVersion() { return BaseDriver.MAJOR_VERSION; }
    public int getDriverMinorVersion() { return BaseDriver.MINOR_VERSION; }
    /**
     * The reported JDBC level is a constant 3.0, not taken from the running platform.
     */
    public int getJDBCMajorVersion() throws SQLException { return 3; }
    public int getJDBCMinorVersion() throws SQLException { return 0; }
    public String getSQLKeywords() throws SQLException { return implDatabaseMetaData.getSQLKeywords(); }
    public String getNumericFunctions() throws SQLException { return implDatabaseMetaData.getNumericFunctions(); }
    public String getStringFunctions() throws SQLException { return implDatabaseMetaData.getStringFunctions(); }
    public String getSystemFunctions() throws SQLException { return implDatabaseMetaData.getSystemFunctions(); }
    public String getTimeDateFunctions() throws SQLException { return implDatabaseMetaData.getTimeDateFunctions(); }

    /**
     * From here on the answers are fixed constants that never consult the server, so changing a
     * capability means editing the value here.
     */
    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return false; }
    public boolean isReadOnly() throws SQLException { return false; }
    public boolean nullsAreSortedHigh() throws SQLException { return true; }
    public boolean nullsAreSortedLow() throws SQLException { return false; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    /**
     * Unquoted names are stored upper case, while quoted names keep their case, which the next
     * seven answers spell out.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    /**
     * The backslash is the escape for the underscore and percent wildcards in the pattern
     * arguments of the catalog methods.
     */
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
    /**
     * By the JDBC convention, a zero limit means no limit or an unknown one.
     */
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
    /**
     * The only statement-length limit given, at 65535 characters.
     */
    public int getMaxStatementLength() throws SQLException { return 65535; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 30; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 30; }
    public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
    public boolean supportsTransactions() throws SQLException { return true; }
    /**
     * Only read committed and serializable are accepted, and read committed is also the default
     * reported above.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_SERIALIZABLE; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    /**
     * Forward-only and scroll-insensitive are the only types accepted; scroll-sensitive and
     * unknown codes give false.
     */
    public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE; }
    /**
     * Concurrency is ignored, so any concurrency value is accepted for a supported type.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return supportsResultSetType(type); }
    public boolean ownUpdatesAreVisible(int type) throws SQLException { return true; }
    public boolean ownDeletesAreVisible(int type) throws SQLException { return true; }
    public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    public boolean updatesAreDetected(int type) throws SQLException { return false; }
    public boolean deletesAreDetected(int type) throws SQLException { return true; }
    public boolean insertsAreDetected(int type) throws SQLException { return false; }
    public boolean supportsBatchUpdates() throws SQLException { return true; }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return true; }
    /**
     * Holding cursors over commit is both the only accepted holdability and the reported default.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    /**
     * The X/Open SQLSTATE convention, using the constant inherited from DatabaseMetaData.
     */
    public int getSQLStateType() throws SQLException { return sqlStateXOpen; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    /**
     * True when this object is an instance of iface, for example DatabaseMetaData itself or
     * Object.
     */
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }
    /**
     * Only returns this object; any interface it does not implement raises the not-supported
     * error.
     */
    public Object unwrap(Class iface) throws SQLException { if (iface.isInstance(this)) return this; throw exceptions.getNotSupported(); }

    // The catalog methods: each result set has a kind and the JDBC columns, a name with /type when
    // the java.sql.Types value is not VARCHAR.
    private static final String KEYS = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME "
            + "FKCOLUMN_NAME KEY_SEQ/5 UPDATE_RULE/5 DELETE_RULE/5 FK_NAME PK_NAME DEFERRABILITY/5";
    /**
     * Shared by getBestRowIdentifier and getVersionColumns, whose results have the same columns; 4
     * is Types.INTEGER and 5 is Types.SMALLINT.
     */
    private static final String ROW_ID = "SCOPE/5 COLUMN_NAME DATA_TYPE/4 TYPE_NAME COLUMN_SIZE/4 BUFFER_LENGTH/4 DECIMAL_DIGITS/5 PSEUDO_COLUMN/5";

    /**
     * A catalog result set of kind 1 tables, 2 columns, 3 schemas, 4 catalogs, 5 procedures, 6 procedure
     * columns, 7 best row identifier, 8 column privileges, 9 primary keys, 10 imported keys, 11 exported
     * keys, 12 cross reference, 13 index info, 14 table privileges, 15 version columns, 16 UDTs, 17 table
     * types, 18 type info. Kinds 3 and 4 are read into memory (the server never describes them), as are
     * the rows the implementation holds.
     */
    private ResultSet catalog(int kind, Object[] args, String layout) throws SQLException {
        // Columns come first, because both the streamed and the in-memory paths need them.
        BaseColumns columns = new BaseColumns();
        StringTokenizer t = new StringTokenizer(layout);
        while (t.hasMoreTokens()) {
            String s = t.nextToken();
            int i = s.indexOf('/');
            BaseColumn c = new BaseColumn();
            // Name and label are the same text; "KEY_SEQ/5" gives the name KEY_SEQ, and a token
            // with no slash such as "TABLE_NAME" keeps its whole text.
            c.name = c.label = i < 0 ? s : s.substring(0, i);
            // The code after the slash is parsed as an int, so negative codes work:
            // "CARDINALITY/-5" gives Types.BIGINT.
            c.setType(i < 0 ? Types.VARCHAR : Integer.parseInt(s.substring(i + 1)));
            columns.add(c);
        }
        // n bounds every per-row read below, both from server rows and from split lines.
        int n = columns.count(0);
        Vector rows = new Vector();
        // A non-null array means the implementation answers this kind itself, with no round trip
        // to the server.
        String[] lines = implDatabaseMetaData.getCatalogRows(kind);
        if (lines == null) {
            Vector binds = new Vector();
            // getCatalogSQL fills binds with the values for the statement's placeholders, in
            // placeholder order.
            String sql = implDatabaseMetaData.getCatalogSQL(kind, args, binds);
            // A kind the implementation cannot express in SQL is reported as not supported.
            if (sql == null)
                throw exceptions.getNotSupported();
            BasePreparedStatement ps = new BasePreparedStatement(connection, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Bind values are all set as strings, with index i + 1 because JDBC parameters count
            // from 1.
            for (int i = 0; i < binds.size(); i++)
                ps.setString(i + 1, (String) binds.elementAt(i));
            // Under the JDBC rule, the prepared statement closes once its result set closes, so
            // neither path below leaves it open.
            ps.closeOnCompletion();
            // All other kinds stream from the server; tagging the statement with the kind and the
            // layout columns lets its result set present the JDBC column names and types instead
            // of the SQL's own.
            if (kind != 3 && kind != 4) {
                ps.implStatement.databaseMetaDataResultSet = kind;
                ps.metaDataColumns = columns;
                return ps.executeQuery();
            }
            // Schemas and catalogs are read eagerly, and only the first n columns by position are
            // kept, each as a string.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++)
                    row[i] = rs.getString(i + 1);
                rows.addElement(row);
            }
            // Closing the result set also closes the prepared statement because of
            // closeOnCompletion.
            rs.close();
        } else {
            // Each held line is one row with fields separated by '|'.
            for (int i = 0; i < lines.length; i++)
                rows.addElement(lines[i].split("\\|", -1));
        }
        // Every in-memory path ends here as an n-wide grid, whether the rows came from the server
        // or from the implementation.
        BaseData[][] data = new BaseData[rows.size()][n];
        for (int r = 0; r < data.length; r++) {
            String[] row = (String[]) rows.elementAt(r);
            for (int i = 0; i < n; i++)
                data[r][i] = new BaseData(row[i] == null || row[i].length() == 0 ? null : row[i]);
        }
        // A new forward-only, read-only statement owns the in-memory result set, since the
        // prepared statement is already closed or was never made.
        BaseStatement st = new BaseStatement(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // The array of rows is wrapped by the implementation result set and described by the same
        // columns built from the layout.
        return st.newResultSet(new BaseImplResultSetAutoGeneratedKeys(data), columns);
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The arguments go in JDBC parameter order; the implementation reads them by position,
        // including the types array, which may be null.
        return catalog(1, new Object[] { catalog, schemaPattern, tableNamePattern, types },
                "TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION");
    }
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // Of the numeric columns, only SOURCE_DATA_TYPE is SMALLINT; the rest are INTEGER.
        return catalog(2, new Object[] { catalog, schemaPattern, tableNamePattern, columnNamePattern },
                "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE/4 TYPE_NAME COLUMN_SIZE/4 BUFFER_LENGTH/4 DECIMAL_DIGITS/4 "
                + "NUM_PREC_RADIX/4 NULLABLE/4 REMARKS COLUMN_DEF SQL_DATA_TYPE/4 SQL_DATETIME_SUB/4 CHAR_OCTET_LENGTH/4 ORDINAL_POSITION/4 "
                + "IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE/5 IS_AUTOINCREMENT IS_GENERATEDCOLUMN");
    }
    /**
     * Delegates with null catalog and pattern, so both overloads take the same in-memory kind-3
     * path.
     */
    public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // Kind 3 is always copied into memory, so the TABLE_SCHEM and TABLE_CATALOG values come
        // from the first two columns by position.
        return catalog(3, new Object[] { catalog, schemaPattern }, "TABLE_SCHEM TABLE_CATALOG");
    }
    /**
     * Kind 4 takes no arguments, and its single TABLE_CAT column is read into memory like schemas.
     */
    public ResultSet getCatalogs() throws SQLException { return catalog(4, null, "TABLE_CAT"); }
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // The three RESERVED columns stay VARCHAR in the layout.
        return catalog(5, new Object[] { catalog, schemaPattern, procedureNamePattern },
                "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE/5 SPECIFIC_NAME");
    }
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return catalog(6, new Object[] { catalog, schemaPattern, procedureNamePattern, columnNamePattern },
                "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE/5 DATA_TYPE/4 TYPE_NAME PRECISION/4 LENGTH/4 SCALE/5 "
                + "RADIX/5 NULLABLE/5 REMARKS COLUMN_DEF SQL_DATA_TYPE/4 SQL_DATETIME_SUB/4 CHAR_OCTET_LENGTH/4 ORDINAL_POSITION/4 IS_NULLABLE SPECIFIC_NAME");
    }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        // The int scope and boolean nullable are boxed so they fit the Object[] argument array.
        return catalog(7, new Object[] { catalog, schema, table, new Integer(scope), new Boolean(nullable) }, ROW_ID);
    }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return catalog(8, new Object[] { catalog, schema, table, columnNamePattern },
                "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
    }
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // KEY_SEQ is SMALLINT, matching the KEYS layout used by the three foreign-key methods.
        return catalog(9, new Object[] { catalog, schema, table }, "TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ/5 PK_NAME");
    }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        // Imported, exported and cross-reference keys share the KEYS layout, and only the kind
        // number tells the implementation which query to build.
        return catalog(10, new Object[] { catalog, schema, table }, KEYS);
    }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalog(11, new Object[] { catalog, schema, table }, KEYS);
    }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        // The six arguments are passed in order, parent table first and then foreign table.
        return catalog(12, new Object[] { parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable }, KEYS);
    }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // The unique and approximate flags are boxed like the scope in getBestRowIdentifier;
        // NON_UNIQUE is Types.BOOLEAN (16), while CARDINALITY and PAGES are BIGINT (-5).
        return catalog(13, new Object[] { catalog, schema, table, new Boolean(unique), new Boolean(approximate) },
                "TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE/16 INDEX_QUALIFIER INDEX_NAME TYPE/5 ORDINAL_POSITION/5 COLUMN_NAME "
                + "ASC_OR_DESC CARDINALITY/-5 PAGES/-5 FILTER_CONDITION");
    }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        // Same layout as getColumnPrivileges minus the COLUMN_NAME column.
        return catalog(14, new Object[] { catalog, schemaPattern, tableNamePattern },
                "TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
    }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        // Reuses ROW_ID, whose SCOPE column is part of that shared layout.
        return catalog(15, new Object[] { catalog, schema, table }, ROW_ID);
    }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        // The int[] of type codes is passed as a whole, and its interpretation, including null, is
        // left to the implementation.
        return catalog(16, new Object[] { catalog, schemaPattern, typeNamePattern, types },
                "TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE/4 REMARKS BASE_TYPE/5");
    }
    /**
     * Kind 17 takes no arguments and has a single column.
     */
    public ResultSet getTableTypes() throws SQLException { return catalog(17, null, "TABLE_TYPE"); }
    public ResultSet getTypeInfo() throws SQLException {
        // Several flags use Types.BOOLEAN (16), and most counts are INTEGER (4) or SMALLINT (5).
        return catalog(18, null, "TYPE_NAME DATA_TYPE/4 PRECISION/4 LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE/5 "
                + "CASE_SENSITIVE/16 SEARCHABLE/5 UNSIGNED_ATTRIBUTE/16 FIXED_PREC_SCALE/16 AUTO_INCREMENT/16 LOCAL_TYPE_NAME "
                + "MINIMUM_SCALE/5 MAXIMUM_SCALE/5 SQL_DATA_TYPE/4 SQL_DATETIME_SUB/4 NUM_PREC_RADIX/4");
    }
    /**
     * The remaining catalog methods always raise the connection's not-supported error and never
     * reach catalog().
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw exceptions.getNotSupported(); }
}
