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

public class BaseSQL  {

    public int getType() {
        return 0;
    }
    public String getVerb() {
        return null;
    }
    public boolean hasWhereClause() {
        return false;
    }
    public String getOriginal() {
        return null;
    }
    public String getFormatted() {
        return null;
    }
    public int getParameterCount() {
        return 0;
    }
    public void setParameter(int index, String text) {
        
    }
    public int getFirstTopLevelParenExpListCount(UtilVectorUnsynced list) {
        return 0;
    }
    public UtilVectorUnsynced getFirstTopLevelParenExpListElement(UtilVectorUnsynced list, int index) {
        return null;
    }
    public String getUpdateColumnSpecification(int paramIndex) {
        return null;
    }
    public String getUpdateTableSpecification() {
        return null;
    }
}
