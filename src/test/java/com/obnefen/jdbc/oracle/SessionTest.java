/*
 * Checks session behaviour on connections to one StandInServer shared by the whole class:
 * transactions and isolation as a second connection sees them, translation of escape syntax by
 * nativeSQL and running the translated statements, and the warnings a connection carries. Each
 * test opens its own connections from url and closes them. first runs a query and returns column 1
 * of its first row as a string.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Transactions, escapes, warnings. */
public class SessionTest {
    static StandInServer server;
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        url = "jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL";
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The assertion makes an empty result fail the test instead of reaching getString with no
     * current row.
     */
    static String first(Statement s, String sql) throws SQLException {
        ResultSet rs = s.executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    @Test
    public void transactions() throws Exception {
        Connection a = DriverManager.getConnection(url, "scott", "tiger");
        Connection b = DriverManager.getConnection(url, "scott", "tiger");
        Statement s = a.createStatement(), t = b.createStatement();
        s.executeUpdate("create table x (i NUMBER(5))");
        // With auto-commit off, a sees its own insert but b does not; rollback drops value 1, so
        // after commit b's sum is just 2.
        a.setAutoCommit(false);
        s.executeUpdate("insert into x values (1)");
        assertEquals("1", first(s, "select count(*) from x"));
        a.rollback();
        s.executeUpdate("insert into x values (2)");
        assertEquals("0", first(t, "select count(*) from x"));
        a.commit();
        assertEquals("2", first(t, "select sum(i) from x"));
        // Under serializable, a's query starts a transaction that keeps seeing one row while b
        // inserts 3 with auto-commit; only after a commits does a see both rows.
        a.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        assertEquals("1", first(s, "select count(*) from x"));
        t.executeUpdate("insert into x values (3)");
        assertEquals("1", first(s, "select count(*) from x")); // b's commit came after a began
        a.commit();
        assertEquals("2", first(s, "select count(*) from x"));
        try {
            // An unknown session parameter fails with code 2248.
            s.executeUpdate("ALTER SESSION SET NONSENSE_PARAM = 42");
            fail();
        } catch (SQLException e) {
            assertEquals(2248, e.getErrorCode());
        }
        try {
            // Repeatable read is refused with code 7009.
            a.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            fail();
        } catch (SQLException e) {
            assertEquals(7009, e.getErrorCode());
        }
        a.close();
        b.close();
    }

    @Test
    public void escapes() throws Exception {
        Connection a = DriverManager.getConnection(url, "scott", "tiger");
        Statement s = a.createStatement();
        s.executeUpdate("create table e (i NUMBER(5), v VARCHAR2(9), d DATE, t TIMESTAMP)");
        s.executeUpdate("create table f (i NUMBER(5))");
        // {d} becomes to_date with YYYY-MM-DD, {ts} to_timestamp with fractional seconds, {t} a
        // date on the current day with that time, {fn} the native functions, and {escape} and {oj}
        // lose their braces.
        String[] sql = {
            "insert into e values (1, 'a_b', {d '2024-03-05'}, {ts '2024-03-05 13:07:09.5'})",
            "insert into e values (2, 'axb', {d '2024-03-06'}, {t '13:07:09'})",
            "select {fn UCASE({fn CONCAT(v, 'c')})}, {fn SUBSTRING(v, 2, 2)}, {fn LOCATE('b', v)}, {fn MOD(i, 2)},"
                + " {fn NOW()} from e where v like 'a!_%' {escape '!'}",
            "select e.i, f.i from {oj e left outer join f on e.i = f.i} where d = {d '2024-03-06'}"};
        String[] translated = {
            "insert into e values (1, 'a_b', to_date('2024-03-05','YYYY-MM-DD'),"
                + " to_timestamp('2024-03-05 13:07:09.5','YYYY-MM-DD HH24:MI:SS.FF'))",
            "insert into e values (2, 'axb', to_date('2024-03-06','YYYY-MM-DD'),"
                + " to_date(to_char(sysdate,'YYYY-MM-DD') || ' ' || '13:07:09','YYYY-MM-DD HH24:MI:SS'))",
            "select upper(v || 'c'), substr(v, 2, 2), instr(v,'b',1), mod(i, 2), sysdate from e where v like 'a!_%' escape '!'",
            "select e.i, f.i from e left outer join f on e.i = f.i where d = to_date('2024-03-06','YYYY-MM-DD')"};
        for (int k = 0; k < sql.length; k++)
            assertEquals(translated[k], a.nativeSQL(sql[k]));
        assertEquals(1, s.executeUpdate(sql[0]));
        assertEquals(1, s.executeUpdate(sql[1]));
        ResultSet rs = s.executeQuery(sql[2]);
        assertTrue(rs.next());
        // With '!' as escape, like 'a!_%' matches only a literal 'a_' prefix, so 'a_b' is the only
        // row: upper of 'a_bc' is A_BC, substr from 2 for 2 is _b, instr of b is 3, and mod(1, 2)
        // is 1.
        assertEquals("A_BC", rs.getString(1));
        assertEquals("_b", rs.getString(2));
        assertEquals(3, rs.getInt(3));
        assertEquals(1, rs.getInt(4));
        // NOW() becomes sysdate, which must be within a minute of the local clock.
        assertTrue(Math.abs(rs.getTimestamp(5).getTime() - System.currentTimeMillis()) < 60000);
        // Only the row with i 2 has that date, and f is empty, so the outer join keeps it with a
        // null f.i.
        assertEquals("2", first(s, sql[3]));
        a.close();
    }

    @Test
    public void warnings() throws Exception {
        Connection a = DriverManager.getConnection(url, "scott", "tiger");
        // A new connection as scott carries warning 7019, and setClientInfo adds 6023 behind it in
        // the chain.
        assertEquals(7019, a.getWarnings().getErrorCode());
        a.setClientInfo("ApplicationName", "w");
        assertEquals(6023, a.getWarnings().getNextWarning().getErrorCode());
        a.clearWarnings();
        assertNull(a.getWarnings());
        a.close();
        // Connecting as SCOTT gives a connection with no warning.
        a = DriverManager.getConnection(url, "SCOTT", "tiger");
        assertNull(a.getWarnings());
        a.close();
    }
}
