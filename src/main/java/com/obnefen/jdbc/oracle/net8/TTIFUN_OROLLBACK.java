/*
 * Rollback call identified only by its TTC and function codes; both streamOut and streamIn are
 * empty, so no body is written or read.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * The OROLLBACK.
 */
public class TTIFUN_OROLLBACK extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   3.1.2.0  $";

    public TTIFUN_OROLLBACK() {
        TTCCode = 3;
        FUNCode = 15;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
    }

    public void streamIn(OracleDataProvider in) throws UtilException {
    }
} // end class TTIFUN_OROLLBACK
