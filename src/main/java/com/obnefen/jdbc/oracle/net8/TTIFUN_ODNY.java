package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.base.BaseColumns;
import com.obnefen.jdbc.oracle.OracleColumn;
import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

import java.sql.SQLException;

/**
 * Describes the columns of a cursor, or of a SQL string with cid 0, building an OracleColumn for
 * each column in the reply.
 */
public class TTIFUN_ODNY extends TTIFUNDataPacket {
  private static String footprint="$Revision:   3.10.1.1  $";

  private short cid;
  private String SQLToDescribe;
  private BaseColumns columnDescriptions;
  private int nrColumns;
  private boolean wireCSmatchesOracleCS = true;
  private boolean fetchTSWTZAsTS = true;
  private OracleImplConnection implConn;
  private boolean allowMaxFloat = true;

  // Constructor used to describe query based on cursor ID
  public TTIFUN_ODNY(short cid, OracleImplConnection _implConn) {
    TTCCode=0x03;
    FUNCode=0x62;
    wireCSmatchesOracleCS = _implConn.wireCSmatchesOracleCS;
    implConn = _implConn;
    this.cid=cid;
    SQLToDescribe="";
    nrColumns =-1;
    fetchTSWTZAsTS = _implConn.FetchTSWTZasTimestamp;
    allowMaxFloat = _implConn.getAllowMaxFloat();
  }

  // Constructor used to describe given SQL String
  public TTIFUN_ODNY(String SQLToDescribe, OracleImplConnection _implConn) {
    TTCCode=0x03;
    FUNCode=0x62;
    wireCSmatchesOracleCS = _implConn.wireCSmatchesOracleCS;
    implConn = _implConn;
    this.cid=0;
    this.SQLToDescribe=SQLToDescribe;
    nrColumns =-1;
    fetchTSWTZAsTS = _implConn.FetchTSWTZasTimestamp;
    allowMaxFloat = _implConn.getAllowMaxFloat();
  }

  // streamOut used to build the request
  public void streamOut(OracleDataConsumer consumer) throws UtilException {
    byte[] sqlText = consumer.getTransliterator().encode(SQLToDescribe);
    // The fixed values 0x07, 2, 1 and 1 make up the request header and must stay in this order.
    consumer.writeByte((byte)0x07);
    consumer.writeB2(cid);
    consumer.writeBoolean(sqlText.length>0);
    if (wireCSmatchesOracleCS) {
      consumer.writeB4(sqlText.length);
    } else {
      // A mismatched charset sends the character count, and the text follows as a CLR, as in
      // OALL7.
      consumer.writeB4(SQLToDescribe.length());
    }

    consumer.writeB4(2); //open
    consumer.writeByte((byte)1);
    consumer.writeByte((byte)1);

    if(wireCSmatchesOracleCS) {
      consumer.writeBytes(sqlText,0,sqlText.length);
    } else {
      // only send SQL string if we actually have one
      if (sqlText.length > 0)
        consumer.writeCLR(sqlText,0,sqlText.length);
    }
  }

  // streamIn used to read the reply
  public void streamIn(OracleDataProvider provider) throws UtilException,SQLException {
    columnDescriptions = new BaseColumns();
    nrColumns = provider.readB2();
    for (int i = 0; i < nrColumns; i++) {
      // Bytes arrive signed, so type 181 is read as -75 and adding 256 restores 181.
      int oraTypeNum = provider.readByte();

      // types above 127 arrive as negative bytes
      if(oraTypeNum < 0)
        oraTypeNum += 256;

      // nullOK, not used
      provider.readByte();

      int precision = provider.readByte();
      short scale = 0;
      // the scale is two bytes only for certain datatypes
      if (oraTypeNum==2 || oraTypeNum==180 || oraTypeNum==181 || oraTypeNum==231) {
        scale = provider.readB2();
      } else {
        scale = provider.readByte();
      }
      int maxlength = provider.readB4();
      provider.readB4();
      provider.readB4();
      provider.readVCS();
      provider.readB2();
      short charsetID = provider.readB2();
      byte csForm = provider.readByte();
      // Oracle 9i and later send an extra field here
      if(implConn.oracleServerVersion >= 900000000)
        provider.readB4();
      byte flags = provider.readByte();

      provider.readByte();

      // != colname, maybe an alias
      byte[] colname = provider.readVCS();
      String colNamestr=provider.getTransliterator().decode(colname,0,colname.length);

      byte[] db_SchemaName = provider.readVCS();
      String db_SchemaNameStr=provider.getTransliterator().decode(db_SchemaName,0,db_SchemaName.length);

      byte[] db_objectName = provider.readVCS();
      String db_objectNameStr=provider.getTransliterator().decode(db_objectName,0,db_objectName.length);

      // named object type SYS.XMLTYPE
      if (oraTypeNum == 109 && db_SchemaNameStr.compareTo("SYS") == 0 && db_objectNameStr.compareTo("XMLTYPE") == 0) {
        oraTypeNum = 2007;
      }

      // timestamp with time zone fetched as a character string
      if (oraTypeNum == 181 && fetchTSWTZAsTS==false ) {
        oraTypeNum = 1;
        precision = 0x0013+(scale>0?1:0)+scale+0x07;
        maxlength = precision;
        scale = 0;
      }

      UtilTransliterator transliterator;

      // character columns in national form use the national charset transliterator
      if ( ( oraTypeNum == 1 || oraTypeNum == 96
          || oraTypeNum == 112 ) && csForm == 2 ) {
        transliterator = provider.transliteratorForNationalCharset;
      }
      else {
        charsetID=implConn.currentOraCharset;
        csForm = (byte)1;
        transliterator = provider.transliterator;
      }

      OracleColumn item = new OracleColumn(oraTypeNum, colNamestr, maxlength, precision, scale, flags, charsetID, csForm, allowMaxFloat, transliterator);
      columnDescriptions.add(item);

      // Oracle 10g and later send an extra field here
      if(implConn.oracleServerVersion >= 1000000000)
        provider.readB4();
    }
  }

  public BaseColumns getColumnDescriptions() {
    return columnDescriptions;
  }
}
