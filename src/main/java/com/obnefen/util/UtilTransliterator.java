package com.obnefen.util;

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

public class UtilTransliterator  {

    public byte[] encode(String s) throws UtilException {
        return null;
    }
    public byte[] encode(String s, int[] returnedLength) throws UtilException {
        return null;
    }
    public void encode(Reader reader, int length, OutputStream out) throws UtilException {
        
    }
    public String decode(byte[] b, int off, int len) throws UtilException {
        return null;
    }
}
