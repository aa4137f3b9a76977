package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.*;
import com.obnefen.jdbc.oracle.*;
import com.obnefen.jdbc.oracle.net8.*;
import com.obnefen.jdbcx.base.*;
import com.obnefen.util.*;
import java.io.*;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Vector;
import java.util.Hashtable;
import javax.naming.Reference;
import javax.transaction.xa.*;

public class OracleVNU  {

    private OracleVNU() {
    }
    public static int convertLongToVNU(byte[] buf, long value) {
        return 0;
    }
    public static int convertBigDecimalToVNU(byte[] buf, BigDecimal value) {
        return 0;
    }
    public static int convertStringToVNU(byte[] buf, String value) {
        return 0;
    }
    public static long convertVNUToLong(byte[] vnu, int len, BaseExceptions e) throws SQLException {
        return 0;
    }
    public static String convertVNUToString(byte[] vnu, int off, int len, int scale) throws SQLException {
        return null;
    }
    public static double convertVNUToDouble(byte[] vnu, int len) {
        return 0;
    }
}
