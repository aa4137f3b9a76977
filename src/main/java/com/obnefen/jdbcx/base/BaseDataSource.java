/*
 * Holds the JDBC DataSource properties as bean fields and turns them into connections and JNDI
 * references. open builds a property set from the subclass's name/value pairs and these fields,
 * then derives the connection class from the data source's own class name. getReference writes the
 * non-default fields plus the subclass's properties, and equals and hashCode compare those
 * references, so two sources of the same class with the same settings count as equal.
 * BaseXADataSource reuses open with xa set.
 */
package com.obnefen.jdbcx.base;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbc.base.BaseConnectionProperties;
import com.obnefen.jdbc.base.BaseExceptions;
import com.obnefen.jdbc.base.BaseLocalMessages;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * A data source <pkg>.<Prefix>DataSource in a jdbcx package opens connections of the class
 * <Prefix>Connection in the matching jdbc package; JNDI restores it with <Prefix>DataSourceFactory.
 */
public abstract class BaseDataSource implements DataSource, Referenceable, Serializable {

    private static String footprint = "$Revision:   1.0  $";

    String serverName;
    int portNumber;
    String user;
    String password;
    String description;
    String dataSourceName;
    int loginTimeout;
    /**
     * The field is transient, so a serialized data source comes back without a log writer.
     */
    transient PrintWriter logWriter;

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return open(user, password, false);
    }

    /**
     * The connection class: com.obnefen.jdbcx.oracle.OracleDataSource opens com.obnefen.jdbc.oracle.OracleConnection.
     * xa: for an XA connection, which the connection property xaConnection tells the driver.
     */
    BaseConnection open(String user, String password, boolean xa) throws SQLException {
        BaseConnectionProperties props = new BaseConnectionProperties();
        // The subclass's pairs go in first and the base fields after them.
        String pairs = implGetPropertyNameValuePairs();
        if (pairs != null) props.putNameValuePairs(pairs);
        props.put("serverName", serverName);
        // A port of 0 means unset and leaves portNumber out of the properties.
        if (getPortNumber() != 0) props.put("portNumber", Integer.toString(getPortNumber()));
        props.put("user", user);
        props.put("password", password);
        if (xa) props.put("xaConnection", "true");
        // Example: com.obnefen.jdbcx.oracle.OracleDataSource has .jdbcx. at index 11, so the
        // prefix is com.obnefen. The middle runs from 18 up to DataSource, giving oracle.Oracle,
        // and the result is com.obnefen.jdbc.oracle.OracleConnection. For a class outside a
        // .jdbcx. package, indexOf returns -1 and substring throws.
        String name = getClass().getName();
        int jdbcx = name.indexOf(".jdbcx.");
        return BaseConnection.newConnection(name.substring(0, jdbcx) + ".jdbc." + name.substring(jdbcx + 7, name.lastIndexOf("DataSource")) + "Connection", props);
    }

    public Reference getReference() throws NamingException {
        // The factory is named as this class plus Factory, and JNDI uses that class to restore the
        // source.
        Reference ref = new Reference(getClass().getName(), getClass().getName() + "Factory", null);
        add(ref, "serverName", serverName);
        // Zero port and zero timeout are left out, as are null fields. The factory reads a missing
        // port or timeout back as 0.
        add(ref, "portNumber", portNumber == 0 ? null : Integer.toString(portNumber));
        add(ref, "user", user);
        add(ref, "password", password);
        add(ref, "description", description);
        add(ref, "dataSourceName", dataSourceName);
        add(ref, "loginTimeout", loginTimeout == 0 ? null : Integer.toString(loginTimeout));
        implAddProperties(ref);
        return ref;
    }

    private static void add(Reference ref, String name, String value) {
        if (value != null) ref.add(new StringRefAddr(name, value));
    }

    /** Equal when the references are: same class and same properties. */
    public boolean equals(Object o) {
        try {
            // javax.naming.Reference equality compares the class name and the addresses in order.
            // For equal settings to compare equal, implAddProperties must therefore add its
            // addresses in a fixed order.
            return o != null && o.getClass() == getClass() && getReference().equals(((BaseDataSource) o).getReference());
        } catch (NamingException e) {
            // A reference that cannot be built counts as unequal.
            return false;
        }
    }

    public int hashCode() {
        try {
            // Hashes the same reference that equals compares, which keeps the two consistent. The
            // result is 0 when the reference cannot be built.
            return getReference().hashCode();
        } catch (NamingException e) {
            return 0;
        }
    }

    /** Adds the subclass's properties as StringRefAddrs. */
    protected void implAddProperties(Reference ref) {
    }

    /** The subclass's properties as "name=value;name=value", or null. */
    protected String implGetPropertyNameValuePairs() throws SQLException {
        return null;
    }

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    /** 0 when unset. */
    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDataSourceName() { return dataSourceName; }
    public void setDataSourceName(String dataSourceName) { this.dataSourceName = dataSourceName; }
    public int getLoginTimeout() throws SQLException { return loginTimeout; }
    public void setLoginTimeout(int seconds) throws SQLException { loginTimeout = seconds; }
    public PrintWriter getLogWriter() throws SQLException { return logWriter; }
    public void setLogWriter(PrintWriter out) throws SQLException { logWriter = out; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class iface) throws SQLException { return iface.isInstance(this); }
    /**
     * Unwraps only to a type this object already is. Any other interface is rejected with the
     * driver's not-supported exception.
     */
    public Object unwrap(Class iface) throws SQLException { if (iface.isInstance(this)) return this; throw new BaseExceptions(new BaseLocalMessages()).getNotSupported(); }
}
