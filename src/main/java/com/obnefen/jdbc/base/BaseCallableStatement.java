/*
 * Adds OUT parameters, addressed by position, to the prepared statement. registerOutParameter
 * stores a BaseParameter in slot 2 of the parameter entry at that index. Each positional getter
 * reads that same object back through out(), which also records whether the value was NULL, for
 * wasNull(). Conversion is delegated to the BaseData getters, which are given this statement's
 * exceptions so that a failed conversion surfaces as an SQLException. The Calendar variants shift
 * the result through BaseResultSet.zone. Every by-name method, together with Ref, Array, URL,
 * RowId, SQLXML and the typed getObject, throws the not-supported exception.
 */
package com.obnefen.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC callable statement. An OUT parameter is an output slot that the implementation fills
 * in place when the call runs; parameters are known by position only.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement
{
    private static String footprint = "$Revision:   1.0  $";
    /**
     * Set by each call to out(), so wasNull() reports on the OUT parameter read most recently. It
     * is false until a getter runs.
     */
    private boolean wasNull;

    public BaseCallableStatement(BaseConnection connection, String sql, int type, int concurrency) throws SQLException
    {
        // type and concurrency are the result-set type and concurrency, passed through unchanged
        // to the prepared statement.
        super(connection, sql, type, concurrency);
    }

    public void registerOutParameter(int i, int sqlType, int scale) throws SQLException
    {
        // The index is validated before anything is stored, so a bad position never leaves a
        // half-registered slot.
        checkIndex(i);
        // The slot is built with only the SQL type. The value it carries after the call is what
        // out() hands to the getters.
        BaseParameter p = new BaseParameter(sqlType, 0, null);
        // The scale is kept on the parameter itself. Both shorter overloads register with scale 0.
        p.scale = scale;
        // Slot 2 is the OUT side of the entry. out() reads the same slot, so the two must agree on
        // that number.
        parameters.set(i, 2, p);
    }

    public void registerOutParameter(int i, int sqlType) throws SQLException { registerOutParameter(i, sqlType, 0); }
    /**
     * The type name is ignored, so a user-defined type is registered by its sqlType code alone,
     * with scale 0.
     */
    public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException { registerOutParameter(i, sqlType, 0); }

    /** The value of OUT parameter i from the last execution. */
    private BaseData out(int i) throws SQLException
    {
        // The same index check as registration, so a getter with a bad position fails before the
        // lookup.
        checkIndex(i);
        BaseParameter p = parameters.get(i, 2);
        // A position that was never registered answers OUT_PARAMETER_NOT_REGISTERED, with the
        // index in the message.
        if (p == null)
            throw exceptions.getException(BaseLocalMessages.OUT_PARAMETER_NOT_REGISTERED, new String[] { Integer.toString(i) });
        // Recorded before the caller converts, so wasNull() is updated even when the conversion
        // then throws.
        wasNull = p.isNull();
        return p;
    }

    /**
     * check() runs before the flag is answered, as it does for the statement's other calls.
     */
    public boolean wasNull() throws SQLException { check(); return wasNull; }
    /**
     * A maxLength of 0 means no cut; BaseData cuts only for a positive length.
     */
    public String getString(int i) throws SQLException { return out(i).getString(0, exceptions); }
    public boolean getBoolean(int i) throws SQLException { return out(i).getBoolean(exceptions); }
    /**
     * Narrows the short result by cast, so a value inside the short range but outside the byte
     * range wraps. For example, 200 becomes -56.
     */
    public byte getByte(int i) throws SQLException { return (byte) out(i).getShort(exceptions); }
    public short getShort(int i) throws SQLException { return out(i).getShort(exceptions); }
    /**
     * getInteger throws out-of-range when the value does not fit in an int, and does not truncate
     * it.
     */
    public int getInt(int i) throws SQLException { return out(i).getInteger(exceptions); }
    public long getLong(int i) throws SQLException { return out(i).getLong(exceptions); }
    public float getFloat(int i) throws SQLException { return out(i).getFloat(exceptions); }
    public double getDouble(int i) throws SQLException { return out(i).getDouble(exceptions); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return out(i).getBigDecimal(exceptions); }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException
    {
        BigDecimal b = getBigDecimal(i);
        // A null value stays null. HALF_UP rounding turns 2.345 at scale 2 into 2.35, and 2.344
        // into 2.34.
        return b == null ? null : b.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Text values are parsed as hex digits by BaseData, and a value that is already binary is
     * returned whole.
     */
    public byte[] getBytes(int i) throws SQLException { return out(i).getBytes(0, exceptions); }
    public Date getDate(int i) throws SQLException { return out(i).getDate(exceptions); }
    public Time getTime(int i) throws SQLException { return out(i).getTime(exceptions); }
    public Timestamp getTimestamp(int i) throws SQLException { return out(i).getTimestamp(exceptions); }

    public Date getDate(int i, Calendar cal) throws SQLException
    {
        Date d = getDate(i);
        // A null value or a null calendar returns the value unchanged. Otherwise its millis are
        // recomputed through BaseResultSet.zone with the given calendar.
        return d == null || cal == null ? d : new Date(BaseResultSet.zone(d, null, cal));
    }

    public Time getTime(int i, Calendar cal) throws SQLException
    {
        Time t = getTime(i);
        return t == null || cal == null ? t : new Time(BaseResultSet.zone(t, null, cal));
    }

    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException
    {
        Timestamp t = getTimestamp(i);
        if (t == null || cal == null)
            return t;
        // A Timestamp built from millis keeps only millisecond precision.
        Timestamp z = new Timestamp(BaseResultSet.zone(t, null, cal));
        // So the original nanoseconds are copied back, keeping the full fraction of a second.
        z.setNanos(t.getNanos());
        return z;
    }

    /**
     * Returns the stored object as it is, with no conversion to the registered SQL type.
     */
    public Object getObject(int i) throws SQLException { return out(i).getObject(); }
    /**
     * The type map is ignored, and the plain positional getObject answers.
     */
    public Object getObject(int i, Map map) throws SQLException { return getObject(i); }
    /**
     * Only a value already held as a BaseBlob is answered. Anything else is a conversion error
     * from BaseData.
     */
    public Blob getBlob(int i) throws SQLException { return out(i).getBlob(connection, exceptions); }
    public Clob getClob(int i) throws SQLException { return out(i).getClob(connection, exceptions); }
    public String getNString(int i) throws SQLException { return getString(i); }
    /**
     * The reader is always a BaseCharacterStreamWrapper. For NULL it is empty rather than null.
     */
    public Reader getCharacterStream(int i) throws SQLException { return out(i).getCharacterStreamReader(0, connection, exceptions); }
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
    public Object getObject(int i, Class type) throws SQLException { throw exceptions.getNotSupported(); }
    public Ref getRef(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public Array getArray(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public URL getURL(int i) throws SQLException { throw exceptions.getNotSupported(); }
    public RowId getRowId(int i) throws SQLException { throw exceptions.getNotSupported(); }
    /**
     * getClob answers a BaseClob, which implements NClob, so the cast holds for any value it
     * returns.
     */
    public NClob getNClob(int i) throws SQLException { return (NClob) getClob(i); }
    public SQLXML getSQLXML(int i) throws SQLException { throw exceptions.getNotSupported(); }

    // parameters by name
    public void registerOutParameter(String n, int sqlType) throws SQLException { throw exceptions.getNotSupported(); }
    /**
     * From here to the end of the class, each method takes a parameter name and throws the
     * not-supported exception at once. Callers must use the positional forms.
     */
    public void registerOutParameter(String n, int sqlType, int scale) throws SQLException { throw exceptions.getNotSupported(); }
    public void registerOutParameter(String n, int sqlType, String typeName) throws SQLException { throw exceptions.getNotSupported(); }
    public String getString(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public boolean getBoolean(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public byte getByte(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public short getShort(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public int getInt(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public long getLong(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public float getFloat(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public double getDouble(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public byte[] getBytes(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Date getDate(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Time getTime(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Timestamp getTimestamp(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Object getObject(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public BigDecimal getBigDecimal(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Object getObject(String n, Map map) throws SQLException { throw exceptions.getNotSupported(); }
    public Object getObject(String n, Class type) throws SQLException { throw exceptions.getNotSupported(); }
    public Ref getRef(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Blob getBlob(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Clob getClob(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Array getArray(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Date getDate(String n, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public Time getTime(String n, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public URL getURL(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public RowId getRowId(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public NClob getNClob(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public SQLXML getSQLXML(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public String getNString(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Reader getNCharacterStream(String n) throws SQLException { throw exceptions.getNotSupported(); }
    public Reader getCharacterStream(String n) throws SQLException { throw exceptions.getNotSupported(); }
    /**
     * The by-name setters throw as well. The positional setters are not redefined in this class.
     */
    public void setURL(String n, URL x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNull(String n, int sqlType) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNull(String n, int sqlType, String typeName) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBoolean(String n, boolean x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setByte(String n, byte x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setShort(String n, short x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setInt(String n, int x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setLong(String n, long x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setFloat(String n, float x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setDouble(String n, double x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setString(String n, String x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBytes(String n, byte[] x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setDate(String n, Date x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setTime(String n, Time x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setTimestamp(String n, Timestamp x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setDate(String n, Date x, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public void setTime(String n, Time x, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException { throw exceptions.getNotSupported(); }
    public void setAsciiStream(String n, InputStream x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setAsciiStream(String n, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setAsciiStream(String n, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBinaryStream(String n, InputStream x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBinaryStream(String n, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBinaryStream(String n, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setCharacterStream(String n, Reader x, int length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setCharacterStream(String n, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setCharacterStream(String n, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNCharacterStream(String n, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNCharacterStream(String n, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setObject(String n, Object x, int sqlType, int scale) throws SQLException { throw exceptions.getNotSupported(); }
    public void setObject(String n, Object x, int sqlType) throws SQLException { throw exceptions.getNotSupported(); }
    public void setObject(String n, Object x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setRowId(String n, RowId x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNString(String n, String x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNClob(String n, NClob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNClob(String n, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setNClob(String n, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setClob(String n, Clob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setClob(String n, Reader x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setClob(String n, Reader x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBlob(String n, Blob x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBlob(String n, InputStream x, long length) throws SQLException { throw exceptions.getNotSupported(); }
    public void setBlob(String n, InputStream x) throws SQLException { throw exceptions.getNotSupported(); }
    public void setSQLXML(String n, SQLXML x) throws SQLException { throw exceptions.getNotSupported(); }
}
