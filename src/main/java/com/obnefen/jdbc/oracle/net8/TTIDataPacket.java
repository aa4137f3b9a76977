package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

import java.sql.SQLException;

/**
 * A TTC sub-packet. OracleNet8NSPTDAPacket writes TTCCode before streamOut; replies are read
 * with streamIn once the code has been consumed.
 */
public abstract class TTIDataPacket {

    private static String footprint = "$Revision:   1.0  $";
    /**
     * Written as a single byte, so only its low 8 bits reach the wire.
     */
    protected int TTCCode;

    public abstract void streamOut(OracleDataConsumer out) throws UtilException, SQLException;

    public abstract void streamIn(OracleDataProvider in) throws UtilException, SQLException;
} // end class TTIDataPacket
