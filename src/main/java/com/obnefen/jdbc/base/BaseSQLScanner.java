/*
 * Splits SQL text into typed tokens one at a time, starting from the position that setup resets to
 * 0. Each getNextToken call consumes characters from pos and returns them unchanged, so the token
 * values concatenate back to the input. Once the text is used up, every call gives an END token
 * with "". Comments become SPACE tokens, and an unclosed quote or block comment runs to the end of
 * the text.
 */
package com.obnefen.jdbc.base;

import java.util.Vector;

/**
 * Splits SQL text into tokens; the tokens together hold every character of the text.
 */
public class BaseSQLScanner {

    private static String footprint = "$Revision:   1.0  $";
    private String text;
    private int pos;
    private char quote1;
    private char quote2;

    public void setup(String text, char quote1, char quote2) {
        this.text = text;
        this.quote1 = quote1;
        this.quote2 = quote2;
        pos = 0;
    }

    public BaseSQLToken getNextToken() {
        int n = text.length();
        int start = pos;
        if (pos >= n) return new BaseSQLToken(BaseSQLToken.END, "");
        char c = text.charAt(pos++);
        int type = BaseSQLToken.SYMBOL;
        // A doubled quote stays inside the token, so 'it''s' is one STRING token.
        if (c == quote1 || c == quote2) {
            // a doubled quote stays inside; an unclosed one runs to the end
            type = (c == quote1) ? BaseSQLToken.STRING : BaseSQLToken.QUOTED;
            for (; pos < n; pos++)
                if (text.charAt(pos) == c) {
                    if (pos + 1 < n && text.charAt(pos + 1) == c) pos++;
                    else { pos++; break; }
                }
        } else if (Character.isWhitespace(c)) {
            type = BaseSQLToken.SPACE;
            while (pos < n && Character.isWhitespace(text.charAt(pos))) pos++;
        } else if (c == '-' && text.startsWith("-", pos)) {
            type = BaseSQLToken.SPACE;
            pos = text.indexOf('\n', pos);
            if (pos < 0) pos = n;
        } else if (c == '/' && text.startsWith("*", pos)) {
            type = BaseSQLToken.SPACE;
            pos = text.indexOf("*/", pos + 1);
            pos = (pos < 0) ? n : pos + 2;
        } else if (isWordChar(c)) {
            type = BaseSQLToken.WORD;
            while (pos < n && isWordChar(text.charAt(pos))) pos++;
        } else if (pos < n && "<=>=<>!=||:=".indexOf(text.substring(start, pos + 1)) % 2 == 0) {
            pos++;
        }
        return new BaseSQLToken(type, text.substring(start, pos));
    }

    /**
     * Digits, '_', '$' and '#' are word characters, so numbers and names such as a$b#1 each become
     * one WORD token.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /**
     * All tokens of an SQL text, end token left out.
     */
    public static Vector tokens(String text) {
        Vector v = new Vector();
        BaseSQLScanner s = new BaseSQLScanner();
        s.setup(text, '\'', '"');
        for (BaseSQLToken t = s.getNextToken(); t.type != BaseSQLToken.END; t = s.getNextToken())
            v.addElement(t);
        return v;
    }
}
