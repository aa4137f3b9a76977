/*
 * Builds one combined cursor request whose option bits select parse, bind, define, execute and
 * fetch, and reads the output vector from the reply. A caller creates the packet or calls reset
 * with a cursor id, then sets the statement and options. Next it sizes the bind and define arrays
 * with SetBindArraySize and SetDefineArraySize, then fills them with bindParam, setParamCharSet
 * and defineCol. streamOut writes a header of flags and counts, then the SQL text, the input
 * vector, the define descriptors and the bind descriptors. streamIn reads a count and that many
 * 4-byte values into outVector.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.util.UtilException;

import java.sql.SQLException;

public class TTIFUN_OALL7 extends TTIFUNDataPacket {
  private static String footprint="$Revision:   3.13.1.3  $"; 

  // variables that represent data
  private String sqlStmt;
  private String dbLink;
  /**
   * Seven 4-byte values sent right after the SQL text; slot 1 holds the fetch array size and
   * starts at 1.
   */
  private int[] inVector;
  private int[] outVector;
  /**
   * Count announced in the request header; it starts at 2 and changes only when streamIn has to
   * grow outVector.
   */
  private int outVectorLength;

  private short cid;
  private int options;

  private int[] BcaDataType;
  private int[] BcaPrecision;
  private int[] BcaScale;
  private int[] BcaMaxlength;

  private int[] BcaCharSet;
  private int[] BcaCharForm;

  public int[] paramDataType;
  private int[] paramPrecision;
  private int[] paramScale;
  private int[] paramMaxlength;
  private int[] paramCharSet;
  private int[] paramCharForm;

  /**
   * Number of define and bind entries streamOut sends; these can be smaller than the array lengths
   * because the arrays are reused.
   */
  private int definedColCount, boundParamCount;

  private static final byte[] emptyByteArray = new byte[0];

  /**
   * When true, the header carries the byte length of the encoded SQL and the text is written raw;
   * when false, it carries the character count and the text is written with writeCLR.
   */
  private boolean wireCSmatchesOracleCS = true;

  private OracleImplConnection implConn;

  // some options for the TTIFUN_OALL7 call :
  public static final int OPTPARSE     = 0x0001;
  /**
   * These bits are ORed into options; for example OPTPARSE|OPTEXECUTE|OPTNOPLSQL is 0x8021, the
   * default combination.
   */
  public static final int OPTBIND      = 0x0008;
  public static final int OPTDEFINE    = 0x0010;
  public static final int OPTEXECUTE   = 0x0020;
  public static final int OPTFETCH     = 0x0040;
  public static final int OPTCANCEL    = 0x0080;
  public static final int OPTCOMMIT    = 0x0100;
  public static final int OPTAXACTFE   = 0x0200;
  public static final int OPTSNDIOV    = 0x0400;
  public static final int OPTNOPLSQL   = 0x8000;

  /**
   * idx is zero-based, unlike the one-based seq of bindParam, and is valid only after
   * SetBindArraySize has allocated the arrays.
   */
  public int getParamMaxLength(int idx) { return paramMaxlength[idx]; }

  // open operation constructor - DEFINE(s)/BIND(s)/EXECUTE/PARSE/COMMIT/..
  public TTIFUN_OALL7(short cid, int options, OracleImplConnection _implConn) {
    TTCCode=0x03;
    FUNCode=0x47;
    wireCSmatchesOracleCS = true;

    this.options = options;
    this.cid = cid;
    // An empty dbLink makes streamOut send a false flag and a zero length for it.
    sqlStmt = ""; dbLink = "";

    inVector = new int[7];
    inVector[0] = OPTPARSE;
    inVector[1] = 0x0001;
    inVector[2] = 0x0000;
    inVector[3] = 0x0000;
    inVector[4] = 0x0000;
    inVector[5] = 0x0000;
    inVector[6] = 0x0000;

    outVector = new int[2];
    outVectorLength = 2;

    definedColCount = 0;
    boundParamCount = 0;
    BcaDataType = null;
    paramDataType = null;
    implConn = _implConn;
  }

  // reinitializes the packet for reuse with the given cursor
  public void reset(short cid) {
    TTCCode=0x03;
    FUNCode=0x47;
    wireCSmatchesOracleCS = true;
    inVector[1] = 0x0001;
    this.options = OPTPARSE|OPTEXECUTE|OPTNOPLSQL;
    this.cid = cid;
    this.definedColCount = 0;
    this.boundParamCount = 0;
  }

  // parse and execute with the default options
  public TTIFUN_OALL7(short cid, OracleImplConnection _implConn) {
    this(cid, OPTPARSE|OPTEXECUTE|OPTNOPLSQL, _implConn);
  }

  /**
   * The flag chosen here decides the length and encoding form streamOut uses; the one-argument
   * overload sets it back to true.
   */
  public void SetSqlStmt(String sqlStmt, boolean wireCSmatchesOracleCS) {
    this.wireCSmatchesOracleCS = wireCSmatchesOracleCS;
    this.sqlStmt = sqlStmt;
  }

  public void SetSqlStmt(String sqlStmt) {
    wireCSmatchesOracleCS = true;
    this.sqlStmt = sqlStmt;
  }

  public void SetOptions(int options) {
    this.options = options;
  }

  public int GetOptions() {
    return options;
  }

  public void SetFetchArraySize(int size) {
    inVector[0x01] = size;
  }

  /**
   * Must come before bindParam. The arrays are reallocated only when size exceeds their length,
   * which drops earlier values: size 5 then 3 keeps the length-5 arrays and sends 3 entries.
   */
  public void SetBindArraySize(int size) {
    this.boundParamCount = size;
    if (paramDataType == null || size > paramDataType.length) {
      paramDataType = new int[this.boundParamCount];
      paramPrecision = new int[this.boundParamCount];
      paramScale = new int[this.boundParamCount];
      paramMaxlength = new int[this.boundParamCount];
      paramCharSet = new int[this.boundParamCount];
      paramCharForm = new int[this.boundParamCount];
    }
  }

  /**
   * Must come before defineCol; the arrays grow the same way as the bind arrays, reallocating only
   * when size exceeds their current length.
   */
  public void SetDefineArraySize(int size) {
    this.definedColCount = size;
    if (BcaDataType == null || size > BcaDataType.length) {
      BcaDataType = new int[this.definedColCount];
      BcaPrecision = new int[this.definedColCount];
      BcaScale = new int[this.definedColCount];
      BcaMaxlength = new int[this.definedColCount];
      BcaCharSet = new int[this.definedColCount];
      BcaCharForm = new int[this.definedColCount];
    }
  }

  /**
   * seq is one-based; charset and form are reset to 0, so setParamCharSet has to follow this call
   * to set nonzero values.
   */
  public void bindParam(int seq, int datatype, int precision, int scale,
    int maxlen) {
    paramDataType[seq - 1] = datatype;
    paramPrecision[seq - 1] = precision;
    paramScale[seq - 1] = scale;
    paramMaxlength[seq - 1] = maxlen;
    paramCharSet[seq - 1] = 0;
    paramCharForm[seq - 1] = 0;
  }

  public void setParamCharSet(int seq, int charform, int charset) {
    paramCharSet[seq - 1] = charset;
    paramCharForm[seq - 1] = charform;
  }

  public void defineCol(int seq, int datatype, int precision, int scale,
    int maxlen, int charset, int charform) {
    BcaDataType[seq - 1] = datatype;
    BcaPrecision[seq - 1] = precision;
    BcaScale[seq - 1] = scale;
    BcaMaxlength[seq - 1] = maxlen;
    BcaCharSet[seq - 1] = charset;
    BcaCharForm[seq - 1] = charform;
  }

  public void defineCol(int seq, int datatype, int precision, int scale,
    int maxlen) {
    BcaDataType[seq - 1] = datatype;
    BcaPrecision[seq - 1] = precision;
    BcaScale[seq - 1] = scale;
    BcaMaxlength[seq - 1] = maxlen;
    BcaCharSet[seq - 1] = 0;
    BcaCharForm[seq - 1] = 0;
  }

  // streamOut used to send request
  public void streamOut(OracleDataConsumer consumer) throws UtilException {
    // The mask clears bit 0x0008 and also every bit above 0xffff; the change stays in the options
    // field after the call.
    if (boundParamCount == 0) // no parameter data is sent, so clear OPTBIND
      options &= 0xfff7;
    consumer.writeB4(options);

    consumer.writeB2(cid);

    byte[] sqlText;

    // Without OPTPARSE the stored statement is cleared, so a later parse needs SetSqlStmt again.
    if ((options & OPTPARSE) == 0) {
      sqlText = emptyByteArray;
      sqlStmt = "";
    } else {
      consumer.getTransliterator().encode(sqlStmt);
      sqlText = consumer.getTransliterator().encode(sqlStmt);
    }

    consumer.writeBoolean(sqlStmt.length() > 0);
    if (wireCSmatchesOracleCS) {
      // Example: a 5-character statement that encodes to 7 bytes sends 7 here, while the else
      // branch sends 5.
      consumer.writeB4(sqlText.length);
    } else {
      consumer.writeB4(sqlStmt.length());
    }

    consumer.writeBoolean(dbLink.length() > 0);
    consumer.writeB4(dbLink.length());

    // inVector always has 7 entries, so this writes true and then 7.
    consumer.writeBoolean(inVector.length > 0);
    consumer.writeB4(inVector.length);

    consumer.writeBoolean(outVectorLength > 0);
    consumer.writeB4(outVectorLength);
    consumer.writeByte((byte) 0);

    // When OPTDEFINE is off, two zero bytes are written in the position of the flag and count.
    if ((options & OPTDEFINE) != 0) {
      consumer.writeBoolean(definedColCount > 0);
      consumer.writeB4(definedColCount);
    } else {
      consumer.writeByte((byte) 0);
      consumer.writeByte((byte) 0);
    }

    consumer.writeBoolean(boundParamCount > 0);
    consumer.writeB4(boundParamCount);

    // ACTUAL DATA TO SEND:
    // write out the sql text
    if (wireCSmatchesOracleCS) {
      consumer.writeBytes(sqlText, 0, sqlText.length);
    } else {
      // In CLR mode empty text writes nothing, which matches the zero length sent in the header.
      if (sqlText.length > 0)
        consumer.writeCLR(sqlText, 0, sqlText.length);
    }

    for (int i = 0; i < inVector.length; i++)
      consumer.writeB4(inVector[i]);

    // column defines
    if ((options & OPTDEFINE) != 0) {
      // Each descriptor holds the type, a 0x01 byte, precision and scale cut to bytes, the max
      // length and two zero 4-byte values, followed by one of two tails.
      for (int i = 0; i < definedColCount; i++) {
        consumer.writeByte((byte) BcaDataType[i]);
        consumer.writeByte((byte) 0x01);
        consumer.writeByte((byte) BcaPrecision[i]);
        consumer.writeByte((byte) BcaScale[i]);
        consumer.writeB4(BcaMaxlength[i]);
        consumer.writeB4(0); // TOID object ???
        consumer.writeB4(0); // vsn mjr object ???
        // Type 109 gets a 16-byte descriptor tail with one element and the charset; every other
        // type gets a zero CLR length, a zero short, the charset and the form.
        if (BcaDataType[i] == 109) { // fixme: check/use subtype?
          byte[] typeDescriptor = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0};
          consumer.writeB4(16);

          consumer.writeCLR(typeDescriptor, 0, typeDescriptor.length);
          consumer.writeB2((short) 0x01); //nb elements

          consumer.writeB2((short) BcaCharSet[i]);
          consumer.writeByte((byte) 0x00);
        } else {
          consumer.writeByte((byte) 0x00); //CLR Length          
          consumer.writeB2((short) 0x00);
          consumer.writeB2((short) BcaCharSet[i]);
          consumer.writeByte((byte) BcaCharForm[i]);
        }
        // Servers whose version value is at least 900000000 expect one extra zero byte per
        // descriptor.
        if (implConn.oracleServerVersion >= 900000000) {
          consumer.writeByte((byte) 0x00);
        }
      }
    }

    // Bind descriptors use the non-109 layout and are sent for boundParamCount entries whatever
    // the option bits are.
    for (int i = 0; i < boundParamCount; i++) {
      consumer.writeByte((byte) paramDataType[i]);
      consumer.writeByte((byte) 0x01);
      consumer.writeByte((byte) paramPrecision[i]);
      consumer.writeByte((byte) paramScale[i]);
      consumer.writeB4(paramMaxlength[i]);
      consumer.writeB4(0); // TOID object ???
      consumer.writeB4(0); // vsn mjr !!! object ???
      consumer.writeByte((byte) 0x00);
      consumer.writeB2((short) 0x00);
      consumer.writeB2((short) paramCharSet[i]);
      consumer.writeByte((byte) paramCharForm[i]);

      if (implConn.oracleServerVersion >= 900000000) {
        consumer.writeByte((byte) 0x00);
      }
    }
  }

  // streamIn used to read reply
  public void streamIn(OracleDataProvider provider) throws UtilException,
    SQLException {
    int outVectorCount = provider.readB2();
    // The array grows to the reply's count but never shrinks; outVectorLength changes only when it
    // grows, and the reply's own count of values is read.
    if ((outVector == null) || (outVector.length < outVectorCount)) {
      outVector = new int[outVectorCount];
      outVectorLength = outVectorCount;
    }
    // If the reply's count is smaller than the array, entries beyond it keep values from earlier
    // replies.
    for (int i = 0; i < outVectorCount; i++)
      outVector[i] = provider.readB4();
  }
}
