/*
 * Builds and parses the request that starts or ends a distributed transaction branch named by an
 * Xid. The caller passes the operation, timeout, flags and Xid to setInfo. streamOut then writes a
 * header of flags and lengths, followed by the context, the global transaction id and the branch
 * qualifier. streamIn reads the server's return code and a new transaction context. For any
 * operation other than JTA_OP_START, streamOut sends the context stored by an earlier streamIn on
 * this same object, so that reply must be read first.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

/**
 * The OJTASTART/ END.
 */
public class TTIFUN_OJTASTARTEND extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   1.1.1.1  $";
    private byte operation;
    private byte[] context;
    private javax.transaction.xa.Xid xid;
    /**
     * Stays -1 until streamIn reads the server's code.
     */
    public int xaRet = -1;
    private int timeout = 60;
    private int flags;

    public TTIFUN_OJTASTARTEND() {
        TTCCode = 3;
        FUNCode = 103;
    }

    public void setInfo(byte operation, int timeout, int flags,
                        javax.transaction.xa.Xid xid) {
        this.operation = operation;
        this.timeout = timeout;
        this.flags = flags;
        this.xid = xid;
    }

    /**
     * Returns the transaction context returned by the server.
     */
    public byte[] getContext() {
        return context;
    }

    public void streamOut(OracleDataConsumer out) throws UtilException {
        boolean havecontext = false;
        byte[] gtrid;
        byte[] bqual;

        // The flag and length written next tell the server whether context bytes follow the
        // header; a start sends none.
        out.writeB2(operation);
        if (operation == OracleNet8Define.JTA_OP_START) {
            out.writeByte((byte) 0);
            out.writeB4(0);
        } else {
            out.writeByte((byte) 1);
            out.writeB4(context.length);
            havecontext = true;
        }
        out.writeB4(xid.getFormatId());

        // ids shorter than 64 bytes are zero-padded to 64 bytes
        byte[] gtrid1 = xid.getGlobalTransactionId();
        // Example: a 10-byte id is copied into a new 64-byte array, so the length written below is
        // 64. An id of 64 bytes or more is sent unchanged.
        if (gtrid1.length < 64) {
            gtrid = new byte[64];
            System.arraycopy(gtrid1, 0, gtrid, 0, gtrid1.length);
            gtrid1 = null;
        } else {
            gtrid = gtrid1;
        }

        byte[] bqual1 = xid.getBranchQualifier();
        if (bqual1.length < 64) {
            bqual = new byte[64];
            System.arraycopy(bqual1, 0, bqual, 0, bqual1.length);
            bqual1 = null;
        } else {
            bqual = bqual1;
        }

        out.writeB4(gtrid.length);
        out.writeB4(bqual.length);

        out.writeByte((byte) 1);
        // Combined length of both ids after padding, e.g. 128 when both were shorter than 64
        // bytes.
        out.writeB4(gtrid.length + bqual.length);
        out.writeB4(flags);
        out.writeB4(timeout);
        out.writeByte((byte) 1);
        out.writeByte((byte) 1);
        out.writeByte((byte) 1);

        // The body follows the header's order: the context only when its length was announced,
        // then gtrid, then bqual, then a closing zero byte.
        if (havecontext) {
            out.writeBytes(context, 0, context.length);
        }

        out.writeBytes(gtrid, 0, gtrid.length);
        out.writeBytes(bqual, 0, bqual.length);
        out.writeByte((byte) 0);
    }

    public void streamIn(OracleDataProvider in) throws UtilException, java.sql.SQLException {
        xaRet = in.readB4();

        // The context is length-prefixed, and each reply replaces the array.
        int xalen = in.readB4();
        context = new byte[xalen];
        in.readBytes(context, 0, xalen);
    }
} // end class TTIFUN_OJTASTARTEND
