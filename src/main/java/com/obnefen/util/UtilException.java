package com.obnefen.util;

/**
 * A low-level failure (socket, stream, character set), carrying a 1xxx code.
 */
public class UtilException extends Exception
{
    private static String footprint = "$Revision:   1.0  $";

    private int code;

    public UtilException(int code)
    {
        // With a null message the text is the code's text alone.
        this(code, null);
    }

    /** message is appended to the code's text. */
    public UtilException(int code, String message)
    {
        // getMessage gives the code's text plus ": message". For example, 1009 with "x" gives
        // "Unsupported character encoding: x".
        super(getLocalizedReason(code, message));
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The text of a 1xxx code, followed by ": arg" when arg is given. */
    public static String getLocalizedReason(int code, String arg)
    {
        String text;
        switch (code)
        {
            case 1001: text = "I/O error while reading from the server"; break;
            case 1002: text = "I/O error while reading the input stream"; break;
            case 1009: text = "Unsupported character encoding"; break;
            case 1018: text = "Communication with the server failed"; break;
            case 1033: text = "The operation timed out or was interrupted"; break;
            // Unlisted codes get a generic text; for example 1234 gives "Error 1234".
            default: text = "Error " + code;
        }
        return arg == null ? text : text + ": " + arg;
    }
}
