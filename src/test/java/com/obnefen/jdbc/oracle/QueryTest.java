/*
 * Checks reading rows through the driver against a StandInServer on one connection opened once for
 * the class. query inserts 300 rows covering eleven Oracle column types in one batch, reads them
 * back in small fetches capped by a row limit, and compares every value and the column
 * description; errors checks the vendor codes for reading without a current row, bad conversions,
 * unknown columns, closed objects and a query call given DDL.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** Rows of each type over several fetches, their description, and the errors of reading them. */
public class QueryTest {
    static StandInServer server;
    static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        c = DriverManager.getConnection("jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL", "scott", "tiger");
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Test
    public void query() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table q (v VARCHAR2(20), c CHAR(4), i NUMBER(10) NOT NULL, n NUMBER(12,2), f FLOAT, d DATE,"
                + " t TIMESTAMP, r RAW(4), bf BINARY_FLOAT, bd BINARY_DOUBLE, l LONG)");
        PreparedStatement p = c.prepareStatement("insert into q values (?,?,?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < 300; i++) {
            // Every tenth row leaves V and L null, so nulls are read back at i = 0, 10, 20 and so
            // on.
            p.setString(1, i % 10 == 0 ? null : "v" + i);
            p.setString(2, "c" + i % 10);
            p.setInt(3, i);
            // Unscaled -100i - 5 at scale 2 is -i - 0.05; i = 3 gives -305, read as -3.05.
            p.setBigDecimal(4, BigDecimal.valueOf(-i * 100 - 5, 2));
            p.setDouble(5, i / 4.0);
            // The day of month cycles through 10 to 29 and the seconds through 10 to 59, so each
            // literal stays valid.
            p.setDate(6, Date.valueOf("2024-03-" + (10 + i % 20)));
            p.setTimestamp(7, Timestamp.valueOf("2024-03-05 13:07:" + (10 + i % 50) + ".123456"));
            // The cast wraps values above 127; i = 200 is stored as -56.
            p.setBytes(8, new byte[] {(byte) i, -1});
            p.setFloat(9, i / 2f);
            p.setDouble(10, -i / 8.0);
            if (i % 10 == 0)
                p.setNull(11, Types.LONGVARCHAR);
            else
                p.setString(11, "long" + i);
            p.addBatch();
        }
        p.executeBatch();
        // Rows are requested seven at a time, so the 250 rows take 36 fetches, and max rows stops
        // the reads before the last 50 of the 300 inserted.
        s.setFetchSize(7);
        s.setMaxRows(250);
        ResultSet rs = s.executeQuery("select * from q order by i");
        int i = 0;
        for (; rs.next(); i++) {
            assertEquals(i % 10 == 0 ? null : "v" + i, rs.getString("V"));
            assertEquals(i % 10 == 0, rs.wasNull());
            // CHAR(4) pads the two-character value with two spaces.
            assertEquals("c" + i % 10 + "  ", rs.getString(2));
            assertEquals(i, rs.getInt(3));
            assertEquals(i, rs.getLong(3));
            assertEquals(BigDecimal.valueOf(-i * 100 - 5, 2), rs.getBigDecimal(4));
            // -i - 0.05 has no exact binary form, so the double is compared within 1e-9, while
            // quarters, halves and eighths compare exactly.
            assertEquals(-i - 0.05, rs.getDouble(4), 1e-9);
            assertEquals(i / 4.0, rs.getDouble(5), 0);
            assertEquals(Date.valueOf("2024-03-" + (10 + i % 20)), rs.getDate(6));
            assertEquals(Timestamp.valueOf("2024-03-05 13:07:" + (10 + i % 50) + ".123456"), rs.getTimestamp(7));
            assertArrayEquals(new byte[] {(byte) i, -1}, rs.getBytes(8));
            assertEquals(i / 2f, rs.getFloat(9), 0);
            assertEquals(-i / 8.0, rs.getDouble(10), 0);
            assertEquals(i % 10 == 0 ? null : "long" + i, rs.getString(11));
        }
        assertEquals(250, i);
        ResultSetMetaData m = rs.getMetaData();
        assertEquals(11, m.getColumnCount());
        // DATE is reported as TIMESTAMP, FLOAT as DOUBLE, RAW as VARBINARY and BINARY_FLOAT as
        // REAL, while type names stay in lower case.
        int[] types = {Types.VARCHAR, Types.CHAR, Types.DECIMAL, Types.DECIMAL, Types.DOUBLE, Types.TIMESTAMP,
                Types.TIMESTAMP, Types.VARBINARY, Types.REAL, Types.DOUBLE, Types.LONGVARCHAR};
        String[] names = {"varchar2", "char", "number", "number", "float", "date", "timestamp", "raw", "binary_float",
                "binary_double", "long"};
        for (int k = 0; k < types.length; k++) {
            assertEquals(names[k], m.getColumnTypeName(k + 1));
            assertEquals(names[k], types[k], m.getColumnType(k + 1));
        }
        assertEquals("N", m.getColumnName(4));
        assertEquals(12, m.getPrecision(4));
        assertEquals(2, m.getScale(4));
        assertEquals(ResultSetMetaData.columnNoNulls, m.isNullable(3));
        assertEquals(ResultSetMetaData.columnNullable, m.isNullable(4));
        try {
            s.executeQuery("select * from nosuch");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("ORA-00942: table or view does not exist"));
            assertEquals(942, e.getErrorCode());
        }
        s.close();
    }

    @Test
    public void errors() throws Exception {
        Statement s = c.createStatement();
        // The single row holds a string and -12.5 under aliases A and B.
        ResultSet rs = s.executeQuery("select 'abc' a, -12.5 b from dual");
        try {
            rs.getString(1);
            fail();
        } catch (SQLException e) {
            assertEquals(6005, e.getErrorCode()); // no current row
        }
        assertTrue(rs.next());
        // getInt drops the fraction of -12.5, giving -12, while getString returns the number's
        // text.
        assertEquals(-12, rs.getInt("B"));
        assertEquals("-12.5", rs.getString(2));
        // Index 0 converts 'abc' to int (6011), index 1 asks for column 3 of two (6006), index 2
        // names an unknown column (6007).
        int[] codes = {6011, 6006, 6007};
        for (int k = 0; k < codes.length; k++) {
            try {
                if (k == 0) rs.getInt(1);
                else if (k == 1) rs.getString(3);
                else rs.getString("c");
                fail();
            } catch (SQLException e) {
                assertEquals(codes[k], e.getErrorCode());
            }
        }
        // The query yields one row, so a second next finds none.
        assertFalse(rs.next());
        rs.close();
        try {
            rs.next();
            fail();
        } catch (SQLException e) {
            // next on a closed result set gives 6004.
            assertEquals(6004, e.getErrorCode());
        }
        try {
            s.executeQuery("create table e (i NUMBER)");
            fail();
        } catch (SQLException e) {
            // DDL through executeQuery yields no result set, which gives 6016.
            assertEquals(6016, e.getErrorCode());
        }
        s.close();
        try {
            s.execute("select 1 from dual");
            fail();
        } catch (SQLException e) {
            // Any call on a closed statement gives 6003.
            assertEquals(6003, e.getErrorCode());
        }
    }
}
