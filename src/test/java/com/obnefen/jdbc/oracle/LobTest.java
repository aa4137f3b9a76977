/*
 * Exercises BLOB, CLOB and NCLOB columns through the driver against a StandInServer on one
 * connection shared by the class. start fills a 100000-byte array and a string with non-ASCII
 * letters and surrogate pairs once; the tests write them by value, by stream and by copying
 * locators, read them back whole, in parts and as streams, search them with position, change them
 * through locators inside a transaction, and check the error codes for out-of-range offsets. Each
 * test creates its own table, so their order does not matter.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** LOB columns written from values and streams of many packets, read, searched and changed by locator. */
public class LobTest {
    static StandInServer server;
    static Connection c;
    static byte[] bytes = new byte[100000];
    static String chars;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        c = DriverManager.getConnection("jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL", "scott", "tiger");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The byte pattern adds i / 251 to 7i before the cast, so it does not repeat with a
            // short period; i = 300 gives 2100 + 1 = 2101, stored as 53.
            bytes[i] = (byte) (i * 7 + i / 251);
            // One entry per i: when i % 5 == 3 a surrogate pair of two chars, else a Cyrillic
            // letter when i % 3 == 0, else a letter a to z; i = 3 is the pair, i = 6 the Cyrillic
            // letter, i = 1 is b. With 20000 pairs the string holds 120000 chars.
            sb.append(i % 5 == 3 ? "\uD83D\uDE00" : i % 3 == 0 ? "\u0436" : String.valueOf((char) ('a' + i % 26)));
        }
        chars = sb.toString();
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    @Test(timeout = 30000)
    public void lobs() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table lobs (id NUMBER(5), b BLOB, c CLOB)");
        PreparedStatement p = c.prepareStatement("insert into lobs (id, b, c) values (?, ?, ?)");
        p.setInt(1, 1);
        // Row 1 is written from values, row 2 from streams with explicit lengths, and row 3 from
        // the locators read back from row 1.
        p.setBytes(2, bytes);
        p.setString(3, chars);
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 2);
        p.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
        p.setCharacterStream(3, new StringReader(chars), chars.length());
        p.executeUpdate();
        ResultSet r = s.executeQuery("select b, c from lobs where id = 1");
        r.next();
        p.setInt(1, 3);
        p.setBlob(2, r.getBlob(1));
        p.setClob(3, r.getClob(2));
        p.executeUpdate();
        r = s.executeQuery("select id, b, c from lobs order by id");
        for (int id = 1; id <= 3; id++) {
            assertTrue(r.next());
            Blob b = r.getBlob(2);
            Clob t = r.getClob(3);
            assertEquals(bytes.length, b.length());
            // Asking for ten bytes past the end must return exactly the stored bytes, since
            // assertArrayEquals also compares lengths.
            assertArrayEquals(bytes, b.getBytes(1, bytes.length + 10));
            assertEquals(chars.length(), t.length());
            assertEquals(chars, t.getSubString(1, chars.length()));
            assertEquals(chars, r.getString(3));
        }
        // After the loop the cursor still stands on row 3, the copy made from locators.
        Blob b = r.getBlob(2);
        Clob t = r.getClob(3);
        byte[] part = new byte[5000];
        // Positions are 1-based, so 40001 is index 40000, and the stream must end after exactly
        // 5000 bytes.
        InputStream in = b.getBinaryStream(40001, 5000);
        // read may return fewer bytes than asked, so the loop adds each count to n until the
        // buffer is full.
        for (int n = 0, k; n < part.length; n += k) k = in.read(part, n, part.length - n);
        assertEquals(-1, in.read());
        assertEquals(bytes[40000], part[0]);
        assertEquals(bytes[44999], part[4999]);
        Reader rd = t.getCharacterStream();
        // Read one char at a time, each surrogate pair arrives as two separate UTF-16 units in
        // string order.
        for (int i = 0; i < chars.length(); i++) assertEquals(chars.charAt(i), rd.read());
        assertEquals(-1, rd.read());
        assertEquals(chars.substring(90000, 90010), t.getSubString(90001, 10));
        // Both sides are 1-based: starting at 80000 corresponds to index 79999, and the index
        // found there plus one is the expected position.
        assertEquals(chars.indexOf("\u0436\uD83D\uDE00", 79999) + 1, t.position("\u0436\uD83D\uDE00", 80000));
        // Consecutive letters always differ, so zz never occurs and position reports -1.
        assertEquals(-1, t.position("zz", 1));
        // Searching from 59990 must find the three bytes at 1-based 60001, index 60000.
        assertEquals(60001, b.position(new byte[] {bytes[60000], bytes[60001], bytes[60002]}, 59990));
        // From 1-based 99999 only two bytes remain, fewer than the three-byte pattern, so there is
        // no match.
        assertEquals(-1, b.position(new byte[] {bytes[0], bytes[1], bytes[2]}, 99999));
    }

    @Test
    public void writeByLocator() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table lobw (id NUMBER(5), b BLOB, c CLOB)");
        PreparedStatement p = c.prepareStatement("insert into lobw values (1, ?, ?)");
        p.setBytes(1, new byte[] {9, 8, 7, 6, 5, 4});
        p.setString(2, "abcdefg");
        p.executeUpdate();
        // Autocommit is off so the FOR UPDATE locks and the locator changes stay in one
        // transaction until commit.
        c.setAutoCommit(false);
        ResultSet r = s.executeQuery("select b, c from lobw where id = 1 for update");
        r.next();
        Blob b = r.getBlob(1);
        Clob t = r.getClob(2);
        // Writing at 1-based 3 replaces 7, 6, 5 with 1, 2, 3 and returns the count 3; truncate(4)
        // then leaves 9, 8, 1, 2.
        assertEquals(3, b.setBytes(3, new byte[] {1, 2, 3}));
        b.truncate(4);
        // XY at position 2 turns abcdefg into aXYdefg, and truncate(5) leaves aXYde.
        t.setString(2, "XY");
        t.truncate(5);
        assertEquals(4, b.length());
        c.commit();
        c.setAutoCommit(true);
        r = s.executeQuery("select b, c from lobw");
        r.next();
        assertArrayEquals(new byte[] {9, 8, 1, 2}, r.getBytes(1));
        assertEquals("aXYde", r.getString(2));
        // truncated to nothing, a LOB stays empty
        r = s.executeQuery("select b, c from lobw for update");
        r.next();
        r.getBlob(1).truncate(0);
        r.getClob(2).truncate(0);
        r = s.executeQuery("select b, c from lobw");
        r.next();
        assertEquals(0, r.getBlob(1).length());
        assertEquals("", r.getString(2));
    }

    @Test
    public void nclob() throws Exception {
        String text = "\u03a9\u03bc\u03ad\u03b3\u03b1 \u65e5\u672c\u8a9e \u043a\u0438\u0440\u0438\u043b\u043b\u0438\u0446\u0430 ";
        StringBuffer sb = new StringBuffer();
        while (sb.length() < 9000) sb.append(text);
        String big = sb.toString();
        Statement s = c.createStatement();
        s.executeUpdate("create table lobn (id NUMBER(5), n NCLOB)");
        PreparedStatement p = c.prepareStatement("insert into lobn values (?, ?)");
        p.setInt(1, 1);
        p.setNClob(2, new StringReader(big), big.length());
        p.executeUpdate();
        p.setInt(1, 2);
        p.setNString(2, text);
        p.executeUpdate();
        ResultSet r = s.executeQuery("select n from lobn order by id");
        r.next();
        Clob n = r.getClob(1);
        assertEquals(big, n.getSubString(1, big.length()));
        assertEquals(7, n.position("\u65e5\u672c", 1));
        r.next();
        assertEquals(text, r.getString(1));
    }

    @Test
    public void errors() throws Exception {
        Statement s = c.createStatement();
        s.executeUpdate("create table lobe (b BLOB)");
        PreparedStatement p = c.prepareStatement("insert into lobe values (?)");
        p.setBytes(1, new byte[] {10, 11});
        p.executeUpdate();
        ResultSet r = s.executeQuery("select b from lobe");
        r.next();
        Blob b = r.getBlob(1);
        try {
            // Truncating a 2-byte BLOB to 3 bytes asks to grow it, which gives 22926.
            b.truncate(3);
            fail();
        } catch (SQLException e) {
            assertEquals(22926, e.getErrorCode());
        }
        try {
            // Offset 3 lies past the last byte of a 2-byte value, which gives 6013.
            b.getBinaryStream(3, 1);
            fail();
        } catch (SQLException e) {
            assertEquals(6013, e.getErrorCode());
        }
        try {
            // Offsets are 1-based, so 0 is out of range and gives 21560.
            b.getBytes(0, 1);
            fail();
        } catch (SQLException e) {
            assertEquals(21560, e.getErrorCode());
        }
    }
}
