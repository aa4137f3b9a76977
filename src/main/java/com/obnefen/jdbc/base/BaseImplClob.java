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

public abstract class BaseImplClob  {

    protected BaseExceptions exceptions;
    public BaseImplClob(BaseExceptions exceptions) {
    }
    protected int getBytesPerChar(BaseImplClob clob) {
        return 0;
    }
    protected String getEncodingName(int encoding) {
        return null;
    }
    public abstract long getMaxChunkSize();
    public abstract boolean supportsSearch();
    public abstract long find(String str, long start) throws SQLException;
    public abstract long getLength() throws SQLException;
    public abstract void close() throws SQLException;
    public abstract int getCharacterEncoding();
    public abstract int readData(byte[] buffer, int buffOffset, long offset, int len) throws SQLException;
    public abstract void truncate(long len) throws SQLException;
    public abstract int writeData(long offset, byte[] buffer, int buffOffset, int len) throws SQLException;
}
