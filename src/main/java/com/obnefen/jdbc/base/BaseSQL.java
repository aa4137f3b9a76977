package com.obnefen.jdbc.base;

import com.obnefen.util.UtilVectorUnsynced;

import java.sql.SQLException;
import java.util.Vector;

/**
 * One SQL statement: its escapes translated (kept as written when the translator is null), its
 * kind, verb and '?' markers. Types: 0 other, 1 SELECT or WITH, 3 {call} or {? = call}, 4 INSERT,
 * 5 UPDATE.
 */
public class BaseSQL {

    private static String footprint = "$Revision:   1.0  $";
    public static final int OTHER = 0;
    public static final int SELECT = 1;
    public static final int CALL = 3;
    public static final int INSERT = 4;
    public static final int UPDATE = 5;
    // words that end a FROM list or a WHERE clause
    private static final String STOPS = " SET VALUES SELECT WHERE GROUP ORDER HAVING UNION MINUS INTERSECT CONNECT START FOR RETURNING RETURN ";
    private String original;
    private BaseEscapeTranslator translator;
    private BaseExceptions exceptions;
    private Vector tokens;
    private String[] texts;   // token texts, markers replaced by setParameter
    private int[] markers;    // token index of each '?'
    private String formatted;
    private String verb = "";
    private int verbIndex = -1;
    private int type;
    private boolean where;
    private boolean call;
    private Vector joins = new Vector();

    /**
     * Escapes are translated before tokenising, so tokens, verb and markers all refer to the
     * translated text. The verb is the first WORD token, so leading spaces and comments are
     * skipped.
     */
    public BaseSQL(String sql, BaseEscapeTranslator translator, BaseExceptions e) throws SQLException {
        original = sql;
        this.translator = translator;
        exceptions = e;
        BaseSQLScanner s = new BaseSQLScanner();
        s.setup(sql, '\'', '"');
        tokens = BaseSQLScanner.tokens(scan(s, 0));
        texts = new String[tokens.size()];
        int count = 0;
        for (int i = 0; i < texts.length; i++) {
            BaseSQLToken t = (BaseSQLToken) tokens.elementAt(i);
            texts[i] = t.value;
            if (t.type == BaseSQLToken.WORD) {
                if (verbIndex < 0) {
                    verbIndex = i;
                    verb = t.value.toUpperCase();
                }
                where |= t.value.equalsIgnoreCase("WHERE");
            }
            // Only a token that is exactly "?" is a marker; a '?' inside quotes belongs to its
            // STRING or QUOTED token.
            if (t.value.equals("?")) count++;
        }
        markers = new int[count];
        for (int i = 0, m = 0; m < count; i++)
            if (texts[i].equals("?")) markers[m++] = i;
        // A top-level call escape makes the statement CALL whatever its verb.
        type = call ? CALL : (verb.equals("SELECT") || verb.equals("WITH")) ? SELECT
                : verb.equals("INSERT") ? INSERT : verb.equals("UPDATE") ? UPDATE : OTHER;
    }

    /* Copies the text up to its end, or up to the '}' closing the escape being read, translating
       escapes; outer join conditions of translated {oj}s are merged into the WHERE clause. */
    private String scan(BaseSQLScanner s, int nest) throws SQLException {
        StringBuffer b = new StringBuffer();
        int depth = 0;
        int at = -1;           // paren depth of the pending join conditions
        boolean open = false;  // their WHERE is written, its ')' not yet
        for (BaseSQLToken t = s.getNextToken(); ; t = s.getNextToken()) {
            String v = t.value;
            boolean end = t.type == BaseSQLToken.END || (nest > 0 && v.equals("}"));
            String u = (t.type == BaseSQLToken.WORD) ? " " + v.toUpperCase() + " " : "";
            // Pending join conditions are written when the scan is back at the depth of their {oj}
            // and meets the end, ')', ';' or a stop word. An existing WHERE becomes "WHERE <joins>
            // AND (" and its own conditions are closed by ") " at the next such stop, e.g. "WHERE
            // x=1" ends as "WHERE <joins> AND ( x=1) ".
            if (at >= 0 && at == depth && (end || v.equals(")") || v.equals(";") || (u.length() > 0 && STOPS.indexOf(u) >= 0))) {
                if (u.equals(" WHERE ") && !open) {
                    b.append("WHERE ").append(conditions()).append(" AND (");
                    open = true;
                    continue;
                }
                b.append(open ? ") " : " WHERE " + conditions() + " ");
                at = -1;
                open = false;
            }
            if (end) {
                // Reaching the end inside an escape means an unclosed '{'; the message shows the
                // text read since it.
                if (nest > 0 && t.type == BaseSQLToken.END)
                    throw exceptions.getException(BaseLocalMessages.SQL_SYNTAX_ERROR, new String[] {"{" + b});
                return b.toString();
            }
            // With no translator, '{' falls through and is copied unchanged, along with the escape
            // body.
            if (v.equals("{") && translator != null) {
                int[] kind = new int[1];
                // The body is scanned first, so nested escapes are translated innermost first.
                b.append(translator.translate(scan(s, nest + 1), joins, kind, exceptions));
                // Only escapes at nest 0 can make the statement a call, from the kind the
                // translator reports.
                call |= nest == 0 && (kind[0] == 8209 || kind[0] == 8210);
                // Only the first pending set records its depth; later joins are added to the same
                // vector and written together.
                if (nest == 0 && at < 0 && joins.size() > 0) at = depth;
                continue;
            }
            // Parens produced by translated escapes and parens inside quotes are not counted.
            depth += v.equals("(") ? 1 : v.equals(")") ? -1 : 0;
            b.append(v);
        }
    }

    private String conditions() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < joins.size(); i++) b.append((i > 0) ? " AND " : "").append(joins.elementAt(i));
        // Emptied so each set of join conditions is written once.
        joins.removeAllElements();
        return b.toString();
    }

    public int getType() {
        return type;
    }

    /**
     * The first word, upper-cased; "" when there is none.
     */
    public String getVerb() {
        return verb;
    }

    public boolean hasWhereClause() {
        return where;
    }

    /**
     * The text given, always the same String.
     */
    public String getOriginal() {
        return original;
    }

    /**
     * The translated text, with each marker as setParameter set it.
     */
    public String getFormatted() {
        // Cached until setParameter clears it.
        if (formatted == null) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < texts.length; i++) b.append(texts[i]);
            formatted = b.toString();
        }
        return formatted;
    }

    public int getParameterCount() {
        return markers.length;
    }

    /**
     * Replaces the marker of the zero-based index in the formatted text.
     */
    public void setParameter(int index, String text) {
        // Only the text changes; the token keeps "?", so marker positions and later lookups stay
        // valid.
        texts[markers[index]] = text;
        formatted = null;
    }

    /**
     * Adds to list the elements of the first parenthesised list, each a UtilVectorUnsynced of its
     * token texts (spaces left out); gives their number.
     */
    public int getFirstTopLevelParenExpListCount(UtilVectorUnsynced list) {
        // With no top-level '(' find gives -1 and elements returns an empty list, so nothing is
        // added.
        Vector elements = elements(find("(", 0, false));
        for (int i = 0; i < elements.size(); i++) {
            int[] range = (int[]) elements.elementAt(i);
            UtilVectorUnsynced element = new UtilVectorUnsynced(range[1] - range[0]);
            for (int j = range[0]; j < range[1]; j++)
                if (token(j).type != BaseSQLToken.SPACE) element.add(texts[j]);
            // Elements holding only spaces are skipped, so "()" adds nothing. The count returned
            // includes anything already in list.
            if (element.size() > 0) list.add(element);
        }
        return list.size();
    }

    public UtilVectorUnsynced getFirstTopLevelParenExpListElement(UtilVectorUnsynced list, int index) {
        return (UtilVectorUnsynced) list.elementAt(index);
    }

    /**
     * The column the one-based parameter goes to: for INSERT by its place in the VALUES list
     * (its number there when no column list is given), else the name before "= ?"; null if none.
     */
    public String getUpdateColumnSpecification(int paramIndex) {
        if (paramIndex < 1 || paramIndex > markers.length) return null;
        int m = markers[paramIndex - 1];
        int values = find("VALUES", 0, true);
        if (type == INSERT && values >= 0 && m > values) {
            Vector elements = elements(find("(", values, false));
            for (int k = 0; k < elements.size(); k++) {
                int[] range = (int[]) elements.elementAt(k);
                if (m >= range[0] && m < range[1]) {
                    // The column list is the first top-level '(' after INTO; if it is missing or
                    // lies after VALUES, the answer is the position, e.g. "2".
                    int columns = find("(", find("INTO", 0, true), false);
                    if (columns < 0 || columns > values) return Integer.toString(k + 1);
                    elements = elements(columns);
                    // More values than columns gives null.
                    if (k >= elements.size()) return null;
                    range = (int[]) elements.elementAt(k);
                    return join(range[0], range[1]);
                }
            }
        }
        // Otherwise walk back over spaces to "=", then over words, quoted names and dots: "t.col =
        // ?" gives "t.col".
        int j = m - 1;
        while (j >= 0 && token(j).type == BaseSQLToken.SPACE) j--;
        if (j < 0 || !texts[j].equals("=")) return null;
        do j--; while (j >= 0 && token(j).type == BaseSQLToken.SPACE);
        int last = j + 1;
        while (j >= 0 && (token(j).type == BaseSQLToken.WORD || token(j).type == BaseSQLToken.QUOTED || texts[j].equals("."))) j--;
        return (j + 1 < last) ? join(j + 1, last) : null;
    }

    /**
     * The table (and alias) after INSERT INTO, UPDATE, DELETE [FROM] or a query's first FROM; null if none.
     */
    public String getUpdateTableSpecification() {
        // DELETE without FROM uses the word after the verb, e.g. "DELETE t WHERE ..." gives "t".
        int i = find((type == INSERT) ? "INTO" : (type == UPDATE) ? "UPDATE" : "FROM", 0, true);
        if (i < 0 && verb.equals("DELETE")) i = verbIndex;
        if (i < 0) return null;
        int j = i + 1;
        for (; j < texts.length; j++) {
            String v = texts[j];
            // The specification runs to a stop word, paren or ';', so "FROM a x, b WHERE" gives "a
            // x, b".
            if ((token(j).type == BaseSQLToken.WORD && STOPS.indexOf(" " + v.toUpperCase() + " ") >= 0)
                    || v.equals("(") || v.equals(")") || v.equals(";"))
                break;
        }
        String table = join(i + 1, j);
        return (table.length() > 0) ? table : null;
    }

    private BaseSQLToken token(int i) {
        return (BaseSQLToken) tokens.elementAt(i);
    }

    /* The index of the first token from 'from' with this text (a word at paren depth 0 if word is set), or -1. */
    private int find(String text, int from, boolean word) {
        // Depth changes after the test, so a '(' at depth 0 can itself be found; tokens inside
        // parens are skipped.
        int depth = 0;
        for (int i = Math.max(from, 0); i < texts.length; i++) {
            if (depth == 0 && token(i).value.equalsIgnoreCase(text) && (!word || token(i).type == BaseSQLToken.WORD)) return i;
            depth += texts[i].equals("(") ? 1 : texts[i].equals(")") ? -1 : 0;
        }
        return -1;
    }

    /* The token ranges {first, end} of the elements of the list opening at token i. */
    private Vector elements(int i) {
        Vector v = new Vector();
        int depth = 0;
        int start = i + 1;
        // Commas split only at depth 1, so "(a, f(b,c))" gives two ranges. A negative i gives no
        // elements; an unclosed list loses its last element.
        for (; i >= 0 && i < texts.length; i++) {
            String s = token(i).value;
            if (s.equals("(")) depth++;
            else if ((s.equals(")") && --depth == 0) || (depth == 1 && s.equals(","))) {
                v.addElement(new int[] {start, i});
                start = i + 1;
                if (depth == 0) break;
            }
        }
        return v;
    }

    private String join(int from, int to) {
        StringBuffer b = new StringBuffer();
        for (int i = from; i < to; i++) b.append(texts[i]);
        return b.toString().trim();
    }
}
