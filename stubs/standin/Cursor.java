// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// A cursor: OALL7 (parse, bind, execute, define, fetch), ODNY, OCANCEL, run on the session's H2 connection.
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Cursor {
    private static final Pattern DML = Pattern.compile(
            "(?is)\\s*(INSERT\\s+INTO|UPDATE|MERGE\\s+INTO)\\s+((?:\"[^\"]+\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|[\\w$#]+))?)");
    private static final Pattern TIME_ZONE = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+TIME_ZONE\\s*=\\s*('[^']*')\\s*");
    private static final Pattern ISOLATION = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+ISOLATION_LEVEL\\s*=\\s*(SERIALIZABLE|READ\\s+COMMITTED)\\s*");
    private static final DateTimeFormatter TSTZ = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS xxx");

    /** A described column: Oracle type, byte length, precision, scale. */
    static final class Col {
        int type, maxlen, prec, scale;
        boolean nclob;
        boolean nullable;
        String name;
    }

    private final Session s;
    private boolean parsed, plsql, query, insert;
    private String text, table; // SQL; target of INSERT/UPDATE/MERGE, for the ROWID of the last row touched
    private PreparedStatement ps;
    private ResultSet rs;
    private Col[] cols = new Col[0];
    private int[] defType = new int[0], defForm, bindType = new int[0], bindForm, bindLen;
    private boolean pending, done; // pending: rs is on a row not yet sent
    private int fetched;

    Cursor(Session s) {
        this.s = s;
    }

    static SQLException ora(int code, String text) {
        return new SQLException(text, "ORA", code);
    }

    // ---- OALL7, read as TTIFUN_OALL7.streamOut writes it ----

    boolean all7(int opts, Wire.In q, Wire.Out r) throws SQLException {
        q.u1(); // flags "present" and lengths: SQL text, database link, in vector, out vector, 0, defines, binds
        int len = q.b4();
        q.u1();
        q.b4();
        q.u1();
        int[] in = new int[q.b4()];
        q.u1();
        q.b4();
        q.u1();
        q.u1();
        int ndef = q.b4();
        q.u1();
        int nbind = q.b4();
        String text = len == 0 ? null : Wire.text(s.raw ? q.raw(len) : q.clr());
        for (int i = 0; i < in.length; i++) in[i] = q.b4();
        if ((opts & 1) != 0 && text != null) parse(text); // before this request's defines
        if ((opts & 0x10) != 0) {
            defType = new int[ndef];
            defForm = new int[ndef];
            for (int i = 0; i < ndef; i++) {
                defType[i] = q.u1();
                entry(q);
                if (defType[i] == 109) { // B4 16, CLR type descriptor, B2 1, B2 charset, B1 0
                    q.b4();
                    q.clr();
                    q.b2();
                    q.b2();
                    q.u1();
                } else { // B1 0, B2 0, B2 charset, B1 form
                    q.u1();
                    q.b2();
                    q.b2();
                    defForm[i] = q.u1();
                }
                q.u1(); // the byte of servers from 9i on
            }
        }
        if (nbind > 0) {
            bindType = new int[nbind];
            bindForm = new int[nbind];
            bindLen = new int[nbind];
            for (int i = 0; i < nbind; i++) {
                bindType[i] = q.u1();
                bindLen[i] = entry(q);
                q.u1(); // B1 0, B2 0, B2 charset, B1 form, B1 0
                q.b2();
                q.b2();
                bindForm[i] = q.u1();
                q.u1();
            }
        }
        else if ((opts & 0x20) != 0 && ps != null && ps.getConnection() != s.h2) parse(this.text); // an XA branch switched connections
        List<Object[]> rows = new ArrayList<Object[]>();
        while (!plsql && q.more() && q.b[q.p] == 7) {
            q.p++;
            rows.add(row(q));
        }
        int count = 0;
        String rowid = null;
        if ((opts & 0x20) != 0) {
            if (plsql && s.lobs.instr(this.text, q, r)) return true;
            if (plsql) return Procedures.call(s, this.text, bindType, bindForm, bindLen, q, r);
            if (!parsed || ps == null) throw ora(1003, "no statement parsed");
            s.running = ps;
            try {
                if (query) {
                    closeResult();
                    bind(rows.isEmpty() ? null : rows.get(0));
                    rs = ps.executeQuery();
                    cols = columns(rs.getMetaData());
                    done = pending = false;
                    fetched = 0;
                } else if (rows.size() <= 1) {
                    bind(rows.isEmpty() ? null : rows.get(0));
                    count = ps.executeUpdate();
                } else {
                    for (Object[] v : rows) { // as Oracle: the rows after a failing one are not run
                        bind(v);
                        count += ps.executeUpdate();
                    }
                }
            } finally {
                s.running = null;
            }
            if (table != null && count > 0) rowid = rowid();
        }
        if ((opts & 0x40) != 0) fetch(Math.max(in.length > 1 ? in[1] : 1, 1), r);
        else Session.oer(r, 0, count, rowid, null);
        return true;
    }

    /** The part of a define or bind entry after its type: B1 1, B1 precision, B1 scale, B4 maxlen, B4 0, B4 0. */
    private static int entry(Wire.In q) {
        q.u1();
        q.u1();
        q.u1();
        int n = q.b4();
        q.b4();
        q.b4();
        return n;
    }

    private void parse(String text) throws SQLException {
        close();
        parsed = true;
        if (!text.equals(this.text)) defType = new int[0]; // defines outlive a parse of the same SQL only
        this.text = text;
        String t = text.trim(), u = t.toUpperCase();
        plsql = u.startsWith("BEGIN") || u.startsWith("DECLARE");
        table = null;
        query = false;
        if (plsql) return;
        Matcher m = TIME_ZONE.matcher(t), i = ISOLATION.matcher(t);
        // Any ALTER SESSION other than SET TIME_ZONE or SET ISOLATION_LEVEL (for example SET
        // NLS_DATE_FORMAT) fails here with ORA-02248, whereas an Oracle server accepts those other
        // session settings.
        String sql = m.matches() ? "SET TIME ZONE " + m.group(1)
                : i.matches() ? "SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL " + i.group(1).toUpperCase().replaceAll("\\s+", " ")
                : u.matches("(?s)ALTER\\s+SESSION\\b.*") ? null : h2(t);
        if (sql == null) throw ora(2248, "invalid option for ALTER SESSION");
        m = DML.matcher(sql);
        if (m.lookingAt()) {
            ps = s.h2.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            insert = m.group(1).toUpperCase().startsWith("INSERT");
            table = m.group(2);
        } else {
            ps = s.h2.prepareStatement(sql);
            query = ps.getMetaData() != null;
            if (query) ps = Lobs.select(s.h2, sql, ps);
        }
    }

    /** Oracle SQL to H2: binds :name become ?, ROWID becomes _ROWID_, the type LONG of DDL a long VARCHAR. */
    static String h2(String sql) {
        StringBuilder o = new StringBuilder();
        boolean ddl = sql.toUpperCase().matches("(?s)\\s*(CREATE|ALTER)\\b.*");
        int n = sql.length();
        for (int i = 0, j; i < n; i = j) {
            char c = sql.charAt(i), d = i + 1 < n ? sql.charAt(i + 1) : ' ';
            j = i + 1;
            if (c == '\'' || c == '"') {
                j = sql.indexOf(c, i + 1) + 1;
            } else if (c == '$' && d == '$') { // an alias's Java source, kept as written
                j = sql.indexOf("$$", i + 2) + 2;
            } else if (c == '-' && d == '-') {
                j = sql.indexOf('\n', i) + 1;
            } else if (c == '/' && d == '*') {
                j = sql.indexOf("*/", i + 2);
                j = j < 0 ? n : j + 2;
            } else if (c == ':' && Character.isLetterOrDigit(d)) {
                while (j < n && word(sql.charAt(j))) j++;
                o.append('?');
                continue;
            } else if (Character.isLetter(c)) {
                while (j < n && word(sql.charAt(j))) j++;
                String w = sql.substring(i, j);
                if (w.equalsIgnoreCase("ROWID")) w = "_ROWID_";
                else if (w.equalsIgnoreCase("UNIQUE") && o.toString().trim().toUpperCase().endsWith("SELECT")) w = "DISTINCT";
                else if (ddl && w.equalsIgnoreCase("LONG") && !sql.substring(j).trim().toUpperCase().startsWith("RAW"))
                    w = "VARCHAR(1000000000)";
                else if (ddl && w.equalsIgnoreCase("NCLOB"))
                    w = "CLOB(" + Lobs.NCLOB + ")";
                o.append(w);
                continue;
            }
            if (j <= i) j = n;
            o.append(sql, i, j);
        }
        return o.toString();
    }

    private static boolean word(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** One 07 bind row: a value per bind; a LONG or LONG RAW stream comes after the others. */
    private Object[] row(Wire.In q) throws SQLException {
        Object[] v = new Object[bindType.length];
        int last = -1;
        for (int i = 0; i < v.length; i++) {
            if (bindType[i] == 8 || bindType[i] == 24) last = i;
            else v[i] = bindType[i] == 112 || bindType[i] == 113 ? s.lobs.bind(q) : value(q, bindType[i], bindForm[i]);
        }
        if (last >= 0) v[last] = value(q, bindType[last], 0);
        return v;
    }

    static Object value(Wire.In q, int type, int form) {
        if (type == 112 || type == 113 || type == 114) q.b4(); // LOB locators are not kept by this stand-in
        byte[] b = q.clr();
        if (b == null || type == 112 || type == 113 || type == 114 || type == 102) return null;
        switch (type) {
            case 2:
            case 6:
                return Values.fromVarnum(b);
            case 12:
            case 180:
            case 181:
            case 231:
                return Values.date(b);
            case 23:
            case 24:
                return b;
            case 100:
                return (float) Values.fromBinary(b);
            case 101:
                return Values.fromBinary(b);
            default:
                return new String(b, form == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
        }
    }

    private void bind(Object[] v) throws SQLException {
        ps.clearParameters();
        int n = v == null ? 0 : Math.min(v.length, ps.getParameterMetaData().getParameterCount());
        for (int i = 0; i < n; i++) ps.setObject(i + 1, v[i]);
    }

    /** The ROWID (H2 _ROWID_, as text) of the last row touched, found by the keys H2 returns, or the newest row. */
    private String rowid() throws SQLException {
        ResultSet k = ps.getGeneratedKeys();
        ResultSetMetaData m = k.getMetaData();
        int n = m.getColumnCount();
        Object[] last = null;
        while (k.next()) {
            last = new Object[n];
            for (int i = 0; i < n; i++) last[i] = k.getObject(i + 1);
        }
        StringBuilder sql = new StringBuilder("SELECT MAX(_ROWID_) FROM ").append(table);
        for (int i = 0; i < n; i++) sql.append(i == 0 ? " WHERE \"" : " AND \"").append(m.getColumnLabel(i + 1)).append("\" = ?");
        k.close();
        if (n > 0 ? last == null : !insert) return null;
        PreparedStatement p = s.h2.prepareStatement(sql.toString());
        try {
            for (int i = 0; i < n; i++) p.setObject(i + 1, last[i]);
            ResultSet x = p.executeQuery();
            // The ROWID sent back is H2's _ROWID_ row number as decimal text, not an 18-character
            // encoded ROWID as an Oracle server returns.
            return x.next() ? x.getString(1) : null;
        } finally {
            p.close();
        }
    }

    // ---- fetch: 06 RXH, 07 rows, OER(0) or OER(1403) ----

    private void fetch(int max, Wire.Out r) throws SQLException {
        if (rs == null && !done) throw ora(1002, "fetch out of sequence");
        Wire.Out rows = new Wire.Out();
        int k = 0;
        s.running = ps;
        try {
            while (!done && k < max) {
                if (!pending && !rs.next()) {
                    done = true;
                    break;
                }
                pending = false;
                row(rows);
                k++;
            }
            if (!done && !pending) done = !(pending = rs.next());
        } finally {
            s.running = null;
        }
        if (done) closeResult();
        fetched += k;
        if (k > 0) r.b1(6).b1(0).b2(cols.length).b2(k).b2(k).b2(0).b2(0).b2(0).raw(rows.toByteArray());
        Session.oer(r, done ? 1403 : 0, fetched, null, null);
    }

    private void row(Wire.Out o) throws SQLException {
        o.b1(7);
        for (int i = 0; i < cols.length; i++) {
            boolean defined = defType.length == cols.length;
            int t = defined ? defType[i] : define(cols[i].type);
            byte[] b = encode(i + 1, t, defined ? defForm[i] : 1);
            if (b == null || b.length == 0) o.b1(0).b2(-1);
            else (t == 112 || t == 113 ? o.b4(86) : o).clr(b).b2(0);
        }
    }

    /** The define type the driver chooses for a described type (OracleImplStatement.fetchNext). */
    private static int define(int type) {
        return type == 2 ? 6 : type == 104 || type == 11 || type == 181 ? 1 : type == 231 ? 180 : type == 109 ? 96 : type;
    }

    /** A column value in the form of its define type, as OracleImplResultset.getData decodes it. */
    private byte[] encode(int c, int type, int form) throws SQLException {
        Object o = rs.getObject(c);
        if (o == null) return null;
        switch (type) {
            case 2:
            case 6:
                return Values.varnum(o instanceof BigDecimal ? (BigDecimal) o : o instanceof Boolean ? BigDecimal.valueOf((Boolean) o ? 1 : 0)
                        : o instanceof Double || o instanceof Float ? BigDecimal.valueOf(((Number) o).doubleValue())
                        : new BigDecimal(o.toString().trim()));
            case 12:
            case 180:
            case 181:
            case 231:
                // a TIMESTAMP WITH TIME ZONE goes in UTC, as Oracle keeps it
                LocalDateTime t = o instanceof OffsetDateTime ? ((OffsetDateTime) o).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime()
                        : o instanceof Time ? LocalDate.of(1970, 1, 1).atTime(((Time) o).toLocalTime())
                        : rs.getObject(c, LocalDateTime.class);
                return Values.date(t, type != 12);
            case 23:
            case 24:
                return rs.getBytes(c);
            case 112:
            case 113:
                return s.lobs.locator(rs, c, type, form);
            case 100:
            case 101:
                return Values.binary(((Number) o).doubleValue(), type == 100);
            default:
                String x = o instanceof OffsetDateTime ? TSTZ.format((OffsetDateTime) o) : rs.getString(c);
                return x.getBytes(form == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
        }
    }

    // ---- ODNY, answered as TTIFUN_ODNY.streamIn reads it ----

    void describe(Wire.In q, Wire.Out r) throws SQLException {
        q.u1();
        int len = q.b4();
        q.b4();
        q.u1();
        q.u1();
        Col[] c = cols;
        if (len > 0) {
            PreparedStatement p = s.h2.prepareStatement(h2(Wire.text(s.raw ? q.raw(len) : q.clr())));
            try {
                c = columns(p.getMetaData());
            } finally {
                p.close();
            }
        } else if (rs == null) {
            c = columns(ps == null ? null : ps.getMetaData());
        }
        r.b1(8).b2(c.length);
        for (Col x : c) {
            r.b1(x.type).b1(x.nullable ? 1 : 0).b1(x.prec);
            if (x.type == 2 || x.type == 180 || x.type == 181 || x.type == 231) r.b2(x.scale);
            else r.b1(x.scale);
            boolean text = x.type == 1 || x.type == 96 || x.type == 8 || x.type == 112;
            // The character set ids of text columns are fixed here, depending only on whether the
            // column is an NCLOB, while an Oracle server reports the character sets its database
            // uses.
            r.b4(x.maxlen).b4(0).b4(0).vcs(null).b2(0).b2(!text ? 0 : x.nclob ? 2000 : 873).b1(!text ? 0 : x.nclob ? 2 : 1).b4(0);
            r.b1(x.nullable ? 1 : 0).b1(0).vcs(Wire.bytes(x.name)).vcs(null).vcs(null).b4(0);
        }
        Session.oer(r, 0, -1, null, null);
    }

    /** H2 column descriptions as Oracle types (NUMBER for the integer types, LONG for long text, …). */
    static Col[] columns(ResultSetMetaData m) throws SQLException {
        Col[] c = new Col[m == null ? 0 : Lobs.shown(m)];
        for (int i = 0; i < c.length; i++) {
            Col x = c[i] = new Col();
            int p = m.getPrecision(i + 1), t = m.getColumnType(i + 1);
            boolean column = m.getTableName(i + 1).length() > 0;
            x.name = m.getColumnLabel(i + 1);
            x.nullable = m.isNullable(i + 1) != ResultSetMetaData.columnNoNulls;
            x.type = 2;
            x.maxlen = 22;
            switch (t) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    if (p <= 38 && !"DECFLOAT".equals(m.getColumnTypeName(i + 1))) {
                        x.prec = p;
                        x.scale = m.getScale(i + 1);
                    }
                    break;
                case Types.BIGINT:
                    if ("_ROWID_".equals(m.getColumnName(i + 1))) {
                        x.type = 104;
                        x.maxlen = 18;
                        if (x.name.equals("_ROWID_")) x.name = "ROWID";
                        break;
                    }
                    x.prec = 19;
                    break;
                case Types.INTEGER:
                    x.prec = 10;
                    break;
                case Types.SMALLINT:
                case Types.TINYINT:
                    x.prec = 5;
                    break;
                case Types.BOOLEAN:
                case Types.BIT:
                    x.prec = 1;
                    break;
                case Types.REAL:
                    x.type = 100;
                    x.maxlen = 4;
                    break;
                case Types.FLOAT: // Oracle's FLOAT: a NUMBER of binary precision 126
                    x.prec = 126;
                    x.scale = -127;
                    break;
                case Types.DOUBLE:
                    x.type = 101;
                    x.maxlen = 8;
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.TIME_WITH_TIMEZONE:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    x.scale = t == Types.DATE || t == Types.TIME ? 0 : m.getScale(i + 1);
                    x.type = t == Types.TIMESTAMP_WITH_TIMEZONE ? 181 : x.scale > 0 ? 180 : 12;
                    x.maxlen = x.type == 12 ? 7 : x.type == 181 ? 13 : 11;
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    x.type = t == Types.BLOB ? 113 : column && p > 2000 ? 24 : 23;
                    x.maxlen = Math.max(1, Math.min(p, 2000));
                    break;
                case Types.CHAR:
                case Types.NCHAR:
                    x.type = 96;
                    x.maxlen = Math.max(1, Math.min(p, 2000));
                    break;
                default:
                    x.type = t == Types.CLOB || t == Types.NCLOB ? 112 : column && p > 4000 ? 8 : 1;
                    x.nclob = t == Types.NCLOB || p == Lobs.NCLOB;
                    x.maxlen = Math.max(1, Math.min(p, 4000));
            }
        }
        return c;
    }

    /** A REF CURSOR: the open result of a procedure call, fetched as a query's. */
    void open(PreparedStatement p, ResultSet r) throws SQLException {
        ps = p;
        rs = r;
        cols = columns(r.getMetaData());
        parsed = query = true;
    }

    /** OCANCEL: the open fetch ends; the cursor keeps its statement for re-execution. */
    void endFetch() {
        closeResult();
        done = true;
        pending = false;
    }

    private void closeResult() {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
            rs = null;
        }
    }

    void close() {
        closeResult();
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            }
            ps = null;
        }
        parsed = done = false;
    }
}
