/*
 * Builds the driver's SQLExceptions from numeric message codes. The overloads funnel into the
 * four-argument getException. It looks up the text in BaseLocalMessages, fills in args, and takes
 * the SQLState from the caller or from the getSQLState table. The vendor code is the message code
 * unless given, and UtilException and IOException get their own conversions.
 */
package com.obnefen.jdbc.base;

import com.obnefen.util.UtilException;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Makes the driver's SQLExceptions from message codes. Unless given, the SQLState comes from the
 * code and the vendor code is the message code.
 */
public class BaseExceptions
{
    private static String footprint = "$Revision:   1.0  $";

    private BaseLocalMessages messages;

    public BaseExceptions(BaseLocalMessages messages)
    {
        this.messages = messages;
    }

    /**
     * The shorter overloads pass null for the missing args and state and reuse code as the vendor
     * code.
     */
    public SQLException getException(int code)
    {
        return getException(code, null, null, code);
    }

    public SQLException getException(int code, String sqlState)
    {
        return getException(code, null, sqlState, code);
    }

    public SQLException getException(int code, String[] args)
    {
        return getException(code, args, null, code);
    }

    public SQLException getException(int code, String[] args, String sqlState)
    {
        return getException(code, args, sqlState, code);
    }

    public SQLException getException(int code, String[] args, String sqlState, int vendorCode)
    {
        return new SQLException(getMessage(code, args), sqlState != null ? sqlState : getSQLState(code), vendorCode);
    }

    public SQLException getException(UtilException e)
    {
        // The UtilException's own message is used as is, not looked up; its code picks both the
        // SQLState and the vendor code.
        return new SQLException(e.getMessage(), getSQLState(e.getCode()), e.getCode());
    }

    public SQLException getException(IOException e)
    {
        // An IOException without a message falls back to toString, so the IO_ERROR text never
        // shows a bare "null".
        return getException(BaseLocalMessages.IO_ERROR, new String[] { e.getMessage() != null ? e.getMessage() : e.toString() });
    }

    /** The exception of every JDBC method the driver does not support. */
    public SQLException getNotSupported()
    {
        return getException(BaseLocalMessages.NOT_SUPPORTED);
    }

    /** The text of code with {0}, {1}... replaced by args. */
    public String getMessage(int code, String[] args)
    {
        String text = messages.getMessage(code);
        // Without args the text is returned raw; with args MessageFormat also reads single quotes
        // in it as quoting, so a literal apostrophe there must be doubled.
        return args == null ? text : MessageFormat.format(text, args);
    }

    private static String getSQLState(int code)
    {
        switch (code)
        {
            // The three bare numbers share IO_ERROR's state.
            case 1001: case 1018: case 1033: case BaseLocalMessages.IO_ERROR:
                return "08S01";
            case BaseLocalMessages.CONNECTION_CLOSED:
                return "08003";
            case BaseLocalMessages.STATEMENT_CLOSED: case BaseLocalMessages.RESULTSET_CLOSED:
                return "HY010";
            case BaseLocalMessages.NO_CURRENT_ROW: case BaseLocalMessages.ON_INSERT_ROW:
                return "24000";
            case BaseLocalMessages.INVALID_COLUMN_INDEX: case BaseLocalMessages.INVALID_PARAMETER_INDEX:
            case BaseLocalMessages.OUT_PARAMETER_NOT_REGISTERED:
                return "07009";
            case BaseLocalMessages.INVALID_COLUMN_NAME:
                return "42S22";
            case BaseLocalMessages.PARAMETER_NOT_SET:
                return "07002";
            case BaseLocalMessages.INVALID_CONVERSION:
                return "22018";
            case BaseLocalMessages.NUMERIC_OUT_OF_RANGE:
                return "22003";
            case BaseLocalMessages.INVALID_ARGUMENT: case BaseLocalMessages.INVALID_PROPERTY_VALUE:
                return "HY024";
            case BaseLocalMessages.SQL_SYNTAX_ERROR:
                return "42000";
            case BaseLocalMessages.RESULT_SET_FORWARD_ONLY:
                return "HY106";
            case BaseLocalMessages.NOT_SUPPORTED:
                return "HYC00";
            case BaseLocalMessages.LONG_PARAMETER_TARGET:
                return "HY004";
            default:
                // Any code not listed gets "HY000".
                return "HY000";
        }
    }
}
