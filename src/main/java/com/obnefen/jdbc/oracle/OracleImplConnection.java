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

public class OracleImplConnection extends BaseImplConnection {

    public OracleImplConnection(OracleConnection connection) throws SQLException {
    }
    public OracleNet8Communication comm;
    public OracleNet8NSPTDAPacket NSPTDAPacket;
    public int packetBufferSize;
    public boolean japaneseAsUTF8;
    public long oracleServerVersion;
    public String oracleServerVersionString;
    public boolean wireCSmatchesOracleCS;
    public short currentOraCharset;
    public short originalReportedOraCharset;
    public short originalReportedOraNCharset;
    public int byteOrder;
    public int SessionTimeZoneOffsetMillis;
    public boolean FetchTSWTZasTimestamp;
    public boolean refCursorSupport;
    public Hashtable procParamInfoHashtable;
    public int maxLengthOfVarcharParam;
    public int maxLengthOfVarcharParamForNCharset;
    public boolean getAllowMaxFloat() {
        return false;
    }
    public boolean getSendFloatParametersAsString() {
        return false;
    }
    public int maxBytesPerChar(int oraCharsetId) {
        return 0;
    }
    public short getAuxiliaryCursorid() throws SQLException {
        return 0;
    }
    public int processReply(TTIFUNDataPacket fun, TTIOERDataPacket oer) throws SQLException {
        return 0;
    }
}
