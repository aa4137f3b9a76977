package com.obnefen.jdbc.oracle.net8;

/**
 * A function call (TTC code 3); FUNCode follows the TTC code on the wire and is read again for
 * every request, since OAUTHENTICATE changes it between its phases.
 */
public abstract class TTIFUNDataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   1.0  $";
    /**
     * Also sent as one byte right after TTCCode, so only the low 8 bits count.
     */
    protected int FUNCode;
} // end class TTIFUNDataPacket
