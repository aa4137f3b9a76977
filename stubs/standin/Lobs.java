// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// LOBs: 86-byte locators naming a LOB column of a row or a temporary LOB; OLOBOPS; dbms_lob.instr.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Locator: 0-1 00 54 (length of the rest); 4 type 112 CLOB / 113 BLOB; 5 charset form (CLOB 1, NCLOB 2);
 * 6 0x80 for a CLOB (multibyte charset); 7 1 for a temporary LOB; 10-13 index of the row LOB's table and column
 * in NAMES; 14-21 the row's _ROWID_, or the temporary LOB's number; 32-33 charset (873 CLOB, 2000 NCLOB).
 * CLOB data on the wire: UTF-16BE for charset 2000, else per character a count and the UTF-16 unit's bytes.
 */
final class Lobs {
    /** The hidden last column that gives the LOB columns of a query the _ROWID_ of their row. */
    static final String ROWID = "L$ROWID";
    /** NCLOB is kept as an H2 CLOB of this precision. */
    static final int NCLOB = 2147483646;
    private static final List<String> NAMES = new ArrayList<String>(); // "schema"."table" "column"
    private static final AtomicLong TEMPS = new AtomicLong();

    private final Session s;
    private final Map<Long, Object> temp = new HashMap<Long, Object>(); // String or byte[]

    Lobs(Session s) {
        this.s = s;
    }

    // ---- queries of LOB columns ----

    /** A query of LOB columns of a table gets its row's _ROWID_ as a hidden last column, when H2 takes it. */
    static PreparedStatement select(Connection h2, String sql, PreparedStatement ps) throws SQLException {
        ResultSetMetaData m = ps.getMetaData();
        boolean lob = false;
        for (int i = 1; i <= m.getColumnCount(); i++) {
            int t = m.getColumnType(i);
            lob |= (t == Types.CLOB || t == Types.BLOB) && m.getTableName(i).length() > 0;
        }
        int f = -1, depth = 0;
        for (int i = 0; lob && f < 0 && i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') i = sql.indexOf(c, i + 1) < 0 ? sql.length() : sql.indexOf(c, i + 1);
            else if (c == '(' || c == ')') depth += c == '(' ? 1 : -1;
            else if (depth == 0 && sql.regionMatches(true, i, "FROM", 0, 4) && !part(sql, i - 1) && !part(sql, i + 4)) f = i;
        }
        if (f < 0 || !sql.trim().toUpperCase().startsWith("SELECT")) return ps;
        try {
            PreparedStatement p = h2.prepareStatement(sql.substring(0, f) + ", _ROWID_ \"" + ROWID + "\" " + sql.substring(f));
            ps.close();
            return p;
        } catch (SQLException e) {
            return ps;
        }
    }

    private static boolean part(String s, int i) {
        return i >= 0 && i < s.length() && Character.isJavaIdentifierPart(s.charAt(i));
    }

    /** The column count of a query without its hidden _ROWID_. */
    static int shown(ResultSetMetaData m) throws SQLException {
        int n = m.getColumnCount();
        return n > 0 && ROWID.equals(m.getColumnLabel(n)) ? n - 1 : n;
    }

    /** The locator of LOB column c of rs's row; a value that is no table's column becomes a temporary LOB. */
    byte[] locator(ResultSet rs, int c, int type, int form) throws SQLException {
        ResultSetMetaData m = rs.getMetaData();
        int n = m.getColumnCount();
        String table = m.getTableName(c);
        if (table.length() > 0 && ROWID.equals(m.getColumnLabel(n))) {
            String name = q(m.getSchemaName(c)) + "." + q(table) + " " + q(m.getColumnName(c));
            synchronized (NAMES) {
                if (!NAMES.contains(name)) NAMES.add(name);
                return loc(type, form, NAMES.indexOf(name), rs.getLong(n), false);
            }
        }
        return temporary(type == 112 ? rs.getString(c) : rs.getBytes(c), type, form);
    }

    /** The locator of a new temporary LOB holding v, a String (CLOB) or byte[] (BLOB). */
    byte[] temporary(Object v, int type, int form) {
        long id = TEMPS.incrementAndGet();
        temp.put(id, v);
        return loc(type, form, 0, id, true);
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static byte[] loc(int type, int form, int nameIndex, long id, boolean temporary) {
        byte[] l = new byte[86];
        l[1] = 84;
        l[4] = (byte) type;
        if (type == 112) {
            l[5] = (byte) form;
            l[6] = (byte) 0x80;
            set(l, 32, 2, form == 2 ? 2000 : 873);
        }
        l[7] = (byte) (temporary ? 1 : 0);
        set(l, 10, 4, nameIndex);
        set(l, 14, 8, id);
        return l;
    }

    private static void set(byte[] l, int off, int n, long v) {
        for (int i = off + n - 1; i >= off; i--, v >>= 8) l[i] = (byte) v;
    }

    private static long num(byte[] l, int off, int n) {
        long v = 0;
        for (int i = off; i < off + n; i++) v = v << 8 | (l[i] & 0xff);
        return v;
    }

    // ---- the data a locator names ----

    /** A LOB bind (B4 86, CLR locator) as its value. */
    Object bind(Wire.In q) throws SQLException {
        q.b4();
        byte[] l = q.clr();
        return l == null ? null : get(l);
    }

    /** The value: a String (CLOB) or byte[] (BLOB). */
    private Object get(byte[] l) throws SQLException {
        if (l == null || l.length != 86 || l[4] != 112 && l[4] != 113) throw Cursor.ora(22275, "invalid LOB locator specified");
        Object v = null;
        if (l[7] == 1) {
            v = temp.get(num(l, 14, 8));
        } else {
            PreparedStatement p = row(l, "SELECT %2$s FROM %1$s WHERE _ROWID_ = ?");
            try {
                ResultSet r = p.executeQuery();
                if (r.next()) {
                    v = l[4] == 112 ? r.getString(1) : r.getBytes(1);
                    if (v == null) v = l[4] == 112 ? "" : new byte[0]; // set to NULL since
                }
            } finally {
                p.close();
            }
        }
        if (v == null) throw Cursor.ora(22922, "nonexistent LOB value");
        return v;
    }

    private void put(byte[] l, Object v) throws SQLException {
        if (l[7] == 1) {
            temp.put(num(l, 14, 8), v);
            return;
        }
        PreparedStatement p = row(l, "UPDATE %1$s SET %2$s = ? WHERE _ROWID_ = ?");
        try {
            if (v instanceof String) p.setCharacterStream(1, new StringReader((String) v), len(v)); // H2 makes '' NULL
            else p.setObject(1, v);
            p.setLong(2, num(l, 14, 8));
            p.executeUpdate();
        } finally {
            p.close();
        }
    }

    /** sql with %1$s the table and %2$s the column of a row LOB, its ROWID bound last. */
    private PreparedStatement row(byte[] l, String sql) throws SQLException {
        int i = (int) num(l, 10, 4);
        String[] n;
        synchronized (NAMES) {
            if (i >= NAMES.size()) throw Cursor.ora(22922, "nonexistent LOB value");
            n = NAMES.get(i).split(" ");
        }
        PreparedStatement p = s.h2.prepareStatement(String.format(sql, n[0], n[1]));
        p.setLong(sql.startsWith("S") ? 1 : 2, num(l, 14, 8));
        return p;
    }

    private static int len(Object v) {
        return v instanceof String ? ((String) v).length() : ((byte[]) v).length;
    }

    private static Object sub(Object v, int from, int to) {
        return v instanceof String ? ((String) v).substring(from, to) : Arrays.copyOfRange((byte[]) v, from, to);
    }

    /** v with d written at from, past its end padded with spaces (CLOB) or zero bytes (BLOB). */
    private static Object write(Object v, int from, Object d) {
        if (v instanceof String) {
            StringBuilder b = new StringBuilder((String) v);
            while (b.length() < from) b.append(' ');
            return b.replace(from, Math.min(b.length(), from + len(d)), (String) d).toString();
        }
        byte[] b = Arrays.copyOf((byte[]) v, Math.max(len(v), from + len(d)));
        System.arraycopy(d, 0, b, from, len(d));
        return b;
    }

    /** CLOB data as the driver reads it (OracleImplClob.readData), char by char so that halves of pairs stay. */
    private static byte[] wire(String t, byte[] l) {
        boolean u = num(l, 32, 2) == 2000;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (!u) o.write(c > 255 ? 2 : 1);
            if (u || c > 255) o.write(c >> 8);
            o.write(c);
        }
        return o.toByteArray();
    }

    /** CLOB data as the driver writes it (OracleImplClob.writeString). */
    private static String text(byte[] b, byte[] l) {
        boolean u = num(l, 32, 2) == 2000;
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < b.length; ) {
            int c = 0;
            for (int k = u ? 2 : b[i++]; k > 0; k--) c = c << 8 | (b[i++] & 0xff);
            t.append((char) c);
        }
        return t.toString();
    }

    // ---- OLOBOPS, read as TTIFUN_OLOBOPS.streamOut writes it for servers from 10g on ----

    void ops(Wire.In q, Wire.Out r) {
        int op = 0;
        try {
            boolean src = q.u1() != 0;
            int srcLen = q.b4();
            boolean dst = q.u1() != 0;
            int dstLen = q.b4();
            q.u1(); // the offsets of servers before 10g
            q.u1();
            boolean cs = q.u1() != 0;
            q.u1();
            boolean ifNull = q.u1() != 0;
            op = q.b4();
            q.u1(); // no lobscnl
            q.u1();
            int off = q.b4(), dstOff = q.b4();
            boolean amt = q.u1() != 0;
            byte[] l = src ? q.raw(srcLen) : null, d = dst ? q.raw(dstLen) : null, data = null;
            int charset = cs ? q.b2() : 0, n = amt ? q.b4() : 0;
            Object v;
            switch (op) {
                case 1: // GETLEN
                    n = len(get(l));
                    break;
                case 2: // READ, SourceOffset and amount in characters for a CLOB
                    v = get(l);
                    if (off < 1 || n < 0) throw Cursor.ora(21560, "argument 2 is null, invalid, or out of range");
                    v = sub(v, Math.min(off - 1, len(v)), Math.min(len(v), off - 1 + n));
                    n = len(v);
                    data = v instanceof String ? wire((String) v, l) : (byte[]) v;
                    break;
                case 32: // TRIM
                    v = get(l);
                    if (n < 0) throw Cursor.ora(21560, "argument 2 is null, invalid, or out of range");
                    if (n > len(v)) throw Cursor.ora(22926, "specified trim length is greater than current LOB value's length");
                    put(l, sub(v, 0, n));
                    break;
                case 64: // WRITE, then a 0E sub-packet with the data
                    q.u1();
                    byte[] b = q.clr();
                    b = b == null ? new byte[0] : b;
                    v = get(l);
                    Object w = v instanceof String ? text(b, l) : b;
                    if (off < 1) throw Cursor.ora(21560, "argument 2 is null, invalid, or out of range");
                    // Here a write that would end past 0xFFFFFF units fails with ORA-22925.
                    // Oracle's LOB limit is far larger, up to (4 GB - 1) times the block size.
                    if (off - 1 + len(w) > 0xFFFFFF) throw Cursor.ora(22925, "operation would exceed maximum size allowed for a LOB value");
                    put(l, write(v, off - 1, w));
                    n = len(w);
                    break;
                case 0x110: // TMPCREATE: DestinationOffset the type, SourceOffset 2 or charset 2000 for NCLOB
                    long id = TEMPS.incrementAndGet();
                    temp.put(id, dstOff == 112 ? "" : new byte[0]);
                    l = loc(dstOff, off == 2 || charset == 2000 ? 2 : 1, 0, id, true);
                    n = 0;
                    break;
                case 0x111: // TMPFREE
                    if (l != null && l.length == 86 && l[7] == 1) temp.remove(num(l, 14, 8));
                    break;
                default:
                    // Only GETLEN, READ, TRIM, WRITE, TMPCREATE and TMPFREE are served. Any other
                    // LOB operation, such as an append or copy that Oracle serves, gets ORA-22275
                    // here.
                    throw Cursor.ora(22275, "invalid LOB locator specified");
            }
            if (data != null) r.b1(14).clr(data);
            r.b1(8);
            if (l != null) r.raw(l);
            if (d != null) r.raw(d);
            if (cs) r.b2(charset);
            if (amt) r.b4(n);
            if (ifNull) r.b2(0);
            Session.oer(r, 0, -1, null, null);
        } catch (SQLException e) {
            r.reset();
            if (op == 2) r.b1(14).b1(0); // a LOB read reply always starts with its data
            s.error(e, r);
        }
    }

    // ---- begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end; (OracleImplBlob/OracleImplClob.find) ----

    /** The block's 07 row: CLR(86), CLR(locator), CLR(pattern), CLR(offset), CLR("1"); false if not it. */
    boolean instr(String sql, Wire.In q, Wire.Out r) throws SQLException {
        if (sql == null || !sql.toLowerCase().contains("dbms_lob.instr(") || !q.more() || q.u1() != 7) return false;
        q.clr();
        byte[] l = q.clr(), p = q.clr();
        int at = Integer.parseInt(Wire.text(q.clr())), found = -1;
        Object v = get(l);
        if (p != null && at > 0) found = find(v, v instanceof byte[] ? p : new String(p, num(l, 32, 2) == 2000
                ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8), at - 1);
        r.b1(7).clr(Wire.bytes(String.valueOf(found + 1))).b2(0);
        Session.oer(r, 0, 1, null, null);
        return true;
    }

    private static int find(Object v, Object x, int from) {
        if (v instanceof String) return ((String) v).indexOf((String) x, from);
        byte[] a = (byte[]) v, b = (byte[]) x;
        for (int i = from; i <= a.length - b.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(a, i, i + b.length), b)) return i;
        }
        return -1;
    }
}
