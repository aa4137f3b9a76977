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

public abstract class BaseConnection  {

    public BaseConnectionProperties getConnectProperties() {
        return null;
    }
    public Statement createStatement() throws SQLException {
        return null;
    }
    public boolean getAutoCommit() throws SQLException {
        return false;
    }
    public void setAutoCommit(boolean on) throws SQLException {
        
    }
    protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos list);
    public boolean getBatchIsJDBCCompliant() {
        return false;
    }
    public abstract BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties props) throws SQLException;
    protected abstract BaseImplConnection createImplConnection(BaseConnectionProperties props) throws SQLException;
    public abstract BaseEscapeTranslator createEscapeTranslator() throws SQLException;
}
