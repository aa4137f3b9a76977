/*
 * Exercises scrollable and updatable result sets over a table T that every test gets new. start
 * opens a StandInServer on a free port, connects, creates T and fills it with ids 1 to 20 named n1
 * to n20, and stop closes the connection and the server after each test. scroll moves a read-only
 * scroll-insensitive cursor around, update changes, deletes and inserts rows through an updatable
 * cursor and then reads the table back, and errors checks the codes, SQL states and warnings for
 * misuse and for queries that cannot be updated.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Scroll-insensitive result sets over the spooled rows; updatable ones change rows by ROWID. */
public class ScrollTest {
    private StandInServer server;
    private Connection c;

    @Before
    public void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        // server.start(0) returns the port it bound, which goes into the URL, so the server has to
        // be started before connecting.
        c = DriverManager.getConnection("jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL", "scott", "tiger");
        c.createStatement().executeUpdate("CREATE TABLE T (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20))");
        PreparedStatement p = c.prepareStatement("INSERT INTO T VALUES (?, ?)");
        // Twenty rows is more than the fetch size of 3 set in scroll, so the jumps there reach
        // rows beyond the first fetch.
        for (int i = 1; i <= 20; i++) {
            p.setInt(1, i);
            p.setString(2, "n" + i);
            p.executeUpdate();
        }
    }

    @After
    public void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Test
    public void scroll() throws Exception {
        Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        s.setFetchSize(3);
        ResultSet r = s.executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
        assertTrue(r.isBeforeFirst());
        // absolute(12) lands on id 12, and previous then steps back to id 11.
        assertTrue(r.absolute(12));
        assertEquals("n12", r.getString(2));
        assertTrue(r.previous());
        assertEquals(11, r.getInt(1));
        // From row 11, moving back 10 lands on row 1, which isFirst confirms.
        assertTrue(r.relative(-10));
        assertTrue(r.isFirst());
        assertTrue(r.last());
        assertEquals(20, r.getRow());
        assertTrue(r.isLast());
        // A negative position counts from the end: with 20 rows, -3 is row 20 - 3 + 1 = 18.
        assertTrue(r.absolute(-3));
        assertEquals(18, r.getInt("ID"));
        // From row 18, moving 5 would reach row 23, past the 20 rows, so relative returns false
        // and leaves the cursor after the last row; previous then goes back to row 20.
        assertFalse(r.relative(5));
        assertTrue(r.isAfterLast());
        assertTrue(r.previous());
        assertEquals(20, r.getInt(1));
        r.beforeFirst();
        assertTrue(r.next());
        assertEquals("n1", r.getString(2));
    }

    @Test
    public void update() throws Exception {
        Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        ResultSet r = s.executeQuery("SELECT * FROM T WHERE ID <= 3 ORDER BY ID");
        // SELECT * still reports two columns, and the metadata of an updatable prepared statement
        // reports the same two.
        assertEquals(2, r.getMetaData().getColumnCount()); // the ROWID the driver added is hidden
        assertEquals(2, c.prepareStatement("SELECT * FROM T", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                .getMetaData().getColumnCount());
        // Row 2 is id 2; updateRow writes the new NAME to the table and the cursor's row shows it
        // at once.
        r.absolute(2);
        r.updateString("NAME", "two");
        r.updateRow();
        assertEquals("two", r.getString(2));
        // next moves to id 3, which deleteRow removes from the table; rowDeleted is true for that
        // position afterwards.
        r.next();
        r.deleteRow();
        assertTrue(r.rowDeleted());
        // The insert row is a separate buffer, and moveToCurrentRow returns to the position held
        // before it, row 3, as getRow confirms.
        r.moveToInsertRow();
        r.updateInt(1, 100);
        r.updateString(2, "hundred");
        r.insertRow();
        r.moveToCurrentRow();
        assertEquals(3, r.getRow());
        r.close();
        // A new plain query shows what reached the table: id 2 renamed, id 3 gone, id 100 added.
        ResultSet q = c.createStatement().executeQuery("SELECT ID, NAME FROM T WHERE ID <= 3 OR ID = 100 ORDER BY ID");
        String rows = "";
        while (q.next())
            rows += q.getInt(1) + q.getString(2) + " ";
        assertEquals("1n1 2two 100hundred ", rows);
    }

    @Test
    public void errors() throws Exception {
        // A default statement is forward only, so absolute fails with SQL state HY106.
        ResultSet f = c.createStatement().executeQuery("SELECT ID FROM T");
        try {
            f.absolute(1);
            fail();
        } catch (SQLException e) {
            assertEquals("HY106", e.getSQLState());
        }
        // This cursor is read only, so any update call fails with code 6018.
        ResultSet r = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT ID FROM T");
        r.next();
        try {
            r.updateInt(1, 5);
            fail();
        } catch (SQLException e) {
            assertEquals(6018, e.getErrorCode()); // read only
        }
        // Before the first next there is no current row, so updateRow fails with 6005.
        ResultSet u = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE).executeQuery("SELECT ID, NAME FROM T");
        try {
            u.updateRow();
            fail();
        } catch (SQLException e) {
            assertEquals(6005, e.getErrorCode()); // no current row
        }
        u.next();
        // The row under the cursor is deleted through a second statement, so writing it back fails
        // with 6021.
        c.createStatement().executeUpdate("DELETE FROM T WHERE ID = " + u.getInt(1));
        u.updateString(2, "gone");
        try {
            u.updateRow();
            fail();
        } catch (SQLException e) {
            assertEquals(6021, e.getErrorCode()); // the row was deleted by another statement
        }
        // Clearing first means the warning read after createStatement is the one it raised.
        c.clearWarnings();
        // A scroll-sensitive request is turned into scroll insensitive, with warning 6025 on the
        // connection.
        Statement s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, s.getResultSetType());
        assertEquals(6025, c.getWarnings().getErrorCode());
        // queries whose rows are not rows of one table come back read only, with a warning
        c.createStatement().executeUpdate("UPDATE T SET NAME = 'n3' WHERE ID = 4");
        String[] queries = {"SELECT DISTINCT NAME FROM T WHERE ID IN (3, 4)", "SELECT COUNT(*) FROM T",
            "SELECT NAME FROM T GROUP BY NAME", "SELECT ID FROM T UNION SELECT ID FROM T",
            "SELECT A.ID FROM T A, T B WHERE A.ID = B.ID", "SELECT A.ID FROM T A JOIN T B ON A.ID = B.ID"};
        Statement q = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        for (int i = 0; i < queries.length; i++) {
            r = q.executeQuery(queries[i]);
            assertEquals(ResultSet.CONCUR_READ_ONLY, r.getConcurrency());
            assertEquals(6026, q.getWarnings().getErrorCode());
            assertTrue(r.next());
            // The DISTINCT query and COUNT(*) each give one row, so only for i 0 and 1 is the
            // second next false; the other four give more rows.
            assertEquals(i == 0 || i == 1, !r.next());
        }
    }
}
