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

public class BaseData  {

    public BaseData(Object value) {
    }
    public void setString(String s) {
        
    }
    public void setNull(int type) {
        
    }
    public void setCharacterStreamReader(Reader r) {
        
    }
    public void setLong(long v) {
        
    }
    public void setFloat(float v) {
        
    }
    public void setDouble(double v) {
        
    }
    public void setBigDecimal(BigDecimal v) {
        
    }
    public void setDate(java.sql.Date v) {
        
    }
    public void setTimestamp(Timestamp v) {
        
    }
    public void setBytes(byte[] v) {
        
    }
    public void setBinaryStream(InputStream v) {
        
    }
    public void setBlob(BaseImplBlob v) {
        
    }
    public void setClob(BaseImplClob v) {
        
    }
}
