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

public class BaseExceptions  {

    public SQLException getException(int code) {
        return null;
    }
    public SQLException getException(int code, String sqlState) {
        return null;
    }
    public SQLException getException(int code, String[] args) {
        return null;
    }
    public SQLException getException(int code, String[] args, String sqlState) {
        return null;
    }
    public SQLException getException(int code, String[] args, String sqlState, int vendorCode) {
        return null;
    }
    public SQLException getException(UtilException e) {
        return null;
    }
    public SQLException getException(IOException e) {
        return null;
    }
}
