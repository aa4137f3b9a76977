package com.obnefen.jdbc.base;

import java.util.Arrays;
import java.util.Vector;

/**
 * A parsed {fn name(...)} escape. The function type is the index of the name in FUNCTIONS, or -1.
 */
public class BaseFunctionEscape {

    private static String footprint = "$Revision:   1.0  $";
    /** the ODBC scalar functions, in ASCII order */
    public static final String[] FUNCTIONS = {
        "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING", "CHAR", "CHARACTER_LENGTH",
        "CHAR_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE", "CURRENT_DATE", "CURRENT_TIME",
        "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR",
        "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR", "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT",
        "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW",
        "OCTET_LENGTH", "PI", "POSITION", "POWER", "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE",
        "RIGHT", "ROUND", "RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN",
        "TIMESTAMPADD", "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR"};
    private int functionType;
    private String name;
    private String text;
    private String parameters;
    private Vector parameterList;

    /**
     * @param text the whole function as written, e.g. "ucase(x)"
     * @param parameters the text between the parentheses
     * @param parameterList each parameter's text, trimmed
     */
    public BaseFunctionEscape(String name, String text, String parameters, Vector parameterList) {
        // binarySearch gives a negative insertion point for an unknown name, and all of these
        // become -1. The lookup ignores case.
        functionType = Math.max(-1, Arrays.binarySearch(FUNCTIONS, name.toUpperCase()));
        this.name = name;
        this.text = text;
        this.parameters = parameters;
        this.parameterList = parameterList;
    }

    public int getFunctionType() {
        return functionType;
    }

    public String getFunctionTypeText() {
        // The name as written, not uppercased.
        return name;
    }

    public String getFunctionText() {
        return text;
    }

    public String getAllParameters() {
        return parameters;
    }

    /**
     * The parameter's text; "" past the last.
     */
    public String getParameter(int oneBased) {
        // Index 0 and negative indexes also give "".
        return (oneBased >= 1 && oneBased <= parameterList.size()) ? (String) parameterList.elementAt(oneBased - 1) : "";
    }

    public int getParameterCount() {
        return parameterList.size();
    }
}
