package com.obnefen.jdbc.base;

/**
 * A parsed {call p(...)} (8209) or {? = call f(...)} (8210) escape.
 */
public class BaseCallEscape {

    private static String footprint = "$Revision:   1.0  $";
    private int escapeType;
    private String procedureName;
    private String parameters;

    /**
     * The parts come already split out of the escape text; nothing is parsed or checked here.
     */
    public BaseCallEscape(int escapeType, String procedureName, String parameters) {
        this.escapeType = escapeType;
        this.procedureName = procedureName;
        this.parameters = parameters;
    }

    public int getEscapeType() {
        return escapeType;
    }

    public String getProcedureName() {
        return procedureName;
    }

    /**
     * The text between the parentheses, "" when there are none.
     */
    public String getAllParameters() {
        return parameters;
    }
}
