/*
 * Rewrites the body of one JDBC escape clause into server SQL. translate tokenizes the body with
 * BaseSQLScanner and picks the kind from its first word or the "? = call" form. It asks
 * getTranslationNeeded whether to keep the text or translate it, then handles quoted date and time
 * literals, {fn}, {oj}, {call} and {escape}. A body of unknown kind or the wrong shape ends in
 * SQL_SYNTAX_ERROR. The static helpers treat an index past the end as an empty token, so callers
 * can step past the last token without checks.
 */
package com.obnefen.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Parses JDBC escapes and asks the subclass how to write each in the server's SQL.
 * getTranslationNeeded answers 2 (use the translate method) or 1 (keep the escape's text).
 */
public abstract class BaseEscapeTranslator {

    private static String footprint = "$Revision:   1.0  $";
    /**
     * Matched to TYPES by position: "t" gives 8193, "call" gives 8209, "escape" gives 8212.
     */
    private static final String[] KEYWORDS = {"t", "d", "ts", "fn", "oj", "call", "escape"};
    private static final int[] TYPES = {8193, 8194, 8196, 8200, 8208, 8209, 8212};
    protected BaseWarnings warnings;

    public BaseEscapeTranslator() {
    }

    public abstract int getTranslationNeeded(int escapeType);

    /**
     * Marks one outer join condition; kind is BaseSQLToken.LEFT_JOIN, RIGHT_JOIN or FULL_JOIN.
     */
    public abstract void insertOuterJoinOperator(StringBuffer sql, int kind);

    public abstract String translateCallEscape(BaseCallEscape call);

    public abstract String translateTimestampEscape(BaseTimestampEscape ts);

    public abstract String translateFunctionEscape(BaseFunctionEscape fn);

    /**
     * Translates one escape.
     * @param text the text between the braces, escapes inside already translated
     * @param joins gets the conditions of a translated {oj}, for the WHERE clause
     * @param kind gets the escape type
     */
    public String translate(String text, Vector joins, int[] kind, BaseExceptions e) throws SQLException {
        Vector v = BaseSQLScanner.tokens(text);
        int n = v.size();
        int i = next(v, 0);
        String k = value(v, i);
        kind[0] = 0;
        if (k.equals("?")) {
            i = next(v, i + 1);
            // The && short-circuits, so i moves on to the "call" token only when "=" follows; with
            // kind 8210 the rest is then read after "call" just as after a plain keyword.
            if (value(v, i).equals("=") && value(v, i = next(v, i + 1)).equalsIgnoreCase("call")) kind[0] = 8210;
        }
        for (int j = 0; j < KEYWORDS.length; j++)
            if (k.equalsIgnoreCase(KEYWORDS[j])) kind[0] = TYPES[j];
        // Unknown kinds skip getTranslationNeeded and fall through the switch to the syntax error.
        int how = (kind[0] == 0) ? 0 : getTranslationNeeded(kind[0]);
        int j = next(v, i + 1);
        String rest = join(v, i + 1, n).trim();
        switch (kind[0]) {
            case 8193:
            case 8194:
            case 8196:
                String s = value(v, j);
                // The literal must be a single STRING token, at least two characters long and
                // ending in a quote, with nothing after it.
                if (next(v, j + 1) < n || s.length() < 2 || ((BaseSQLToken) v.elementAt(j)).type != BaseSQLToken.STRING
                        || !s.endsWith("'"))
                    break;
                // Keeping the escape writes the SQL-92 typed literal, so {t '...'} becomes TIME
                // '...'.
                if (how == 1) return ((kind[0] == 8193) ? "TIME " : (kind[0] == 8194) ? "DATE " : "TIMESTAMP ") + s;
                return translateTimestampEscape(new BaseTimestampEscape(kind[0], s.substring(1, s.length() - 1)));
            case 8200:
                if (how == 1) return rest;
                if (j == n || ((BaseSQLToken) v.elementAt(j)).type != BaseSQLToken.WORD) break;
                Vector params = new Vector();
                int open = next(v, j + 1);
                int close = open;
                // When the name is last, open and close both equal n and the function has no
                // parameters; otherwise the next token must be a '(' that closes, and nothing may
                // follow its ')'.
                if (open < n && (!value(v, open).equals("(") || (close = list(v, open, params)) < 0)) break;
                if (next(v, close + 1) < n) break;
                return translateFunctionEscape(new BaseFunctionEscape(value(v, j), rest,
                        join(v, open + 1, close).trim(), params));
            case 8208:
                if (how == 1) return rest;
                return outerJoin(v, i + 1, joins);
            case 8209:
            case 8210:
                if (how == 1) return text.trim();
                // The procedure name is every token up to the first '(', so for "? = call p(?, ?)"
                // the name is "p" and the parameters "?, ?"; list is used here only to find the
                // matching ')'.
                for (open = j; open < n && !value(v, open).equals("("); open++) ;
                close = open;
                if (open < n && (close = list(v, open, new Vector())) < 0) break;
                String name = join(v, j, open).trim();
                if (name.length() == 0 || next(v, close + 1) < n) break;
                return translateCallEscape(new BaseCallEscape(kind[0], name, join(v, open + 1, close).trim()));
            case 8212:
                return text.trim();
        }
        throw e.getException(BaseLocalMessages.SQL_SYNTAX_ERROR, new String[] {"{" + text + "}"});
    }

    /* Writes "a LEFT OUTER JOIN b ON c ..." as "a, b" and hands each condition, marked, to joins. */
    private String outerJoin(Vector v, int i, Vector joins) {
        StringBuffer tables = new StringBuffer();
        StringBuffer table = new StringBuffer();
        StringBuffer cond = null;
        int kind = 0;
        int depth = 0;
        // Runs one step past the last token with a sentinel "JOIN", which closes the last ON
        // condition and moves the last table into tables; "a LEFT OUTER JOIN b ON a.x = b.x AND
        // a.y = b.y" gives "a, b" and two marked conditions in joins.
        for (; i <= v.size(); i++) {
            String s = (i < v.size()) ? value(v, i) : "JOIN";
            // Only top-level WORD tokens can be keywords; padding with spaces makes the indexOf
            // below match whole words, so "OUT" is not taken for OUTER.
            String u = (depth > 0 || ((i < v.size()) && ((BaseSQLToken) v.elementAt(i)).type != BaseSQLToken.WORD))
                    ? "" : " " + s.toUpperCase() + " ";
            if (u.length() > 0 && " LEFT RIGHT FULL INNER OUTER JOIN ".indexOf(u) >= 0) {
                // A new keyword ends the pending ON condition, which is split at top-level AND and
                // flushed with the kind of its own join before the new kind is set; INNER or plain
                // JOIN leaves kind at 0, so those parts go in unmarked.
                if (cond != null) {
                    // each ANDed part gets its own mark
                    Vector t = BaseSQLScanner.tokens(cond.toString());
                    StringBuffer part = new StringBuffer();
                    for (int j = 0, d = 0; j <= t.size(); j++) {
                        String w = (j < t.size()) ? value(t, j) : "AND";
                        d += w.equals("(") ? 1 : w.equals(")") ? -1 : 0;
                        if (d == 0 && w.equalsIgnoreCase("AND")) {
                            StringBuffer p = new StringBuffer(part.toString().trim());
                            if (kind != 0) insertOuterJoinOperator(p, kind);
                            joins.addElement(p.toString());
                            part.setLength(0);
                        } else part.append(w);
                    }
                    cond = null;
                    kind = 0;
                }
                if (u.equals(" LEFT ")) kind = BaseSQLToken.LEFT_JOIN;
                if (u.equals(" RIGHT ")) kind = BaseSQLToken.RIGHT_JOIN;
                if (u.equals(" FULL ")) kind = BaseSQLToken.FULL_JOIN;
                if (u.equals(" JOIN ") && table.toString().trim().length() > 0) {
                    tables.append((tables.length() > 0) ? ", " : "").append(table.toString().trim());
                    table.setLength(0);
                }
            } else if (u.equals(" ON ")) {
                cond = new StringBuffer();
            } else {
                depth += s.equals("(") ? 1 : s.equals(")") ? -1 : 0;
                ((cond != null) ? cond : table).append(s);
            }
        }
        return tables.toString();
    }

    /* Collects the trimmed elements of the list opening at token i; gives the index of its ')', or -1. */
    static int list(Vector v, int i, Vector elements) {
        // For "(x, f(y, z))" the elements are "x" and "f(y, z)" and the index of the last ')' is
        // returned; -1 means the parentheses never close.
        int depth = 0;
        int start = i + 1;
        for (; i < v.size(); i++) {
            String s = value(v, i);
            if (s.equals("(")) depth++;
            else if ((s.equals(")") && --depth == 0) || (depth == 1 && s.equals(","))) {
                String element = join(v, start, i).trim();
                // An empty element is kept after a comma or an earlier element, so "()" gives none
                // while "(a,)" gives "a" and "".
                if (element.length() > 0 || depth > 0 || elements.size() > 0) elements.addElement(element);
                start = i + 1;
                if (depth == 0) return i;
            }
        }
        return -1;
    }

    /* The index of the first token from i that is not space, or the size. */
    static int next(Vector v, int i) {
        while (i < v.size() && ((BaseSQLToken) v.elementAt(i)).type == BaseSQLToken.SPACE) i++;
        return i;
    }

    static String value(Vector v, int i) {
        return (i < v.size()) ? ((BaseSQLToken) v.elementAt(i)).value : "";
    }

    static String join(Vector v, int from, int to) {
        StringBuffer b = new StringBuffer();
        for (int i = from; i < to && i < v.size(); i++) b.append(value(v, i));
        return b.toString();
    }
}
