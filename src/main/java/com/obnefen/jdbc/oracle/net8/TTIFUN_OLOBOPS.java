/*
 * Builds and parses one large-object operation request, chosen by lobops from the LOB_ constants.
 * The caller sets the public fields (locators, offsets, amount, character set and request flags)
 * before calling streamOut. streamOut writes a header of presence flags and lengths, then the
 * variable data in the same order, and streamIn reads the reply back into those fields. The
 * connection's server version decides where the offsets go and how the amount is encoded, so both
 * directions must see the same version. streamIn reads exactly as many bytes as each locator array
 * already holds, overwriting it in place.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.util.UtilException;

public class TTIFUN_OLOBOPS extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   1.5.1.1  $";
    public static final int LOB_GETLEN = 0x0001;
    public static final int LOB_READ = 0x0002;
    public static final int LOB_TRIM = 0x0020;
    public static final int LOB_WRITE = 0x0040;
    public static final int LOB_OPEN = 0x0100;
    public static final int LOB_TMPCREATE = 0x0110;
    public static final int LOB_TMPFREE = 0x0111;
    public static final int LOB_CLOSE = 0x0200;
    public static final int LOB_GETCHUNKSIZE = 0x4000;
    public static final int LOB_BFILEEXISTS = 0x8000;
    public byte[] SourceLobLocator = null;
    public byte[] DestinationLobLocator = null;
    public int SourceOffset = 0;
    public int DestinationOffset = 0;
    public int DestinationLength = 0;
    public boolean brequestCharset = false;
    public boolean brequestLobamt = true;
    public boolean brequestIfnull = false;
    public short isNull = 0;
    public int lobops;
    public boolean lobscnl;
    public short CharSet;
    public int LobAmt;
    public int[] lobscnldata;
    private OracleImplConnection implConn;

    public TTIFUN_OLOBOPS(int lobops, OracleImplConnection connection) {
        TTCCode = 3;
        FUNCode = 96;

        this.lobops = lobops;
        CharSet = 0;
        LobAmt = 0;
        lobscnldata = null;

        // A read starts from source offset 1; every other operation leaves both offsets at 0.
        if (this.lobops == LOB_READ) {
            SourceOffset = 1;
        }

        implConn = connection;
    }

    public TTIFUN_OLOBOPS(int lobops, byte[] locator, OracleImplConnection connection) {
        this(lobops, connection);
        SourceLobLocator = locator;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
        // Each optional array is announced by a presence byte and a 4-byte length. A missing array
        // is sent as two zero bytes and adds no data later.
        if (SourceLobLocator != null) {
            out.writeBoolean(SourceLobLocator.length > 0);
            out.writeB4(SourceLobLocator.length);
        } else {
            out.writeByte((byte) 0);
            out.writeByte((byte) 0);
        }
        if (DestinationLobLocator != null) {
            out.writeBoolean(DestinationLobLocator.length > 0);
            out.writeB4(DestinationLobLocator.length);
        } else {
            // With no destination locator, a nonzero DestinationLength is still sent after a zero
            // presence byte, and no destination bytes follow.
            if (DestinationLength != 0) {
                out.writeByte((byte) 0);
                out.writeB4(DestinationLength);
            } else {
                out.writeByte((byte) 0);
                out.writeByte((byte) 0);
            }
        }

        // newer servers take the offsets further down in the packet
        if (implConn.oracleServerVersion < 1000000000L) {
            out.writeB4(SourceOffset);
            out.writeB4(DestinationOffset);
        } else {
            out.writeByte((byte) 0);
            out.writeByte((byte) 0);
        }

        out.writeBoolean(CharSet != 0);

        // Newer servers get 0 here, because they receive the amount request as a boolean later and
        // the amount itself at the very end.
        if (!brequestLobamt || implConn.oracleServerVersion >= 1000000000L) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
        }

        out.writeBoolean(brequestIfnull);

        out.writeB4(lobops);

        if (lobscnldata != null) {
            out.writeBoolean(lobscnldata.length > 0);
            out.writeB4(lobscnldata.length);
        } else {
            out.writeByte((byte) 0);
            out.writeByte((byte) 0);
        }

        if (implConn.oracleServerVersion >= 1000000000L) {
            out.writeB4(SourceOffset);
            out.writeB4(DestinationOffset);
            out.writeBoolean(brequestLobamt);
        }

        // Send the locator.
        if (SourceLobLocator != null) {
            out.writeBytes(SourceLobLocator, 0, SourceLobLocator.length);
        }

        if (DestinationLobLocator != null) {
            out.writeBytes(DestinationLobLocator, 0, DestinationLobLocator.length);
        }

        if (CharSet != 0) {
            out.writeB2(CharSet);
        }

        // Older servers take the 4-byte amount before the lobscnldata values.
        if (brequestLobamt && implConn.oracleServerVersion < 1000000000L) {
            out.writeB4(LobAmt);
        }

        if (lobscnldata != null) {
            for (int i = 0; i < lobscnldata.length; i++) {
                out.writeB4(lobscnldata[i]);
            }
        }

        if (brequestLobamt && implConn.oracleServerVersion >= 1000000000L) {
            out.writeB4(LobAmt);
        }
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        if (SourceLobLocator != null) {
            in.readBytes(SourceLobLocator, 0, SourceLobLocator.length);
        }

        if (DestinationLobLocator != null) {
            in.readBytes(DestinationLobLocator, 0, DestinationLobLocator.length);
        }

        // The character set is read back only when one was sent.
        if (CharSet != 0) {
            CharSet = in.readB2();
        }

        if (brequestLobamt) {
            // Newer servers return the amount as 8 bytes, and the cast to int keeps only the low
            // 32 bits.
            if (implConn.oracleServerVersion >= 1000000000L) {
                LobAmt = (int) in.readSB8();
            } else {
                LobAmt = in.readB4();
            }
        }

        if (brequestIfnull) {
            isNull = in.readB2();
        }

        // Reply values overwrite the sent array entries one for one.
        if (lobscnldata != null) {
            for (int i = 0; i < lobscnldata.length; i++) {
                lobscnldata[i] = in.readB4();
            }
        }
    }
} // end class TTIFUN_OLOBOPS
