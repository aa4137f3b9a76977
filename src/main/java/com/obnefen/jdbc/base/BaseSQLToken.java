package com.obnefen.jdbc.base;

/**
 * One token of SQL text, as BaseSQLScanner returns it.
 */
public class BaseSQLToken {

    /**
     * Not read by the shown code.
     */
    private static String footprint = "$Revision:   1.0  $";
    /**
     * The kind constants WORD to END are the values of type; value holds the token text.
     */
    public static final int WORD = 1;    // name, keyword or number
    public static final int STRING = 2;  // literal in the first quote, quotes included
    public static final int QUOTED = 3;  // name in the second quote, quotes included
    public static final int SPACE = 4;   // white space or a comment
    public static final int SYMBOL = 5;  // operator or punctuation, '?', '{' and '}' included
    public static final int END = 6;     // end of text, value ""
    // kinds of outer join passed to BaseEscapeTranslator.insertOuterJoinOperator
    public static final int LEFT_JOIN = 1035;
    public static final int RIGHT_JOIN = 1036;
    public static final int FULL_JOIN = 1037;
    public int type;
    public String value;

    public BaseSQLToken(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
