package com.obnefen.jdbc.base;

import java.sql.SQLException;

/**
 * The implementation side of a connection: it makes the implementation statements and carries out
 * the transaction calls of BaseConnection on the server.
 */
public abstract class BaseImplConnection {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * These are not set here and stay null until assigned.
     */
    public BaseConnection connection;
    public BaseExceptions exceptions;

    /**
     * Every statement of the connection is made through this.
     */
    public abstract BaseImplStatement createImplStatement(int type, int concurrency) throws SQLException;

    public abstract void commit() throws SQLException;

    public abstract void rollback() throws SQLException;

    public abstract void setAutoCommit(boolean on) throws SQLException;

    /** Levels the server cannot give are refused with 7009. */
    public abstract void setTransactionIsolation(int level) throws SQLException;

    public abstract void close() throws SQLException;
}
