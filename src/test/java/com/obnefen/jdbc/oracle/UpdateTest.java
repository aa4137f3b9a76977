/*
 * Runs updates, DDL, prepared statements, batches and generated keys over one connection c to a
 * StandInServer shared by the class. Each test creates its own tables, so they need no cleanup
 * between tests. updates checks update counts and the execute and getMoreResults sequence, then
 * TIMESTAMP WITH TIME ZONE values; prepared binds every column type and reads it back, then covers
 * batches, long strings and CLOB batches; parameterValues covers conversions that fail and a
 * stream in two parts; generatedKeys reads back the key of an insert.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Updates and DDL, prepared statements and batches, generated keys. */
public class UpdateTest {
    static StandInServer server;
    static String url;
    static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        url = "jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL;user=scott;password=tiger";
        c = DriverManager.getConnection(url);
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Test
    public void updates() throws Exception {
        Statement s = c.createStatement();
        assertEquals(0, s.executeUpdate("create table u (i NUMBER(5), v VARCHAR2(9))"));
        assertEquals(1, s.executeUpdate("insert into u values (1, 'a')"));
        // Copying the one row adds one, the update then hits both rows, and the delete removes the
        // copy, leaving a single row with v 'b'.
        assertEquals(1, s.executeUpdate("insert into u select i + 1, v from u"));
        assertEquals(2, s.executeUpdate("update u set v = 'b'"));
        assertEquals(1, s.executeUpdate("delete from u where i = 2"));
        assertTrue(s.execute("select v from u"));
        // While a result set is current, the update count is -1, and getMoreResults returns false
        // as no result follows.
        assertEquals(-1, s.getUpdateCount());
        ResultSet rs = s.getResultSet();
        assertTrue(rs.next());
        assertEquals("b", rs.getString(1));
        assertFalse(s.getMoreResults());
        // For an update, execute returns false and the count is 1; getMoreResults moves past it,
        // after which -1 means no results remain.
        assertFalse(s.execute("update u set v = 'c'"));
        assertEquals(1, s.getUpdateCount());
        assertFalse(s.getMoreResults());
        assertEquals(-1, s.getUpdateCount());
        // TIMESTAMP WITH TIME ZONE values in the session's zone
        Connection z = DriverManager.getConnection(url + ";FetchTSWTZasTimestamp=true");
        Statement t = z.createStatement();
        String[] zones = {"+05:00", "-03:00"};
        for (int k = 0; k < zones.length; k++) {
            // After each zone change, CURRENT_TIMESTAMP read as a Timestamp must equal
            // LOCALTIMESTAMP, so the session zone is applied when converting.
            assertEquals(0, t.executeUpdate("ALTER SESSION SET TIME_ZONE = '" + zones[k] + "'"));
            rs = t.executeQuery("select CURRENT_TIMESTAMP, LOCALTIMESTAMP from dual");
            assertTrue(rs.next());
            assertEquals(rs.getTimestamp(2), rs.getTimestamp(1));
        }
        z.close();
    }

    @Test
    public void prepared() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table p (i NUMBER(10) PRIMARY KEY, v VARCHAR2(9), c CHAR(2), n NUMBER(12,2), f FLOAT,"
                + " d DATE, t TIMESTAMP, r RAW(4), bf BINARY_FLOAT, bd BINARY_DOUBLE, l LONG)");
        PreparedStatement p = c.prepareStatement("insert into p values (?,?,?,?,?,?,?,?,?,?,?)");
        // Row 1 has a value for each of the eleven columns, row 2 only the key; types[k] is the
        // JDBC type bound to column k + 1, also passed to setNull for nulls.
        Object[][] rows = {
            {new Long(1), "v", "c ", new BigDecimal("-1.25"), new Double(0.5), Date.valueOf("2024-03-05"),
                Timestamp.valueOf("2024-03-05 13:07:09.123456"), new byte[] {1, -2}, new Float(1.5), new Double(-2.25), "long"},
            {new Long(2), null, null, null, null, null, null, null, null, null, null}};
        int[] types = {Types.BIGINT, Types.VARCHAR, Types.CHAR, Types.DECIMAL, Types.DOUBLE, Types.DATE, Types.TIMESTAMP,
                Types.VARBINARY, Types.REAL, Types.DOUBLE, Types.LONGVARCHAR};
        for (int r = 0; r < rows.length; r++) {
            for (int k = 0; k < types.length; k++) {
                if (rows[r][k] == null)
                    p.setNull(k + 1, types[k]);
                else
                    p.setObject(k + 1, rows[r][k], types[k]);
            }
            assertEquals(1, p.executeUpdate());
        }
        PreparedStatement q = c.prepareStatement("select * from p where i = ?");
        for (int r = 0; r < rows.length; r++) {
            q.setInt(1, r + 1);
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next());
            for (int k = 0; k < types.length; k++) {
                // Column 1 is read with getLong and boxed to compare with the Long bound, column 6
                // with getDate to compare with the Date; the rest come from getObject.
                Object o = k == 0 ? new Long(rs.getLong(1)) : k == 5 ? rs.getDate(6) : rs.getObject(k + 1);
                // Arrays are compared by content, as equals on byte arrays compares identity.
                if (k == 7 && o != null)
                    assertArrayEquals((byte[]) rows[r][k], (byte[]) o);
                else
                    assertEquals(rows[r][k], o);
            }
            rs.close();
        }
        // a failing row stops a batch
        p = c.prepareStatement("insert into p (i) values (?)");
        for (int i = 10; i < 13; i++) {
            p.setInt(1, i);
            p.addBatch();
        }
        // Each -2 is Statement.SUCCESS_NO_INFO: the sets ran but their row counts are not
        // reported.
        assertArrayEquals(new int[] {-2, -2, -2}, p.executeBatch());
        // Key 10 is already in p, so the second set breaks the primary key with code 1; the query
        // after shows 20 was inserted and 21 was not.
        int[] keys = {20, 10, 21};
        for (int i = 0; i < keys.length; i++) {
            p.setInt(1, keys[i]);
            p.addBatch();
        }
        try {
            p.executeBatch();
            fail();
        } catch (BatchUpdateException e) {
            assertEquals(1, e.getErrorCode());
        }
        ResultSet rs = s.executeQuery("select i from p where i >= 20");
        assertTrue(rs.next());
        assertEquals(20, rs.getInt(1));
        assertFalse(rs.next());
        // past the VARCHAR limit: bound as LONG
        StringBuffer b = new StringBuffer();
        // Ten characters are added each pass until the length reaches 9000, exactly 9000 here.
        while (b.length() < 9000)
            b.append("0123456789");
        p = c.prepareStatement("update p set l = ? where i = 1");
        p.setString(1, b.toString());
        assertEquals(1, p.executeUpdate());
        rs = s.executeQuery("select l from p where i = 1");
        assertTrue(rs.next());
        assertEquals(b.toString(), rs.getString(1));
        // a batch whose sets need binds of their own runs set by set
        s.executeUpdate("create table pc (c CLOB)");
        p = c.prepareStatement("insert into pc values (?)");
        // Two texts of 4990 characters around one of 5; each insert reports 1 and each text reads
        // back whole.
        String[] texts = {b.substring(0, 4990), "short", b.substring(10, 5000)};
        for (int i = 0; i < texts.length; i++) {
            p.setString(1, texts[i]);
            p.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
        rs = s.executeQuery("select c from pc");
        for (int i = 0; i < texts.length; i++) {
            assertTrue(rs.next());
            assertEquals(texts[i], rs.getString(1));
        }
    }

    /** A value that is no number fails its statement alone; a stream is sent whole, however it is read. */
    @Test
    public void parameterValues() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table pv (i NUMBER(10), n NUMBER(12,2), r LONG RAW)");
        PreparedStatement p = c.prepareStatement("insert into pv (i, n) values (?, ?)");
        // "abc" in each slot in turn, 1 in the other
        for (int k = 1; k <= 2; k++) {
            // k 1 binds "abc" as INTEGER to i with 1 for n, k 2 binds 1 to i and "abc" as DECIMAL
            // to n; both fail with Invalid conversion.
            p.setInt(3 - k, 1);
            p.setObject(k, "abc", k == 1 ? Types.INTEGER : Types.DECIMAL);
            try {
                p.executeUpdate();
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid conversion"));
            }
        }
        // also where floats go as text
        Connection f = DriverManager.getConnection(url + ";sendFloatParametersAsString=true");
        PreparedStatement q = f.prepareStatement("insert into pv (i, n) values (1, ?)");
        q.setObject(1, "abc", Types.DOUBLE);
        try {
            q.executeUpdate();
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid conversion"));
        }
        f.close();
        // i still holds 1, so this insert succeeds, and the single row found afterwards shows the
        // failed attempts inserted nothing; NUMBER(12,2) gives 2.5 the scale 2.
        p.setObject(2, "2.5", Types.DECIMAL);
        assertEquals(1, p.executeUpdate());
        ResultSet rs = s.executeQuery("select i, n from pv");
        assertTrue(rs.next());
        assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(2));
        assertFalse(rs.next());
        // 3000 bytes, only the last nonzero, sent as two streams of 10 and 2990; comparing the
        // whole array checks that the joined stream arrived in full.
        byte[] b = new byte[3000];
        b[2999] = 7;
        p = c.prepareStatement("update pv set r = ?");
        p.setBinaryStream(1, new SequenceInputStream(new ByteArrayInputStream(b, 0, 10), new ByteArrayInputStream(b, 10, 2990)), 3000);
        assertEquals(1, p.executeUpdate());
        rs = s.executeQuery("select r from pv");
        assertTrue(rs.next());
        assertArrayEquals(b, rs.getBytes(1));
    }

    @Test
    public void generatedKeys() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table k (i NUMBER(5))");
        PreparedStatement q = c.prepareStatement("select i from k where ROWID = ?");
        PreparedStatement p = c.prepareStatement("insert into k values (?)", Statement.RETURN_GENERATED_KEYS);
        for (int i = 1; i <= 2; i++) {
            ResultSet keys;
            if (i == 1) {
                assertEquals(1, s.executeUpdate("insert into k values (1)", Statement.RETURN_GENERATED_KEYS));
                keys = s.getGeneratedKeys();
            } else {
                p.setInt(1, i);
                assertEquals(1, p.executeUpdate());
                keys = p.getGeneratedKeys();
            }
            assertTrue(keys.next());
            // The key string is bound to ROWID = ?, and the query finding i shows it is that row's
            // ROWID; exactly one key row comes back.
            q.setString(1, keys.getString(1));
            assertFalse(keys.next());
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next());
            assertEquals(i, rs.getInt(1));
        }
    }
}
