/*
 * Fixed remote call: streamOut always writes the same sequence of 4-byte and 1-byte values, and
 * streamIn discards whatever values come back.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * The ORPC.
 */
public class TTIFUN_ORPC extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   1.1.1.1  $";

    public TTIFUN_ORPC()  {
        TTCCode = 3;
        FUNCode = 67;
    }

    // writes a fixed call body
    public void streamOut(OracleDataConsumer out) throws UtilException  {
        out.writeB4(0);

        out.writeB4(3);
        out.writeByte((byte) 1);
        out.writeB4(3);
        out.writeByte((byte) 0);
        out.writeB4(0);
        out.writeByte((byte) 0);
        out.writeB4(0);

        out.writeByte((byte) 1);
        out.writeB4(3);
        out.writeByte((byte) 1);
        out.writeByte((byte) 0);

        out.writeB4(0);
        out.writeByte((byte) 0);
        out.writeByte((byte) 0);

        out.writeB4(0);
        out.writeByte((byte) 0);

        out.writeB4(7);
    
        out.writeB4(0);
        out.writeB4(0);
    } // end streamOut()

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        // skip the returned values
        short v8retcount = in.readB2();
        for (int i = 0; i < v8retcount; i++) {
            in.readB4();
        }
    } // end streamIn()
}
