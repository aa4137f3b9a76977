/*
 * Connects three ways to one StandInServer, by SID, by service name, and with serverType=shared,
 * which the server answers with a redirect, and checks for each the warning code 7019 left on the
 * connection, the server banner from metadata, and that a closed connection refuses new statements
 * with SQLState 08003.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

import standin.StandInServer;

/** Logon with SID, with serviceName and through a redirect; the server banner, logoff. */
public class ConnectTest {
    @Test
    public void connect() throws Exception {
        // The server holds the user name in upper case while getConnection passes it in lower
        // case, so logon is expected to succeed across that difference.
        StandInServer server = new StandInServer("ORCL", "orcl.world", "SCOTT", "tiger");
        String url = "jdbc:obnefen:oracle://127.0.0.1:" + server.start(0);
        try {
            String[] targets = {";SID=ORCL", ";serviceName=orcl.world", ";SID=ORCL;serverType=shared"}; // shared: redirected
            for (int i = 0; i < targets.length; i++) {
                Connection c = DriverManager.getConnection(url + targets[i], "scott", "tiger");
                assertEquals(7019, c.getWarnings().getErrorCode());
                assertEquals("Oracle Database 10g Release 10.2.0.1.0 - Production",
                        c.getMetaData().getDatabaseProductVersion());
                c.close();
                assertTrue(c.isClosed());
                try {
                    c.createStatement();
                    fail();
                } catch (SQLException e) {
                    // 08003 is the standard SQLState for a connection that does not exist, here
                    // one already closed.
                    assertEquals("08003", e.getSQLState());
                }
            }
        } finally {
            server.stop();
        }
    }
}
