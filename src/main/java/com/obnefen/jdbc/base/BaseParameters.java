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

public class BaseParameters  {

    public BaseParameters(int count, BaseExceptions e) {
    }
    public int count() {
        return 0;
    }
    public BaseParameter get(int position, int slot) {
        return null;
    }
    public void set(int position, int slot, BaseParameter p) {
        
    }
    public BaseParameter getInput(int position) {
        return null;
    }
    public BaseParameter getOutput(int position) {
        return null;
    }
}
