package com.obnefen.jdbc.oracle.net8;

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

public class TTIOERDataPacket extends TTIDataPacket {

    public TTIOERDataPacket(OracleImplConnection implConn) {
    }
    public char retCode;
    public String errMsg;
    public int curRowNumber;
    public boolean isSelect;
    public String getSQLState() {
        return null;
    }
    public String getRowIdString() {
        return null;
    }
    public void streamOut(OracleDataConsumer out) throws UtilException, SQLException {
        
    }
    public void streamIn(OracleDataProvider in) throws UtilException, SQLException {
        
    }
}
