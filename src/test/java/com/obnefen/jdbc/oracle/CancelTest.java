package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Statement.cancel from another thread and query time-outs end the call with ORA-01013. */
public class CancelTest {
    // runs for minutes on the stand-in's H2
    private static final String LONG = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS a, INFORMATION_SCHEMA.COLUMNS b,"
            + " INFORMATION_SCHEMA.COLUMNS c WHERE RAND() < 2";
    private StandInServer server;
    private Connection c;

    @Before
    public void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        // Each test gets its own server and connection, so a call left half-cancelled cannot
        // affect the next test.
        c = DriverManager.getConnection("jdbc:obnefen:oracle://127.0.0.1:" + server.start(0)
                + ";SID=ORCL;enableCancelTimeout=true", "scott", "tiger");
    }

    @After
    public void stop() throws Exception {
        server.stop(); // also ends a call that a failed test left waiting
    }

    /** Runs sql while another thread cancels s every millisecond; the error, or null when the rows came. */
    private static SQLException cancelled(final Statement s, String sql) throws Exception {
        // Loops until interrupted: sleep then throws, and so does any error from cancel, which
        // also ends the thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    for (;;) {
                        s.cancel();
                        sleep(1);
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
        try {
            // The rows are closed at once; only success or the error matters.
            s.executeQuery(sql).close();
            return null;
        } catch (SQLException e) {
            return e;
        } finally {
            // Interrupt and join before returning, so no cancel from this thread reaches a later
            // statement on s.
            t.interrupt();
            t.join();
        }
    }

    private static void usable(Statement s) throws SQLException {
        ResultSet r = s.executeQuery("SELECT 42 FROM DUAL");
        assertTrue(r.next());
        assertEquals(42, r.getInt(1));
    }

    @Test(timeout = 20000)
    public void cancel() throws Exception {
        Statement s = c.createStatement();
        // LONG cannot finish within the 20 s limit, so e is never null here.
        SQLException e = cancelled(s, LONG); // a break may reach the server before H2 runs the query
        assertEquals(1013, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("ORA-01013"));
        usable(s);
    }

    @Test(timeout = 20000)
    public void cancelMeetingTheReply() throws Exception {
        // the break may reach the server as the reply leaves: the marker then comes behind it
        Statement s = c.createStatement();
        // 500 rounds give the break many chances to meet a reply.
        for (int i = 0; i < 500; i++) {
            SQLException e = cancelled(s, "SELECT 1 FROM DUAL");
            // A query that finished before any cancel returns null; then only usability is
            // checked.
            if (e != null)
                assertEquals(1013, e.getErrorCode());
            // After every round the statement must still answer, so no break marker may be left
            // for the next call.
            usable(s);
        }
    }

    @Test(timeout = 20000)
    public void timeout() throws Exception {
        Statement s = c.createStatement();
        // One second; the test's 20 s limit fails it if the time-out never fires.
        s.setQueryTimeout(1);
        try {
            s.executeQuery(LONG);
            fail();
        } catch (SQLException e) {
            assertEquals(1013, e.getErrorCode());
        }
        usable(s);
    }
}
