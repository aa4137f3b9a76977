/*
 * Open call: streamOut writes a fixed two-byte body, and streamIn reads the 2-byte value the
 * server returns into cid.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

public class TTIFUN_OOPEN extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   3.2.1.1  $";
    public short cid;

    public TTIFUN_OOPEN() {
        TTCCode = 3;
        FUNCode = 2;
        // cid stays -1 until streamIn reads the reply.
        cid = -1;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
        out.writeByte((byte) 1);
        out.writeByte((byte) 0);
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        cid = in.readB2();
    }
} // end class TTIFUN_OOPEN
