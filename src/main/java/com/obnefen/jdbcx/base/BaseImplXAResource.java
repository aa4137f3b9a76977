package com.obnefen.jdbcx.base;

import com.obnefen.jdbc.base.*;
import com.obnefen.jdbc.oracle.*;
import com.obnefen.jdbc.oracle.net8.*;
import com.obnefen.jdbcx.base.*;
import com.obnefen.util.*;
import java.io.*;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Vector;
import java.util.Hashtable;
import javax.naming.Reference;
import javax.transaction.xa.*;

public abstract class BaseImplXAResource  {

    protected BaseConnection connection;
    protected int requiredLocalAutoCommit;
    protected BaseExceptions exceptions;
    public BaseImplXAResource() {
    }
    protected abstract void reset() throws SQLException;
    protected abstract void start(Xid xid, int flags) throws XAException;
    protected abstract void end(Xid xid, int flags) throws XAException;
    protected abstract int prepare(Xid xid) throws XAException;
    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;
    protected abstract void rollback(Xid xid) throws XAException;
    protected abstract void forget(Xid xid) throws XAException;
    protected abstract Xid[] recover(int flag) throws XAException;
    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;
    protected abstract int getTransactionTimeout() throws XAException;
    protected abstract String getRmIdentification() throws XAException;
}
