package com.obnefen.jdbcx.base;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbc.base.BaseLocalMessages;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * The physical connection of an XA data source. getConnection hands out a handle whose close
 * tells the listeners and leaves the connection open; a new handle closes the one before.
 */
class BaseXAConnection implements XAConnection {

    private static String footprint = "$Revision:   1.0  $";

    private BaseConnection connection;
    private BaseImplXAResource implXAResource;
    private XAResource xaResource;
    private Handle handle;
    /**
     * close events go to a clone of this list, so a listener may remove itself inside
     * connectionClosed.
     */
    private Vector listeners = new Vector();

    BaseXAConnection(BaseConnection connection, BaseImplXAResource implXAResource) {
        this.connection = connection;
        this.implXAResource = implXAResource;
        xaResource = new BaseXAResource(implXAResource);
    }

    /** The handle starts in the autocommit mode the XA resource requires; reset() may turn it off for a running branch. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection.isClosed()) throw connection.exceptions.getException(BaseLocalMessages.CONNECTION_CLOSED);
        // The old handle is closed without a connectionClosed event. Its later calls throw
        // CONNECTION_CLOSED, and its close does nothing.
        if (handle != null) handle.closed = true;
        // Must come before reset(), which may then change the mode for a running branch.
        connection.setAutoCommit(implXAResource.requiredLocalAutoCommit != 0);
        implXAResource.reset();
        handle = new Handle();
        // The proxy implements only java.sql.Connection, so casting a handle to a driver class
        // fails.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, handle);
    }

    public synchronized void close() throws SQLException {
        // The current handle is closed along with the connection, without any event.
        if (handle != null) handle.closed = true;
        connection.close();
    }

    /**
     * The same XAResource is returned for the whole life of the connection.
     */
    public XAResource getXAResource() throws SQLException {
        return xaResource;
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.addElement(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.removeElement(listener);
    }

    /** Statements are not pooled, so there are no statement events. */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }

    /** A connection handle: every call goes to the physical connection until the handle is closed. */
    class Handle implements InvocationHandler {

        boolean closed;

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Identity of the proxy: two handles never compare equal, and a null argument gives
            // false.
            if (name.equals("equals")) return Boolean.valueOf(proxy == args[0]);
            // A closed handle reports closed even while the physical connection stays open.
            if (name.equals("isClosed") && closed) return Boolean.TRUE;
            if (name.equals("close")) {
                // A second close is a no-op, so listeners hear about each handle only once.
                if (!closed) {
                    closed = true;
                    ConnectionEvent event = new ConnectionEvent(BaseXAConnection.this);
                    Vector v = (Vector) listeners.clone();
                    for (int i = 0; i < v.size(); i++) ((ConnectionEventListener) v.elementAt(i)).connectionClosed(event);
                }
                return null;
            }
            // Object methods such as hashCode and toString still work on a closed handle.
            if (closed && method.getDeclaringClass() != Object.class) throw connection.exceptions.getException(BaseLocalMessages.CONNECTION_CLOSED);
            try {
                return method.invoke(connection, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the connection's own exception.
                throw e.getTargetException();
            }
        }
    }
}
