/*
 * Opens an XA connection in three steps. It opens a physical connection with the xaConnection
 * flag, pairs it with the subclass's implementation XA resource, and wraps both in a
 * BaseXAConnection.
 */
package com.obnefen.jdbcx.base;

import com.obnefen.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * A data source whose connections also take part in XA transactions through the subclass's
 * implementation XA resource.
 */
public abstract class BaseXADataSource extends BaseDataSource implements XADataSource {

    private static String footprint = "$Revision:   1.0  $";

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(user, password);
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
        BaseConnection connection = open(user, password, true);
        BaseImplXAResource implXAResource = createImplXAResource(connection);
        // The resource shares the connection's exceptions object. It is set before the XA
        // connection wraps the resource, so callers never reach the resource without it.
        implXAResource.exceptions = connection.exceptions;
        return new BaseXAConnection(connection, implXAResource);
    }

    protected abstract BaseImplXAResource createImplXAResource(BaseConnection connection);
}
