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

public class BaseParameter  {

    public int sqlType;
    public int scale;
    public UtilTransliterator transliterator;
    public BaseParameter(int sqlType, int internalType, Object value) {
    }
    public static byte[] stringToBytes(String s, UtilTransliterator t, BaseExceptions e) throws SQLException {
        return null;
    }
    public int getType() {
        return 0;
    }
    public boolean isNull() {
        return false;
    }
    public Object getObject() {
        return null;
    }
    public byte[] getBytes(int length, BaseExceptions e) throws SQLException {
        return null;
    }
    public InputStream getBinaryStream(int length, BaseConnection c, BaseExceptions e) throws SQLException {
        return null;
    }
    public Reader getCharacterStreamReader(int length, BaseConnection c, BaseExceptions e) throws SQLException {
        return null;
    }
    public String getString(int length, BaseExceptions e) throws SQLException {
        return null;
    }
    public boolean getBoolean(BaseExceptions e) throws SQLException {
        return false;
    }
    public long getLong(BaseExceptions e) throws SQLException {
        return 0;
    }
    public BigDecimal getBigDecimal(BaseExceptions e) throws SQLException {
        return null;
    }
    public double getDouble(BaseExceptions e) throws SQLException {
        return 0;
    }
    public float getFloat(BaseExceptions e) throws SQLException {
        return 0;
    }
    public int getInteger(BaseExceptions e) throws SQLException {
        return 0;
    }
    public short getShort(BaseExceptions e) throws SQLException {
        return 0;
    }
    public Timestamp getTimestamp(BaseExceptions e) throws SQLException {
        return null;
    }
    public Time getTime(BaseExceptions e) throws SQLException {
        return null;
    }
    public java.sql.Date getDate(BaseExceptions e) throws SQLException {
        return null;
    }
    public void setNull(int internalType) {
        
    }
    public void setData(int internalType, Object value) {
        
    }
    public void setShort(short v) {
        
    }
    public void setLong(long v) {
        
    }
    public void setFloat(float v) {
        
    }
    public void setDouble(double v) {
        
    }
    public void setString(String v) {
        
    }
    public void setBytes(byte[] v) {
        
    }
    public void setDate(java.sql.Date v) {
        
    }
    public void setTime(Time v) {
        
    }
    public void setTimestamp(Timestamp v) {
        
    }
    public void setBlob(BaseImplBlob v) {
        
    }
    public void setClob(BaseImplClob v) {
        
    }
}
