/*
 * Answers catalog requests for an Oracle server. getCatalogRows gives fixed rows for a few kinds.
 * getCatalogSQL builds a data dictionary query with ? marks for the others and fills binds with
 * their values in the same order. Pattern arguments are compared with LIKE and a backslash escape,
 * and exact-name arguments with =; a null argument adds no condition. Whether synonyms count is
 * read from the connection's properties through oic on each call, so oic must be set before use.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseConnectionProperties;
import com.obnefen.jdbc.base.BaseImplDatabaseMetaData;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Database metadata of an Oracle server: the catalog result sets are queries on the data dictionary.
 * With CatalogIncludesSynonyms and bit 2 of CatalogOptions, getColumns, getProcedureColumns and
 * getIndexInfo also answer for synonyms.
 */
public class OracleImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * Backslash is the escape character, so the bound pattern A\_B matches only the name A_B, not
     * any character in that place.
     */
    private static final String LIKE = " LIKE ? ESCAPE '\\'";
    private static final String[] TABLE_TYPES = {"SYNONYM", "TABLE", "VIEW"};
    // TYPE_NAME|DATA_TYPE|PRECISION|LITERAL_PREFIX|LITERAL_SUFFIX|CREATE_PARAMS|NULLABLE|CASE_SENSITIVE|SEARCHABLE|
    // UNSIGNED_ATTRIBUTE|FIXED_PREC_SCALE|AUTO_INCREMENT|LOCAL_TYPE_NAME|MINIMUM_SCALE|MAXIMUM_SCALE|SQL_DATA_TYPE|
    // SQL_DATETIME_SUB|NUM_PREC_RADIX
    private static final String[] TYPES = {
        "LONG RAW|-4|2147483647|'|'||1|0|0|0|0|0|LONG RAW|||||",
        "RAW|-3|2000|'|'|max length|1|0|2|0|0|0|RAW|||||",
        "LONG|-1|2147483647|'|'||1|1|0|0|0|0|LONG|||||",
        "CHAR|1|2000|'|'|max length|1|1|3|0|0|0|CHAR|||||",
        "NUMBER|3|38|||precision,scale|1|0|2|0|0|0|NUMBER|-84|127|||10",
        "FLOAT|6|126|||precision|1|0|2|0|0|0|FLOAT|||||2",
        "BINARY_FLOAT|7|24||||1|0|2|0|0|0|BINARY_FLOAT|||||2",
        "BINARY_DOUBLE|8|53||||1|0|2|0|0|0|BINARY_DOUBLE|||||2",
        "VARCHAR2|12|4000|'|'|max length|1|1|3|0|0|0|VARCHAR2|||||",
        "DATE|93|19||||1|0|2|0|0|0|DATE|0|0|||",
        "TIMESTAMP|93|29|||fractional seconds precision|1|0|2|0|0|0|TIMESTAMP|0|9|||",
        "BLOB|2004|2147483647||||1|0|0|0|0|0|BLOB|||||",
        "CLOB|2005|2147483647|'|'||1|1|0|0|0|0|CLOB|||||"};
    /**
     * Joins each foreign-key constraint f to the constraint p it references and pairs their
     * columns by equal POSITION. UPDATE_RULE is the literal 3. The DECODEs map delete rules
     * CASCADE to 0, SET NULL to 2 and others to 3, and deferrability to 5, 6 or 7, the
     * DatabaseMetaData importedKey values.
     */
    private static final String KEYS = "SELECT NULL, p.OWNER, p.TABLE_NAME, pc.COLUMN_NAME, NULL, f.OWNER, f.TABLE_NAME, fc.COLUMN_NAME, "
        + "fc.POSITION, 3, DECODE(f.DELETE_RULE, 'CASCADE', 0, 'SET NULL', 2, 3), f.CONSTRAINT_NAME, p.CONSTRAINT_NAME, "
        + "DECODE(f.DEFERRED, 'DEFERRED', 5, DECODE(f.DEFERRABLE, 'DEFERRABLE', 6, 7)) "
        + "FROM SYS.ALL_CONSTRAINTS f, SYS.ALL_CONS_COLUMNS fc, SYS.ALL_CONSTRAINTS p, SYS.ALL_CONS_COLUMNS pc "
        + "WHERE f.CONSTRAINT_TYPE = 'R' AND p.OWNER = f.R_OWNER AND p.CONSTRAINT_NAME = f.R_CONSTRAINT_NAME "
        + "AND fc.OWNER = f.OWNER AND fc.CONSTRAINT_NAME = f.CONSTRAINT_NAME AND pc.OWNER = p.OWNER "
        + "AND pc.CONSTRAINT_NAME = p.CONSTRAINT_NAME AND pc.POSITION = fc.POSITION";

    public OracleImplConnection oic;

    /**
     * Kinds 4 and 15 give no rows, 17 gives the three table types and 18 gives the type rows; any
     * other kind gives null.
     */
    public String[] getCatalogRows(int kind) {
        switch (kind) {
            case 4:
            case 15:
                return new String[0];
            case 17:
                return TABLE_TYPES;
            case 18:
                return TYPES;
        }
        return null;
    }

    /** The java.sql.Types value of the Oracle type named in column t. */
    private static String type(String t) {
        // A name not listed falls to the inner DECODE. A name whose first nine characters are
        // TIMESTAMP, e.g. TIMESTAMP(6) WITH TIME ZONE, gives 93, and anything else gives 1111.
        return "DECODE(" + t + ", 'CHAR', 1, 'NCHAR', 1, 'VARCHAR2', 12, 'NVARCHAR2', 12, 'NUMBER', 3, 'FLOAT', 6, "
            + "'DATE', 93, 'RAW', -3, 'LONG', -1, 'LONG RAW', -4, 'CLOB', 2005, 'NCLOB', 2005, 'BLOB', 2004, 'BFILE', 2004, "
            + "'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 'ROWID', 12, DECODE(SUBSTR(" + t + ", 1, 9), 'TIMESTAMP', 93, 1111))";
    }

    /**
     * The objects o of the given types: OWNER and NAME as named, T_OWNER and T_NAME the object
     * itself, which a synonym names too when synonyms count.
     */
    private static String objects(String types, boolean synonyms) {
        // Synonym rows keep the synonym's owner and name in OWNER and NAME but point T_OWNER and
        // T_NAME at its target. Callers therefore join on the T_ columns and filter on OWNER and
        // NAME, and a synonym yields rows only if its target joins.
        return "(SELECT OWNER, OBJECT_NAME NAME, OWNER T_OWNER, OBJECT_NAME T_NAME FROM SYS.ALL_OBJECTS WHERE OBJECT_TYPE IN ("
            + types + ")" + (synonyms ? " UNION ALL SELECT OWNER, SYNONYM_NAME, TABLE_OWNER, TABLE_NAME FROM SYS.ALL_SYNONYMS" : "")
            + ") o";
    }

    /** Adds " AND test", test holding one ?, bound to value; nothing for a null value. */
    private static void and(StringBuffer s, Vector binds, String test, Object value) {
        // Each value is added together with its text, which keeps binds in step with the ? marks.
        if (value != null) {
            s.append(" AND ").append(test);
            binds.addElement(value);
        }
    }

    public String getCatalogSQL(int kind, Object[] a, Vector binds) throws SQLException {
        BaseConnectionProperties props = oic.connection.getConnectProperties();
        // Both options must allow synonyms. CatalogOptions defaults to 2, so its 2 bit is on
        // unless the option is set; CatalogOptions=1, for example, turns synonyms off whatever
        // CatalogIncludesSynonyms says.
        boolean synonyms = (props.getInt("CatalogOptions", 2) & 2) != 0 && props.getBoolean("CatalogIncludesSynonyms", true);
        // Most queries start with a NULL first column; kinds 3, 7 and 10 to 12 replace the buffer
        // with their own SELECT.
        StringBuffer s = new StringBuffer("SELECT NULL, ");
        String order;
        switch (kind) {
            case 1:
                s.append("OWNER, OBJECT_NAME, OBJECT_TYPE, ")
                    .append("(SELECT COMMENTS FROM SYS.ALL_TAB_COMMENTS c WHERE c.OWNER = o.OWNER AND c.TABLE_NAME = o.OBJECT_NAME)")
                    .append(", NULL, NULL, NULL, NULL, NULL FROM SYS.ALL_OBJECTS o WHERE OBJECT_TYPE IN (NULL");
                // The leading NULL keeps the IN list valid for an empty types array, and it adds
                // no rows since NULL equals nothing. For example, {TABLE} gives IN (NULL, ?) with
                // TABLE bound, and a null array binds all three TABLE_TYPES.
                String[] types = a[3] == null ? TABLE_TYPES : (String[]) a[3];
                for (int i = 0; i < types.length; i++) {
                    s.append(", ?");
                    binds.addElement(types[i]);
                }
                s.append(")");
                and(s, binds, "OWNER" + LIKE, a[1]);
                and(s, binds, "OBJECT_NAME" + LIKE, a[2]);
                // Sorted by type, owner and name, which are select columns 4, 2 and 3.
                order = "4, 2, 3";
                break;
            case 2:
                s.append("o.OWNER, o.NAME, v.COLUMN_NAME, ").append(type("v.DATA_TYPE"))
                    .append(", v.DATA_TYPE, NVL(v.DATA_PRECISION, v.DATA_LENGTH), NULL, v.DATA_SCALE, 10, DECODE(v.NULLABLE, 'N', 0, 1), ")
                    .append("(SELECT COMMENTS FROM SYS.ALL_COL_COMMENTS c WHERE c.OWNER = v.OWNER "
                        + "AND c.TABLE_NAME = v.TABLE_NAME AND c.COLUMN_NAME = v.COLUMN_NAME), v.DATA_DEFAULT")
                    .append(", NULL, NULL, v.DATA_LENGTH, v.COLUMN_ID, DECODE(v.NULLABLE, 'N', 'NO', 'YES'), NULL, NULL, NULL, NULL, 'NO', 'NO' ")
                    .append("FROM SYS.ALL_TAB_COLUMNS v, ").append(objects("'TABLE', 'VIEW'", synonyms))
                    .append(" WHERE v.OWNER = o.T_OWNER AND v.TABLE_NAME = o.T_NAME");
                // Owner and name filters apply to the name as asked for, which is a synonym's own
                // name when synonyms count.
                and(s, binds, "o.OWNER" + LIKE, a[1]);
                and(s, binds, "o.NAME" + LIKE, a[2]);
                and(s, binds, "v.COLUMN_NAME" + LIKE, a[3]);
                // Column 17 is v.COLUMN_ID, so within each table the columns come in their table
                // order.
                order = "2, 3, 17";
                break;
            case 3:
                // WHERE 1 = 1 lets and() prefix every filter with AND; kinds 8 and 14 do the same.
                s = new StringBuffer("SELECT USERNAME, NULL FROM SYS.ALL_USERS WHERE 1 = 1");
                and(s, binds, "USERNAME" + LIKE, a[1]);
                order = "1";
                break;
            case 5:
                // The DECODE gives 2 for functions and 1 for procedures.
                s.append("OWNER, OBJECT_NAME, NULL, NULL, NULL, NULL, DECODE(OBJECT_TYPE, 'FUNCTION', 2, 1), OBJECT_NAME "
                    + "FROM SYS.ALL_OBJECTS WHERE OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION')");
                and(s, binds, "OWNER" + LIKE, a[1]);
                and(s, binds, "OBJECT_NAME" + LIKE, a[2]);
                order = "2, 3";
                break;
            case 6:
                // Position 0 is the return value and gets 5. IN gives 1, OUT gives 4 and any other
                // mode gives 2. Only standalone routines' top-level arguments are listed:
                // PACKAGE_NAME must be null and DATA_LEVEL 0.
                s.append("o.OWNER, o.NAME, a.ARGUMENT_NAME, DECODE(a.POSITION, 0, 5, DECODE(a.IN_OUT, 'IN', 1, 'OUT', 4, 2)), ")
                    .append(type("a.DATA_TYPE")).append(", a.DATA_TYPE, NULL, NULL, NULL, 10, 1, NULL, NULL, NULL, NULL, NULL, ")
                    .append("a.POSITION, 'YES', o.NAME FROM SYS.ALL_ARGUMENTS a, ").append(objects("'PROCEDURE', 'FUNCTION'", synonyms))
                    .append(" WHERE a.OWNER = o.T_OWNER AND a.OBJECT_NAME = o.T_NAME AND a.PACKAGE_NAME IS NULL")
                    .append(" AND a.DATA_LEVEL = 0 AND a.DATA_TYPE IS NOT NULL");
                and(s, binds, "o.OWNER" + LIKE, a[1]);
                and(s, binds, "o.NAME" + LIKE, a[2]);
                // The return value has no argument name, so NVL turns it into a blank that a
                // pattern such as % still matches.
                and(s, binds, "NVL(a.ARGUMENT_NAME, ' ')" + LIKE, a[3]);
                // Column 18 is a.POSITION, so each overload's arguments stay together in position
                // order.
                order = "2, 3, a.OVERLOAD, 18";
                break;
            case 7:
                // the ROWID of a table's rows
                s = new StringBuffer("SELECT 1, 'ROWID', 12, 'ROWID', 18, NULL, 0, 2 FROM SYS.ALL_OBJECTS WHERE OBJECT_TYPE = 'TABLE'");
                // One constant ROWID row for each matching table. Names are compared exactly, and
                // a null name leaves every table in.
                and(s, binds, "OWNER = ?", a[1]);
                and(s, binds, "OBJECT_NAME = ?", a[2]);
                order = "1";
                break;
            case 8:
                // Schema and table must match exactly; the column name is a pattern.
                s.append("TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE FROM SYS.ALL_COL_PRIVS WHERE 1 = 1");
                and(s, binds, "TABLE_SCHEMA = ?", a[1]);
                and(s, binds, "TABLE_NAME = ?", a[2]);
                and(s, binds, "COLUMN_NAME" + LIKE, a[3]);
                // Column 4 is COLUMN_NAME and column 7 is PRIVILEGE.
                order = "4, 7";
                break;
            case 9:
                // Only primary keys, CONSTRAINT_TYPE P; the result is ordered by column 4, the
                // column name.
                s.append("c.OWNER, c.TABLE_NAME, k.COLUMN_NAME, k.POSITION, c.CONSTRAINT_NAME FROM SYS.ALL_CONSTRAINTS c, "
                    + "SYS.ALL_CONS_COLUMNS k WHERE c.CONSTRAINT_TYPE = 'P' AND k.OWNER = c.OWNER AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME");
                and(s, binds, "c.OWNER = ?", a[1]);
                and(s, binds, "c.TABLE_NAME = ?", a[2]);
                order = "4";
                break;
            case 10:
            case 11:
            case 12:
                // Kind 10 filters the foreign-key side by a[1] and a[2]. Kind 11 filters the
                // referenced side by a[1] and a[2]. Kind 12 filters both sides, the foreign-key
                // side by a[4] and a[5].
                s = new StringBuffer(KEYS);
                if (kind != 11) {
                    and(s, binds, "f.OWNER = ?", a[kind == 12 ? 4 : 1]);
                    and(s, binds, "f.TABLE_NAME = ?", a[kind == 12 ? 5 : 2]);
                }
                if (kind != 10) {
                    and(s, binds, "p.OWNER = ?", a[1]);
                    and(s, binds, "p.TABLE_NAME = ?", a[2]);
                }
                // Kind 10 sorts by the referenced owner and table, columns 2 and 3. The others
                // sort by the foreign-key owner and table, columns 6 and 7. Both then sort by key
                // position, column 9.
                order = kind == 10 ? "2, 3, 9" : "6, 7, 9";
                break;
            case 13:
                // NON_UNIQUE is 0 for unique indexes and 1 otherwise; TYPE is the literal 3.
                s.append("o.OWNER, o.NAME, DECODE(i.UNIQUENESS, 'UNIQUE', 0, 1), i.OWNER, i.INDEX_NAME, 3, c.COLUMN_POSITION, ")
                    .append("c.COLUMN_NAME, DECODE(c.DESCEND, 'DESC', 'D', 'A'), NULL, NULL, NULL FROM SYS.ALL_INDEXES i, ")
                    .append("SYS.ALL_IND_COLUMNS c, ").append(objects("'TABLE'", synonyms))
                    .append(" WHERE i.TABLE_OWNER = o.T_OWNER AND i.TABLE_NAME = o.T_NAME AND c.INDEX_OWNER = i.OWNER")
                    .append(" AND c.INDEX_NAME = i.INDEX_NAME");
                // When a[3] is true, only unique indexes are kept.
                if (((Boolean) a[3]).booleanValue())
                    s.append(" AND i.UNIQUENESS = 'UNIQUE'");
                and(s, binds, "o.OWNER = ?", a[1]);
                and(s, binds, "o.NAME = ?", a[2]);
                // Orders by uniqueness, type, index name and then column position.
                order = "4, 7, 6, 8";
                break;
            case 14:
                s.append("TABLE_SCHEMA, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE FROM SYS.ALL_TAB_PRIVS WHERE 1 = 1");
                and(s, binds, "TABLE_SCHEMA" + LIKE, a[1]);
                and(s, binds, "TABLE_NAME" + LIKE, a[2]);
                // Orders by schema, table and privilege.
                order = "2, 3, 6";
                break;
            case 16:
                // object types are STRUCTs
                s.append("OWNER, TYPE_NAME, 'java.sql.Struct', 2002, NULL, NULL FROM SYS.ALL_TYPES WHERE TYPECODE = 'OBJECT'");
                int[] udts = (int[]) a[3];
                // A null type array accepts STRUCT. Otherwise the array must hold 2002; {2001},
                // for example, adds AND 1 = 0, which gives an empty result with the usual columns.
                boolean struct = udts == null;
                for (int i = 0; udts != null && i < udts.length; i++)
                    struct |= udts[i] == 2002;
                if (!struct)
                    s.append(" AND 1 = 0");
                and(s, binds, "OWNER" + LIKE, a[1]);
                and(s, binds, "TYPE_NAME" + LIKE, a[2]);
                order = "2, 3";
                break;
            default:
                return null;
        }
        // ORDER BY comes last, after every filter has been added.
        return s.append(" ORDER BY ").append(order).toString();
    }
}
