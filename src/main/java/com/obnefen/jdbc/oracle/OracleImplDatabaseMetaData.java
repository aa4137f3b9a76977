package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseImplDatabaseMetaData;

/**
 * Database metadata of an Oracle server, read over the connection's implementation connection.
 */
public class OracleImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    private static String footprint = "$Revision:   1.0  $";

    public OracleImplConnection oic;
}
