/*
 * Decodes the status record that closes a reply. streamIn reads the return code, row count, rowid
 * text and message text, and getSQLState maps the return code to a five-character SQLSTATE.
 * streamOut writes nothing, since the server is the only side that sends this record.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.util.UtilException;

import java.sql.SQLException;

/**
 * The status record (TTC code 4) that ends every reply:
 * B4 retCode, B4 curRowNumber (-1 = no count), VCS rowid text, VCS message text.
 */
public class TTIOERDataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   1.0  $";
    public char retCode;
    public String errMsg;
    public int curRowNumber;
    public boolean isSelect;
    private String rowId;

    public TTIOERDataPacket(OracleImplConnection implConn) {
        TTCCode = OracleNet8Define.TTIOER;
    }

    public String getSQLState() {
        // Codes not listed fall to HY000. For example, a retCode of 942 gives 42S02, and 1403
        // gives 02000.
        switch (retCode) {
            case 0:
                return "00000";
            case 1:
            case 1400:
            case 2291:
            case 2292:
                return "23000";
            case 900:
                return "42000";
            case 904:
                return "42S22";
            case 942:
                return "42S02";
            case 1013:
                return "HY008";
            case 1017:
                return "28000";
            case 1403:
                return "02000";
            default:
                return "HY000";
        }
    }

    public String getRowIdString() {
        return rowId;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
    }

    public void streamIn(OracleDataProvider in) throws UtilException, SQLException {
        // Each read advances the provider past the previous field, so the four fields must be read
        // in this order.
        retCode = (char) in.readB4();
        curRowNumber = in.readB4();
        rowId = readText(in);
        errMsg = readText(in);
    }

    private static String readText(OracleDataProvider in) throws UtilException, SQLException {
        byte[] b = in.readVCS();
        // An empty VCS yields null rather than an empty string, so getRowIdString and errMsg are
        // null when the server sent no text.
        return b.length == 0 ? null : in.getTransliterator().decode(b, 0, b.length);
    }
} // end class TTIOERDataPacket
