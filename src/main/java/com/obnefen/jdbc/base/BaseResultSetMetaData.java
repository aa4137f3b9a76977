/*
 * Answers JDBC column questions for a result set by looking up the one-based column in the shared
 * BaseColumns and reading that column's fields. Every per-column method first goes through
 * column(i), so an index outside 1..count throws the INVALID_COLUMN_INDEX exception, even where
 * the answer is fixed. Auto-increment, currency and definitely-writable are always false, and
 * schema, table and catalog names are always "". The label falls back to the name, and the Java
 * class name is derived from the SQL type code.
 */
package com.obnefen.jdbc.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The description of a result set's columns, from its BaseColumns.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
    private static String footprint = "$Revision:   1.0  $";
    private BaseColumns columns;
    private BaseExceptions exceptions;

    public BaseResultSetMetaData(BaseColumns columns, BaseExceptions exceptions)
    {
        this.columns = columns;
        this.exceptions = exceptions;
    }

    /**
     * Valid indexes run from 1 to columns.count(0); with 3 columns, 0 or 4 throws, and the
     * offending index is passed as the message argument.
     */
    private BaseColumn column(int i) throws SQLException
    {
        if (i < 1 || i > columns.count(0))
            throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] { Integer.toString(i) });
        return columns.get(i);
    }

    public int getColumnCount() throws SQLException { return columns.count(0); }
    /**
     * column(i) is called only for its bounds check, and its result is dropped before the fixed
     * answer.
     */
    public boolean isAutoIncrement(int i) throws SQLException { column(i); return false; }
    public boolean isCaseSensitive(int i) throws SQLException { return column(i).isCaseSensitive; }
    /**
     * Any searchability other than typePredNone counts as searchable, so partial predicate support
     * still gives true.
     */
    public boolean isSearchable(int i) throws SQLException { return column(i).isSearchable != DatabaseMetaData.typePredNone; }
    public boolean isCurrency(int i) throws SQLException { column(i); return false; }
    public int isNullable(int i) throws SQLException { return column(i).isNullable; }
    public boolean isSigned(int i) throws SQLException { return column(i).isSigned; }
    public int getColumnDisplaySize(int i) throws SQLException { return column(i).displaySize; }
    public String getColumnName(int i) throws SQLException { return column(i).name; }
    public String getSchemaName(int i) throws SQLException { column(i); return ""; }
    public int getPrecision(int i) throws SQLException { return column(i).precision; }
    public int getScale(int i) throws SQLException { return column(i).scale; }
    public String getTableName(int i) throws SQLException { column(i); return ""; }
    public String getCatalogName(int i) throws SQLException { column(i); return ""; }
    public int getColumnType(int i) throws SQLException { return column(i).type; }
    public String getColumnTypeName(int i) throws SQLException { return column(i).typeName; }
    /**
     * Read-only is the negation of isWritable, so the two can never both be true or both be false
     * for one column.
     */
    public boolean isReadOnly(int i) throws SQLException { return !column(i).isWritable; }
    public boolean isWritable(int i) throws SQLException { return column(i).isWritable; }
    public boolean isDefinitelyWritable(int i) throws SQLException { column(i); return false; }

    /**
     * A null or zero-length label yields the column name, so callers always get the name when no
     * distinct label is set.
     */
    public String getColumnLabel(int i) throws SQLException
    {
        BaseColumn c = column(i);
        return c.label == null || c.label.length() == 0 ? c.name : c.label;
    }

    /** The class BaseResultSet.getObject gives for the column. */
    public String getColumnClassName(int i) throws SQLException
    {
        // TINYINT and SMALLINT map to Integer, and "[B" is the JVM name of byte[]; any type not
        // listed, such as VARCHAR or CHAR, falls through to String.
        switch (column(i).type)
        {
            case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
            case Types.BIGINT: return "java.lang.Long";
            case Types.REAL: return "java.lang.Float";
            case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
            case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: return "java.sql.Time";
            case Types.TIMESTAMP: return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
            case Types.BLOB: return "java.sql.Blob";
            case Types.CLOB: return "java.sql.Clob";
        }
        return "java.lang.String";
    }

    /**
     * Only this object itself is offered: unwrap returns it when it is an instance of iface and
     * otherwise throws the not-supported exception.
     */
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }

    public Object unwrap(Class iface) throws SQLException
    {
        if (iface.isInstance(this))
            return this;
        throw exceptions.getNotSupported();
    }
}
