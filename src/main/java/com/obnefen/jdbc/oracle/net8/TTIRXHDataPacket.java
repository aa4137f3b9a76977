/*
 * Reads a row header of flags, column count and iteration counts; streamOut writes nothing, so
 * this packet is only received.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilDebug;
import com.obnefen.util.UtilException;

public class TTIRXHDataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   3.3.1.1  $";
    public int Flags;

    public int NumColumns;
    public int Iterations;
    public int CurrIterations;
    public int BufferLen;

    public TTIRXHDataPacket() {
        TTCCode = OracleNet8Define.TTIRXH;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        Flags = in.readByte();

        NumColumns = in.readB2();
        Iterations = in.readB2();
        CurrIterations = in.readB2();
        // A negative value has 256 added, e.g. -1 becomes 255.
        CurrIterations = (CurrIterations >= 0 ? CurrIterations : (CurrIterations + 256));
        BufferLen = in.readB2();

        // Both trailing 2-byte fields are read whatever the debug setting, because Java evaluates
        // the argument before the call. Each one is expected to be zero.
        UtilDebug.assert_("additional info to be processed", in.readB2() == 0);
        UtilDebug.assert_("additional info to be processed", in.readB2() == 0);
    }
}
