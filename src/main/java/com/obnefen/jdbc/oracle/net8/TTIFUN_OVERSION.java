/*
 * Version query: streamOut writes a fixed request. streamIn reads the server's version text into
 * RdbmsVersion and its numeric form into RetVerNum.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

public class TTIFUN_OVERSION extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   3.3.1.1  $";
    public String RdbmsVersion;
    public int RetVerNum;
    private boolean wireCSmatchesOracleCS;

    public TTIFUN_OVERSION(boolean aWireCSmatchesOracleCS) {
        wireCSmatchesOracleCS = aWireCSmatchesOracleCS;
        TTCCode = 3;
        FUNCode = 59;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
        out.writeByte((byte) 1);
        out.writeB2((short) 256);
        out.writeByte((byte) 1);
        out.writeByte((byte) 1);
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        short RdbmsVerLen = in.readB2();
        // When the wire character set matches the server's, the text is read directly as a string.
        // Otherwise the raw bytes are decoded with the provider's transliterator.
        if (wireCSmatchesOracleCS) {
            RdbmsVersion = in.readString(RdbmsVerLen);
        } else {
            UtilTransliterator transliterator = in.getTransliterator();
            byte[] ba = in.readCLR(RdbmsVerLen);
            RdbmsVersion = transliterator.decode(ba, 0, ba.length);
        }
        // The numeric version follows the text.
        RetVerNum = in.readB4();
    }
} // end class TTIFUN_OVERSION
