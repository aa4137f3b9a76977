package com.obnefen.jdbcx.base;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbc.base.BaseExceptions;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The server's side of an XA resource. It does not implement XAResource itself: the base's
 * XAResource calls these protected methods, and the data source sets exceptions after creating it.
 */
public abstract class BaseImplXAResource {

    private static String footprint = "$Revision:   1.0  $";

    protected BaseConnection connection;
    /** The autocommit mode a new connection handle gets: 0 off, else on. */
    protected int requiredLocalAutoCommit;
    /**
     * Null until BaseXADataSource.getXAConnection sets it after createImplXAResource returns, so
     * constructors must not use it.
     */
    protected BaseExceptions exceptions;

    public BaseImplXAResource() {
    }

    /** Called whenever a new connection handle is handed out. */
    protected abstract void reset() throws SQLException;

    /**
     * xid and flags arrive unchanged from BaseXAResource; XAExceptions thrown here reach the
     * transaction manager as they are.
     */
    protected abstract void start(Xid xid, int flags) throws XAException;

    protected abstract void end(Xid xid, int flags) throws XAException;

    /**
     * The value goes unchanged to the transaction manager as the XAResource prepare result.
     */
    protected abstract int prepare(Xid xid) throws XAException;

    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

    protected abstract void rollback(Xid xid) throws XAException;

    protected abstract void forget(Xid xid) throws XAException;

    /**
     * flag is the XAResource scan flag, passed through unchanged.
     */
    protected abstract Xid[] recover(int flag) throws XAException;

    /**
     * Returned as is from XAResource.setTransactionTimeout; false means the timeout was not set.
     */
    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

    protected abstract int getTransactionTimeout() throws XAException;

    /** Equal for two resources on the same resource manager. */
    protected abstract String getRmIdentification() throws XAException;
}
