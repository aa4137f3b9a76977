package com.obnefen.jdbc.base;

import com.obnefen.util.UtilException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Message codes of the base and their texts. The texts are read from the properties file named
 * after the runtime class, falling back to BaseLocalMessages.properties, then to UtilException.
 */
public class BaseLocalMessages
{
    private static String footprint = "$Revision:   1.0  $";

    public final static int SERVER_ERROR = 6001;    // {0} = the server's or the driver's text
    public final static int CONNECTION_CLOSED = 6002;
    public final static int STATEMENT_CLOSED = 6003;
    public final static int RESULTSET_CLOSED = 6004;
    public final static int NO_CURRENT_ROW = 6005;
    public final static int INVALID_COLUMN_INDEX = 6006;          // {0} = index
    public final static int INVALID_COLUMN_NAME = 6007;           // {0} = name
    public final static int INVALID_PARAMETER_INDEX = 6008;       // {0} = index
    public final static int PARAMETER_NOT_SET = 6009;             // {0} = index
    public final static int OUT_PARAMETER_NOT_REGISTERED = 6010;  // {0} = index
    public final static int INVALID_CONVERSION = 6011;            // {0} = what was converted
    public final static int NUMERIC_OUT_OF_RANGE = 6012;          // {0} = value
    public final static int INVALID_ARGUMENT = 6013;              // {0} = argument
    public final static int IO_ERROR = 6014;                      // {0} = the I/O error text
    public final static int SQL_SYNTAX_ERROR = 6015;              // {0} = the offending text
    public final static int NO_RESULT_SET = 6016;
    public final static int RESULT_SET_NOT_EXPECTED = 6017;
    public final static int RESULT_SET_READ_ONLY = 6018;
    public final static int RESULT_SET_FORWARD_ONLY = 6019;
    public final static int ON_INSERT_ROW = 6020;
    public final static int ROW_NOT_FOUND = 6021;
    public final static int INVALID_PROPERTY_VALUE = 6022;        // {0} = name, {1} = value
    public final static int NOT_SUPPORTED = 6023;
    public final static int LONG_PARAMETER_TARGET = 6024;
    public final static int TYPE_CHANGED = 6025;                  // warning: scroll-sensitive made insensitive
    public final static int CONCURRENCY_CHANGED = 6026;           // warning: the query cannot be updated
    public final static int BATCH_NOT_SUPPORTED = 6053;

    private Properties texts;

    public BaseLocalMessages()
    {
        // Order matters. The base file is loaded first and becomes the defaults of the runtime
        // class's file, so a subclass's text overrides the base one and any code it lacks falls
        // through. For BaseLocalMessages itself the same file is read twice.
        texts = load(getClass(), load(BaseLocalMessages.class, null));
    }

    private static Properties load(Class c, Properties defaults)
    {
        Properties p = new Properties(defaults);
        String name = c.getName();
        // The name is the simple class name, which getResourceAsStream resolves relative to the
        // class's package.
        InputStream in = c.getResourceAsStream(name.substring(name.lastIndexOf('.') + 1) + ".properties");
        // A missing file or a read error leaves p with its defaults and whatever was read before
        // the error; no exception escapes.
        try
        {
            if (in != null)
            {
                p.load(in);
                in.close();
            }
        }
        catch (IOException e)
        {
        }
        return p;
    }

    public String getMessage(int code)
    {
        // Keys are the codes in decimal, e.g. "6002" for CONNECTION_CLOSED; a code missing from
        // both files goes to UtilException.
        String text = texts.getProperty(Integer.toString(code));
        return text != null ? text : UtilException.getLocalizedReason(code, null);
    }
}
