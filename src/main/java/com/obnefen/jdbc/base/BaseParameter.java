package com.obnefen.jdbc.base;

import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

import java.sql.SQLException;

/**
 * One parameter value, an input or an output slot, with its java.sql.Types type and scale.
 */
public class BaseParameter extends BaseData {

    private static String footprint = "$Revision:   1.0  $";

    public int sqlType;
    public int scale;
    public UtilTransliterator transliterator;

    public BaseParameter(int sqlType, int internalType, Object value) {
        // Starts empty; setData then stores value under the internal type code.
        super(null);
        this.sqlType = sqlType;
        setData(internalType, value);
    }

    /** Text for binary data: encoded by the transliterator, or read as hex digits without one. */
    public static byte[] stringToBytes(String s, UtilTransliterator t, BaseExceptions e) throws SQLException {
        // Without a transliterator the text must be hex digits.
        if (t == null)
            return fromHex(s, e);
        try {
            return t.encode(s);
        } catch (UtilException x) {
            // Encoding failures surface as SQLException through e.
            throw e.getException(x);
        }
    }
}
