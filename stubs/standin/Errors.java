// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// H2 errors as ORA numbers with Oracle's message texts.
package standin;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Errors {
    private static final Map<Integer, String> MAP = new HashMap<Integer, String>();

    static {
        // H2 error code, ORA number, text ({} = the first quoted name in H2's message)
        Object[] t = {
            42101, 955, "name is already used by an existing object",
            90076, 955, "name is already used by an existing object",
            42102, 942, "table or view does not exist",
            42103, 942, "table or view does not exist",
            42104, 942, "table or view does not exist",
            42122, 904, "\"{}\": invalid identifier",
            90022, 904, "\"{}\": invalid identifier",
            42000, 900, "invalid SQL statement",
            42001, 900, "invalid SQL statement",
            42121, 957, "duplicate column name",
            23505, 1, "unique constraint ({}) violated",
            23502, 1400, "cannot insert NULL into (\"{}\")",
            23503, 2292, "integrity constraint ({}) violated - child record found",
            23506, 2291, "integrity constraint ({}) violated - parent key not found",
            23513, 2290, "check constraint ({}) violated",
            22001, 12899, "value too large for column \"{}\"",
            22003, 1438, "value larger than specified precision allowed for this column",
            22012, 1476, "divisor is equal to zero",
            22018, 1722, "invalid number",
            22007, 1861, "literal does not match format string",
            90016, 979, "not a GROUP BY expression",
            90053, 1427, "single-row subquery returns more than one row",
            57014, 1013, "user requested cancel of current operation",
        };
        for (int i = 0; i < t.length; i += 3) MAP.put((Integer) t[i], t[i + 1] + " " + t[i + 2]);
    }

    private Errors() {
    }

    /** {ORA number, text without the "ORA-nnnnn: " prefix}. */
    static String[] map(SQLException e) {
        if ("ORA".equals(e.getSQLState())) return new String[] {String.valueOf(e.getErrorCode()), e.getMessage()};
        String h2 = String.valueOf(e.getMessage()), m = MAP.get(e.getErrorCode());
        if (m == null) {
            int n = h2.indexOf("; SQL statement:");
            // An H2 error that is not in MAP becomes ORA-00600 with H2's message, where Oracle
            // would send the error's own number.
            return new String[] {"600", "internal error code, arguments: [" + (n < 0 ? h2 : h2.substring(0, n)) + "]"};
        }
        Matcher q = Pattern.compile("\"([^\"]+?)(?: ON [^\"]*)?\"").matcher(h2);
        String name = q.find() ? q.group(1) : "";
        int sp = m.indexOf(' ');
        return new String[] {m.substring(0, sp), m.substring(sp + 1).replace("{}", name)};
    }
}
