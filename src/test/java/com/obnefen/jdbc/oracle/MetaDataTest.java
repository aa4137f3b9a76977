/*
 * Checks DatabaseMetaData answers built from the server's data dictionary. start creates, once for
 * the class, two tables linked by a cascading foreign key, a descending index, a table comment, a
 * synonym, two tables whose names differ only by an underscore, and two H2 aliases whose comments
 * declare Oracle argument lists. catalog reads these back through the catalog methods, patterns
 * tests % and _ wildcards and their escape, and options opens extra connections whose URL
 * properties leave synonyms out. values turns one column of a result set into a space-joined
 * string so each answer compares in one assertion.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The server's version and the catalog result sets read from the data dictionary. */
public class MetaDataTest {
    static StandInServer server;
    static String url;
    static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        url = "jdbc:obnefen:oracle://127.0.0.1:" + server.start(0) + ";SID=ORCL";
        c = DriverManager.getConnection(url, "scott", "tiger");
        Statement s = c.createStatement();
        // A_B and AXB differ only where a _ wildcard matches any single character, which the
        // patterns test relies on.
        String[] ddl = {"CREATE TABLE DEPT (ID NUMBER(4) PRIMARY KEY, NAME VARCHAR2(20) DEFAULT 'x' NOT NULL, D DATE)",
            "CREATE TABLE EMP (ID NUMBER(6), NO NUMBER(2), DEPT NUMBER(4) REFERENCES DEPT(ID) ON DELETE CASCADE, PRIMARY KEY (ID, NO))",
            "CREATE INDEX EMP_IX ON EMP (DEPT DESC)", "COMMENT ON TABLE EMP IS 'staff'", "CREATE SYNONYM STAFF FOR EMP",
            "CREATE TABLE A_B (X INT)", "CREATE TABLE AXB (X INT)", "CREATE ALIAS BIGGER FOR \"java.lang.Math.max(int,int)\"",
            "COMMENT ON ALIAS BIGGER IS 'RETURN NUMBER, IN NUMBER, IN NUMBER'",
            "CREATE ALIAS MAGNITUDE FOR \"java.lang.Math.abs(int)\"", "COMMENT ON ALIAS MAGNITUDE IS 'A IN NUMBER, B OUT NUMBER'"};
        for (int i = 0; i < ddl.length; i++)
            s.execute(ddl[i]);
        s.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        c.close();
        server.stop();
    }

    /** The values of column col, joined by spaces; the result set is closed. */
    static String values(ResultSet rs, String col) throws Exception {
        // No rows give an empty string, so an empty answer compares equal to "".
        String v = "";
        while (rs.next())
            v += (v.length() > 0 ? " " : "") + rs.getString(col);
        rs.close();
        return v;
    }

    @Test
    public void catalog() throws Exception {
        DatabaseMetaData m = c.getMetaData();
        assertEquals("Oracle", m.getDatabaseProductName());
        assertEquals("Oracle Database 10g Release 10.2.0.1.0 - Production", m.getDatabaseProductVersion());
        assertEquals(10, m.getDatabaseMajorVersion());
        assertEquals("Oracle JDBC driver", m.getDriverName());
        assertEquals("3.0", m.getDriverVersion());
        assertEquals("SCOTT", m.getUserName());

        // Names come sorted, and AXB precedes A_B because X sorts before _.
        assertEquals("AXB A_B DEPT EMP", values(m.getTables(null, "SCOTT", "%", new String[] {"TABLE"}), "TABLE_NAME"));
        ResultSet rs = m.getColumns(null, "SCOTT", "DEPT", "%");
        ResultSetMetaData md = rs.getMetaData();
        // The JDBC getColumns layout has 24 columns, with COLUMN_NAME fourth and DATA_TYPE fifth.
        assertEquals(24, md.getColumnCount());
        assertEquals("COLUMN_NAME", md.getColumnName(4));
        assertEquals(Types.INTEGER, md.getColumnType(5));
        assertTrue(rs.next());
        assertEquals("", rs.getString("TABLE_CAT"));
        assertEquals("ID", rs.getString(4));
        // NUMBER(4) is reported as DECIMAL with size 4, and as a primary key column it admits no
        // nulls.
        assertEquals(Types.DECIMAL, rs.getInt(5));
        assertEquals(4, rs.getInt("COLUMN_SIZE"));
        assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
        assertTrue(rs.next());
        assertEquals("VARCHAR2", rs.getString("TYPE_NAME"));
        assertEquals("'x'", rs.getString("COLUMN_DEF"));
        assertEquals(2, rs.getObject("ORDINAL_POSITION"));
        assertTrue(rs.next());
        // D, declared DATE, is reported as TIMESTAMP.
        assertEquals(Types.TIMESTAMP, rs.getInt(5));
        rs.close();

        // Key columns come in key order, ID before NO.
        assertEquals("ID NO", values(m.getPrimaryKeys(null, "SCOTT", "EMP"), "COLUMN_NAME"));
        rs = m.getImportedKeys(null, "SCOTT", "EMP");
        assertTrue(rs.next());
        // Columns 3, 4, 7 and 8 are the referenced table and column and the referencing table and
        // column.
        assertEquals("DEPT ID EMP DEPT", rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(7) + " " + rs.getString(8));
        assertEquals(DatabaseMetaData.importedKeyCascade, rs.getShort("DELETE_RULE"));
        rs.close();
        assertEquals("EMP", values(m.getExportedKeys(null, "SCOTT", "DEPT"), "FKTABLE_NAME"));
        // Passing false for unique returns non-unique indexes too; the primary key columns come
        // first, unique and ascending, and EMP_IX's DEPT last, non-unique and descending.
        rs = m.getIndexInfo(null, "SCOTT", "EMP", false, true);
        String index = "";
        while (rs.next())
            index += rs.getBoolean("NON_UNIQUE") + rs.getString("COLUMN_NAME") + rs.getString("ASC_OR_DESC") + " ";
        assertTrue(index, index.startsWith("falseIDA falseNOA ") && index.endsWith("trueDEPTD "));
        assertEquals("BIGGER MAGNITUDE", values(m.getProcedures(null, "SCOTT", "%"), "PROCEDURE_NAME"));
        // 2 and 1 are procedureReturnsResult and procedureNoResult: BIGGER declares a RETURN,
        // while MAGNITUDE only has an OUT argument.
        assertEquals("2 1", values(m.getProcedures(null, "SCOTT", "%"), "PROCEDURE_TYPE")); // as declared
        assertTrue(values(m.getSchemas(), "TABLE_SCHEM").indexOf("SCOTT") >= 0);
        assertEquals("", values(m.getCatalogs(), "TABLE_CAT"));
        rs = m.getTypeInfo();
        // getTypeInfo has the 18 JDBC columns; NUMBER maps to DECIMAL (3) and VARCHAR2 to VARCHAR
        // (12), neither listed first.
        assertEquals(18, rs.getMetaData().getColumnCount());
        String types = "";
        while (rs.next())
            types += rs.getString("TYPE_NAME") + "=" + rs.getInt("DATA_TYPE") + " ";
        assertTrue(types, types.indexOf(" NUMBER=3 ") > 0 && types.indexOf(" VARCHAR2=12 ") > 0);
        // The RETURN entry comes first as procedureColumnReturn (5), then the two IN arguments as
        // procedureColumnIn (1).
        assertEquals("5 1 1", values(m.getProcedureColumns(null, "SCOTT", "BIGGER", "%"), "COLUMN_TYPE"));
    }

    /** Patterns take % and _, escaped by getSearchStringEscape; other names are matched as they are. */
    @Test
    public void patterns() throws Exception {
        DatabaseMetaData m = c.getMetaData();
        // SC_TT matches SCOTT through its _, and A_B matches both AXB and A_B.
        assertEquals("AXB A_B", values(m.getTables(null, "SC_TT", "A_B", null), "TABLE_NAME"));
        assertEquals("A_B", values(m.getTables(null, "SCOTT", "A" + m.getSearchStringEscape() + "_B", null), "TABLE_NAME"));
        // getPrimaryKeys treats SC_TT as a plain name, so no schema matches and the answer is
        // empty.
        assertEquals("", values(m.getPrimaryKeys(null, "SC_TT", "EMP"), "COLUMN_NAME"));
    }

    /** Synonyms count by default; CatalogIncludesSynonyms=false or CatalogOptions=0 leaves them out. */
    @Test
    public void options() throws Exception {
        // By default the STAFF synonym lists the columns of EMP.
        assertEquals("ID NO DEPT", values(c.getMetaData().getColumns(null, "SCOTT", "STAFF", "%"), "COLUMN_NAME"));
        Connection d = DriverManager.getConnection(url + ";CatalogIncludesSynonyms=false", "scott", "tiger");
        DatabaseMetaData m = d.getMetaData();
        assertEquals("", values(m.getColumns(null, "SCOTT", "STAFF", "%"), "COLUMN_NAME"));
        assertEquals("", values(m.getIndexInfo(null, "SCOTT", "STAFF", false, true), "INDEX_NAME"));
        // A table named directly still comes back, with its comment as REMARKS.
        assertEquals("staff", values(m.getTables(null, "SCOTT", "EMP", null), "REMARKS"));
        d.close();
        d = DriverManager.getConnection(url + ";CatalogOptions=0", "scott", "tiger");
        assertEquals("", values(d.getMetaData().getColumns(null, "SCOTT", "STAFF", "%"), "COLUMN_NAME"));
        d.close();
    }
}
