package com.obnefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC result set: forward only and read only. Rows come from a BaseImplResultSet, whose
 * getData gives each value as a BaseData of the internal type asked for (gaps 6.4).
 */
public class BaseResultSet implements ResultSet
{
    private static String footprint = "$Revision:   1.0  $";
    private static final int[] FIELDS = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DATE,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

    private BaseStatement statement;
    private BaseImplResultSet implResultSet;
    private BaseColumns columns;
    private BaseExceptions exceptions;
    private int count;
    private int row;
    private int maxRows;
    private int fetchSize;
    private boolean onRow;
    private boolean afterLast;
    private boolean closed;
    private boolean wasNull;

    BaseResultSet(BaseStatement statement, BaseImplResultSet implResultSet, BaseColumns columns)
    {
        this.statement = statement;
        this.implResultSet = implResultSet;
        this.columns = columns;
        exceptions = statement.exceptions;
        maxRows = statement.maxRows;
        fetchSize = statement.fetchSize;
        count = columns.count(0);
    }

    private void check() throws SQLException
    {
        if (closed)
            throw exceptions.getException(BaseLocalMessages.RESULTSET_CLOSED);
    }

    private BaseColumn column(int i) throws SQLException
    {
        check();
        if (i < 1 || i > count)
            throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] { Integer.toString(i) });
        return columns.get(i);
    }

    /** The value of column i in the current row, as near to the internal type code as it comes. */
    private BaseData data(int i, int code) throws SQLException
    {
        column(i);
        if (!onRow)
            throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
        BaseData d = implResultSet.getData(i, code);
        wasNull = d.isNull();
        return d;
    }

    /** The statement's maximum field size for character and binary columns, else 0. */
    private int max(int i) throws SQLException
    {
        switch (column(i).type)
        {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.LONGNVARCHAR: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                return statement.maxFieldSize;
        }
        return 0;
    }

    /** The instant whose fields in calendar to are those of d in calendar from (null: the default zone). */
    static long zone(java.util.Date d, Calendar from, Calendar to)
    {
        Calendar f = from == null ? Calendar.getInstance() : (Calendar) from.clone();
        Calendar t = to == null ? Calendar.getInstance() : (Calendar) to.clone();
        f.setTime(d);
        t.clear();
        for (int k = 0; k < FIELDS.length; k++)
            t.set(FIELDS[k], f.get(FIELDS[k]));
        return t.getTimeInMillis();
    }

    public boolean next() throws SQLException
    {
        check();
        onRow = !afterLast && (maxRows == 0 || row < maxRows) && implResultSet.fetchAtPosition(row + 1);
        if (onRow)
            row++;
        else
            afterLast = true;
        return onRow;
    }

    public void close() throws SQLException
    {
        if (closed)
            return;
        closed = true;
        if (!statement.connection.isClosed())
            implResultSet.close();
        if (statement.resultSet == this)
        {
            statement.resultSet = null;
            if (statement.closeOnCompletion)
                statement.close();
        }
    }

    public boolean isClosed() throws SQLException { return closed; }
    public boolean wasNull() throws SQLException { check(); return wasNull; }

    public int findColumn(String label) throws SQLException
    {
        check();
        for (int i = 1; i <= count; i++)
        {
            BaseColumn c = columns.get(i);
            if (label.equalsIgnoreCase(c.label) || label.equalsIgnoreCase(c.name))
                return i;
        }
        throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_NAME, new String[] { label });
    }

    public String getString(int i) throws SQLException { return data(i, 10).getString(max(i), exceptions); }
    public boolean getBoolean(int i) throws SQLException { return data(i, 9).getBoolean(exceptions); }
    public byte getByte(int i) throws SQLException { return (byte) data(i, 1).getShort(exceptions); }
    public short getShort(int i) throws SQLException { return data(i, 3).getShort(exceptions); }
    public int getInt(int i) throws SQLException { return data(i, 4).getInteger(exceptions); }
    public long getLong(int i) throws SQLException { return data(i, 5).getLong(exceptions); }
    public float getFloat(int i) throws SQLException { return data(i, 6).getFloat(exceptions); }
    public double getDouble(int i) throws SQLException { return data(i, 7).getDouble(exceptions); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return data(i, 8).getBigDecimal(exceptions); }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException
    {
        BigDecimal b = getBigDecimal(i);
        return b == null ? null : b.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int i) throws SQLException { return data(i, 2).getBytes(max(i), exceptions); }
    public Date getDate(int i) throws SQLException { return data(i, 11).getDate(exceptions); }
    public Time getTime(int i) throws SQLException { return data(i, 12).getTime(exceptions); }
    public Timestamp getTimestamp(int i) throws SQLException { return data(i, 13).getTimestamp(exceptions); }

    public Date getDate(int i, Calendar cal) throws SQLException
    {
        Date d = getDate(i);
        return d == null || cal == null ? d : new Date(zone(d, null, cal));
    }

    public Time getTime(int i, Calendar cal) throws SQLException
    {
        Time t = getTime(i);
        return t == null || cal == null ? t : new Time(zone(t, null, cal));
    }

    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException
    {
        Timestamp t = getTimestamp(i);
        if (t == null || cal == null)
            return t;
        Timestamp z = new Timestamp(zone(t, null, cal));
        z.setNanos(t.getNanos());
        return z;
    }

    public InputStream getAsciiStream(int i) throws SQLException
    {
        String s = getString(i);
        try
        {
            return s == null ? null : new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw exceptions.getException(e);
        }
    }

    public InputStream getBinaryStream(int i) throws SQLException { return data(i, 18).getBinaryStream(max(i), statement.connection, exceptions); }
    public Reader getCharacterStream(int i) throws SQLException { return data(i, 17).getCharacterStreamReader(max(i), statement.connection, exceptions); }
    public Blob getBlob(int i) throws SQLException { return data(i, 19).getBlob(statement.connection, exceptions); }
    public Clob getClob(int i) throws SQLException { return data(i, 20).getClob(statement.connection, exceptions); }
    public String getNString(int i) throws SQLException { return getString(i); }
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

    /** The value as the class java.sql.Types maps the column's type to. */
    public Object getObject(int i) throws SQLException
    {
        Object o;
        switch (column(i).type)
        {
            case Types.BIT: case Types.BOOLEAN: o = Boolean.valueOf(getBoolean(i)); break;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: o = new Integer(getInt(i)); break;
            case Types.BIGINT: o = new Long(getLong(i)); break;
            case Types.REAL: o = new Float(getFloat(i)); break;
            case Types.FLOAT: case Types.DOUBLE: o = new Double(getDouble(i)); break;
            case Types.NUMERIC: case Types.DECIMAL: return getBigDecimal(i);
            case Types.DATE: return getDate(i);
            case Types.TIME: return getTime(i);
            case Types.TIMESTAMP: return getTimestamp(i);
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return getBytes(i);
            case Types.BLOB: return getBlob(i);
            case Types.CLOB: return getClob(i);
            default: return getString(i);
        }
        return wasNull ? null : o;
    }

    public Object getObject(int i, Map map) throws SQLException { return getObject(i); }
    public Object getObject(int i, Class type) throws SQLException { throw exceptions.getNotSupported(); }
    public InputStream getUnicodeStream(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public Ref getRef(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public Array getArray(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public URL getURL(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public RowId getRowId(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public NClob getNClob(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw exceptions.getNotSupported(); }

    public String getString(String c) throws SQLException { return getString(findColumn(c)); }
    public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
    public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
    public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
    public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
    public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
    public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
    public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
    public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c), cal); }
    public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c), cal); }
    public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c), cal); }
    public InputStream getAsciiStream(String c) throws SQLException { return getAsciiStream(findColumn(c)); }
    public InputStream getUnicodeStream(String c) throws SQLException { return getUnicodeStream(findColumn(c)); }
    public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
    public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
    public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
    public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }
    public String getNString(String c) throws SQLException { return getNString(findColumn(c)); }
    public Reader getNCharacterStream(String c) throws SQLException { return getNCharacterStream(findColumn(c)); }
    public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
    public Object getObject(String c, Map map) throws SQLException { return getObject(findColumn(c), map); }
    public Object getObject(String c, Class type) throws SQLException { return getObject(findColumn(c), type); }
    public Ref getRef(String c) throws SQLException { return getRef(findColumn(c)); }
    public Array getArray(String c) throws SQLException { return getArray(findColumn(c)); }
    public URL getURL(String c) throws SQLException { return getURL(findColumn(c)); }
    public RowId getRowId(String c) throws SQLException { return getRowId(findColumn(c)); }
    public NClob getNClob(String c) throws SQLException { return getNClob(findColumn(c)); }
    public SQLXML getSQLXML(String c) throws SQLException { return getSQLXML(findColumn(c)); }

    public ResultSetMetaData getMetaData() throws SQLException { check(); return new BaseResultSetMetaData(columns, exceptions); }
    public Statement getStatement() throws SQLException { check(); return statement; }
    public SQLWarning getWarnings() throws SQLException { check(); return null; }
    public void clearWarnings() throws SQLException { check(); }
    public String getCursorName() throws SQLException { throw exceptions.getNotSupported(); }
    public int getType() throws SQLException { check(); return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { check(); return CONCUR_READ_ONLY; }
    public int getHoldability() throws SQLException { check(); return HOLD_CURSORS_OVER_COMMIT; }
    public int getFetchDirection() throws SQLException { check(); return FETCH_FORWARD; }

    public void setFetchDirection(int direction) throws SQLException
    {
        check();
        if (direction != FETCH_FORWARD)
            throw exceptions.getException(BaseLocalMessages.RESULT_SET_FORWARD_ONLY);
    }

    public int getFetchSize() throws SQLException { check(); return fetchSize; }

    /** Taken by the next fetch that sizes its buffer. */
    public void setFetchSize(int rows) throws SQLException
    {
        check();
        if (rows < 0)
            throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] { Integer.toString(rows) });
        implResultSet.implStatement.fetchSize = fetchSize = rows;
    }

    public int getRow() throws SQLException { check(); return onRow ? row : 0; }
    public boolean isBeforeFirst() throws SQLException { check(); return row == 0 && !afterLast; }
    public boolean isAfterLast() throws SQLException { check(); return afterLast && row > 0; }
    public boolean isFirst() throws SQLException { check(); return onRow && row == 1; }
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }

    public Object unwrap(Class iface) throws SQLException
    {
        if (iface.isInstance(this))
            return this;
        throw exceptions.getNotSupported();
    }

    // scrolling
    public boolean isLast() throws SQLException { throw exceptions.getNotSupported(); }
    public void beforeFirst() throws SQLException { throw exceptions.getNotSupported(); }
    public void afterLast() throws SQLException { throw exceptions.getNotSupported(); }
    public boolean first() throws SQLException { throw exceptions.getNotSupported(); }
    public boolean last() throws SQLException { throw exceptions.getNotSupported(); }
    public boolean absolute(int row) throws SQLException { throw exceptions.getNotSupported(); }
    public boolean relative(int rows) throws SQLException { throw exceptions.getNotSupported(); }
    public boolean previous() throws SQLException { throw exceptions.getNotSupported(); }

    // updating
    public boolean rowUpdated() throws SQLException { throw exceptions.getNotSupported(); }
    public boolean rowInserted() throws SQLException { throw exceptions.getNotSupported(); }
    public boolean rowDeleted() throws SQLException { throw exceptions.getNotSupported(); }
    public void insertRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void updateRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void deleteRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void refreshRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void cancelRowUpdates() throws SQLException { throw exceptions.getNotSupported(); }
    public void moveToInsertRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void moveToCurrentRow() throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNull(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateByte(int i, byte x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateShort(int i, short x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateInt(int i, int x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateLong(int i, long x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateFloat(int i, float x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateDouble(int i, double x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateString(int i, String x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateDate(int i, Date x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateTime(int i, Time x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateObject(int i, Object x, int scale) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateObject(int i, Object x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateRef(int i, Ref x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBlob(int i, Blob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBlob(int i, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateClob(int i, Clob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateClob(int i, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateClob(int i, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateArray(int i, Array x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNString(int i, String x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNClob(int i, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw exceptions.getNotSupported(); }

    public void updateNull(String c) throws SQLException { updateNull(findColumn(c)); }
    public void updateBoolean(String c, boolean x) throws SQLException { updateBoolean(findColumn(c), x); }
    public void updateByte(String c, byte x) throws SQLException { updateByte(findColumn(c), x); }
    public void updateShort(String c, short x) throws SQLException { updateShort(findColumn(c), x); }
    public void updateInt(String c, int x) throws SQLException { updateInt(findColumn(c), x); }
    public void updateLong(String c, long x) throws SQLException { updateLong(findColumn(c), x); }
    public void updateFloat(String c, float x) throws SQLException { updateFloat(findColumn(c), x); }
    public void updateDouble(String c, double x) throws SQLException { updateDouble(findColumn(c), x); }
    public void updateBigDecimal(String c, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(c), x); }
    public void updateString(String c, String x) throws SQLException { updateString(findColumn(c), x); }
    public void updateBytes(String c, byte[] x) throws SQLException { updateBytes(findColumn(c), x); }
    public void updateDate(String c, Date x) throws SQLException { updateDate(findColumn(c), x); }
    public void updateTime(String c, Time x) throws SQLException { updateTime(findColumn(c), x); }
    public void updateTimestamp(String c, Timestamp x) throws SQLException { updateTimestamp(findColumn(c), x); }
    public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { updateAsciiStream(findColumn(c), x, length); }
    public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { updateBinaryStream(findColumn(c), x, length); }
    public void updateCharacterStream(String c, Reader x, int length) throws SQLException { updateCharacterStream(findColumn(c), x, length); }
    public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { updateAsciiStream(findColumn(c), x, length); }
    public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { updateBinaryStream(findColumn(c), x, length); }
    public void updateCharacterStream(String c, Reader x, long length) throws SQLException { updateCharacterStream(findColumn(c), x, length); }
    public void updateAsciiStream(String c, InputStream x) throws SQLException { updateAsciiStream(findColumn(c), x); }
    public void updateBinaryStream(String c, InputStream x) throws SQLException { updateBinaryStream(findColumn(c), x); }
    public void updateCharacterStream(String c, Reader x) throws SQLException { updateCharacterStream(findColumn(c), x); }
    public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { updateNCharacterStream(findColumn(c), x, length); }
    public void updateNCharacterStream(String c, Reader x) throws SQLException { updateNCharacterStream(findColumn(c), x); }
    public void updateObject(String c, Object x, int scale) throws SQLException { updateObject(findColumn(c), x, scale); }
    public void updateObject(String c, Object x) throws SQLException { updateObject(findColumn(c), x); }
    public void updateRef(String c, Ref x) throws SQLException { updateRef(findColumn(c), x); }
    public void updateBlob(String c, Blob x) throws SQLException { updateBlob(findColumn(c), x); }
    public void updateBlob(String c, InputStream x, long length) throws SQLException { updateBlob(findColumn(c), x, length); }
    public void updateBlob(String c, InputStream x) throws SQLException { updateBlob(findColumn(c), x); }
    public void updateClob(String c, Clob x) throws SQLException { updateClob(findColumn(c), x); }
    public void updateClob(String c, Reader x, long length) throws SQLException { updateClob(findColumn(c), x, length); }
    public void updateClob(String c, Reader x) throws SQLException { updateClob(findColumn(c), x); }
    public void updateArray(String c, Array x) throws SQLException { updateArray(findColumn(c), x); }
    public void updateRowId(String c, RowId x) throws SQLException { updateRowId(findColumn(c), x); }
    public void updateNString(String c, String x) throws SQLException { updateNString(findColumn(c), x); }
    public void updateNClob(String c, NClob x) throws SQLException { updateNClob(findColumn(c), x); }
    public void updateNClob(String c, Reader x, long length) throws SQLException { updateNClob(findColumn(c), x, length); }
    public void updateNClob(String c, Reader x) throws SQLException { updateNClob(findColumn(c), x); }
    public void updateSQLXML(String c, SQLXML x) throws SQLException { updateSQLXML(findColumn(c), x); }
}
