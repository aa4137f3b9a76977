package com.obnefen.jdbc.base;

/**
 * A parsed {t '...'} (8193), {d '...'} (8194) or {ts '...'} (8196) escape; the getters give the
 * literal without its quotes.
 */
public class BaseTimestampEscape {

    private static String footprint = "$Revision:   1.0  $";
    private int escapeType;
    private String literal;

    public BaseTimestampEscape(int escapeType, String literal) {
        this.escapeType = escapeType;
        this.literal = literal;
    }

    public int getEscapeType() {
        return escapeType;
    }

    public String getTime() {
        return literal;
    }

    public String getDate() {
        return literal;
    }

    public String getTimestamp() {
        return literal;
    }

    /**
     * The digits after the seconds' '.', "" when there are none.
     */
    public String getSecondsFraction() {
        // The last '.' is taken, so for "2001-02-03 04:05:06.789" the result is "789".
        int dot = literal.lastIndexOf('.');
        // Only {ts} (8196) has a fraction; a '.' at index 0 is not taken as one.
        return (escapeType == 8196 && dot > 0) ? literal.substring(dot + 1) : "";
    }
}
