/*
 * Maps the columns of the current fetched row to reusable BaseData values for the driver's generic
 * result set layer, and saves and restores LOB locators through a RandomAccessFile. initialize
 * must run first, because getData, fetchAtPosition and close all use the stored index and cursor
 * id to reach the owning OracleImplStatement. getData picks the column descriptor by that index,
 * checks its null indicator, then branches on the column's native type code to decode the raw
 * bytes into strings, numbers, dates, timestamps, streams or LOB objects. The static date helpers
 * turn the server's seven-byte and longer date layouts into java.sql values.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseData;
import com.obnefen.jdbc.base.BaseImplBlob;
import com.obnefen.jdbc.base.BaseImplClob;
import com.obnefen.jdbc.base.BaseImplResultSet;
import com.obnefen.util.UtilException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class OracleImplResultset extends BaseImplResultSet
{
	private static String footprint=   "$Revision:   3.33.1.1  $";

	public int getColumnAccess() { return 2; }

	/**
	 * Cursor id of this result set on the statement; zero means there is nothing to close on the
	 * server.
	 */
	private short ResultSetsOraCid=0;
	/**
	 * Index into the statement's CurrentRSDescriptions, choosing which result set's column
	 * descriptors this object reads.
	 */
	private int RSIndex;

	public OracleImplResultset()
	{
		// One BaseData instance is created here and overwritten by every getData call, so a caller
		// must consume the returned value before asking for the next column.
		reusablebasedata = new com.obnefen.jdbc.base.BaseData(null);
	}

	public void reset()
	{
		super.reset();
	}

	/**
	 * Must be called before getData, fetchAtPosition or close, since all three use these two
	 * fields.
	 */
	public void initialize (short cid,int index)
	{
		this.RSIndex = index;
		this.ResultSetsOraCid = cid;
	}

	protected boolean setupForNextResultSetInMultipleResult(int resultSetIndex) throws java.sql.SQLException
	{
		return true;
	}

	public void writeBlob (RandomAccessFile
			file,com.obnefen.jdbc.base.
					BaseImplBlob        blob) throws SQLException,IOException
	{
		// readBlob reads back exactly 86 locator bytes and then the boolean, so the locator
		// written here must be that long or the flag is read from the wrong position.
		file.write(((OracleImplBlob)blob).bloblocator);
		file.writeBoolean(((OracleImplBlob)blob).CheckIsBFILE());
	}

	public com.obnefen.jdbc.base.BaseImplBlob readBlob(RandomAccessFile file) throws SQLException,IOException
	{

		byte[] buffer = new byte[86];
		file.read(buffer);
		return new OracleImplBlob(buffer,(OracleImplStatement)implStatement, file.readBoolean());

	}

	public void writeClob (RandomAccessFile file,com.obnefen.jdbc.base.BaseImplClob clob)
			throws SQLException,IOException
	{
		file.write(((OracleImplClob)clob).cloblocator);
	}

	/**
	 * No charset is stored by writeClob, so it is rebuilt from the locator itself: bytes 32 and 33
	 * form a big-endian value, for example 0x01 and 0x02 give 258.
	 */
	public com.obnefen.jdbc.base.BaseImplClob readClob(RandomAccessFile file) throws SQLException,IOException
	{

		int charsetid;
		byte[] buffer = new byte[86];
		file.read(buffer);
		charsetid = ((((int)buffer[32])&0x000000ff)<<8)+(((int)buffer[33])&0x000000ff);
		return new OracleImplClob(buffer,(OracleImplStatement)implStatement, charsetid);
	}
	private com.obnefen.jdbc.base.BaseData reusablebasedata;
	private char[] valueAsString=null;

	/**
	 * Returns the shared reusable BaseData, not a new object; a nonzero indicator marks SQL NULL,
	 * and unknown type codes fall through to return the value left from the previous call.
	 */
	public BaseData getData (int colonr, int targetJDBCType) throws SQLException
	{
		int tmpint;
		OracleImplStatement oracleStatement=(OracleImplStatement)implStatement;
		OracleColumn col = (OracleColumn)oracleStatement.CurrentRSDescriptions[RSIndex].get(colonr);
		if ( col.indicator != 0 )
		{
			// For database metadata result sets, column 1 (and column 5 for three of the kinds)
			// comes back as "" rather than NULL; all other columns fall through to setNull.
			if(oracleStatement.databaseMetaDataResultSet!=0)
			{
				// some metadata columns report an empty string instead of NULL
				if(colonr==1 && (oracleStatement.databaseMetaDataResultSet== 1
						|| oracleStatement.databaseMetaDataResultSet== 2
						|| oracleStatement.databaseMetaDataResultSet== 5
						|| oracleStatement.databaseMetaDataResultSet== 6
						|| oracleStatement.databaseMetaDataResultSet== 16
						|| oracleStatement.databaseMetaDataResultSet== 9
						|| oracleStatement.databaseMetaDataResultSet== 14
						|| oracleStatement.databaseMetaDataResultSet== 12
						|| oracleStatement.databaseMetaDataResultSet== 11
						|| oracleStatement.databaseMetaDataResultSet== 10
						|| oracleStatement.databaseMetaDataResultSet== 8
						|| oracleStatement.databaseMetaDataResultSet== 13))
				{
					reusablebasedata.setString("");
					return reusablebasedata;
				}
				else if(colonr==5  &&(oracleStatement.databaseMetaDataResultSet== 12
						|| oracleStatement.databaseMetaDataResultSet== 11
						|| oracleStatement.databaseMetaDataResultSet== 10))
				{
					reusablebasedata.setString("");
					return reusablebasedata;
				}
			}
			reusablebasedata.setNull(targetJDBCType);
			return reusablebasedata;
		}

		switch (col.OCINativeType)
		{
			case 1:
			case 11:
			case 96:
			case 104:
				try
				{
					String s = col.transliterator.decode(col.data,0,col.len);
					reusablebasedata.setString(s);
				}
				catch(UtilException e)
				{
					throw ((OracleImplStatement)super.implStatement).comm.exceptions.getException(e);
				}
				break;
			case 8:
				try
				{
					String s = col.transliterator.decode(col.data,0,col.len);
					StringReader reader = new StringReader(s);
					reusablebasedata.setCharacterStreamReader(reader);
				}
				catch(UtilException e)
				{
					throw ((OracleImplStatement)super.implStatement).comm.exceptions.getException(e);
				}
				break;
			case 2:
			case 6:
			{
				// The decoding of the numeric bytes is chosen by the requested JDBC type: a long
				// for some codes, a float or double parsed from the decoded text, a BigDecimal, or
				// a string by default.
				switch(targetJDBCType)
				{
					case 1:
					case 3:
					case 4:
					case 5:
					case 9:
						reusablebasedata.setLong(OracleVNU.convertVNUToLong(col.data,col.len,exceptions));
						break;
					case 6:
						reusablebasedata.setFloat(Float.parseFloat(OracleVNU.convertVNUToString(col.data,0,col.len,0)));
						break;
					case 7:
						reusablebasedata.setDouble(Double.parseDouble(OracleVNU.convertVNUToString(col.data,0,col.len,0)));
						break;
					case 8:
						// When the column's own type is 6 or 8, the value is handed back as text
						// instead of a BigDecimal, formatted through BigDecimal here or through
						// Double in the default branch.
						if(col.type==8 || col.type==6)
						{
							reusablebasedata.setString(new BigDecimal(OracleVNU.convertVNUToString(col.data,0,col.len,-1)).toString());
						}
						else
						{
							reusablebasedata.setBigDecimal(new BigDecimal(OracleVNU.convertVNUToString(col.data,0,col.len,col.scale)));
						}
						break;
					default:
					{
						if(col.type==8 || col.type==6)
						{
							reusablebasedata.setString(new Double(OracleVNU.convertVNUToString(col.data,0,col.len,0)).toString());
						}
						else
						{
							reusablebasedata.setString(OracleVNU.convertVNUToString(col.data,0,col.len,col.scale));
						}
						break;
					}
				}
			}
			break;
			case 100:
			{
				// If the first byte's top bit is set, that bit is cleared and the four bytes are
				// read big-endian; otherwise every bit is inverted. For example 0xBF 0x80 0x00
				// 0x00 gives 0x3F800000, which is 1.0f, and 0x40 0x7F 0xFF 0xFF inverts to
				// 0xBF800000, which is -1.0f.
				tmpint=(col.data[0]&0x80)!=0 ? 
						((((int)col.data[0])&0x7f)<<24)+((((int)col.data[1])&0xff)<<16)+((((int)col.data[2])&0xff)<<8) 
						+(((int)col.data[3])&0xff) 
						: ((~((int)col.data[0])&0xff)<<24)+((~((int)col.data[1])&0xff)<<16)
						+((~((int)col.data[2])&0xff)<<8) + (~((int)col.data[3])&0xff);
				reusablebasedata.setFloat(Float.intBitsToFloat(tmpint));
			}
			break;
			case 101:
			{
				long bits;
				// the sign bit of the first byte decides the encoding of all eight bytes
				int high=(col.data[0]&0x80)!=0 ? 
						((((int)col.data[0])&0x7f)<<24)+((((int)col.data[1])&0xff)<<16)+((((int)col.data[2])&0xff)<<8) 
						+(((int)col.data[3])&0xff) 
						: ((~((int)col.data[0])&0xff)<<24)+((~((int)col.data[1])&0xff)<<16)
						+((~((int)col.data[2])&0xff)<<8) + (~((int)col.data[3])&0xff);
				int low=(col.data[0]&0x80)!=0 ? 
						((((int)col.data[4])&0xff)<<24)+((((int)col.data[5])&0xff)<<16)+((((int)col.data[6])&0xff)<<8) 
						+(((int)col.data[7])&0xff) 
						: ((~((int)col.data[4])&0xff)<<24)+((~((int)col.data[5])&0xff)<<16)
						+((~((int)col.data[6])&0xff)<<8) + (~((int)col.data[7])&0xff);
				// low is masked to 32 bits so its sign does not spread into the high word; for
				// example 0xBF 0xF0 followed by six zero bytes gives 0x3FF0000000000000, which is
				// 1.0.
				bits=((long)high)<<32|(((long)low)&0xFFFFFFFFL);
				reusablebasedata.setDouble(Double.longBitsToDouble(bits));
			}
			break;

			case 12:
				switch(targetJDBCType)
				{
					case 11:
						reusablebasedata.setDate(ORADate2RealJDBCDate(col.data));
						break;
					default:
						reusablebasedata.setTimestamp(ORADate2JDBCDate(col.data));
						break;
				}
				break;
			case 23:
			{
				// The copy is cut to col.len so the caller gets only the valid bytes and never
				// shares the column's buffer.
				byte[] buf = new byte[col.len];
				System.arraycopy (col.data, 0, buf, 0, col.len);
				reusablebasedata.setBytes(buf);
			}
			break;
			case 24:
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(col.data, 0, col.len);
				reusablebasedata.setBinaryStream(stream);
			}
			break;

			case 113:
				reusablebasedata.setBlob(new OracleImplBlob(col.data,oracleStatement));
				break;
			case 114:
				reusablebasedata.setBlob(new OracleImplBlob(col.data,oracleStatement, true));
				break;
			case 112:
				// A zero charset id is replaced by the connection's reported charset, or by its
				// national charset when charSetForm is not 1. It is stored back on the column, so
				// later rows skip this lookup.
				if(col.charSetId==0){
					if(col.charSetForm == 1){
						col.charSetId = ((OracleImplConnection)implStatement.implConnection).originalReportedOraCharset;
					}
					else{
						col.charSetId = ((OracleImplConnection)implStatement.implConnection).originalReportedOraNCharset;
					}
				}
				OracleImplClob bc = new OracleImplClob(col.data,oracleStatement, col.charSetId);
				reusablebasedata.setClob(bc);
				break;
			case 2007:
			{
				if(col.charSetId==0){
					if(col.charSetForm == 1){
						col.charSetId = ((OracleImplConnection)implStatement.implConnection).originalReportedOraCharset;
					}
					else{
						col.charSetId = ((OracleImplConnection)implStatement.implConnection).originalReportedOraNCharset;
					}
				}
				reusablebasedata.setClob(new OracleImplClob(col.data,oracleStatement, true, col.charSetId));
			}
			break;
			case 180:
			case 231:
				reusablebasedata.setTimestamp(ORATimestamp2JDBCDate(col.data,col.len));
				break;
			case 181:
				Timestamp dat = ORATimestamp2JDBCDate(col.data,col.len);
				// The session offset is added to the decoded time, and the nanoseconds are copied
				// back afterwards because building a Timestamp from milliseconds keeps only
				// millisecond precision.
				long SessionTimeZoneToOraServerTimeZoneDifferenceInMS=
						((OracleImplConnection)implStatement.implConnection).SessionTimeZoneOffsetMillis;
				Timestamp sld = new Timestamp(
						ORATimestamp2JDBCDate(col.data,col.len).getTime()+
								SessionTimeZoneToOraServerTimeZoneDifferenceInMS);
				sld.setNanos(dat.getNanos());
				reusablebasedata.setTimestamp(sld);
				break;
			default:break;
		}
		return reusablebasedata;
	}
	/**
	 * Example: bytes 120, 124, 3, 15, 11, 31, 1 give century 20 and year 24, so 2024; the
	 * Timestamp gets year 124, month 2 (March), day 15 and 10:30:00. Bytes above 127 arrive
	 * negative and are restored by adding 256.
	 */
	public static Timestamp ORADate2JDBCDate(byte[] oraDate)
 {
  // bytes: century+100, year+100, month, day, hour+1, minute+1, second+1
  int centuryByte;
  if(oraDate[0] >= 0)
   centuryByte = oraDate[0];
  else
   centuryByte = 256 + oraDate[0];
  int yearByte;
  if(oraDate[1] >= 0)
   yearByte = oraDate[1];
  else
   yearByte = 256 + oraDate[1];
  int year = 100*(centuryByte-100) + (yearByte - 100) - 1900;
  int month = oraDate[2] - 1;
  int day = oraDate[3];
  int hour = oraDate[4] - 1;
  int minute = oraDate[5] - 1;
  int second = oraDate[6] - 1;
  return new Timestamp(year, month, day, hour, minute, second, 0);
 }


	/**
	 * Same year and month arithmetic as ORADate2JDBCDate, but only the first four bytes are read
	 * and no time of day is kept.
	 */
	public static java.sql.Date ORADate2RealJDBCDate(byte[] oraDate)
	{
		// bytes: century+100, year+100, month, day
		int centuryByte;
		if(oraDate[0] >= 0)
			centuryByte = oraDate[0];
		else
			centuryByte = 256 + oraDate[0];
		int yearByte;
		if(oraDate[1] >= 0)
			yearByte = oraDate[1];
		else
			yearByte = 256 + oraDate[1];
		int year = 100*(centuryByte-100) + (yearByte - 100) - 1900;
		int month = oraDate[2] - 1;
		int day = oraDate[3];
		return new java.sql.Date(year, month, day);
	}

	private static int[] powersOfTen={0,0,1,10,100,1000,10000,100000,1000000,10000000,100000000,100000000,1000000000};


	/**
	 * The nanoseconds are read from bytes 7 to 10 as a big-endian value only when the length
	 * exceeds 7; for example 0x00 0x07 0xA1 0x20 gives 500000 nanoseconds. Shorter values keep
	 * zero.
	 */
	public static Timestamp ORATimestamp2JDBCDate(byte[] AsOraTimestampBytes,int StatementDefinitionLen)
	{
		int year,month,day; int hour,minute,second,nanos=0;
		year = ((AsOraTimestampBytes[0]>=0 ? AsOraTimestampBytes[0] : 256 + AsOraTimestampBytes[0]) - 100)*100 + ((AsOraTimestampBytes[1]>=0 ? AsOraTimestampBytes[1] : 256 +  AsOraTimestampBytes[1]) - 100);
		month  = AsOraTimestampBytes[2]-1;
		day    = AsOraTimestampBytes[3];
		hour   = AsOraTimestampBytes[4]-1;
		minute = AsOraTimestampBytes[5]-1;
		second = AsOraTimestampBytes[6]-1;
		if(StatementDefinitionLen>7)
			nanos=(AsOraTimestampBytes[7]>=0 ? AsOraTimestampBytes[7] : 256 + AsOraTimestampBytes[7])*16777216
					+ (AsOraTimestampBytes[8]>=0 ? AsOraTimestampBytes[8] : 256 + AsOraTimestampBytes[8])*65536
					+ (AsOraTimestampBytes[9]>=0 ? AsOraTimestampBytes[9] : 256 + AsOraTimestampBytes[9])*256
					+ (AsOraTimestampBytes[10]>=0 ? AsOraTimestampBytes[10] : 256 + AsOraTimestampBytes[10]);
		return new java.sql.Timestamp(year-1900, month, day, hour, minute, second,nanos);
	}

	/**
	 * Moves to the next row through the statement's fetchNext2 for this result set's index.
	 */
	public boolean fetchAtPosition (int pos) throws SQLException
	{
		OracleImplStatement oracleStatement=(OracleImplStatement)implStatement;
		return oracleStatement.fetchNext2(false, RSIndex,
				null);
	}

	public void close() throws SQLException
	{
		OracleImplStatement oracleStatement=(OracleImplStatement)implStatement;
		// The cursor id is cleared after closing, so a second close skips the statement call and
		// goes straight to the base class.
		if(ResultSetsOraCid!=0)
		{
			oracleStatement.closeResultset(ResultSetsOraCid,RSIndex);
			ResultSetsOraCid=0;
		}
		super.close();
	}
}
