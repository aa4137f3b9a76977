package com.obnefen.jdbc.base;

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

public abstract class BaseImplResultSet  {

    protected BaseImplStatement implStatement;
    protected BaseExceptions exceptions;
    public BaseImplResultSet() {
    }
    public void reset() {
        
    }
    public void close() throws SQLException {
        
    }
    public int getColumnAccess() {
        return 0;
    }
    protected boolean setupForNextResultSetInMultipleResult(int resultSetIndex) throws SQLException {
        return false;
    }
    public void writeBlob(RandomAccessFile ms, BaseImplBlob blob) throws SQLException, IOException {
        
    }
    public BaseImplBlob readBlob(RandomAccessFile ms) throws SQLException, IOException {
        return null;
    }
    public void writeClob(RandomAccessFile ms, BaseImplClob clob) throws SQLException, IOException {
        
    }
    public BaseImplClob readClob(RandomAccessFile ms) throws SQLException, IOException {
        return null;
    }
    public abstract BaseData getData(int colonr, int targetType) throws SQLException;
    public abstract boolean fetchAtPosition(int pos) throws SQLException;
}
