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

public class OracleNet8NSPTDAPacket  {

    public OracleNet8NSPTDAPacket(OracleNet8Communication comm) {
    }
    public OracleNet8NSPTDAPacket(OracleNet8Communication comm, boolean buffered) {
    }
    public OracleDataProvider reader;
    public OracleDataConsumer writer;
    public void appendTTISubPacket(TTIDataPacket p) throws SQLException {
        
    }
    public void sendRequest() throws SQLException {
        
    }
    public void receiveReply() throws SQLException {
        
    }
    public int getNextTTCCode() throws SQLException {
        return 0;
    }
    public void getNextNextTTISubpacket(TTIDataPacket p) throws SQLException {
        
    }
    public void CheckAndProcessMarkerPacket(OracleDataConsumer consumer) throws UtilException, SQLException {
        
    }
    public void SendBreakMarkerPacket() throws UtilException {
        
    }
}
