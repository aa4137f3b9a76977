/*
 * Oracle connection that declares the driver's connection properties and creates the Oracle
 * implementation connection, metadata and escape translator. createImplConnection stores the new
 * OracleImplConnection in oic, and both the metadata and the escape translator are built from that
 * field. It therefore has to run first; otherwise the metadata gets no version data and the
 * translator is handed null.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbc.base.BaseConnectionProperties;
import com.obnefen.jdbc.base.BaseDriverPropertyInfos;
import com.obnefen.jdbc.base.BaseEscapeTranslator;
import com.obnefen.jdbc.base.BaseImplConnection;
import com.obnefen.jdbc.base.BaseImplDatabaseMetaData;

import java.sql.SQLException;

public class OracleConnection extends BaseConnection {

    private static String footprint = "$Revision:   3.12.1.4  $";
    /**
     * Holds the most recently created metadata object, the same one returned by
     * createImplDatabaseMetaData.
     */
    public OracleImplDatabaseMetaData oidm = null;

    public OracleImplConnection oic = null;

    protected void getImplPropertyInfo(BaseDriverPropertyInfos list) {
        // Each entry gives a name, description, default text, an optional array of allowed values
        // and a flag. Only user and password set that flag to true, and serverType is the only
        // entry with a value array.
        list.put("user", "Oracle user", "", null, true);
        list.put("password", "Oracle Password", "", null, true);
        list.put("serverName", "Database Server Host Name", "", null, false);
        list.put("portNumber", "Database Server Port Number", "1521", null, false);
        list.put("SID", "Oracle SID", "", null, false);
        list.put("refCursorSupport", "REFCURSOR variables returned as multiple result sets", "true", null, false);
        list.put("FetchTSWTZasTimestamp", "turn on to fetch TIMESTAMP WITH TIMEZONES values as timestamps", "false", null, false);
        list.put("CatalogIncludesSynonyms", "return (proc)column and Indexinfo for synonyms (slower)", "true", null, false);
        list.put("CatalogOptions", "integer bitmask configuring the DatabaseMetadata catalog resultsets", "2", null, false);
        list.put("serviceName", "Oracle service name", "", null, false);
        list.put("TNSNamesFile", "Fully qualified path of the file containing TNS name information. Typically, this file is named TNSNAMES.ORA", "", null, false);
        list.put("TNSServerName", "The name of the entry within the TNSNamesFile to be used for connection information", "", null, false);
        list.put("codePageOverride", "Code page override", "", null, false);
        list.put("enableCancelTimeout", "Enable Cancel Timeout", "false", null, false);
        list.put("sendFloatParametersAsString", "Indicates whether float/real/double parameters are to be sent to the server in string format", "false", null, false);
        list.put("serverType", "Determines whether a connection is established to a dedicated or shared server process",
                "", new String[]{"", "dedicated", "shared"}, false);
    }

    public boolean getBatchIsJDBCCompliant() {
        return false;
    }

    public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties props) throws SQLException {
        oidm = new OracleImplDatabaseMetaData();
        if (oic != null) {
            oidm.oic = oic;
            oidm.databaseProductVersion = oic.oracleServerVersionString;
            // Worked: a version value of 902000000 gives major 902000000 / 100000000 = 9 and minor
            // (902000000 - 900000000) / 1000000 = 2.
            int MajorVer = (int) (oic.oracleServerVersion / 100000000);
            oidm.databaseMajorVersion = new Integer(MajorVer);
            int MinorVer = (int) ((oic.oracleServerVersion - MajorVer * 100000000) / 1000000);
            oidm.databaseMinorVersion = new Integer(MinorVer);
        }
        return oidm;
    }

    protected BaseImplConnection createImplConnection(BaseConnectionProperties props) throws SQLException {
        oic = new OracleImplConnection(this);
        return oic;
    }

    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        // Hands over whatever oic holds at this moment; the translator reads its server version
        // later, when translating.
        return new OracleEscapeTranslator(oic);
    }

}// OracleConnection
