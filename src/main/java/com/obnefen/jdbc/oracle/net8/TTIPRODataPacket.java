/*
 * Protocol negotiation exchange. streamOut sends the bytes held in proCliVerTTC9 and then
 * proCliStrTTC9. streamIn reads the server's version, product string, character set and flags,
 * then a block from which originalReportedOraNCharset is extracted. Each field's position depends
 * on the lengths read before it, so the reads must keep exactly this order.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * The TTIPROStcPkt
 */
public class TTIPRODataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   3.5.1.2  $";
    private byte[] proCliVerTTC7 = {4, 3, 2, 1, 0};
    private byte[] proCliStrTTC7 = {74, 97, 118, 97, 95, 84, 84, 67, 45, 55, 46, 48, 46, 48, 0}; //"Java_TTC-7.0.0"
    private byte[] proCliVerTTC8 = {5, 4, 3, 2, 1, 0};
    private byte[] proCliStrTTC8 = {74, 97, 118, 97, 95, 84, 84, 67, 45, 56, 46, 48, 46, 48, 0}; //"Java_TTC-8.0.0"
    private byte[] proCliVerTTC9 = {6, 5, 4, 3, 2, 1, 0};
    private byte[] proCliStrTTC9 = {74, 97, 118, 97, 95, 84, 84, 67, 45, 56, 46, 50, 46, 48, 0}; //"Java_TTC-8.2.0"
    private int oracleVersion;
    public short originalReportedOraNCharset = 0;
    public int proSrvVer;
    public String proSrvStr;
    public int srvCharSet;
    public int srvFlags;
    public int noCharSetElems;
    public byte[] charSetElems;

    public TTIPRODataPacket(int oracleVersion) {
        this.oracleVersion = oracleVersion;
        TTCCode = OracleNet8Define.TTIPRO;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
        out.writeBytes(proCliVerTTC9, 0, proCliVerTTC9.length);
        out.writeBytes(proCliStrTTC9, 0, proCliStrTTC9.length);
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        proSrvVer = in.readByte();
        in.readByte();
        proSrvStr = readNullTerminatedString(in);  /* get product string*/
        // The character set and the element count are little-endian, unlike the big-endian length
        // read below.
        srvCharSet = in.readInt16Little();
        srvFlags = in.readByte();
        noCharSetElems = in.readInt16Little();
        // Each element is one byte plus a 4-byte little-endian value, and all of them are skipped.
        for (int i = 0; i < noCharSetElems; i++) {
            in.readByte();
            in.readInt32Little();
        }
        // The length is two unsigned bytes in big-endian order; e.g. 0x01 and 0x20 give 288.
        int elemlen = ((256 * (in.readByte() & 0xFF)) + (in.readByte() & 0xFF));
        checkLength(elemlen);
        // At least 100 bytes are allocated, so a short block still leaves room for the index
        // arithmetic below, and the unread bytes stay zero.
        byte[] buf = new byte[Math.max(elemlen, 100)];
        in.readBytes(buf, 0, elemlen);
        // Example: buf[5]=2 and buf[6]=3 give index 14, so the value is taken big-endian from
        // buf[14] and buf[15]. An index past the buffer ends negotiation with an SQLException.
        int index = (buf[5] & 0xFF) + (buf[6] & 0xFF) + 9;
        if (index < 0 || index + 1 >= buf.length) {
            throw new java.sql.SQLException("Invalid protocol negotiation data received from server");
        }
        originalReportedOraNCharset = (short) (((buf[index] & 0xFF) << 8) + (buf[index + 1] & 0xFF));
        // Version 6 and above append two more blocks, each a 1-byte length followed by that many
        // bytes, and both are skipped.
        if (proSrvVer >= 6) {
            int tmplen = in.readByte() & 0xFF;
            checkLength(tmplen);
            in.readBytes(new byte[tmplen], 0, tmplen);
            int tmplen2 = in.readByte() & 0xFF;
            checkLength(tmplen2);
            in.readBytes(new byte[tmplen2], 0, tmplen2);
        }
    }

    private void checkLength(int len) throws java.sql.SQLException {
        if (len < 0) {
            throw new java.sql.SQLException("Invalid length in protocol negotiation data: " + len);
        }
    }

    private String readNullTerminatedString(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        StringBuffer sb = new StringBuffer(40);

        while (true) {
            // Each byte becomes one char by its unsigned value; a zero byte ends the string and is
            // consumed.
            short c = (short) (in.readByte() & 0xFF);
            if (c == 0) {
                break;
            }

            sb.append((char) c);
        }

        return sb.toString();
    }
} // end class TTIPRODataPacket
