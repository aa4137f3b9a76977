package com.obnefen.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The server's side of the database metadata. The connection sets the version fields; the hooks
 * answer what differs between servers, by default as an Oracle server does.
 */
public class BaseImplDatabaseMetaData {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * The Integers stay null until the connection sets them, so an unset version is not confused
     * with 0.
     */
    public String databaseProductVersion;
    public Integer databaseMajorVersion;
    public Integer databaseMinorVersion;

    public String getDatabaseProductName() {
        return "Oracle";
    }

    /** A query whose one value is the user as the server knows it. */
    public String getUserNameSQL() {
        // DUAL is Oracle's one-row table, so other servers override this.
        return "SELECT USER FROM DUAL";
    }

    /**
     * The SQL of a catalog result set of the kind BaseDatabaseMetaData numbers, with the arguments of
     * its method; the values it binds go to binds (Strings). null: not supported.
     */
    public String getCatalogSQL(int kind, Object[] args, Vector binds) throws SQLException {
        // By default every catalog kind is unsupported.
        return null;
    }

    /** The rows of a kind held in memory, each with its values split by '|' (empty for NULL); null for a query. */
    public String[] getCatalogRows(int kind) {
        // In "A||C", the second value is NULL.
        return null;
    }

    /** Reserved words that are not SQL-92 keywords. */
    public String getSQLKeywords() {
        // Comma-separated with no spaces, the form DatabaseMetaData.getSQLKeywords returns.
        return "ACCESS,AUDIT,CLUSTER,COMMENT,COMPRESS,EXCLUSIVE,FILE,IDENTIFIED,INCREMENT,INDEX,INITIAL,LOCK,LONG,"
                + "MAXEXTENTS,MINUS,MLSLABEL,MODE,MODIFY,NOAUDIT,NOCOMPRESS,NOWAIT,NUMBER,OFFLINE,ONLINE,PCTFREE,RAW,"
                + "RENAME,RESOURCE,ROW,ROWID,ROWNUM,SHARE,START,SUCCESSFUL,SYNONYM,SYSDATE,TRIGGER,UID,VALIDATE,VARCHAR2";
    }

    /** The {fn} functions the escape translator passes on or rewrites, by kind. */
    public String getNumericFunctions() {
        return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE";
    }

    public String getStringFunctions() {
        return "ASCII,CHAR,CONCAT,INSERT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPEAT,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING,UCASE";
    }

    public String getSystemFunctions() {
        return "IFNULL,USER";
    }

    public String getTimeDateFunctions() {
        return "CURDATE,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,WEEK,YEAR";
    }
}
