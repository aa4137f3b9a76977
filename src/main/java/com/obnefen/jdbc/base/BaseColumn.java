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

public class BaseColumn  {

    public int type;
    public int precision;
    public int scale;
    public int displaySize;
    public int isNullable;
    public String name;
    public String label;
    public String typeName;
    public boolean isCaseSensitive;
    public boolean isSigned;
    public int isSearchable;
    public boolean isWritable;
    public BaseColumn() {
    }
    protected void initializeFields() {
        
    }
    protected void setType(int jdbcType) {
        
    }
}
