/*
 * Checks that each failed connect attempt reports its own message prefix, SQLState and vendor
 * code, one URL per case against a single StandInServer that a finally block stops.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnefen.jdbc.base.BaseLocalMessages;

import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

import standin.StandInServer;

/** Each failed connect gives its own message, SQLState and vendor code. */
public class ConnectErrorsTest {
    /**
     * Returns a port that was bound and then released, so a connect to it is expected to find no
     * listener and fail with the driver's I/O error.
     */
    static int deadPort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    /**
     * Passes only when getConnection throws; if a connection opens it is closed and the URL
     * becomes the failure message. Only the message prefix is compared, so trailing detail is not
     * checked.
     */
    static void fails(String url, String message, String state, int code) {
        try {
            DriverManager.getConnection("jdbc:obnefen:oracle://" + url).close();
            fail(url);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
            assertEquals(state, e.getSQLState());
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void errors() throws Exception {
        StandInServer server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        // u already carries host, port, user and password, so each case appends or overrides one
        // property; appending x here turns the password into a wrong one.
        String u = "127.0.0.1:" + server.start(0) + ";user=scott;password=tiger";
        try {
            fails(u + "x;SID=ORCL", "ORA-01017: invalid username/password", "28000", 1017);
            fails(u + ";SID=XE", "The server refused the connection: unknown SID", "08001", 7028);
            fails(u + ";serviceName=xe", "The server refused the connection: unknown service name", "08001", 7034);
            // With nothing before the first semicolon the URL has no host, which gives 7012.
            fails(";user=scott;password=tiger", "A server name is required", "08001", 7012);
            fails(u + ";serverType=pooled", "Invalid serverType", "08001", 7020);
            // A TNS names file together with an explicit host and port is treated as conflicting
            // and gives 7026.
            fails(u + ";TNSNamesFile=tnsnames.ora;TNSServerName=db", "Conflicting connection information", "08001", 7026);
            fails("127.0.0.1:" + deadPort() + ";user=scott", "I/O error", "08S01", BaseLocalMessages.IO_ERROR);
        } finally {
            server.stop();
        }
    }
}
