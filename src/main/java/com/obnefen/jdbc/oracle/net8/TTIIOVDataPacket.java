/*
 * Reads a header of flags, column count and iteration counts; streamOut writes nothing, so this
 * packet is only ever received.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

public class TTIIOVDataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   3.3.1.1  $";

    public int Flags;

    public int NumColumns;
    public int Iterations;
    public int CurrIterations;
    public int BufferLen;

    public TTIIOVDataPacket() {
        TTCCode = OracleNet8Define.TTIIOV;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        Flags = in.readByte();

        NumColumns = in.readB2();
        Iterations = in.readB2();
        CurrIterations = in.readB2();
        // Turns a negative 2-byte read into its unsigned value, e.g. -1 becomes 65535.
        CurrIterations = (CurrIterations >= 0 ? CurrIterations : (CurrIterations + 65536));
        BufferLen = in.readB2();

        // One byte per column follows, and each is skipped.
        for (int i = 0; i < NumColumns; i++) {
            in.readByte();
        }
    }
}
