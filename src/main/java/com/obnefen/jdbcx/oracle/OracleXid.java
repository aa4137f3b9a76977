/*
 * Holds an Xid whose global and branch ids are stored as 64-byte arrays, along with a transaction
 * context and an integer state that package code can read and set. Every constructor ends in the
 * four-argument one, which resizes both ids and starts state at 0.
 */
package com.obnefen.jdbcx.oracle;

import com.obnefen.jdbcx.base.BaseXid;

import java.io.Serializable;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public class OracleXid extends BaseXid implements Xid, Serializable
{
    private static String footprint = "$Revision:   3.0.5.0  $";
    private byte[] txctx;
    private int    state;

    public OracleXid(Xid mimicXid) throws XAException
    {
        this( mimicXid.getFormatId(),
              mimicXid.getGlobalTransactionId(),
              mimicXid.getBranchQualifier(),
              null );
    }

    public OracleXid( int formatId, byte[]globalId, byte[]branchId) throws XAException
    {
        this(formatId, globalId, branchId, null);
    }

    OracleXid( int formatId, byte[] globalId, byte[] branchId, byte[]ctx) throws XAException
    {
        this.gtrid   = refitTo64(globalId);
        this.bqual   = refitTo64(branchId);
        this.txctx   = ctx;
        this.formatId= formatId;
        this.state   = 0;
    }

    int getState()
    {
        return this.state;
    }

    byte[] getTxContext()
    {
        return txctx;
    }

    void setState(int state)
    {
        this.state = state;
    }

    void setTxContext(byte[] ctx)
    {
        txctx = ctx;
    }

    /**
     * An array already 64 bytes long is returned as is. Any other array is copied into a new
     * zero-filled one, so a 3-byte id becomes those 3 bytes plus 61 zeros, and a longer id is cut
     * to its first 64 bytes.
     */
    byte[] refitTo64(byte[] ba)
    {
        if( ba.length == 64 )
            return ba;

        byte ba2[] = new byte[64];
        System.arraycopy(ba, 0, ba2,0, Math.min(64, ba.length));
        return ba2;
    }
}
