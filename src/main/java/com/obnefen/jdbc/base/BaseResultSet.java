/*
 * Gives the JDBC ResultSet view of rows fetched by a BaseImplResultSet, read either straight from
 * the live cursor (forward-only, read-only sets) or from a temporary file of spooled rows that can
 * be scrolled, refreshed and marked deleted. Every getter goes through data, which takes a pending
 * updateXxx value first, then the spooled row held in values, then the live cursor, and records
 * wasNull. Every scrolling call ends in move, which spools as far as it needs, clamps the position
 * and loads that row. When the set was built over the statement's ROWID query, updateRow,
 * deleteRow, insertRow and refreshRow prepare their own statements on the connection, keyed by the
 * hidden last column that rowIdQuery adds to a plain query.
 */
package com.obnefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
import java.util.Vector;

/**
 * The JDBC result set. Rows come from a BaseImplResultSet, whose getData gives each value as a
 * BaseData of the internal type asked for. A scrollable or updatable set spools the
 * rows to a temporary file as it goes; an updatable one has last the hidden ROWID column the
 * statement added to its query, and changes the rows by it.
 */
public class BaseResultSet implements ResultSet
{
    private static String footprint = "$Revision:   1.0  $";
    /**
     * The calendar fields zone copies from one calendar to the other, from era down to
     * millisecond; zone and DST offsets are left out, so the target calendar works out its own
     * offset.
     */
    private static final int[] FIELDS = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DATE,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

    private BaseStatement statement;
    private BaseImplResultSet implResultSet;
    private BaseColumns columns;
    private BaseExceptions exceptions;
    /**
     * Columns the application sees; when updatable, the hidden ROWID column lies beyond this
     * count, at values[count].
     */
    private int count;
    /**
     * One-based position: 0 is before the first row; for a spooled set, rows + 1 is after the
     * last.
     */
    private int row;
    /**
     * 0 means no limit; next and spool stop fetching only when this is above 0.
     */
    private int maxRows;
    private int fetchSize;
    private boolean onRow;
    private boolean afterLast;
    private boolean closed;
    private boolean wasNull;
    private int type;
    private int fetchDirection = FETCH_FORWARD;
    /**
     * Set once in the constructor; decides whether getters read values from the file or read the
     * live cursor.
     */
    private boolean spooled;
    private File tmp;
    private RandomAccessFile file;
    private Vector offsets = new Vector();  // Long offset of each spooled row, ~offset once deleted
    private int rows;                       // spooled so far
    private boolean all;                    // every row spooled
    private BaseData[] values;              // of the current spooled row
    private String table;                   // updatable: the table (and alias) of the query
    private String where;                   // " WHERE ROWID = ?"
    private String refreshSQL;
    private BaseData[] updates;             // set by updateXxx
    private boolean onInsertRow;

    BaseResultSet(BaseStatement statement, BaseImplResultSet implResultSet, BaseColumns columns)
    {
        this.statement = statement;
        this.implResultSet = implResultSet;
        this.columns = columns;
        exceptions = statement.exceptions;
        maxRows = statement.maxRows;
        fetchSize = statement.fetchSize;
        type = statement.type;
        BaseSQL sql = implResultSet.implStatement.sql;
        // The set is updatable only when its query is the exact BaseSQL object the statement built
        // with the ROWID added; an equal query that is a different object stays read-only.
        if (statement.rowIdSQL != null && sql == statement.rowIdSQL)
        {
            table = sql.getUpdateTableSpecification();
            where = " WHERE " + implResultSet.implStatement.getRowIdColumnName() + " = ?";
            // split(sql)[1] is the full select list, hidden ROWID included, so a refreshed row has
            // the same column layout as the spooled rows and write can store it the same way.
            refreshSQL = "SELECT " + split(sql)[1] + " FROM " + table + where;
        }
        // An updatable set is always spooled, even when forward-only, because deleteRow and
        // refreshRow rewrite spooled row offsets and rowId reads values.
        count = columns.count(table == null ? 0 : 1);
        spooled = type != TYPE_FORWARD_ONLY || table != null;
    }

    /** {the text up to the select list, the list, the text from its FROM} of a query, or null. */
    private static String[] split(BaseSQL b)
    {
        // at counts characters by adding up token lengths, so the substrings taken below match the
        // text only if the tokens cover it exactly, spaces included.
        String text = b.getFormatted();
        Vector v = BaseSQLScanner.tokens(text);
        int at = 0, depth = 0, list = -1;
        for (int i = 0; i < v.size(); i++)
        {
            BaseSQLToken t = (BaseSQLToken) v.elementAt(i);
            // The first top-level word is the verb; list becomes the offset just past it. For
            // "SELECT a, b FROM t", list is 6, FROM is found at 12, and the parts are "SELECT",
            // "a, b" and "FROM t".
            if (t.type == BaseSQLToken.WORD && depth == 0 && list < 0)
                list = at + t.value.length();
            else if (t.type == BaseSQLToken.WORD && depth == 0 && t.value.equalsIgnoreCase("FROM"))
                return new String[] { text.substring(0, list), text.substring(list, at).trim(), text.substring(at) };
            // Words inside parentheses are skipped, so a FROM in a subquery within the select list
            // does not end the list.
            depth += t.value.equals("(") ? 1 : t.value.equals(")") ? -1 : 0;
            at += t.value.length();
        }
        return null;
    }

    /** A query of one table with the ROWID column added last, else null. */
    static BaseSQL rowIdQuery(BaseSQL b, String rowId, BaseExceptions e) throws SQLException
    {
        String table = b.getUpdateTableSpecification();
        // The query is rewritten only for a SELECT with one update table, a ROWID column name, and
        // rows that map one to one onto that table's rows; for anything else the set stays
        // read-only.
        String[] s = b.getVerb().equals("SELECT") && table != null && rowId != null && updatable(b, table) ? split(b) : null;
        if (s == null)
            return null;
        // Oracle takes * beside another column only as table.*
        String list = s[1].equals("*") ? table.substring(table.lastIndexOf(' ') + 1) + ".*" : s[1];
        // For "SELECT * FROM emp e" with rowId ROWID this gives "SELECT e.*, ROWID FROM emp e";
        // with no alias, lastIndexOf returns -1 and the whole table name is used, as in "emp.*".
        return new BaseSQL(s[0] + " " + list + ", " + rowId + " " + s[2], null, e);
    }

    /** False for a query whose rows are not rows of one table: DISTINCT, groups, aggregates, set operators, joins. */
    private static boolean updatable(BaseSQL b, String table)
    {
        // A comma in the table specification means more than one table is named in FROM.
        if (table.indexOf(',') >= 0)
            return false;
        Vector v = BaseSQLScanner.tokens(b.getFormatted());
        int depth = 0;
        boolean list = true;
        String last = "";
        for (int i = 0; i < v.size(); i++)
        {
            BaseSQLToken t = (BaseSQLToken) v.elementAt(i);
            // Each word is padded with spaces so indexOf below matches whole words only; "MAXX"
            // does not match " MAX ".
            String u = t.type == BaseSQLToken.WORD ? " " + t.value.toUpperCase() + " " : "";
            // u is empty for tokens that are not words, and an empty string matches at index 0 of
            // any text, hence the length test.
            if (depth == 0 && " DISTINCT UNIQUE GROUP HAVING UNION MINUS INTERSECT JOIN ".indexOf(u) >= 0 && u.length() > 0)
                return false;
            // An aggregate in the select list: an opening parenthesis whose previous non-space
            // token is an aggregate name, at any depth, up to the top-level FROM.
            if (list && t.value.equals("(") && " AVG COUNT MAX MIN SUM STDDEV VARIANCE ".indexOf(last) >= 0 && last.length() > 0)
                return false;
            // Once the top-level FROM is passed, list stays false, so a parenthesis after COUNT in
            // a WHERE subquery does not make the query read-only.
            list = list && !(depth == 0 && u.equals(" FROM "));
            depth += t.value.equals("(") ? 1 : t.value.equals(")") ? -1 : 0;
            if (t.type != BaseSQLToken.SPACE)
                last = u;
        }
        return true;
    }

    private void check() throws SQLException
    {
        if (closed)
            throw exceptions.getException(BaseLocalMessages.RESULTSET_CLOSED);
    }

    /**
     * Checks that the set is open and that i is in 1..count, which keeps the hidden ROWID column
     * out of reach.
     */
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
        // A value set by updateXxx is returned before the stored one, so getters show pending
        // changes before updateRow.
        BaseData d = updates == null ? null : updates[i - 1];
        // On the insert row, a column not yet set reads as SQL NULL rather than failing.
        if (d == null && onInsertRow)
            d = new BaseData(null);
        if (d == null && !onRow)
            throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
        if (d == null)
            d = spooled ? values[i - 1] : implResultSet.getData(i, code);
        wasNull = d.isNull();
        return d;
    }

    /** The internal type a column is spooled as: numbers keep their kind, dates their time. */
    private int target(int i)
    {
        // The codes returned are the same ones getLong, getFloat, getDouble, getBigDecimal,
        // getTimestamp and getString pass to data, so every column spools as the widest value its
        // getters need. Everything else, binary included, asks for 10; write still stores streams
        // and bytes as type 2.
        switch (columns.get(i).type)
        {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return 5;
            case Types.REAL: return 6;
            case Types.FLOAT: case Types.DOUBLE: return 7;
            case Types.NUMERIC: case Types.DECIMAL: return 8;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return 13;
        }
        return 10;
    }

    /** Spools rows until there are n or no more. */
    private void spool(long n) throws SQLException
    {
        try
        {
            // The temporary file is created lazily, on the first spool.
            if (file == null)
            {
                tmp = File.createTempFile("rows", null);
                file = new RandomAccessFile(tmp, "rw");
                tmp.delete(); // at once where the system lets an open file go, else at close
            }
            while (rows < n && !all)
            {
                // Spooling ends when maxRows rows are held or the cursor has no row rows + 1. With
                // maxRows 2, the third pass sets all without fetching.
                all = (maxRows > 0 && rows >= maxRows) || !implResultSet.fetchAtPosition(rows + 1);
                if (!all)
                {
                    // Each row's start offset is kept, so any row can be found again with one
                    // seek.
                    offsets.addElement(new Long(write(implResultSet)));
                    rows++;
                }
            }
        }
        catch (IOException e)
        {
            throw exceptions.getException(e);
        }
    }

    /** Appends the current row of irs to the file: per column a type code (-1 NULL), then the value. */
    private long write(BaseImplResultSet irs) throws SQLException, IOException
    {
        // Rows are always appended; a row written again by refreshRow goes at the end and its old
        // bytes are left in the file, no longer referenced.
        long at = file.length();
        file.seek(at);
        // count(0) covers every column, hidden ROWID included, which rowId later reads back at
        // values[count].
        for (int i = 1; i <= columns.count(0); i++)
        {
            BaseData d = irs.getData(i, target(i));
            Object v = d.getObject();
            // Stream values are tagged by their Java class, not by their data type: a Reader is
            // stored as text (10) and an InputStream as bytes (2).
            int t = v instanceof Reader ? 10 : v instanceof InputStream ? 2 : d.getType();
            // writeByte keeps the low eight bits and readByte in load sign-extends them, so -1
            // comes back as -1; type codes must stay within 0..127.
            file.writeByte(v == null ? -1 : t);
            if (v == null)
                continue;
            if (t == 19)
                implResultSet.writeBlob(file, ((BaseBlob) v).getNativeImplBlob());
            else if (t == 20)
                implResultSet.writeClob(file, ((BaseClob) v).getNativeImplClob());
            else
            {
                // A limit of 0 is passed so the stored value is not cut to the statement's
                // maxFieldSize; that limit is applied on reading, through max. Example: the string
                // "ab" is stored as the byte 10, the int 2 and two UTF-8 bytes, 7 bytes in all.
                byte[] b = t == 2 ? d.getBytes(0, exceptions) : d.getString(0, exceptions).getBytes("UTF-8");
                file.writeInt(b.length);
                file.write(b);
            }
        }
        return at;
    }

    /** Reads the current row from the file; values other than bytes and LOBs come back as text. */
    private void load() throws SQLException
    {
        try
        {
            long at = offset();
            // A deleted row's offset is kept as its complement (see deleteRow); ~ recovers the
            // real position, so deleted rows can still be read.
            file.seek(at < 0 ? ~at : at);
            values = new BaseData[columns.count(0)];
            for (int i = 0; i < values.length; i++)
            {
                int t = file.readByte();
                BaseData d = values[i] = new BaseData(null);
                if (t == 19)
                    d.setBlob(implResultSet.readBlob(file));
                else if (t == 20)
                    d.setClob(implResultSet.readClob(file));
                else if (t >= 0)
                {
                    byte[] b = new byte[file.readInt()];
                    file.readFully(b);
                    d.setData(t, t == 2 ? (Object) b : new String(b, "UTF-8"));
                }
            }
        }
        catch (IOException e)
        {
            throw exceptions.getException(e);
        }
    }

    /**
     * The current row's stored offset, negative if deleted; row must be in 1..rows.
     */
    private long offset()
    {
        return ((Long) offsets.elementAt(row - 1)).longValue();
    }

    /** Moves to spooled row r: 0 is before the first, past the last is after it. */
    private boolean move(long r) throws SQLException
    {
        // Spooling first makes rows known up to r; when the cursor runs out earlier, all is set
        // and rows is final.
        spool(r);
        // With rows 3 after spooling everything, r = 10 gives row 4 (after last) and r = -2 gives
        // row 0 (before first); an empty set always lands on 0, where afterLast stays false.
        row = rows == 0 || r < 0 ? 0 : (int) Math.min(r, rows + 1);
        onRow = row > 0 && row <= rows;
        afterLast = row > rows;
        // Any move leaves the insert row and drops pending updates of the previous row.
        onInsertRow = false;
        updates = null;
        values = null;
        if (onRow)
            load();
        return onRow;
    }

    /** The statement's maximum field size for character and binary columns, else 0. */
    private int max(int i) throws SQLException
    {
        // column checks the index, so max fails on a bad index just as data does.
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
        // Both calendars are cloned so the caller's calendar is not changed by setTime or clear.
        Calendar f = from == null ? Calendar.getInstance() : (Calendar) from.clone();
        Calendar t = to == null ? Calendar.getInstance() : (Calendar) to.clone();
        f.setTime(d);
        // clear keeps the calendar's time zone but drops any fields set earlier, so only the
        // copied fields decide the result.
        t.clear();
        for (int k = 0; k < FIELDS.length; k++)
            t.set(FIELDS[k], f.get(FIELDS[k]));
        // Example: 10:00 read in a default zone of UTC+1, with to in UTC, gives the instant of
        // 10:00 UTC, one hour later than d.
        return t.getTimeInMillis();
    }

    public boolean next() throws SQLException
    {
        check();
        if (spooled)
            return move(row + 1L);
        // Not spooled: once afterLast is set, the cursor is not asked again. With maxRows 2, the
        // third call finds row < maxRows false and sets afterLast without fetching.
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
        // Set first, so that any call back into close while the statement is being closed below
        // returns at once.
        closed = true;
        try
        {
            if (file != null)
                file.close();
        }
        catch (IOException e)
        {
        }
        // Deleted again because the delete in spool does nothing on systems that refuse to delete
        // an open file.
        if (tmp != null)
            tmp.delete();
        // The cursor is released only while the connection is still open.
        if (!statement.connection.isClosed())
            implResultSet.close();
        if (statement.resultSet == this)
        {
            // Detached before the statement is closed, so the statement no longer refers to this
            // set.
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
        // Only visible columns are searched, label before name, ignoring case; the first match
        // wins when names repeat.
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
        // Rounds half up: 2.345 at scale 2 gives 2.35.
        return b == null ? null : b.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int i) throws SQLException { return data(i, 2).getBytes(max(i), exceptions); }
    public Date getDate(int i) throws SQLException { return data(i, 11).getDate(exceptions); }
    public Time getTime(int i) throws SQLException { return data(i, 12).getTime(exceptions); }
    public Timestamp getTimestamp(int i) throws SQLException { return data(i, 13).getTimestamp(exceptions); }

    public Date getDate(int i, Calendar cal) throws SQLException
    {
        Date d = getDate(i);
        // The date, read as if in the default zone, is taken to hold the same fields in cal's
        // zone.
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
        // The Timestamp constructor keeps only milliseconds, so the nanoseconds of the value read
        // are copied back.
        z.setNanos(t.getNanos());
        return z;
    }

    public InputStream getAsciiStream(int i) throws SQLException
    {
        String s = getString(i);
        try
        {
            // Characters that ISO-8859-1 cannot hold are replaced by the encoder with '?'.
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
            // Primitive getters return false or 0 for SQL NULL, so these cases fall through to the
            // wasNull test below; the others already return null for NULL.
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
    public NClob getNClob(int i) throws SQLException { return (NClob) getClob(i); }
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

    public ResultSetMetaData getMetaData() throws SQLException
    {
        check();
        // For an updatable set, a copy with only the first count columns is made, so the hidden
        // ROWID column is not reported.
        BaseColumns c = columns;
        if (table != null)
        {
            c = new BaseColumns();
            for (int i = 1; i <= count; i++)
                c.add(columns.get(i));
        }
        return new BaseResultSetMetaData(c, exceptions);
    }

    public Statement getStatement() throws SQLException { check(); return statement; }
    public SQLWarning getWarnings() throws SQLException { check(); return null; }
    public void clearWarnings() throws SQLException { check(); }
    public String getCursorName() throws SQLException { throw exceptions.getNotSupported(); }
    public int getType() throws SQLException { check(); return type; }
    public int getConcurrency() throws SQLException { check(); return table == null ? CONCUR_READ_ONLY : CONCUR_UPDATABLE; }
    public int getHoldability() throws SQLException { check(); return HOLD_CURSORS_OVER_COMMIT; }
    public int getFetchDirection() throws SQLException { check(); return fetchDirection; }

    public void setFetchDirection(int direction) throws SQLException
    {
        check();
        // Only forward fetching is allowed on a forward-only set; the direction is stored but move
        // ignores it.
        if (direction != FETCH_FORWARD && type == TYPE_FORWARD_ONLY)
            throw exceptions.getException(BaseLocalMessages.RESULT_SET_FORWARD_ONLY);
        fetchDirection = direction;
    }

    public int getFetchSize() throws SQLException { check(); return fetchSize; }

    /** Taken by the next fetch that sizes its buffer. */
    public void setFetchSize(int rows) throws SQLException
    {
        check();
        if (rows < 0)
            throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] { Integer.toString(rows) });
        // Also written to the implementation statement, where the next fetch that sizes its buffer
        // reads it; 0 is accepted.
        implResultSet.implStatement.fetchSize = fetchSize = rows;
    }

    /**
     * 0 whenever no row is current: before the first, after the last, or on a row that could not
     * be loaded.
     */
    public int getRow() throws SQLException { check(); return onRow ? row : 0; }
    public boolean isBeforeFirst() throws SQLException
    {
        check();
        // One row is spooled so an empty spooled set is not reported as before first; a live
        // cursor cannot tell, and reports true until the first next.
        if (spooled)
            spool(1);
        return row == 0 && !afterLast && (!spooled || rows > 0);
    }

    /**
     * row > 0 means at least one row existed, so an empty set is never after last.
     */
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
    private void scroll() throws SQLException
    {
        check();
        if (type == TYPE_FORWARD_ONLY)
            throw exceptions.getException(BaseLocalMessages.RESULT_SET_FORWARD_ONLY);
    }

    public boolean isLast() throws SQLException
    {
        check();
        if (!spooled)
            throw exceptions.getNotSupported();
        // Spooling one row past the current one shows whether any row follows; if rows still
        // equals row, this is the last.
        spool(row + 1L);
        return onRow && row == rows;
    }

    public void beforeFirst() throws SQLException { scroll(); move(0); }
    /**
     * All rows must be spooled before rows + 1 can mean after the last row.
     */
    public void afterLast() throws SQLException { scroll(); spool(Long.MAX_VALUE); move(rows + 1L); }
    public boolean first() throws SQLException { scroll(); return move(1); }
    public boolean last() throws SQLException { scroll(); spool(Long.MAX_VALUE); return move(rows); }
    /**
     * Widened to long so row + n cannot overflow an int; move clamps the result.
     */
    public boolean relative(int n) throws SQLException { scroll(); return move((long) row + n); }
    public boolean previous() throws SQLException { scroll(); return move(row - 1L); }

    /** A negative row counts from the end: -1 is the last row. */
    public boolean absolute(int r) throws SQLException
    {
        scroll();
        if (r < 0)
            spool(Long.MAX_VALUE);
        // With 5 rows, -1 gives 5 and -5 gives 1; -6 gives 0, before the first row.
        return move(r < 0 ? rows + 1L + r : r);
    }

    // updating, by the ROWID of the row
    private void updatable() throws SQLException
    {
        check();
        if (table == null)
            throw exceptions.getException(BaseLocalMessages.RESULT_SET_READ_ONLY);
    }

    /** The ROWID of the current row, which must be there and not deleted. */
    private String rowId() throws SQLException
    {
        updatable();
        if (onInsertRow)
            throw exceptions.getException(BaseLocalMessages.ON_INSERT_ROW);
        if (!onRow)
            throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
        if (offset() < 0)
            throw exceptions.getException(BaseLocalMessages.ROW_NOT_FOUND);
        // values[count] is the hidden ROWID, the last spooled column.
        return values[count].getString(0, exceptions);
    }

    private void update(int i, Object x) throws SQLException
    {
        updatable();
        column(i);
        if (!onRow && !onInsertRow)
            throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
        // Sized to the visible columns only, so the ROWID column can never be updated.
        if (updates == null)
            updates = new BaseData[count];
        updates[i - 1] = new BaseData(x);
    }

    /** The columns updated, each as "NAME" and tail, or as ? when tail is null. */
    private String list(String tail)
    {
        // Each column updated in index order, the same order run binds the values. With columns 1
        // and 3 set, " = ?" gives "\"A\" = ?, \"C\" = ?", "" gives "\"A\", \"C\"", and null gives
        // "?, ?".
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < count; i++)
            if (updates[i] != null)
                b.append(b.length() > 0 ? ", " : "").append(tail == null ? "?" : "\"" + columns.get(i + 1).name + "\"" + tail);
        return b.toString();
    }

    /** Runs sql with the values updated, then the ROWID if one is given. @return the row count */
    private int run(String sql, String rowId) throws SQLException
    {
        // A new statement on the connection per call, closed in the finally block below whether or
        // not it succeeds.
        PreparedStatement ps = statement.connection.prepareStatement(sql);
        try
        {
            int k = 0;
            for (int i = 0; updates != null && i < count; i++)
                if (updates[i] != null)
                    ps.setObject(++k, updates[i].getObject());
            // The ROWID is bound last, matching the single ? in where, which follows the SET list.
            if (rowId != null)
                ps.setString(++k, rowId);
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    public boolean rowUpdated() throws SQLException { check(); return false; }
    public boolean rowInserted() throws SQLException { check(); return false; }
    /**
     * True only for rows deleted through this set; the guards keep offset from reading outside
     * 1..rows.
     */
    public boolean rowDeleted() throws SQLException { check(); return spooled && onRow && offset() < 0; }

    public void updateRow() throws SQLException
    {
        // rowId comes first, so a call that is not valid throws even when there is nothing to
        // update.
        String id = rowId();
        if (updates == null)
            return;
        // Zero rows changed means no row has this ROWID any more.
        if (run("UPDATE " + table + " SET " + list(" = ?") + where, id) == 0)
            throw exceptions.getException(BaseLocalMessages.ROW_NOT_FOUND);
        // The row is read back from the database, so the spooled copy holds the stored values
        // instead of the ones sent.
        refreshRow();
    }

    /** The row stays in the set, as deleted. */
    public void deleteRow() throws SQLException
    {
        String id = rowId();
        // Pending updates are dropped first so they are not read back from a deleted row.
        updates = null;
        if (run("DELETE FROM " + table + where, id) == 0)
            throw exceptions.getException(BaseLocalMessages.ROW_NOT_FOUND);
        // The complement makes any offset of 0 or more negative (0 becomes -1, 120 becomes -121),
        // so the row keeps its place and can still be read, but rowId now refuses it.
        offsets.setElementAt(new Long(~offset()), row - 1);
    }

    /** The row inserted is not added to the set. */
    public void insertRow() throws SQLException
    {
        updatable();
        // At least one column must have been set; columns not set are left out of the INSERT.
        if (!onInsertRow || updates == null)
            throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
        // "emp e" gives "emp", since the alias cannot be used after INSERT INTO.
        run("INSERT INTO " + table.split(" ")[0] + " (" + list("") + ") VALUES (" + list(null) + ")", null); // no alias
        // The cursor stays on the insert row, ready for the next values.
        updates = null;
    }

    public void refreshRow() throws SQLException
    {
        String id = rowId();
        PreparedStatement ps = statement.connection.prepareStatement(refreshSQL);
        try
        {
            ps.setString(1, id);
            // The cast reaches the new set's cursor, whose current row write stores using this
            // set's column layout; refreshSQL selects the same list, so the two match.
            BaseResultSet rs = (BaseResultSet) ps.executeQuery();
            if (!rs.next())
                throw exceptions.getException(BaseLocalMessages.ROW_NOT_FOUND);
            // The new copy is appended and the row's offset points at it; the old bytes stay in
            // the file unused.
            offsets.setElementAt(new Long(write(rs.implResultSet)), row - 1);
        }
        catch (IOException e)
        {
            throw exceptions.getException(e);
        }
        finally
        {
            ps.close();
        }
        // Cleared before load, so data reads the refreshed values and not the stale pending ones.
        updates = null;
        load();
    }

    public void cancelRowUpdates() throws SQLException
    {
        updatable();
        // On the insert row, the values are dropped by moveToCurrentRow instead.
        if (onInsertRow)
            throw exceptions.getException(BaseLocalMessages.ON_INSERT_ROW);
        updates = null;
    }

    public void moveToInsertRow() throws SQLException
    {
        updatable();
        onInsertRow = true;
        // Pending changes to the current row are dropped when moving to the insert row.
        updates = null;
    }

    public void moveToCurrentRow() throws SQLException
    {
        updatable();
        // The current row's position and values were never changed, so leaving the insert row
        // needs no move.
        if (onInsertRow)
            updates = null;
        onInsertRow = false;
    }

    public void updateNull(int i) throws SQLException { update(i, null); }
    public void updateBoolean(int i, boolean x) throws SQLException { update(i, Boolean.valueOf(x)); }
    public void updateByte(int i, byte x) throws SQLException { update(i, new Byte(x)); }
    public void updateShort(int i, short x) throws SQLException { update(i, new Short(x)); }
    public void updateInt(int i, int x) throws SQLException { update(i, new Integer(x)); }
    public void updateLong(int i, long x) throws SQLException { update(i, new Long(x)); }
    public void updateFloat(int i, float x) throws SQLException { update(i, new Float(x)); }
    public void updateDouble(int i, double x) throws SQLException { update(i, new Double(x)); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { update(i, x); }
    public void updateString(int i, String x) throws SQLException { update(i, x); }
    public void updateBytes(int i, byte[] x) throws SQLException { update(i, x); }
    public void updateDate(int i, Date x) throws SQLException { update(i, x); }
    public void updateTime(int i, Time x) throws SQLException { update(i, x); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { update(i, x); }
    public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { updateAsciiStream(i, x, (long) length); }
    public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { updateBinaryStream(i, x, (long) length); }
    public void updateCharacterStream(int i, Reader x, int length) throws SQLException { updateCharacterStream(i, x, (long) length); }

    public void updateAsciiStream(int i, InputStream x, long length) throws SQLException
    {
        // ASCII bytes are turned into a character stream, decoded as ISO-8859-1, so each byte
        // becomes one character.
        updateCharacterStream(i, x == null ? null : new InputStreamReader(x, Charset.forName("ISO-8859-1")), length);
    }

    public void updateBinaryStream(int i, InputStream x, long length) throws SQLException
    {
        // The wrapper never reads more than length bytes; a length of -1 means the stream is read
        // to its end.
        update(i, x == null ? null : new BaseInputStreamWrapper(x, length));
    }

    public void updateCharacterStream(int i, Reader x, long length) throws SQLException
    {
        update(i, x == null ? null : new BaseCharacterStreamWrapper(x, length));
    }

    public void updateAsciiStream(int i, InputStream x) throws SQLException { updateAsciiStream(i, x, -1L); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { updateBinaryStream(i, x, -1L); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { updateCharacterStream(i, x, -1L); }
    public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { updateCharacterStream(i, x, length); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { updateCharacterStream(i, x, -1L); }
    public void updateObject(int i, Object x, int scale) throws SQLException { update(i, x); }
    public void updateObject(int i, Object x) throws SQLException { update(i, x); }
    public void updateRef(int i, Ref x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateBlob(int i, Blob x) throws SQLException { update(i, x); }
    public void updateBlob(int i, InputStream x, long length) throws SQLException { updateBinaryStream(i, x, length); }
    public void updateBlob(int i, InputStream x) throws SQLException { updateBinaryStream(i, x, -1L); }
    public void updateClob(int i, Clob x) throws SQLException { update(i, x); }
    public void updateClob(int i, Reader x, long length) throws SQLException { updateCharacterStream(i, x, length); }
    public void updateClob(int i, Reader x) throws SQLException { updateCharacterStream(i, x, -1L); }
    public void updateArray(int i, Array x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw exceptions.getNotSupported(); }
    public void updateNString(int i, String x) throws SQLException { update(i, x); }
    public void updateNClob(int i, NClob x) throws SQLException { update(i, x); }
    public void updateNClob(int i, Reader x, long length) throws SQLException { updateCharacterStream(i, x, length); }
    public void updateNClob(int i, Reader x) throws SQLException { updateCharacterStream(i, x, -1L); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw exceptions.getNotSupported(); }

    /**
     * Each name is resolved first, so an unknown column name fails with INVALID_COLUMN_NAME before
     * any check on the row.
     */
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
