/*
 * Tests CallableStatement calls through the driver against a StandInServer whose procedures are H2
 * Java aliases, each alias comment listing the Oracle argument modes and types a call is checked
 * against. start creates all aliases and the EMP rows once for the class over one shared
 * connection, which stop closes before stopping the server. Each test prepares a call, binds IN
 * values, registers OUT ones, executes and reads the results. The cases cover IN, OUT and IN OUT
 * markers, a function's return marker, repeated executes, CLOB arguments, a REF CURSOR that comes
 * back as a result set, and the error codes for an unknown procedure and a miscounted argument
 * list.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Procedures with IN, OUT and IN OUT arguments, functions, REF CURSOR arguments as result sets. */
public class CallTest {
    private static StandInServer server;
    private static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        // The port in the URL is whatever server.start(0) returns, and SID=ORCL matches the first
        // name the server was built with.
        c = DriverManager.getConnection("jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL", "scott", "tiger");
        // the stand-in's procedures are H2 aliases; their comments declare the Oracle arguments
        Statement s = c.createStatement();
        // Escape processing is off so the braces and $$ bodies in the alias DDL reach H2 as
        // written instead of being read as JDBC escapes.
        s.setEscapeProcessing(false);
        // The Java method returns two strings, a + 1 and c + "!", which the next comment maps to
        // OUT argument B and IN OUT argument C: bump(41, "hi") yields 42 and "hi!".
        s.execute("CREATE ALIAS BUMP AS $$ String[] bump(int a, String c) { return new String[] {\"\" + (a + 1), c + \"!\"}; } $$");
        s.execute("COMMENT ON ALIAS BUMP IS 'A IN NUMBER, B OUT NUMBER, C IN OUT VARCHAR2'");
        // RETURN comes first in the declaration, so the function result is the call's first
        // marker.
        s.execute("CREATE ALIAS TWICE AS $$ int twice(int x) { return 2 * x; } $$");
        s.execute("COMMENT ON ALIAS TWICE IS 'RETURN NUMBER, IN NUMBER'");
        s.execute("CREATE SCHEMA JAVA_XA");
        // A second TWICE under schema JAVA_XA lets a schema-qualified call name be exercised.
        s.execute("CREATE ALIAS JAVA_XA.TWICE AS $$ int twice(int x) { return 2 * x; } $$");
        s.execute("COMMENT ON ALIAS JAVA_XA.TWICE IS 'RETURN NUMBER, IN NUMBER'");
        // NOP gets no comment, so it declares no arguments at all.
        s.execute("CREATE ALIAS NOP AS $$ void nop() { } $$");
        s.execute("CREATE ALIAS SHOUT AS $$ String shout(String t) { return t.toUpperCase(); } $$");
        s.execute("COMMENT ON ALIAS SHOUT IS 'T IN CLOB, U OUT CLOB'");
        s.execute("CREATE TABLE EMP (ID INT, NAME VARCHAR2(20), DEPT INT)");
        s.execute("INSERT INTO EMP VALUES (1, 'ann', 10), (2, 'bob', 10), (3, 'cy', 20)");
        // H2 passes the connection as the method's first parameter, so the only Oracle argument
        // besides the cursor is the department number; the result set becomes the OUT REF CURSOR.
        s.execute("CREATE ALIAS EMPS AS $$ java.sql.ResultSet emps(java.sql.Connection c, int d) throws java.sql.SQLException {"
                + " return c.createStatement().executeQuery(\"SELECT ID, NAME FROM EMP WHERE DEPT = \" + d + \" ORDER BY ID\"); } $$");
        s.execute("COMMENT ON ALIAS EMPS IS 'IN NUMBER, OUT REF CURSOR'");
        s.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Test
    public void inOutAndInOutArguments() throws Exception {
        // Marker 3 is both bound with setString and registered for output, the pairing an IN OUT
        // argument needs.
        CallableStatement cs = c.prepareCall("{call bump(?, ?, ?)}");
        cs.setInt(1, 41);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.setString(3, "hi");
        cs.registerOutParameter(3, Types.VARCHAR);
        assertFalse(cs.execute());
        assertEquals(42, cs.getInt(2));
        assertEquals("hi!", cs.getString(3));
        // Only the IN values change; the OUT registrations from the first execute still hold, so 1
        // and "again" give 2 and "again!".
        cs.setInt(1, 1);
        cs.setString(3, "again");
        cs.execute();
        assertEquals(2, cs.getInt(2));
        assertEquals("again!", cs.getString(3));
        cs.close();
    }

    @Test
    public void functionResult() throws Exception {
        // Marker 1 is the function result, which makes the first IN argument marker 2; 21 doubles
        // to 42.
        CallableStatement cs = c.prepareCall("{? = call twice(?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 21);
        cs.execute();
        assertEquals(42, cs.getInt(1));
        cs.close();
    }

    /** A second execute reuses the first one's block, also for JAVA_XA calls and calls without arguments. */
    @Test
    public void callsRunTwice() throws Exception {
        CallableStatement cs = c.prepareCall("{? = call java_xa.twice(?)}");
        for (int i = 1; i <= 2; i++) {
            // Registration and binding are repeated each pass; i = 1 must return 2 and i = 2 must
            // return 4 from the same prepared call.
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, i);
            cs.execute();
            assertEquals(2 * i, cs.getInt(1));
        }
        cs.close();
        cs = c.prepareCall("{call nop}");
        assertFalse(cs.execute());
        assertFalse(cs.execute());
        cs.close();
    }

    @Test
    public void lobArguments() throws Exception {
        StringBuffer b = new StringBuffer();
        // Each append adds four characters, so the loop ends at exactly 9000, including a
        // non-ASCII letter that toUpperCase also changes.
        while (b.length() < 9000)
            b.append("abc\u0436");
        CallableStatement cs = c.prepareCall("{call shout(?, ?)}");
        cs.setObject(1, b.toString(), Types.CLOB);
        cs.registerOutParameter(2, Types.CLOB);
        cs.execute();
        Clob u = cs.getClob(2);
        // Clob positions start at 1, so reading length characters from 1 returns the whole value.
        assertEquals(b.toString().toUpperCase(), u.getSubString(1, (int) u.length()));
        cs.close();
    }

    @Test
    public void refCursorArgumentIsAResultSet() throws Exception {
        // the REF CURSOR argument has no marker: its rows come back as the call's result set
        CallableStatement cs = c.prepareCall("{call emps(?)}");
        cs.setInt(1, 10);
        // execute returns true because the cursor's rows are the call's result; department 10
        // gives IDs 1 and 2, ordered by ID.
        assertTrue(cs.execute());
        ResultSet rs = cs.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("ann", rs.getString("NAME"));
        assertTrue(rs.next());
        assertEquals("bob", rs.getString(2));
        assertFalse(rs.next());
        // The cursor is the only result, so there is no second one.
        assertFalse(cs.getMoreResults());
        cs.close();
    }

    @Test
    public void callErrors() throws Exception {
        CallableStatement cs = c.prepareCall("{call nope(?)}");
        cs.setInt(1, 1);
        try {
            cs.execute();
            fail();
        } catch (SQLException e) {
            // An unknown procedure name is reported with vendor code 6564 and the name as written
            // in the call.
            assertEquals(6564, e.getErrorCode());
            assertEquals("ORA-06564: object nope does not exist", e.getMessage());
        }
        cs.close();
        // the REF CURSOR given a marker: the call goes with one argument less than declared
        cs = c.prepareCall("{call emps(?, ?)}");
        cs.setInt(1, 10);
        // Giving the cursor a marker of type OTHER leaves one argument unbound on the server side,
        // which comes back as 6550 ending in the PLS-00306 text.
        cs.registerOutParameter(2, Types.OTHER);
        try {
            cs.execute();
            fail();
        } catch (SQLException e) {
            assertEquals(6550, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().endsWith("PLS-00306: wrong number or types of arguments in call to 'EMPS'"));
        }
        cs.close();
    }
}
