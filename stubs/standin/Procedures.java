// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// Procedure calls: the blocks the driver writes (BEGIN [:RETVAL := ]name(:V1, …); END;, the {call} escape
// form, dbms_utility.name_resolve) and SYS.ALL_ARGUMENTS. A procedure or function is an H2 alias; its Java
// parameters are its IN and IN OUT arguments, and it returns its OUT values: one value, a typed array (String[]:
// H2 takes no Object[] of mixed values) or a one-row result set for several, a result set for a REF CURSOR (then
// the only OUT argument). Its comment declares its arguments in order, as
// "[name] [mode] type" (mode IN, OUT or IN OUT; IN when left out), a function's result first as "RETURN type":
//   COMMENT ON ALIAS P IS 'A IN NUMBER, B OUT NUMBER, C IN OUT VARCHAR2, D OUT REF CURSOR'
// An alias without a comment takes IN arguments only (and gives a function's result).
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Procedures {
    private static final Pattern BLOCK = Pattern.compile(
            "(?is)\\s*BEGIN\\s+(?::(\\w+)\\s*:=\\s*)?([\\w$#.\"]+)\\s*(?:\\((.*)\\))?\\s*;\\s*END\\s*;\\s*");
    private static final Pattern ARG = Pattern.compile("'(?:[^']|'')*'|[^,\\s][^,]*");
    private static final String ID = "ORA_HASH(ROUTINE_SCHEMA || '.' || ROUTINE_NAME)"; // OBJECT_ID

    private Procedures() {
    }

    /** SYS.ALL_ARGUMENTS: a row per argument that an alias's comment declares, as "[name] [mode] type". */
    static void init(Connection keeper) throws SQLException {
        String a = "REGEXP_SUBSTR(A, '^((?:(?!(?:IN|OUT|RETURN)\\b)\\w+(?=\\s+(?:IN|OUT|RETURN)\\b))?)\\s*"
                + "((?:IN OUT|IN|OUT|RETURN)?)\\b\\s*(.*)$', 1, 1, '', ";
        // PACKAGE_NAME and OVERLOAD are always null and DATA_LEVEL is always 0 here, and only the
        // first 99 declared arguments get rows, where Oracle lists packaged routines, overloads
        // and nested type levels.
        keeper.createStatement().execute("CREATE SCHEMA IF NOT EXISTS SYS; CREATE VIEW SYS.ALL_ARGUMENTS AS SELECT OWNER,"
                + " OBJECT_NAME, PACKAGE_NAME, OBJECT_ID, OVERLOAD, DATA_LEVEL, POSITION, " + a + "1) ARGUMENT_NAME, " + a
                + "3) DATA_TYPE, CASE M WHEN 'IN OUT' THEN 'IN/OUT' WHEN 'RETURN' THEN 'OUT' ELSE COALESCE(M, 'IN') END IN_OUT"
                + " FROM (SELECT ROUTINE_SCHEMA OWNER, ROUTINE_NAME OBJECT_NAME, CAST(NULL AS VARCHAR) PACKAGE_NAME, " + ID
                + " OBJECT_ID, CAST(NULL AS VARCHAR) OVERLOAD, 0 DATA_LEVEL, X - CASE WHEN UPPER(REMARKS) LIKE 'RETURN%' THEN 1"
                + " ELSE 0 END POSITION, A, " + a + "2) M FROM (SELECT R.*, X, UPPER(TRIM(REGEXP_SUBSTR(REMARKS, '[^,]+', 1, X)))"
                + " A FROM INFORMATION_SCHEMA.ROUTINES R, SYSTEM_RANGE(1, 99)) WHERE A IS NOT NULL)");
    }

    /** An EXECUTE of a block, its 07 row of IN values next in q. */
    static boolean call(Session s, String text, int[] type, int[] form, int[] len, Wire.In q, Wire.Out r) throws SQLException {
        Matcher m = BLOCK.matcher(text);
        // Any block other than a single procedure call is refused with PLS-00103 in this stub,
        // where Oracle runs any anonymous PL/SQL block.
        if (!m.matches()) throw Cursor.ora(6550, "line 1, column 1:\nPLS-00103: only procedure calls are supported here");
        boolean row = q.more() && q.b[q.p] == 7;
        if (row) q.p++;
        if (m.group(2).equalsIgnoreCase("dbms_utility.name_resolve")) { // values of :v1 (name) and :v2 only
            String[] o = resolve(s, row ? Wire.text(q.clr()) : "");
            r.b1(7).clr(Wire.bytes(o[0])).b2(0).b1(0).b2(-1).clr(Wire.bytes(o[1])).b2(0).b1(0).b2(-1);
            r.clr(Wire.bytes(o[3])).b2(0).clr(Wire.bytes(o[2])).b2(0);
            Session.oer(r, 0, 1, null, null);
            return true;
        }
        String[] o = resolve(s, m.group(2));
        List<String> args = new ArrayList<String>();
        for (Matcher a = ARG.matcher(m.group(3) == null ? "" : m.group(3)); a.find(); ) args.add(a.group().trim());
        int n = args.size(), b = 0;
        String[] mode = new String[n + 1];
        boolean[] cur = new boolean[n + 1];
        mode[0] = "OUT";
        PreparedStatement p = s.h2.prepareStatement(
                "SELECT POSITION, IN_OUT, DATA_TYPE FROM SYS.ALL_ARGUMENTS WHERE OWNER = ? AND OBJECT_NAME = ?");
        p.setString(1, o[0]);
        p.setString(2, o[1]);
        int declared = -1;
        for (ResultSet x = p.executeQuery(); x.next(); ) {
            int i = x.getInt(1);
            declared = Math.max(declared, i);
            if (i > n) continue;
            mode[i] = x.getString(2);
            cur[i] = "REF CURSOR".equals(x.getString(3));
        }
        p.close();
        if (declared >= 0 && declared != n)
            throw Cursor.ora(6550, "line 1, column 7:\nPLS-00306: wrong number or types of arguments in call to '" + o[1] + "'");
        // binds in order of appearance: the target, then the arguments; others are literals
        int[] bind = new int[n + 1];
        Object[] val = new Object[n + 1];
        bind[0] = m.group(1) == null ? -1 : b++;
        for (int i = 1; i <= n; i++) {
            String a = args.get(i - 1);
            bind[i] = a.startsWith(":") ? b++ : -1;
            if (a.startsWith("'")) val[i] = a.substring(1, a.length() - 1).replace("''", "'");
            else if (bind[i] < 0 && !a.equalsIgnoreCase("NULL")) val[i] = new BigDecimal(a);
        }
        // IN and IN OUT binds have a value, and so does each REF CURSOR (01 00); OUT binds have none
        StringBuilder sql = new StringBuilder("CALL \"").append(o[0]).append("\".\"").append(o[1]).append("\"(");
        List<Object> in = new ArrayList<Object>();
        for (int i = 0; i <= n; i++) {
            boolean isIn = i > 0 && (mode[i] == null || mode[i].startsWith("IN"));
            int t = bind[i] < 0 ? 0 : type[bind[i]];
            if (bind[i] >= 0 && row && (isIn || t == 102)) val[i] = t == 112 || t == 113 ? s.lobs.bind(q) : Cursor.value(q, t, form[bind[i]]);
            if (isIn && !cur[i]) {
                sql.append(in.isEmpty() ? "?" : ", ?");
                in.add(val[i]);
            }
        }
        p = s.h2.prepareStatement(sql.append(')').toString());
        for (int i = 0; i < in.size(); i++) p.setObject(i + 1, in.get(i));
        List<Integer> outs = new ArrayList<Integer>();
        for (int i = 0; i <= n; i++) {
            if (bind[i] >= 0 && (cur[i] || mode[i] != null && mode[i].endsWith("OUT"))) outs.add(i);
        }
        s.running = p;
        ResultSet x;
        try {
            x = p.executeQuery();
        } catch (SQLException e) {
            p.close();
            throw e;
        } finally {
            s.running = null;
        }
        Object[] v = {};
        if (outs.size() == 1 && cur[outs.get(0)]) { // the result set becomes a new cursor
            Cursor c = new Cursor(s);
            c.open(p, x);
            v = new Object[] {s.open(c)};
        } else {
            if (!outs.isEmpty() && x.next()) {
                int k = x.getMetaData().getColumnCount();
                v = new Object[k];
                for (int i = 0; i < k; i++) v[i] = x.getObject(i + 1);
                if (k == 1 && v[0] instanceof Array) v = (Object[]) ((Array) v[0]).getArray();
            }
            p.close();
        }
        // OUT values in bind order, a byte between two values when either bind is 32767 long
        if (!outs.isEmpty()) r.b1(7);
        boolean prev = false;
        for (int k = 0; k < outs.size(); k++) {
            int i = bind[outs.get(k)];
            boolean l = len[i] == 32767;
            if (k > 0 && (prev || l)) r.b1(0);
            prev = l;
            put(s, r, type[i], form[i], k < v.length ? v[k] : null);
        }
        Session.oer(r, 0, 1, null, null);
        return true;
    }

    /** {owner, name, object id, 7 or 8} of the alias a name means (NAME, OWNER.NAME, "Name"); ORA-06564 if none. */
    private static String[] resolve(Session s, String name) throws SQLException {
        String[] p = name.split("\\.");
        for (int i = 0; i < p.length; i++) p[i] = p[i].startsWith("\"") ? p[i].replace("\"", "") : p[i].toUpperCase();
        PreparedStatement q = s.h2.prepareStatement("SELECT ROUTINE_SCHEMA, ROUTINE_NAME, " + ID + ", CASE WHEN UPPER(REMARKS)"
                + " LIKE 'RETURN%' THEN 8 ELSE 7 END FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?");
        try {
            q.setString(1, p.length > 1 ? p[0] : s.h2.getSchema());
            q.setString(2, p[p.length - 1]);
            ResultSet x = q.executeQuery();
            // A name of three parts always fails with ORA-06564 in this stub, unlike Oracle, which
            // resolves schema.package.procedure.
            if (p.length > 2 || !x.next()) throw Cursor.ora(6564, "object " + name + " does not exist");
            return new String[] {x.getString(1), x.getString(2), x.getString(3), x.getString(4)};
        } finally {
            q.close();
        }
    }

    /** An OUT value as TTIRXDDataPacket.streamIn reads it for the bind's type; a LOB as a temporary LOB's locator. */
    private static void put(Session s, Wire.Out r, int type, int form, Object v) throws SQLException {
        byte[] b;
        if (v == null) {
            r.b1(0).b2(-1);
            return;
        }
        switch (type) {
            case 112:
            case 113:
                v = v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length())
                        : v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : type == 112 ? v.toString() : v;
                r.b4(86).clr(s.lobs.temporary(v, type, form)).b2(0);
                return;
            case 102: // cursor id: size byte, then the id
                int id = (Integer) v;
                b = id < 256 ? new byte[] {1, (byte) id} : new byte[] {2, (byte) (id >> 8), (byte) id};
                break;
            case 2:
            case 6:
                b = Values.varnum(new BigDecimal(v instanceof Boolean ? (Boolean) v ? "1" : "0" : v.toString().trim()));
                break;
            case 12:
            case 180:
            case 181:
            case 231:
                b = Values.date(v instanceof OffsetDateTime ? ((OffsetDateTime) v).toLocalDateTime()
                        : v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
                        : (v instanceof Timestamp ? (Timestamp) v : Timestamp.valueOf(v.toString())).toLocalDateTime(), false);
                break;
            case 100:
            case 101:
                b = Values.binary(Double.parseDouble(v.toString()), type == 100);
                break;
            case 23:
            case 24:
                b = (byte[]) v;
                break;
            default:
                b = v.toString().getBytes(form == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
        }
        r.clr(b).b2(0);
    }
}
