/*
 * Serves as a JDBC driver whose identity comes entirely from its runtime class name. The text
 * before "Driver" gives the URL prefix, and swapping that suffix for "Connection" names the class
 * that connect asks BaseConnection.newConnection for. connect and getPropertyInfo both build a
 * property set by laying the parts of the URL over the caller's Properties. getPropertyInfo and
 * dumpDriverInfo then have a connection instance list its properties and fill each entry from that
 * set.
 */
package com.obnefen.jdbc.base;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A driver <pkg>.<Prefix>Driver takes the URLs jdbc:obnefen:<prefix>://HOST[:PORT][;name=value]...
 * and opens connections of the class <pkg>.<Prefix>Connection; a subclass overrides nothing.
 */
public class BaseDriver implements Driver {

    private static String footprint = "$Revision:   1.0  $";

    static final int MAJOR_VERSION = 3;
    static final int MINOR_VERSION = 0;

    public BaseDriver() {
    }

    public static void registerDriver(BaseDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            // DriverManager refuses only a null driver.
        }
    }

    /** Prints the driver's name, version, URL form and connection properties. */
    public static void dumpDriverInfo(BaseDriver driver) throws SQLException {
        PrintStream out = System.out;
        // An empty property set, so every value printed is the entry's default.
        DriverPropertyInfo[] infos = driver.getPropertyInfos().get(new BaseConnectionProperties());
        out.println(driver.getPrefix() + " JDBC driver, version " + MAJOR_VERSION + "." + MINOR_VERSION);
        out.println("URL: " + driver.getURLPrefix() + "HOST[:PORT][;name=value]...");
        out.println("Connection properties (names are case-insensitive):");
        for (int i = 0; i < infos.length; i++) {
            out.println("  " + infos[i].name + ": " + infos[i].description);
            out.print("      default \"" + infos[i].value + "\"; required " + (infos[i].required ? "yes" : "no"));
            // The null check sits in the loop condition, so an entry without choices prints
            // nothing more; the first choice opens with "; choices".
            for (int j = 0; infos[i].choices != null && j < infos[i].choices.length; j++)
                out.print((j == 0 ? "; choices \"" : ", \"") + infos[i].choices[j] + "\"");
            out.println();
        }
    }

    /** "Oracle" for OracleDriver. */
    String getPrefix() {
        String name = getClass().getName();
        // Drops the package and the last six characters, so the class name must end in "Driver";
        // with no package, lastIndexOf gives -1 and the cut starts at 0.
        return name.substring(name.lastIndexOf('.') + 1, name.length() - 6);
    }

    String getURLPrefix() {
        return "jdbc:obnefen:" + getPrefix().toLowerCase() + "://";
    }

    String getConnectionClassName() {
        String name = getClass().getName();
        return name.substring(0, name.length() - 6) + "Connection";
    }

    BaseDriverPropertyInfos getPropertyInfos() throws SQLException {
        BaseDriverPropertyInfos list = new BaseDriverPropertyInfos();
        ((BaseConnection) BaseConnection.newInstance(getConnectionClassName())).getImplPropertyInfo(list);
        return list;
    }

    /** The properties of info, then those of the URL: serverName, portNumber and the pairs. */
    BaseConnectionProperties getProperties(String url, Properties info) {
        BaseConnectionProperties props = new BaseConnectionProperties();
        // URL values are put after info, so they override the same names given there.
        props.putAll(info);
        if (url == null || !acceptsURL(url)) return props;
        String rest = url.substring(getURLPrefix().length());
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            props.putNameValuePairs(rest.substring(semi + 1));
            rest = rest.substring(0, semi);
        }
        int colon = rest.indexOf(':');
        if (colon >= 0) {
            props.put("portNumber", rest.substring(colon + 1));
            rest = rest.substring(0, colon);
        }
        // A URL with no host, such as the bare prefix, sets no serverName.
        if (rest.length() > 0) props.put("serverName", rest);
        return props;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, getURLPrefix(), 0, getURLPrefix().length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a foreign URL lets DriverManager try its other drivers.
        return acceptsURL(url) ? BaseConnection.newConnection(getConnectionClassName(), getProperties(url, info)) : null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return getPropertyInfos().get(getProperties(url, info));
    }

    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
