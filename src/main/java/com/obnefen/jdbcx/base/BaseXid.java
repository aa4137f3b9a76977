/*
 * Holds the three parts of an Xid as fields that a subclass fills in. It compares by value against
 * any Xid implementation, not only BaseXid.
 */
package com.obnefen.jdbcx.base;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * An Xid held by value: two Xids with the same format id, global id and branch are equal.
 */
public class BaseXid implements Xid, Serializable {

    private static String footprint = "$Revision:   1.0  $";

    protected int formatId;
    protected byte[] gtrid;
    protected byte[] bqual;

    public BaseXid() {
    }

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    public byte[] getBranchQualifier() {
        return bqual;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Xid)) return false;
        Xid xid = (Xid) o;
        // Arrays.equals treats two null arrays as equal, so an unfilled Xid equals any Xid with
        // format 0 and null ids.
        return formatId == xid.getFormatId() && Arrays.equals(gtrid, xid.getGlobalTransactionId())
                && Arrays.equals(bqual, xid.getBranchQualifier());
    }

    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array, so the XOR stays defined, and equal Xids hash
        // alike.
        return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
    }
}
