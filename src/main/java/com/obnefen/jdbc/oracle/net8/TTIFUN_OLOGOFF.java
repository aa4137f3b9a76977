/*
 * Logoff call that carries only its TTC and function codes; streamOut and streamIn are both empty,
 * so no body is written or read.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

public class TTIFUN_OLOGOFF extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   3.1.2.0  $";

    public TTIFUN_OLOGOFF() {
        TTCCode = 3;
        FUNCode = 9;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
    }

    public void streamIn(OracleDataProvider in) throws UtilException {
    }
} // end class TTIFUN_OLOGOFF
