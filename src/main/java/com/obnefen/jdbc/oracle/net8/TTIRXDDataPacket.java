/*
 * Encodes bound parameter values into row-data packets and decodes fetched column values and
 * output parameter values from them. An instance works either on columns, set by the BaseColumns
 * constructor or reset, or on parameters, set by the BaseParameters constructor or reset.
 * streamOut writes only parameters. streamIn reads columns when they are set and parameters
 * otherwise. Each stream method keeps the consumer or provider it was given, and the
 * appendRXDData, readRXDData* and readExtraLongLen helpers use it afterwards, so they dereference
 * null if called before the matching stream call. Scratch buffers (vnuBuffer, oracleDateArray,
 * returnedLength, TmpBuf, TmpLen) belong to the instance and are reused across parameters and
 * calls.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.base.BaseBlob;
import com.obnefen.jdbc.base.BaseCharacterStreamWrapper;
import com.obnefen.jdbc.base.BaseClob;
import com.obnefen.jdbc.base.BaseColumns;
import com.obnefen.jdbc.base.BaseExceptions;
import com.obnefen.jdbc.base.BaseParameter;
import com.obnefen.jdbc.base.BaseParameters;
import com.obnefen.jdbc.oracle.OracleColumn;
import com.obnefen.jdbc.oracle.OracleImplBlob;
import com.obnefen.jdbc.oracle.OracleImplClob;
import com.obnefen.jdbc.oracle.OracleImplResultset;
import com.obnefen.jdbc.oracle.OracleImplStatement;
import com.obnefen.jdbc.oracle.OracleVNU;
import com.obnefen.util.UtilException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * TTC layer data packet object carrying row and parameter data.
 */
public class TTIRXDDataPacket extends TTIDataPacket
{
	/* CVS Stuff */
    private static       String footprint = "$Revision:   3.32.1.3  $";
	
	/* class variables */
	private BaseColumns				cols = null;
	/**
	 * Cached from cols.count(0) and used as the streamIn loop bound; it is zero in parameter mode,
	 * so no columns are read.
	 */
	private int						nrOfCols = 0;
	/**
	 * Caller-owned row buffers set by setCurrentRow; when non-null, streamIn offers each slot to
	 * the reader for reuse and stores the result back at index Offset+i.
	 */
	private byte[][]				CurrentRow;
	/**
	 * Lengths parallel to CurrentRow; streamIn stores -1 here for a column whose indicator is
	 * non-zero.
	 */
	private int[]					CurrentLen;
	/**
	 * Index of the first column in CurrentRow and CurrentLen, e.g. Offset 5 with three columns
	 * fills slots 5, 6 and 7.
	 */
	private int						Offset;
	/**
	 * One-element holders passed to readCLR so it can return both a buffer, possibly a different
	 * array from the one offered, and its length.
	 */
	private byte[][]				TmpBuf = new byte[1][];
	private int[]					TmpLen = new int[1];
	private BaseParameters			params = null;
	private BaseExceptions			baseexcepts;
	
	private OracleImplStatement		myImplStatement = null;
	private OracleDataConsumer		writerInUse     = null;
	private OracleDataProvider		readerInUse     = null;

	/**
	 * Shared empty array written as the zero-length value for null or unreadable parameters and
	 * used as the data of a null XMLTYPE column.
	 */
	private static byte[] nullValue = new byte[0];
	/**
	 * Out-parameter for encode: it receives how many bytes of the returned array are valid, and
	 * only that many are written.
	 */
	private int[] returnedLength = new int[1];
	/**
	 * Scratch for date encoding: 7 bytes are used for date and time values, 11 when nanoseconds
	 * are included.
	 */
	private byte[] oracleDateArray = new byte[11];

	/**
	 * Allocated at 22 bytes on first numeric parameter and reused by every later number conversion
	 * of this instance.
	 */
	private byte[] vnuBuffer = null;
	/**
	 * Supplies per-parameter maximum lengths that streamIn uses to spot long output parameters;
	 * when null, that check is skipped.
	 */
	private TTIFUN_OALL7 oAll7 = null;
	/**
	 * When true, streamOut writes LONGVARBINARY and LONGVARCHAR inline as VARBINARY and VARCHAR
	 * instead of deferring them as streams.
	 */
	private boolean bIsProcParameters = false;

	/**
	 * Constructor without columns or parameters.
	 */
	public TTIRXDDataPacket()
	{
		super();
		cols = null;
		nrOfCols = 0;
		params = null;
		TTCCode = OracleNet8Define.TTIRXD;
	}

	/**
	 * Constructor with an explicit packet code.
	 * @param	packetCode the TTC code of the packet
	 */
	public TTIRXDDataPacket(int packetCode)
	{
		super();
		cols = null;
		nrOfCols = 0;
		params = null;
		TTCCode = packetCode;
	}

	/**
	 * Returns the provider from the last streamIn, or null if streamIn has not run.
	 */
	public OracleDataProvider getReader() {
		return readerInUse;
	}


	/**
	 * Constructor for reading row data into the given columns.
	 * @param	columns
	 */
	public TTIRXDDataPacket(BaseColumns columns)
	{
		super();
		cols = columns;
		// The column count is cached here, so a later change to the columns object is not seen
		// until reset.
		nrOfCols = cols.count(0);
		params = null;
		TTCCode = OracleNet8Define.TTIRXD;

		// With no row buffers, streamIn allocates a fresh array per column until setCurrentRow is
		// called.
		CurrentRow = null;
	}
	
	
	/**
	 * Sets the row buffers that fetched column data is stored into.
	 * @param csbuf
	 * @param len
	 * @param offset
	 */
	public void setCurrentRow(byte[] csbuf[], int len[], int offset) 
	{
		// The references are kept, so streamIn writes directly into the caller's arrays.
		CurrentRow = csbuf;
		CurrentLen = len;
		Offset = offset;
	}
	
	/**
	 * Re-initialize the object with new columns.
	 * @param	columns
	 */
	public void reset(BaseColumns columns)
	{
		cols = columns;
		// CurrentRow, CurrentLen and Offset from an earlier setCurrentRow are kept, so the new
		// columns are stored into those arrays.
		nrOfCols = cols.count(0);
		params = null;
		TTCCode = OracleNet8Define.TTIRXD;
	}
		
	/**
	 * Constructor for sending and receiving parameter data.
	 * @param	parameters Parameters data from caller
	 * @param	myImplStatement
	 */
	public TTIRXDDataPacket(BaseParameters parameters, OracleImplStatement myImplStatement, boolean bIsProcParameters, TTIFUN_OALL7 oAll7)
	{
		super();
		this.myImplStatement = myImplStatement;
		params = parameters;
		cols = null;
		nrOfCols = 0;
		TTCCode = OracleNet8Define.TTIRXD;
		this.bIsProcParameters = bIsProcParameters;
		this.oAll7 = oAll7;
	}
	
	/**
	 * Re-initialize the object with new parameters.
	 * @param	parameters Parameters data from caller
	 * @param	implStatement
	 */
	public void reset(BaseParameters parameters, OracleImplStatement implStatement,boolean bIsProcParameters)
	{
		// oAll7 is not replaced here, so streamIn keeps using the packet given at construction for
		// long-parameter detection.
		myImplStatement = implStatement;
		params = parameters;
		cols = null;
		nrOfCols = 0;
		TTCCode = OracleNet8Define.TTIRXD;
		this.bIsProcParameters = bIsProcParameters;
	}
	
	/**
	 * Used by streamOut and streamIn for parameter getters; the helper methods take their own
	 * exception factory argument instead.
	 */
	public void setBaseExceptions(BaseExceptions excepts)
	{
		this.baseexcepts = excepts;
	}

	/**
	 * Writes part of the given data to the current writer.
	 * @param	b
	 * @param	offset
	 * @param	length
	 * @param	excepts
	 * @exception	SQLException
	 */
	public void appendRXDData(byte[] b, int offset, int length, BaseExceptions excepts) throws SQLException
	{
		try
		{
			// Writes into the consumer saved by the last streamOut, so further data can be
			// appended after the parameters.
			writerInUse.writeCLR(b, offset, length);
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}
	

	/**
	 * Writes the given data to the current writer.
	 * @param	data
	 * @param	excepts
	 * @exception	SQLException
	 */
	public void appendRXDData(byte[] data, BaseExceptions excepts) throws SQLException
	{
		try
		{
			writerInUse.writeCLR(data, 0, data.length);
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}

	/**
	 * Reads data into the buffer, starting at the given offset.
	 * @param	buffer
	 * @param	offset
	 * @param	excepts
	 * @return	int
	 * @exception	SQLException
	 */
	public int readRXDDataInBuffer(byte[] buffer, int offset, BaseExceptions excepts) throws SQLException
	{
		try
		{
			// Reads into the rest of the buffer, e.g. a 100-byte buffer with offset 30 accepts at
			// most 70 bytes; the reader's count is returned.
			return readerInUse.readCLRInBuf(buffer, offset, buffer.length - offset);
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}


	/**
	 * Reads data into the whole buffer.
	 * @param	data
	 * @param	excepts
	 * @return	int
	 * @exception	SQLException
	 */
	public int readRXDDataInBuffer(byte[] data, BaseExceptions excepts) throws SQLException
	{
		try
		{
			return readerInUse.readCLRInBuf(data, 0, data.length);
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}

	/**
	 * Reads the 4-byte extra-long length field.
	 * @param	excepts
	 * @return	int
	 * @exception	SQLException
	 */
	public int readExtraLongLen(BaseExceptions excepts) throws SQLException
	{
		try
		{
			return readerInUse.readB4();
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}

	/**
	 * Reads data followed by its indicator; returns null if the indicator marks a null value.
	 * @param	length
	 * @param	excepts
	 * @return	byte[]
	 * @exception	SQLException
	 */
	public byte[] readRXDData(int length, BaseExceptions excepts) throws SQLException
	{
		byte[] array = null;

		try
		{
			// Data is read before the indicator, so a null value still consumes its bytes and the
			// stream stays aligned.
			array = readerInUse.readCLR(length);

			if (readerInUse.readB2() != 0)
			{
				array = null;
			}
			
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
		return array;
	}

	/**
	 * Reads data without a following indicator.
	 * @param	length
	 * @param	excepts
	 * @return	byte[]
	 * @exception	SQLException
	 */
	public byte[] readRXDDataWithoutIndicator(int length, BaseExceptions excepts) throws SQLException
	{
		try
		{
			// No indicator is consumed here; the caller must read it if the stream carries one.
			return readerInUse.readCLR(length);
		}
		catch (UtilException ue)
		{
			throw excepts.getException(ue);
		}
	}

	/**
	 * Writes the actual data for a row.
	 * @param	dataConsumer
	 * @exception	UtilException
	 */
	public void streamOut(OracleDataConsumer dataConsumer) throws UtilException, SQLException
	{
		this.writerInUse = dataConsumer;
		// Stays -1 for every getter call in the loop; it is set only from the wrapper length of a
		// deferred character stream.
		int length = -1;
		String tmp_string;
		if (params != null)
		{
			int nrparam = params.count();

			InputStream istream = null;
			Reader ireader = null;

			for (int i = 0; i < nrparam; i++)
			{
				/* Leave parameters that are only for output */
				BaseParameter inPar = params.getInput(i + 1);
				if (inPar == null)
					continue;

				boolean outPar = params.getOutput(i + 1)!=null;

				int sqltype = inPar.sqlType;

				boolean isNational=false;
			
				//correct parameter types for procedures
				if (bIsProcParameters)
				{
					switch (sqltype)
					{
					case Types.LONGVARBINARY:
						sqltype = Types.VARBINARY;
						break;
					case Types.LONGVARCHAR:
						sqltype = Types.VARCHAR;
					}
				}

				
				switch (sqltype)
				{
					// Writes a single zero byte whatever the parameter holds.
					case -999: // binary integer
					{
						byte[] tmpbarray = new byte[1];
						tmpbarray[0] = (byte)0;

						writerInUse.writeCLR(tmpbarray, 0, tmpbarray.length);
						tmpbarray = null;
						break;
					}
					case Types.BINARY:
					case Types.VARBINARY:
					{
						byte[] barray = null;

						try
						{
							// A failing getter and a null result both become the empty value
							// rather than raising an error.
							barray = inPar.getBytes(length, baseexcepts);
						}
						catch (SQLException sqle)
						{
							barray = nullValue;
						}
						if(barray == null){
							barray = nullValue;
						}
						writerInUse.writeCLR(barray, 0, barray.length);

						break;
					}
					case Types.LONGVARBINARY:
						// The stream is only captured here and written after the loop, so it
						// follows every other parameter.
						try
						{
							istream = inPar.getBinaryStream(length, myImplStatement.implConn.connection, baseexcepts);
						}
						catch (SQLException sqle)
						{
							istream = new ByteArrayInputStream(nullValue);
						}
						break;
					case Types.LONGVARCHAR:
						try
						{
							ireader = inPar.getCharacterStreamReader(length, myImplStatement.implConn.connection, baseexcepts);
						}
						catch (SQLException sqle)
						{
							ireader = new BaseCharacterStreamWrapper(new StringReader(""), 0);
						}
						break;
					case Types.BIT:
					{
						byte[] barray = null;

						if (inPar.isNull())
						{
							barray =  nullValue;
						}
						else
						{
							try
							{
								// Booleans go as the text "1" or "0" in Cp1252, falling back to
								// the platform default charset if that encoding is unavailable.
								String bval = inPar.getBoolean(baseexcepts)?"1":"0";
								try
								{
									barray = bval.getBytes("Cp1252");
								}
								catch (UnsupportedEncodingException uee)
								{
									barray = bval.getBytes();
								}
							}
							catch (SQLException sqle)
							{
								barray = nullValue;
							}
						}
						writerInUse.writeCLR(barray, 0, barray.length);

						break;
					}
					case Types.TINYINT:
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					{
						// A null integer is an empty value; otherwise OracleVNU fills vnuBuffer
						// and one length byte is written before that many bytes.
						if (inPar.isNull())
						{
							byte[] barray =  nullValue;
							writerInUse.writeCLR(barray, 0, barray.length);
						}
						else
						{
							long longval = 0;

							try
							{
								// The catch rethrows, so conversion errors here propagate, unlike
								// the binary and string cases, which substitute a value.
								longval = inPar.getLong(baseexcepts);
							}
							catch (SQLException sqle)
							{
								throw sqle;
							}
							if (vnuBuffer==null)
							{
								vnuBuffer  = new byte[22];
							}
							int len2write = OracleVNU.convertLongToVNU(vnuBuffer,longval);
							writerInUse.writeByte((byte)len2write);
							writerInUse.writeBytes(vnuBuffer,0,len2write);
							
						}
						break;
					}
					case Types.NUMERIC:
					case Types.DECIMAL:
					{
						if (inPar.isNull())
						{
							byte[] barray =  nullValue;
							writerInUse.writeCLR(barray, 0, barray.length);
						}
						else
						{
							BigDecimal bigdec = null;

							try
							{
								bigdec = inPar.getBigDecimal(baseexcepts);
							}
							catch (SQLException sqle)
							{
								throw sqle;
							}
							if (vnuBuffer==null)
							{
								vnuBuffer  = new byte[22];
							}
							int len2write = OracleVNU.convertBigDecimalToVNU(vnuBuffer,bigdec);
							writerInUse.writeByte((byte)len2write);
							writerInUse.writeBytes(vnuBuffer,0,len2write);
							
						}
						break;
					}
					case Types.DOUBLE:
					case Types.REAL:
					case Types.FLOAT:
						if (inPar.isNull())
						{
							byte[] barray =  nullValue;

							writerInUse.writeCLR(barray, 0, barray.length);
						}
						else
						{
							// Three encodings are possible: text when the connection sends floats
							// as strings, VNU for servers below the version threshold, else
							// fixed-width binary.
							if(myImplStatement.implConn.getSendFloatParametersAsString())
							{
								try
								{
									String sval = Double.toString(inPar.getDouble(baseexcepts));
									// Use the parameter's own string form when the double text exceeds 15 characters
									if (sval.length() > 15)
									{
										sval=inPar.getString(length,baseexcepts);
									}
									byte[] sbuf;
									sbuf = writerInUse.getTransliterator().encode(sval,returnedLength);
									writerInUse.writeCLR(sbuf, 0, returnedLength[0]);
								}
								catch (SQLException sqle)
								{
									throw sqle;
								}
							}
							else 
							{
								if(myImplStatement.implConn.oracleServerVersion < 1000000000L)
								{
									String tmpval = null;

									// internal type code 9: boolean value
									if (inPar.getType()==9)
									{
										// Values of internal type 9 are turned into "1" or "0"
										// before the VNU conversion instead of being read as
										// strings.
										tmpval = inPar.getBoolean(baseexcepts)?"1":"0";
									}
									else
									{
										try
										{
											tmpval = inPar.getString(length,baseexcepts);
										}
										catch (SQLException sqle)
										{
											throw sqle;
										}
									}
									if (vnuBuffer==null)
									{
										vnuBuffer  = new byte[22];
									}
									int len2write = OracleVNU.convertStringToVNU(vnuBuffer,tmpval);
									writerInUse.writeByte((byte)len2write);
									writerInUse.writeBytes(vnuBuffer,0,len2write);
								}
								else
								{
									if (sqltype==Types.REAL)
									{
										// A length byte of 4 is followed by the float bits, with
										// the sign bit set when non-negative and all bits inverted
										// when negative: 1.0f (0x3F800000) goes as 0xBF800000, and
										// -1.0f (0xBF800000) goes as 0x407FFFFF. streamIn reverses
										// this.
										writerInUse.writeByte((byte)4);
										float f = inPar.getFloat(baseexcepts);
										int bits = Float.floatToIntBits(f);

										if ( bits >= 0 )
											 bits |=0x80000000;
										else
											 bits = ~bits;

										writerInUse.writeBigEndianInt32(bits);
									}
									else
									{
										// Same transform with 8 bytes: 1.0 (0x3FF0000000000000) is
										// sent as 0xBFF0000000000000.
										writerInUse.writeByte((byte)8);
										double d = inPar.getDouble(baseexcepts);
										long l = Double.doubleToLongBits(d);

										if ( l >= 0 )
											 l |=0x8000000000000000l;
										else
											 l = ~l;

										writerInUse.writeBigEndianInt64(l);
									}
								}
							}

						}
						break;

					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:

						if (inPar.isNull())
						{
							byte[] barray =  nullValue;

							writerInUse.writeCLR(barray, 0, barray.length);
						}
						else
						{
							try
							{
								// Calendar.getInstance uses the JVM default time zone, so fields
								// are taken in local time.
								Calendar calendar = Calendar.getInstance();
								int year;
								Date date ;
								boolean useNanos =  false;
								// The branch tests inPar.sqlType, which equals sqltype here
								// because only the long types are remapped above.
								if (inPar.sqlType == Types.TIMESTAMP)
								{
									date = inPar.getTimestamp(baseexcepts);
								
									// Nanoseconds are sent only when non-zero and the server
									// version value is at least 900000000; otherwise the 7-byte
									// form drops the fraction.
									if (((Timestamp)date).getNanos() > 0  && myImplStatement.implConn.oracleServerVersion >= 900000000L){
										useNanos = true;
									}
								}
								else if (inPar.sqlType == Types.TIME)
								{
									date = inPar.getTime(baseexcepts);
								}
								else
								{
									date = inPar.getDate(baseexcepts);
								}
								calendar.setTime(date);

								year = calendar.get(calendar.YEAR);
								// Example: 2024-03-05 14:07:09 becomes 120, 124, 3, 5, 15, 8, 10.
								oracleDateArray[0] = (byte) ((year / 100) + 100); //century
								oracleDateArray[1] = (byte)((year % 100) + 100); //year
								oracleDateArray[2] = (byte) (calendar.get(calendar.MONTH) +
												   1); /* Jan=0 in java. Must be in [1,12] in oracle */
								oracleDateArray[3] = (byte) calendar.get(calendar.DATE);
								oracleDateArray[4] = (byte) (calendar.get(calendar.HOUR_OF_DAY) + 1); /* Must be in [1,24] in oracle, although represented in [0,23] in java */
								oracleDateArray[5] = (byte) (calendar.get(
										calendar.MINUTE) + 1); /* Must be in [1,60] in oracle, although represented in [0,59] in java */
								oracleDateArray[6] = (byte) (calendar.get(
										calendar.SECOND) + 1); /* Must be in [1,60] in oracle, although represented in [0,59] in java */
								if(useNanos){
		    						int nanos = ((Timestamp)date).getNanos();
									// Nanoseconds are appended big-endian, e.g. 500000000
									// (0x1DCD6500) gives 0x1D, 0xCD, 0x65, 0x00.
									oracleDateArray[7] = (byte) (nanos >> 24);
									oracleDateArray[8] = (byte) (nanos >> 16 & 0xff);
									oracleDateArray[9] = (byte) (nanos >> 8 & 0xff);
									oracleDateArray[10] = (byte) (nanos & 0x000000ff);
									writerInUse.writeCLR(oracleDateArray, 0, 11);
								}else{
									writerInUse.writeCLR(oracleDateArray, 0, 7);
								}
							}
							catch (SQLException sqle)
							{
									// Any getter failure sends the value as null instead of
									// propagating.
									byte[] barray =  nullValue;

									writerInUse.writeCLR(barray, 0, barray.length);
							}
						}
						break;
					case Types.CLOB:
					{
						byte[] barray = null;

						// internal type code 20: Clob value
						if (inPar.getType()==20)
						{
							// The locator comes from the native clob implementation; a value that
							// is not a BaseClob, or has no implementation, is sent empty.
							if (inPar.getObject() instanceof BaseClob)
							{
								OracleImplClob clob = (OracleImplClob)((BaseClob)inPar.getObject()).getNativeImplClob();

								if (clob !=null)
								{
									barray = clob.cloblocator;
								}
								else
								{
									barray = nullValue;
								}
							}
							else
							{
									barray = nullValue;
							}
						}
						else if (inPar.isNull())
						{
							barray = nullValue;
						}
						else
						{
							// Other non-null values must already be a byte array, or the cast
							// throws ClassCastException.
							barray = (byte[])inPar.getObject();
						}
						
						// write length before the CLOB-locator, on the same way 
						//as done when fetching LOBs.
						writerInUse.writeB4(86);
						writerInUse.writeCLR(barray, 0, barray.length);

						break;
					}
					case Types.BLOB:
					{
						byte[] barray = null;

						// internal type code 19: Blob value
						if (inPar.getType()==19)
						{
							// Mirrors the CLOB case, taking the locator from the native blob
							// implementation.
							if (inPar.getObject() instanceof BaseBlob)
							{
								OracleImplBlob blob = (OracleImplBlob)((BaseBlob)inPar.getObject()).getNativeImplBlob();

								if (blob !=null)
								{
									barray = blob.bloblocator;
								}
								else
								{
									barray = nullValue;
								}
							}
							else
							{
									barray = nullValue;
							}
						}
						else if (inPar.isNull())
						{
							barray = nullValue;
						}
						else
						{
							// Other non-null values must already be a byte array, or the cast
							// throws ClassCastException.
							barray = (byte[])inPar.getObject();
						}
						
						// write length before the BLOB-locator, on the same way 
						//as done when fetching LOBs.
						writerInUse.writeB4(86);
						writerInUse.writeCLR(barray, 0, barray.length);

						break;
					}
					case -10:
					case -9:
					case -8:
						// national character types, written as strings below
						isNational=true;
					// Reached by every type not handled above and, through fall-through, by the
					// national types with isNational set.
					default:
					{
						try
						{
							// Values of internal type 9 go as integer text, e.g. 42 becomes "42".
							if (inPar.getType()==9)
							{
								if (inPar.isNull())
									tmp_string = null;
								else
									tmp_string = Integer.toString(inPar.getInteger(baseexcepts));
							}
							else
							{
								tmp_string = inPar.getString(length,baseexcepts);
							}
						}
						catch (SQLException sqle)
						{
							// A getter failure sends an empty string rather than the zero-length
							// null value used below.
							tmp_string = "";
						}

						if (tmp_string == null){
							writerInUse.writeCLR(nullValue, 0, nullValue.length);
						}
						else{
							byte[] sbuf;
							if (isNational)
								sbuf = writerInUse.getTransliteratorForNationalCharset().encode(tmp_string,returnedLength);
							else
								sbuf = writerInUse.getTransliterator().encode(tmp_string,returnedLength);
							writerInUse.writeCLR(sbuf, 0, returnedLength[0]);
						}

						break;
					}
				}
			}
			// The binary stream is checked first; when one was captured, any captured reader is
			// not written.
			if (istream != null)
			{
				writerInUse.writeCLR(istream);
			}
			else if (ireader != null)
			{
				// The reader is always a BaseCharacterStreamWrapper here; its length sizes the
				// output stream, and the fallback wrapper has length 0.
				length = (int)((BaseCharacterStreamWrapper)ireader).length();
				OutputStream out = writerInUse.getCLROutputStream(writerInUse, length);
				writerInUse.getTransliterator().encode(ireader,length, out);
				// Flushing pushes the encoded characters into the packet; an IOException is
				// reported as UtilException 1018.
				try { out.flush(); } catch (IOException ioe) { throw new UtilException(1018); }
			}
		}
	}


	/**
	 * Reads the actual data for a row.
	 * @param	dataReader
	 * @exception	UtilException
	 */
	public void streamIn(OracleDataProvider dataReader) throws UtilException, SQLException
	{
		// Kept so the read helpers can continue from the same provider after this call returns.
		this.readerInUse = dataReader;
		if (cols != null)
		{
		    // Column mode wins: parameters are read only when no columns are set.
		    for (int i = 0; i < nrOfCols; i++)
		    {
		        OracleColumn col = (OracleColumn) cols.get(i+1);
				// Example: precision 10 reads at most 10 bytes and precision 32000 at most 4000;
				// this limit applies only when there are no row buffers.
				int lenToRead = Math.min(col.precision, 4000);

				if (col.OCINativeType == OracleNet8Define.ORA_XMLTYPE)
				{
					int lobLen;

					// Three length-prefixed chunks are read and discarded, a zero length reading
					// nothing; a two-byte field and the data length with another two-byte field
					// follow.
					lobLen = readerInUse.readB4();
					if (lobLen>0){
						readerInUse.readCLR(lobLen);
					}

					lobLen = readerInUse.readB4();
					if (lobLen>0){
						readerInUse.readCLR(lobLen);
					}

					lobLen = readerInUse.readB4();
					if (lobLen>0){
						readerInUse.readCLR(lobLen);
					}

					readerInUse.readB2();

					lobLen = readerInUse.readB4();
					readerInUse.readB2();

					if (lobLen>0)
					{
						// keep the 86-byte locator that follows an 8-byte header
						col.data = readerInUse.readCLR(lobLen);
						byte[] arr = new byte[86];
						System.arraycopy(col.data,8,arr,0,86);
						col.data = arr;
						col.len = col.data.length;
					}
					else
					{
						col.data = nullValue;
						col.len = 0;
					}
				}
				else if (col.OCINativeType == OracleNet8Define.ORA_CLOB || col.OCINativeType == OracleNet8Define.ORA_BLOB || col.OCINativeType == OracleNet8Define.ORA_BFILE)
				{
					// LOB columns carry a length and then the locator bytes; a zero length reads
					// no bytes.
					int lobLen = readerInUse.readB4();
					if (lobLen>0)
					{
						col.data = readerInUse.readCLR(lobLen);
						col.len = col.data.length;
					}
				}
				else
				{
					if (CurrentRow != null) {
						// The row's existing buffer is offered for reuse; the reader may hand back
						// another array in TmpBuf[0], with its length in TmpLen[0].
						TmpBuf[0] = CurrentRow[Offset+i];
						readerInUse.readCLR(TmpBuf, TmpLen);
						col.data = TmpBuf[0];
						col.len = TmpLen[0];
					} else {
						col.data = readerInUse.readCLR(lenToRead);
						col.len = col.data.length;
					}
				}


				// An indicator follows every column's data in all three branches; non-zero marks
				// the value null.
				col.indicator = readerInUse.readB2();

				/*
				 * Store the data in the current row, or mark it with
				 * length -1 if the indicator denotes a null value.
				 */
				if (CurrentRow != null) {
					// A null column leaves the old buffer in CurrentRow, so it is offered again
					// for reuse on the next row.
					if (col.indicator != 0)
						CurrentLen[Offset+i] = -1;
					else {
						CurrentRow[Offset+i] = col.data;
						CurrentLen[Offset+i] = col.len;
					}
				}

		    } // End of for (int i = 0; i < nrOfCols; i++)
		}
		else
        {
			byte[] barray = null;

            short ind;
        	BaseParameter param;
        	// Only output parameters are read, in order; input-only ones have nothing in the
        	// stream and are skipped.
        	if (params != null)
        	{
				int nrparam = params.count();
	            boolean isFirstPar=true;
				boolean wasPrevLong = false;
        	    for (int i = 0; i < nrparam; i++)
        	    {
        	        param = params.getOutput(i + 1);
        	        if (param == null)
		        	        continue;

							// Trace for normal A, long B, normal C: A reads no extra byte; B reads
							// one extra byte because it is not first and A was not long; C reads
							// one extra byte because B was long.
							if (wasPrevLong){
								readerInUse.readByte();
							}

							// getParamMaxLength takes a zero-based index, while params is indexed
							// from 1.
							if (oAll7!=null&&oAll7.getParamMaxLength(i)==32767){
								// long parameter: read a separator byte unless it is
								// the first parameter or follows another long one
								if(!isFirstPar && !wasPrevLong){
									readerInUse.readByte();
								}
								wasPrevLong = true;
							}else{
								wasPrevLong = false;
							}

							boolean isNational = false;
				boolean hasInParam = (params.getInput(i+1)!=null);

        	        switch (param.sqlType)
        	        {
        	            case -999: // binary integer
        	            {

        	            	byte[] resData;

							resData = readerInUse.readCLR(0);
							if (resData != null){

								// The first byte holds the size and the value follows unsigned and
								// big-endian: [1, 0xFF] gives 255 and [2, 0x01, 0x2C] gives
								// 256*1+44 = 300. Any other size sets null.
								switch (resData[0] /*Size*/)
								{
									case 1: {
										/*Int Size*/
										param.setShort((short) (resData[1]>=0?resData[1]:256+resData[1]));
									}
									break;
									case 2: {
										/*Int Size*/
										param.setShort((short) (
										(256*(short)(resData[1]>=0?resData[1]:256+resData[1])) +
										(short)(resData[2]>=0?resData[2]:256+resData[2])));
									}
									break;
									default: {
										/*Int Size*/
										param.setNull(3);
									}
								}

							}
							else{
								param.setNull(3);
							}

							// The indicator is consumed to keep the stream aligned but does not
							// change the value set above.
							ind = readerInUse.readB2();
							break;
						}
						// Falls through into the CLOB case with isNational set, so the locator is
						// bound to the national charset.
						case -10:
							isNational=true;
						case Types.CLOB:
							// A zero length means null with no locator bytes; otherwise exactly 86
							// bytes are read whatever the length says.
							if (readerInUse.readB4()==0){
								param.setNull(20);
							}
							else
							{
								byte[] lobloc = readerInUse.readCLR(86);
		        	            param.setClob(new OracleImplClob(lobloc,myImplStatement,(isNational?myImplStatement.implConn.originalReportedOraNCharset:myImplStatement.implConn.originalReportedOraCharset)));
							}
							ind = readerInUse.readB2();

							if (ind!=0)
								param.setNull(20);
	        	            /* A positive scale holds the original
	        	             * type of the parameter (offset by 1000);
	        	             * restore it and clear the scale.
	        	             */
							if (param.scale > 0)
							{
								// Example: a scale of 1012 restores sqlType 12 and sets the scale
								// to 0.
								param.sqlType = param.scale - 1000;
								param.scale = 0;

							}
							break;
						case Types.TINYINT:
						case Types.BIGINT:
						case Types.INTEGER:
						case Types.SMALLINT:
						{
							// The VNU bytes are read before the indicator and converted only when
							// the indicator is zero.
							barray = readerInUse.readCLR(22);
							ind = readerInUse.readB2();

							if (ind != 0)
							{
								param.setNull(4);
							}
							else {
								param.setLong(
									(OracleVNU.convertVNUToLong(barray,barray.length,baseexcepts)));
							}
							break;
						}
        	            case Types.LONGVARBINARY:
        	            case Types.VARBINARY:
        	            case Types.BINARY:
        	            {
        	            	byte[] resData;

							// The bytes are set before the indicator is checked; a non-zero
							// indicator then overrides them with setNull.
							resData = readerInUse.readCLR(4000);
        	            	param.setBytes(resData);
							ind = readerInUse.readB2();
							if (ind != 0)
								param.setNull(2);
							break;
						}
						case Types.NUMERIC:
						case Types.DECIMAL:
						{
							barray = readerInUse.readCLR(22);
							ind = readerInUse.readB2();

							if (ind != 0)
							{
								param.setData(8, null);
							}
							else {
								// The parameter's scale is passed to the conversion, and the
								// result is stored as string data.
								param.setData(10, OracleVNU.convertVNUToString(barray, 0, barray.length, param.scale));
							}
							break;
						}
						case Types.FLOAT:
						case Types.REAL:
						case Types.DOUBLE:
						{
							// When floats are sent as strings this block is skipped and control
							// falls into default, which reads the value as text.
							if(!myImplStatement.implConn.getSendFloatParametersAsString())
							{
								if(myImplStatement.implConn.oracleServerVersion < 1000000000L)
								{
									barray = readerInUse.readCLR(22);
									ind = readerInUse.readB2();

									if (ind != 0)
									{
										param.setData(7, null);
									}
									else {
										param.setData(7, new Double(OracleVNU.convertVNUToDouble(barray,barray.length)));
									}
									// This break leaves the switch, so the binary formats below
									// are only read for newer servers.
									break;
								}

								if (param.sqlType==Types.REAL)
								{
									byte b1,b2,b3,b4;
									int l1,l2,l3,l4,s;
									/*Actually read float*/
best_float_format:
									{
										barray = readerInUse.readCLR(4);

										ind = readerInUse.readB2();

										if (ind != 0)
										{
											param.setData(6, null);
											break best_float_format;
										}

										//Do the TTC 'Number'-conversion..
										b1 = barray[0];
										b2 = barray[1];
										b3 = barray[2];
										b4 = barray[3];

										// Reverses streamOut: a set high bit means the value was
										// non-negative, so only that bit is cleared, e.g.
										// 0xBF800000 gives 0x3F800000, which is 1.0f; otherwise
										// every byte is inverted.
										if ( (b1 & 0x80) != 0)
										{
											 b1 = (byte)(b1 & 0x7f);
											 l1 = b1 & 0x0ff;
											 l2 = b2 & 0x0ff;
											 l3 = b3 & 0x0ff;
											 l4 = b4 & 0x0ff;
										}
										else
										{
											 l1 = (~b1) & 0x0ff;
											 l2 = (~b2) & 0x0ff;
											 l3 = (~b3) & 0x0ff;
											 l4 = (~b4) & 0x0ff;
										}
										  s = (l1 << 24) | (l2 << 16) | (l3 << 8) | l4;
										
										float ftmp = Float.intBitsToFloat(s);
										param.setFloat(ftmp);
									}
								}
								else
								{
									byte b1,b2,b3,b4,b5,b6,b7,b8;
									long l1,l2,l3,l4,l5,l6,l7,l8,high,low;
best_double_format:
									{
										barray = readerInUse.readCLR(8);
										ind = readerInUse.readB2();

										if (ind != 0)
										{
											param.setData(7, null);
											break best_double_format;
										}

										//Do the TTC 'Number'-conversion..
										b1 = barray[0];
										b2 = barray[1];
										b3 = barray[2];
										b4 = barray[3];
										b5 = barray[4];
										b6 = barray[5];
										b7 = barray[6];
										b8 = barray[7];

										if ( (b1 & 0x80) != 0)
										{
											 b1 = (byte)(b1 & 0x7f);
											 l1 = b1 & 0x0ff;
											 l2 = b2 & 0x0ff;
											 l3 = b3 & 0x0ff;
											 l4 = b4 & 0x0ff;
											 l5 = b5 & 0x0ff;
											 l6 = b6 & 0x0ff;
											 l7 = b7 & 0x0ff;
											 l8 = b8 & 0x0ff;
										}
										else
										{
											 l1 = (~b1) & 0x0ff;
											 l2 = (~b2) & 0x0ff;
											 l3 = (~b3) & 0x0ff;
											 l4 = (~b4) & 0x0ff;
											 l5 = (~b5) & 0x0ff;
											 l6 = (~b6) & 0x0ff;
											 l7 = (~b7) & 0x0ff;
											 l8 = (~b8) & 0x0ff;
										}
										  // Each lN is at most 255, so the halves combine without
										  // sign extension; 0xBFF0000000000000 decodes to
										  // 0x3FF0000000000000, which is 1.0.
										  high = (l1 << 24) | (l2 << 16) | (l3 << 8) | l4;
										  low = (l5 << 24) | (l6 << 16) | (l7 << 8) | l8;
										  long ltmp = (high << 32) | low;
										double dtmp = Double.longBitsToDouble(ltmp);
										param.setDouble(dtmp);
									}
								}
								break;
							}
						}
						// values sent as strings are read back as character data
        	            default:
						{
							// -8 and -9 are decoded with the national charset here; -10 is handled
							// by the CLOB case.
							if (param.sqlType == -8
									|| param.sqlType == -9){
								isNational = true;
							}

							// Up to 4000 bytes are decoded before the indicator is read; a null
							// indicator then replaces the string with setNull.
							barray = readerInUse.readCLR(4000);
							if (isNational)
								param.setString(readerInUse.getTransliteratorForNationalCharset().decode(barray, 0, barray.length));
							else
								param.setString(readerInUse.getTransliterator().decode(barray, 0, barray.length));
							ind = readerInUse.readB2();
	            	        if (ind != 0)
	            	        {
	            	            param.setNull(10);
	            	        }

        	            	break;
        	            }

						case Types.DATE:
						{
							// All 7 bytes are consumed, but ORADate2JDBCDate runs only when the
							// indicator is zero.
							byte[] buf = readerInUse.readCLR(7);
							ind = readerInUse.readB2();

							if(ind == 0)
								param.setDate(new java.sql.Date(OracleImplResultset.ORADate2JDBCDate(buf).getTime()));
							else
								param.setDate(null);
						}
						break;

						case Types.TIME:
						{
							byte[] buf = readerInUse.readCLR(7);
							ind = readerInUse.readB2();
							if(ind == 0) {
								Timestamp ts = OracleImplResultset.ORADate2JDBCDate(buf);
								/*
								* Reset the date part to the epoch date.
								*/
								ts.setYear(70);
								ts.setMonth(0);
								ts.setDate(1);
								param.setTime(new Time(ts.getTime()));
							}
							else
								param.setNull(12);
						}
						break;

						case Types.TIMESTAMP:
						{
							// Only 7 bytes are read, so no fractional seconds come back through
							// this path.
							byte[] buf = readerInUse.readCLR(7);
							ind = readerInUse.readB2();
							if(ind == 0)
								param.setTimestamp(OracleImplResultset.ORADate2JDBCDate(buf));
							else
								param.setNull(13);
						}
						break;

						case Types.BLOB:
							// Same layout as the CLOB case, but the blob is built without a
							// charset.
							if (readerInUse.readB4()==0){
								param.setNull(19);
							}
							else
							{
								byte[] lobloc = readerInUse.readCLR(86);
		        	            param.setBlob(new OracleImplBlob(lobloc,myImplStatement));
							}
							ind = readerInUse.readB2();

							if (ind!=0)
								param.setNull(19);
	        	            /* A positive scale holds the original
	        	             * type of the parameter (offset by 1000);
	        	             * restore it and clear the scale.
	        	             */
							if (param.scale > 0)
							{
								param.sqlType = param.scale - 1000;
								param.scale = 0;

							}
							break;
        	       } /* switch (param.sqlType)       */
		       	// Cleared only after an output parameter is processed; skipped input-only
		       	// parameters do not count as first.
		       	isFirstPar=false;
   	         } /*  end of for loop   */
			} /*   end of if params != null   */
        } /*  end of else - of if cols != null   */
    }
}
