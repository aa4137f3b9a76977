/*
 * Holds one value with an internal type code. It converts that value on demand for the JDBC
 * getters. Text-like sources (Reader, Clob, and ASCII or UTF-8 streams) are first read into a
 * String by text(). The numeric getters go through getLong, getDouble or getBigDecimal. The date
 * and time getters go through getTimestamp. Binary values show as hex text, and text parses back
 * as hex for getBytes. A failure becomes an SQLException from the given BaseExceptions, either
 * INVALID_CONVERSION or NUMERIC_OUT_OF_RANGE.
 */
package com.obnefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One value and its internal type code: 1 integral, 2 byte[], 3 short, 4 int, 5 long, 6 float,
 * 7 double, 8 BigDecimal, 9 boolean, 10 String, 11 Date, 12 Time, 13 Timestamp, 14 ascii stream,
 * 15 unicode (UTF-8) stream, 17 character stream, 18 binary stream, 19 Blob, 20 Clob.
 * The getters convert the value to what they answer; SQL NULL answers null, 0 or false.
 */
public class BaseData {

    private static String footprint = "$Revision:   1.0  $";

    // the class of each type code, for setObject
    private static final Class[] CLASSES = { null, Byte.class, byte[].class, Short.class, Integer.class,
        Long.class, Float.class, Double.class, BigDecimal.class, Boolean.class, String.class,
        java.sql.Date.class, Time.class, Timestamp.class, null, null, null, Reader.class,
        InputStream.class, Blob.class, Clob.class };
    /**
     * The bounds getLong checks against before narrowing a BigDecimal.
     */
    private static final BigDecimal LONG_MIN = BigDecimal.valueOf(Long.MIN_VALUE);
    private static final BigDecimal LONG_MAX = BigDecimal.valueOf(Long.MAX_VALUE);
    private static final String HEX = "0123456789ABCDEF";

    protected int type;
    protected Object value;

    public BaseData(Object value) {
        setObject(value);
    }

    /** Sets the value with the type code of its class (0 for null or an unknown class). */
    public void setObject(Object v) {
        int t = 0;
        // The first class that matches, in code order, wins. A Character matches none and keeps
        // code 0. Codes 14 and 15 have no class, so they are set only through setData.
        for (int i = 1; i < CLASSES.length && t == 0; i++) {
            if (CLASSES[i] != null && CLASSES[i].isInstance(v))
                t = i;
        }
        setData(t, v);
    }

    public void setData(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public void setNull(int type) {
        setData(type, null);
    }

    public void setString(String v) {
        setData(10, v);
    }

    public void setBytes(byte[] v) {
        setData(2, v);
    }

    public void setShort(short v) {
        setData(3, new Short(v));
    }

    public void setInteger(int v) {
        setData(4, new Integer(v));
    }

    public void setLong(long v) {
        setData(5, new Long(v));
    }

    public void setFloat(float v) {
        setData(6, new Float(v));
    }

    public void setDouble(double v) {
        setData(7, new Double(v));
    }

    public void setBigDecimal(BigDecimal v) {
        setData(8, v);
    }

    public void setBoolean(boolean v) {
        setData(9, v ? Boolean.TRUE : Boolean.FALSE);
    }

    public void setDate(java.sql.Date v) {
        setData(11, v);
    }

    public void setTime(Time v) {
        setData(12, v);
    }

    public void setTimestamp(Timestamp v) {
        setData(13, v);
    }

    public void setCharacterStreamReader(Reader v) {
        setData(17, v);
    }

    public void setBinaryStream(InputStream v) {
        setData(18, v);
    }

    public void setBlob(BaseImplBlob v) {
        // A null stays null, with code 19 kept, and a non-null value is wrapped as a BaseBlob.
        setData(19, v == null ? null : new BaseBlob(v));
    }

    public void setClob(BaseImplClob v) {
        setData(20, v == null ? null : new BaseClob(v));
    }

    public int getType() {
        return type;
    }

    public boolean isNull() {
        return value == null;
    }

    public Object getObject() {
        return value;
    }

    /** Bytes show as upper-case hex digits, streams and LOBs are read whole; maxLength > 0 cuts. */
    public String getString(int maxLength, BaseExceptions e) throws SQLException {
        Object v = value;
        String s;
        if (v == null)
            return null;
        try {
            if (v instanceof byte[]) {
                s = toHex((byte[]) v);
            } else if (v instanceof Reader) {
                s = read((Reader) v);
            } else if (v instanceof InputStream) {
                byte[] b = read((InputStream) v);
                // Code 14 decodes as ISO-8859-1 and code 15 as UTF-8. Any other stream shows as
                // hex.
                s = type == 14 ? new String(b, "ISO-8859-1") : type == 15 ? new String(b, "UTF-8") : toHex(b);
            } else if (v instanceof Clob) {
                // The whole clob is read, with its length narrowed to int.
                s = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
            } else if (v instanceof Blob) {
                s = toHex(((Blob) v).getBytes(1, (int) ((Blob) v).length()));
            } else {
                s = v.toString();
            }
        } catch (IOException x) {
            throw e.getException(x);
        }
        // A maxLength of 3 cuts "ABCDEF" to "ABC". 0 or -1 keeps the whole string.
        return maxLength > 0 && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /** Text is read as hex digits; numbers and dates do not convert. */
    public byte[] getBytes(int maxLength, BaseExceptions e) throws SQLException {
        Object v = value;
        byte[] b;
        if (v == null)
            return null;
        if (v instanceof byte[]) {
            b = (byte[]) v;
        } else if (v instanceof InputStream) {
            try {
                b = read((InputStream) v);
            } catch (IOException x) {
                throw e.getException(x);
            }
        } else if (v instanceof Blob) {
            b = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        } else if (v instanceof String || v instanceof Reader || v instanceof Clob) {
            // Text is parsed as hex, so "0A1" becomes {0x00, 0xA1}.
            b = fromHex(getString(-1, e), e);
        } else {
            throw conversionError(e, v, "byte[]");
        }
        if (maxLength > 0 && b.length > maxLength) {
            byte[] t = new byte[maxLength];
            System.arraycopy(b, 0, t, 0, maxLength);
            b = t;
        }
        return b;
    }

    public InputStream getBinaryStream(int maxLength, BaseConnection c, BaseExceptions e) throws SQLException {
        // The stored stream itself is returned, so maxLength does not apply to it.
        if (value instanceof InputStream)
            return (InputStream) value;
        if (value instanceof Blob)
            return ((Blob) value).getBinaryStream();
        byte[] b = getBytes(maxLength, e);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    /** Always a BaseCharacterStreamWrapper (empty for NULL), whose length() counts the characters. */
    public Reader getCharacterStreamReader(int maxLength, BaseConnection c, BaseExceptions e) throws SQLException {
        // An existing wrapper is answered as is, keeping its declared length.
        if (value instanceof BaseCharacterStreamWrapper)
            return (Reader) value;
        if (value instanceof Clob)
            return new BaseCharacterStreamWrapper(((Clob) value).getCharacterStream(), ((Clob) value).length());
        String s = getString(maxLength, e);
        if (s == null)
            s = "";
        return new BaseCharacterStreamWrapper(new StringReader(s), s.length());
    }

    public boolean getBoolean(BaseExceptions e) throws SQLException {
        // Reader and Clob values are turned into strings first, so their text can be matched.
        Object v = text(e);
        if (v == null)
            return false;
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.equalsIgnoreCase("true"))
                return true;
            if (s.equalsIgnoreCase("false"))
                return false;
        }
        // Other values go through BigDecimal, so "1" is true, "0.0" is false and "yes" throws a
        // conversion error.
        return getBigDecimal(e).signum() != 0;
    }

    public short getShort(BaseExceptions e) throws SQLException {
        long l = getLong(e);
        // 40000 casts to -25536, which differs, so it is out of range.
        if (l != (short) l)
            throw outOfRange(e);
        return (short) l;
    }

    public int getInteger(BaseExceptions e) throws SQLException {
        long l = getLong(e);
        if (l != (int) l)
            throw outOfRange(e);
        return (int) l;
    }

    /** Fractions are cut off; a value outside the long range does not convert. */
    public long getLong(BaseExceptions e) throws SQLException {
        Object v = value;
        if (v == null)
            return 0;
        // The boxed integral types are widened directly, without BigDecimal.
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        // Everything else goes through BigDecimal. longValue drops the fraction, so 3.9 gives 3
        // and -3.9 gives -3.
        BigDecimal b = getBigDecimal(e);
        if (b.compareTo(LONG_MIN) < 0 || b.compareTo(LONG_MAX) > 0)
            throw outOfRange(e);
        return b.longValue();
    }

    public float getFloat(BaseExceptions e) throws SQLException {
        return (float) getDouble(e);
    }

    public double getDouble(BaseExceptions e) throws SQLException {
        Object v = value;
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                // A String is parsed directly, so forms such as "1e3" are accepted.
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException x) {
                throw conversionError(e, v, "double");
            }
        }
        // This covers Boolean, which gives 1 or 0, text-like values, and failing types, which
        // throw from getBigDecimal.
        return getBigDecimal(e).doubleValue();
    }

    public BigDecimal getBigDecimal(BaseExceptions e) throws SQLException {
        Object v = text(e);
        try {
            if (v == null || v instanceof BigDecimal)
                return (BigDecimal) v;
            if (v instanceof Boolean)
                return BigDecimal.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
            // Going through toString keeps 0.1f as 0.1 rather than its full binary expansion.
            if (v instanceof Float || v instanceof Double)
                return new BigDecimal(v.toString());
            // The other Number kinds convert through longValue.
            if (v instanceof Number)
                return BigDecimal.valueOf(((Number) v).longValue());
            if (v instanceof String)
                return new BigDecimal(((String) v).trim());
        } catch (NumberFormatException x) {
        }
        // Also reached for Date, byte[] and other values with no numeric reading.
        throw conversionError(e, v, "BigDecimal");
    }

    /** Text in the JDBC escape forms yyyy-mm-dd hh:mm:ss[.f...], yyyy-mm-dd or hh:mm:ss. */
    public Timestamp getTimestamp(BaseExceptions e) throws SQLException {
        Object v = text(e);
        if (v == null || v instanceof Timestamp)
            return (Timestamp) v;
        // java.sql.Date and Time are both java.util.Date, so they keep their millis here.
        if (v instanceof java.util.Date)
            return new Timestamp(((java.util.Date) v).getTime());
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                // The text is tried as a full timestamp, then as a date alone at midnight, then as
                // a time alone. The first form that parses wins.
                return Timestamp.valueOf(s);
            } catch (IllegalArgumentException x) {
            }
            try {
                return new Timestamp(java.sql.Date.valueOf(s).getTime());
            } catch (IllegalArgumentException x) {
            }
            try {
                return new Timestamp(Time.valueOf(s).getTime());
            } catch (IllegalArgumentException x) {
            }
        }
        throw conversionError(e, v, "Timestamp");
    }

    /** The date part of the value, at midnight. */
    public java.sql.Date getDate(BaseExceptions e) throws SQLException {
        if (value instanceof java.sql.Date)
            return (java.sql.Date) value;
        Timestamp t = getTimestamp(e);
        // The first 10 characters of Timestamp.toString are the yyyy-mm-dd part.
        return t == null ? null : java.sql.Date.valueOf(t.toString().substring(0, 10));
    }

    /** The time of day of the value, on 1970-01-01. */
    public Time getTime(BaseExceptions e) throws SQLException {
        if (value instanceof Time)
            return (Time) value;
        Timestamp t = getTimestamp(e);
        // Characters 11 to 19 are hh:mm:ss, so any fraction of a second is dropped.
        return t == null ? null : Time.valueOf(t.toString().substring(11, 19));
    }

    public BaseBlob getBlob(BaseConnection c, BaseExceptions e) throws SQLException {
        // A value that is not already a BaseBlob is not converted, even if it holds bytes.
        if (value == null || value instanceof BaseBlob)
            return (BaseBlob) value;
        throw conversionError(e, value, "Blob");
    }

    public BaseClob getClob(BaseConnection c, BaseExceptions e) throws SQLException {
        if (value == null || value instanceof BaseClob)
            return (BaseClob) value;
        throw conversionError(e, value, "Clob");
    }

    // character streams and Clobs convert through their text
    private Object text(BaseExceptions e) throws SQLException {
        // Stream codes 14 and 15 are decoded as well, even though their values are InputStreams
        // rather than Readers.
        return value instanceof Reader || value instanceof Clob || type == 14 || type == 15 ? getString(-1, e) : value;
    }

    static SQLException conversionError(BaseExceptions e, Object v, String target) {
        return e.getException(BaseLocalMessages.INVALID_CONVERSION,
            new String[] { (v == null ? "null" : v.getClass().getName()) + " to " + target });
    }

    private SQLException outOfRange(BaseExceptions e) {
        return e.getException(BaseLocalMessages.NUMERIC_OUT_OF_RANGE, new String[] { String.valueOf(value) });
    }

    static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
            sb.append(HEX.charAt((b[i] >> 4) & 15)).append(HEX.charAt(b[i] & 15));
        return sb.toString();
    }

    /** Hex digits to bytes; an odd count gets a leading 0. */
    static byte[] fromHex(String s, BaseExceptions e) throws SQLException {
        // "ABC" becomes "0ABC", which gives {0x0A, 0xBC}. Any character that is not a hex digit
        // throws below.
        if (s.length() % 2 != 0)
            s = "0" + s;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int h = Character.digit(s.charAt(2 * i), 16);
            int l = Character.digit(s.charAt(2 * i + 1), 16);
            if (h < 0 || l < 0)
                throw conversionError(e, s, "byte[]");
            b[i] = (byte) (h << 4 | l);
        }
        return b;
    }

    static String read(Reader r) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] c = new char[4096];
        // Reading stops as soon as read answers 0 or -1.
        for (int n; (n = r.read(c)) > 0; )
            sb.append(c, 0, n);
        return sb.toString();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Same loop as the Reader form, so a read that answers 0 also ends it.
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        return out.toByteArray();
    }
}
