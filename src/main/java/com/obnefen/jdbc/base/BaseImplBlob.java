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

public abstract class BaseImplBlob  {

    protected BaseExceptions exceptions;
    public BaseImplBlob(BaseExceptions exceptions) {
    }
    public abstract long getMaxChunkSize();
    public abstract boolean supportsSearch();
    public abstract long find(byte[] pattern, long offset) throws SQLException;
    public abstract long getLength() throws SQLException;
    public abstract void close() throws SQLException;
    public abstract int readData(byte[] buffer, int off, long offset, int len) throws SQLException;
    public abstract void truncate(long len) throws SQLException;
    public abstract int writeData(long offset, byte[] data, int off, int length) throws SQLException;
}
