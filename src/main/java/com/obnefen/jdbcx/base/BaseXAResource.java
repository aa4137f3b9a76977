/*
 * Passes every XAResource call straight through to one implementation XA resource, so an
 * XAException thrown there reaches the caller unchanged. isSameRM is the one call with logic of
 * its own.
 */
package com.obnefen.jdbcx.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of an XA connection: each call goes to the implementation XA resource.
 */
class BaseXAResource implements XAResource {

    private static String footprint = "$Revision:   1.0  $";

    private BaseImplXAResource implXAResource;

    BaseXAResource(BaseImplXAResource implXAResource) {
        this.implXAResource = implXAResource;
    }

    public void start(Xid xid, int flags) throws XAException { implXAResource.start(xid, flags); }
    public void end(Xid xid, int flags) throws XAException { implXAResource.end(xid, flags); }
    public int prepare(Xid xid) throws XAException { return implXAResource.prepare(xid); }
    public void commit(Xid xid, boolean onePhase) throws XAException { implXAResource.commit(xid, onePhase); }
    public void rollback(Xid xid) throws XAException { implXAResource.rollback(xid); }
    public void forget(Xid xid) throws XAException { implXAResource.forget(xid); }
    public Xid[] recover(int flag) throws XAException { return implXAResource.recover(flag); }
    public boolean setTransactionTimeout(int seconds) throws XAException { return implXAResource.setTransactionTimeout(seconds); }
    public int getTransactionTimeout() throws XAException { return implXAResource.getTransactionTimeout(); }

    public boolean isSameRM(XAResource xares) throws XAException {
        // Two resources share a resource manager only when both are BaseXAResource and their
        // implementations report equal identification strings. Any other XAResource gives false
        // without a call. An XAException from either identification call propagates.
        return xares instanceof BaseXAResource
                && implXAResource.getRmIdentification().equals(((BaseXAResource) xares).implXAResource.getRmIdentification());
    }
}
