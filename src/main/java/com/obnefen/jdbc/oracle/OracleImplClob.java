package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseImplClob;
import com.obnefen.jdbc.base.BaseParameter;
import com.obnefen.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OALL7;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OLOBOPS;
import com.obnefen.jdbc.oracle.net8.TTIOERDataPacket;
import com.obnefen.jdbc.oracle.net8.TTIRXDDataPacket;
import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;
import com.obnefen.util.UtilTransliteratorForUCS2;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

public class OracleImplClob extends BaseImplClob {
	// vss tag information
	private static String footprint =
		"$Revision:   3.36.1.6  $";

	/**
	 * The Lob Locator
	 */
	public byte[] cloblocator;

	private boolean IsXMLType = false;

	/**
	 * The char set form of the lob data determined from the lob locator
	 */
	public int ClobcharSetForm = 0;

	/**
	 * The char set of the lob data determined from the lob locator
	 */
	public int ClobcharSet = 0;

	/**
	* The transliterator for UCS2 charsets
	*/
	private UtilTransliteratorForUCS2 UCS2transliterator;

	private int cachedCurrentLength = 0;
	private boolean cachedCurrentLengthIsCorrect = false;

	/**
	 * The associated Statement object for this clob
	 */
	private OracleImplStatement implstmt;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	/**
	 * Construct a new created clob
	 * @param cloblocator The clob locator to represent this clob
	 * @param implstatement The Statement associated with this Clob.
	 * @param charSet The character set of the column.  This is necessary incase
	 * the argument locator reports that it is char set 0, which can be the case
	 * for SESSION_TEMP Lobs.
	 */
	public OracleImplClob(byte[] cloblocator, OracleImplStatement implstatement, int charSet) {
		super(implstatement.comm.exceptions);

		implstmt 					= implstatement;
		IsXMLType					= false;
		cachedCurrentLengthIsCorrect= false;
		ClobcharSet 				= charSet;

		UCS2transliterator 			= new UtilTransliteratorForUCS2();
		this.cloblocator 			= cloblocator;
	}

	/**
	 * Constructor
	 * @param cloblocator The CLOB locator
	 * @param implstmt The associated statement
	 * @param isXml Whether this is an XMLType (Oracle specific).
	 * @param charSet The character set of the column.  This is necessary incase
	 * the argument locator reports that it is char set 0, which can be the case
	 * for SESSION_TEMP Lobs.
	 */
	public OracleImplClob(byte[] cloblocator, OracleImplStatement implstmt, boolean isXml, int charSet) {
		super(implstmt.comm.exceptions);
		this.implstmt 				= 	implstmt;
		IsXMLType			= 	isXml;
		// For XMLType, the connection's current character set is used instead of charSet.
		if (IsXMLType) ClobcharSet = (int)this.implstmt.implConn.currentOraCharset;
		else ClobcharSet = charSet;
		cachedCurrentLengthIsCorrect = false;
		UCS2transliterator 			= new UtilTransliteratorForUCS2();
		this.cloblocator 			= 	cloblocator;
	}

	/**
	 * Overloaded constructor
	 */
	public OracleImplClob(OracleImplStatement implstatement, BaseParameter parm, int targetCharSet, boolean serverSupportsOlobops) throws SQLException {
        super(implstatement.comm.exceptions);
		OracleNet8NSPTDAPacket pack;
		TTIFUN_OLOBOPS olobops;
		implstmt	= implstatement;
		pack 		= implstmt.implConn.NSPTDAPacket;
		ClobcharSet 		= targetCharSet;

		// Create a new temporary lob locator
		// First allocate a sufficient sized zero filled array
		cloblocator 	= new byte[ 86 ];
		// This builds a blank 86-byte locator with only byte 1 set before the server is asked for
		// a temporary lob. The locator the server returns replaces it.
		cloblocator[1] = (byte)( 84 );
		olobops 	= new TTIFUN_OLOBOPS( TTIFUN_OLOBOPS.LOB_TMPCREATE,implstmt.implConn );
		olobops.SourceLobLocator 	= cloblocator;
		// Servers that support the lob operation take a source offset of 2, and others take 1.
		if (serverSupportsOlobops)
			olobops.SourceOffset 	= 2;
		else
			olobops.SourceOffset 	= 1;
		olobops.DestinationOffset	= 112;
		olobops.DestinationLength	= 10;
		olobops.brequestLobamt 		= true;
		olobops.LobAmt 				= 10;
		olobops.brequestIfnull 		= true;
		olobops.CharSet				= (short)targetCharSet;
		pack.appendTTISubPacket( olobops );
		pack.sendRequest();

		pack.receiveReply();

        TTIOERDataPacket oerpack = new TTIOERDataPacket( implstmt.implConn );
		implstmt.implConn.processReply( olobops, oerpack );
		char sqlerr =  oerpack.retCode;
        if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException	err=	implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
											   //qqq: Find right bundle

			throw err;
		}
		cloblocator = olobops.SourceLobLocator;

		// We need a reader to write the data up to the server.  We choose
		// between a character stream and the string value dependant upon
		// the type of the object we are creating this from
		Reader reader = null;
		// These parameter types are read as a character stream, and all other types are read
		// through their string value.
		switch ( parm.getType() )
		{
		case 2:
		case 10:
		case 14:
		case 15:
		case 17:
		case 18:
		case 20:
			reader = parm.getCharacterStreamReader( -1, implstmt.implConn.connection, implstmt.comm.exceptions );
			break;
		default:
			reader = new StringReader( parm.getString( -1, implstmt.comm.exceptions ) );
				}
		// Now we write the data into the lob from the reader, chunk by chunk
		char [] chunk = new char[ (int)getMaxChunkSize() ];
		long position=1;
		try
		{
            int read=0;
			while ( ( read = reader.read( chunk ) ) > 0 )
			{
				this.writeString( position, new String(chunk,0,read), read );
				position += read;
			}
		}
		catch ( IOException ioe )
			{ throw implstmt.comm.exceptions.getException( ioe ); }

		this.cachedCurrentLengthIsCorrect 	= true;
		// Since the whole value was just written, its length is position - 1 and is cached without
		// a round trip. For example, 4500 characters end at position 4501.
		this.cachedCurrentLength 			= (int) position - 1;
	}

	/**
	 * Maximum number of characters transferred per chunk
	 */
	public long getMaxChunkSize()
	{
		// A chunk is at most 4000 characters.
		return( 4000 );
	}

	/**
	 * Tell the caller whether the Clob object supports search
	 */
	public boolean supportsSearch()
		{ return( true ); }

	/**
	 * Overloaded routine to find a string within a CLOB/NCLOB
	 * @param str The search string
	 * @param start The start position to search from
	 */
	public long find( String str, long start ) throws SQLException
	{
		OracleNet8NSPTDAPacket     sendPack;
		TTIFUN_OALL7               oall7;
		short                      cursorId;
		TTIRXDDataPacket           rxdpk1, rxdpk2;
		int                     startIdx = (int)start;
		int ptrnlen = str.length();

		// If the character set is 0, bit 0x80 of locator byte 6 marks the lob as multibyte, and it
		// is then treated as 871. Otherwise the connection's original character set is used, and
		// ClobcharSet itself stays 0.
		if( ClobcharSet == 0 ) // locator flags a multibyte char set
			if( (cloblocator[6] & 0x80) == 128 )
				ClobcharSet = 871;

		int charSet = ( ClobcharSet == 0 ) ? (int)implstmt.implConn.originalReportedOraCharset : ClobcharSet;
		byte []    pattern;
		try
		{
			switch(charSet)
			{
				case 2000:
						pattern = str.getBytes("UTF-16BE");
						break;
				default :
						UtilTransliterator transliterator;
						transliterator = implstmt.implConn.NSPTDAPacket.writer.getTransliterator();
						pattern = transliterator.encode( str );
			}
		}
		catch (java.io.UnsupportedEncodingException e)
		{
				throw implstmt.comm.exceptions.getException( new UtilException(1009));
		}
		catch (UtilException e)
		{
				throw implstmt.comm.exceptions.getException( e );
		}
		sendPack = implstmt.implConn.NSPTDAPacket;

		cursorId = implstmt.implConn.getAuxiliaryCursorid();
		oall7 = new TTIFUN_OALL7( cursorId, implstmt.implConn );

		oall7.SetOptions( 0x29 );

		String plsql = "begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;";
		oall7.SetSqlStmt( plsql, implstmt.implConn.wireCSmatchesOracleCS );

		oall7.SetBindArraySize( 5);

		// The pattern sent and its bind length are capped at 4096 bytes, so a longer pattern is
		// searched by its first 4096 bytes only.
		ptrnlen = (pattern.length > 4096) ? 4096 : pattern.length;

		oall7.bindParam( 0x01, 1, (short) 0, (short) 0, 16 );         //output
		oall7.bindParam( 0X02,112, (short) 0, (short) 0, 86 );        //lobLocator
		oall7.bindParam( 0x03, 1, (short) 0, (short) 0, ptrnlen );     //pattern
		oall7.bindParam( 0x04, 1, (short) 0, (short) 0, 16 );         //start pos
		oall7.bindParam( 0x05, 1, (short) 0, (short) 0, 16 );         //occur

		sendPack.appendTTISubPacket( oall7 );

		rxdpk1 = new TTIRXDDataPacket();
		sendPack.appendTTISubPacket( rxdpk1 );         //add bind params

		// The lob bind is sent as a single data-type byte of 86 ahead of the locator itself.
		byte    dtyLOB[]=new byte[1];
		dtyLOB[0]=(byte)86;
		rxdpk1.appendRXDData(dtyLOB,exceptions);

		rxdpk1.appendRXDData( cloblocator,exceptions );
		rxdpk1.appendRXDData( pattern, 0, ptrnlen, exceptions );
		try
		{
			 // The start offset and occurrence count are sent as decimal text. Cp1252 is tried
			 // first, with the platform default as fallback.
			 rxdpk1.appendRXDData(Integer.toString(startIdx).getBytes("Cp1252"), exceptions );
			 rxdpk1.appendRXDData("1".getBytes("Cp1252"), exceptions );
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			 rxdpk1.appendRXDData(Integer.toString(startIdx).getBytes(), exceptions );
			 rxdpk1.appendRXDData("1".getBytes(), exceptions );
		}
		sendPack.sendRequest();
        sendPack.receiveReply();
		rxdpk2 = new TTIRXDDataPacket();
        TTIOERDataPacket  oerpack = new TTIOERDataPacket( implstmt.implConn );

		implstmt.implConn.processReply( null, oerpack );

		char  sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException  err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
																		  //qqq: Find right bundle
			throw err;
		}
		sendPack.getNextTTISubpacket( rxdpk2 );
		String     nstrResult;
		try
		{
			nstrResult = new String(rxdpk2.readRXDData( 16, exceptions ),"Cp1252" );
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			nstrResult = new String(rxdpk2.readRXDData( 16, exceptions ) );
		}
		int result = Integer.parseInt(nstrResult);
		// A result of 0 from dbms_lob.instr means no match, and it is reported as -1. Otherwise
		// the result is the 1-based position.
		return( result == 0 ? -1 : (long)result );
	}

	/**
	 * Return the current length of the CLOB/NCLOB
	 */
	public long getLength() throws SQLException
	{
		// The cached length is used only while it is marked correct. Writes and truncate clear
		// that mark.
		if (this.cachedCurrentLengthIsCorrect)
			return this.cachedCurrentLength;

		OracleNet8NSPTDAPacket   pack;
		TTIFUN_OLOBOPS           olobops;

		pack = implstmt.implConn.NSPTDAPacket;
		olobops = new TTIFUN_OLOBOPS( TTIFUN_OLOBOPS.LOB_GETLEN, cloblocator,implstmt.implConn );
		pack.appendTTISubPacket( olobops );
		pack.sendRequest();

		pack.receiveReply();

        TTIOERDataPacket  oerpack = new TTIOERDataPacket( implstmt.implConn );
		implstmt.implConn.processReply( olobops, oerpack );
		char  sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException  err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
																		  //qqq: Find right bundle
			throw err;
		}
		// The server's answer is cached until the next write or truncate.
		this.cachedCurrentLength = olobops.LobAmt;
		this.cachedCurrentLengthIsCorrect = true;
		return( olobops.LobAmt );
	}

	/**
	 * Close the CLOB/NCLOB
	 */
	public void close() throws SQLException
		{ }

	/**
	 * Return the character encoding used by the underlying clob object
	 */
	public int getCharacterEncoding()
	{
		int encoding;

		// The character sets listed here count as single-byte (1), and all others, including 0,
		// count as two-byte (2).
		switch (ClobcharSet)
		{
		case 1:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 39:
		case 46:
		case 174:
			encoding = 1;
			break;
		default:
			encoding = 2;
		}

		return encoding;
	}

	/**
	 * Read a chunk of data from the Clob
	 * @param buffer A byte array into which the data is placed
	 * @param buffOffset the offset within buffer from which data should be written
	 * @param offset The offset within the Clob to begin reading from
	 * @param len The number of bytes to read from the lob
	 */
	public int readData( byte[] buffer, int buffOffset, long offset, int len ) throws SQLException
	{
		OracleNet8NSPTDAPacket   pack;
		TTIFUN_OLOBOPS           olobops;
		byte                     data[] = null;
		pack = implstmt.implConn.NSPTDAPacket;
		olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_READ, cloblocator,implstmt.implConn );
		olobops.SourceLobLocator = cloblocator;
		olobops.brequestLobamt   = true;
		olobops.LobAmt           = len;
		olobops.SourceOffset     = (int)offset;
		pack.appendTTISubPacket( olobops );

		pack.sendRequest();

		pack.receiveReply();

        TTIOERDataPacket oerpack = new TTIOERDataPacket( implstmt.implConn );
		// The next message code is peeked before processReply. Code 14 means a data subpacket
		// follows and must be read first. Any other code means no data came back, and actual stays
		// 0.
		int msgcode =  pack.getNextTTCCode();
		char sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
											   //qqq: Find right bundle

			throw err;
		}
		int actual = 0;
		if (msgcode == 14)
		{
			TTIRXDDataPacket   rxdpack = new TTIRXDDataPacket();
			pack.getNextTTISubpacket( rxdpack );
			rxdpack.setBaseExceptions(exceptions);
			data = rxdpack.readRXDDataWithoutIndicator(len,exceptions);
			actual = data.length;
		}
		implstmt.implConn.processReply( olobops, oerpack );
		sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
											   //qqq: Find right bundle

			throw err;
		}

		if (actual > 0)
		{
			// For single-byte sets and 2000, the bytes are copied unchanged.
			switch (ClobcharSet)
			{
			case 1:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 39:
			case 46:
			case 174:
				System.arraycopy(data, 0, buffer, buffOffset, actual);
				break;
			case 2000:
				System.arraycopy(data, 0, buffer, buffOffset, actual);
				break;
			case 873:
			case 838:
			case 852:
			case 840:
			case 834:
			case 832:
			case 830:
			case 871:
				// For these two server versions the data arrives as plain two-byte units with no
				// count prefix. Whether they need swapping depends on the connection's byte order.
				if( implstmt.implConn.oracleServerVersion == 801070000 ||
					implstmt.implConn.oracleServerVersion == 801060000 )
				{
					if(implstmt.implConn.byteOrder == 0x100)
					{
						int i =0, j=0;
						// Each pair of bytes is swapped into big-endian order. A trailing odd byte
						// is dropped, but actual still reports data.length.
						while (i+1 < data.length)
						{
							buffer[buffOffset+j]=  data[i+1];     //swap
							buffer[buffOffset+j+1]=data[i];
							i=i+2;j=j+2;
						}
					}
					else
					{
						System.arraycopy(data, 0, buffer, buffOffset, actual);
					}
					break;
				}

				// Each character is prefixed by the number of significant bytes that follow
				int i=0, j=0;
				while (i < data.length)
				{
					switch(data[i++])
					{
					case 0x0:
						buffer[buffOffset+j++] = 0;
						buffer[buffOffset+j++] =0;
						break;
					case 0x1:
						buffer[buffOffset+j++] = 0;
						buffer[buffOffset+j++] = data[i++];
						break;
					case 0x2:
						buffer[buffOffset+j++] = data[i++];
						buffer[buffOffset+j++] = data[i++];
						break;
					}
				}
				// After expansion, actual becomes the number of bytes written to buffer, not the
				// number received. For example, 01 41 02 30 42 yields 00 41 30 42, four bytes.
				actual = j;
				break;
			default:
				//Convert the buffer from the local char set to UTF16BE
				UtilTransliterator   transliterator;
				// Other character sets are decoded with the connection's transliterator and handed
				// back as UTF-16BE, so actual becomes the converted byte count.
				transliterator = implstmt.implConn.comm.getReader().getTransliterator();
				byte  converted[] = null;
				try
				{
					converted = transliterator.decode(data, 0, actual).getBytes("UTF-16BE");
				}catch (Exception e) { throw implstmt.comm.exceptions.getException( new UtilException(1009)); }
				System.arraycopy(converted, 0, buffer, buffOffset, converted.length);
				actual = converted.length;
				break;
			}
		}
		return actual;
	}

	/**
	 * Truncate the Clob to a given size
	 * @param len The length to truncate to
	 */
	public void truncate(long len) throws SQLException
	{
		OracleNet8NSPTDAPacket  pack;
		TTIFUN_OLOBOPS          olobops;
		pack = implstmt.implConn.NSPTDAPacket;
		olobops = new TTIFUN_OLOBOPS( TTIFUN_OLOBOPS.LOB_TRIM, cloblocator,implstmt.implConn );
		olobops.brequestLobamt = true;
		olobops.LobAmt  = (int)len;
		pack.appendTTISubPacket( olobops );

		pack.sendRequest();

		pack.receiveReply();

        TTIOERDataPacket oerpack = new TTIOERDataPacket( implstmt.implConn );
		implstmt.implConn.processReply( olobops, oerpack );
		char sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
											   //qqq: Find right bundle

			throw err;
		}
		// The length is recomputed on the next getLength call instead of being set to len, because
		// the server decides the result.
		this.cachedCurrentLengthIsCorrect = false;
	}

	/**
	 * We will have to be careful to do the conversion of the input data to UTF-16BE inside this function
	 * This is because we will write the data back up to Oracle from UTF-16BE so if we do the conversion to UTF-16BE
	 * later the data Oracle gets back won't be in the correct databse character set.
	 */
	public int writeString(long offset, String dataToWrite, int numchars) throws SQLException
	{
		OracleNet8NSPTDAPacket  pack;
		TTIFUN_OLOBOPS          olobops;
		TTIRXDDataPacket rxdpk;
		int                     offst;
		byte  encodedData[] = null;
		offst = (int)offset;

		// This uses the same locator test as find, so reads and writes decide the character set
		// the same way.
		if( ClobcharSet == 0 ) // locator flags a multibyte char set
		{
			if( (cloblocator[6] & 0x80) == 128 )
				ClobcharSet = 871;
		}

		int charSet = ( ClobcharSet == 0 ) ? (int)implstmt.implConn.originalReportedOraCharset : ClobcharSet;

		try
		{
			switch (charSet)
			{
			case 1:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 46:
			case 39:
			case 167:
			case 178:
			case 174:
				//Convert the string to the local char set
				UtilTransliterator   transliterator;
				transliterator = implstmt.implConn.comm.getReader().getTransliterator();
				try
				{
					encodedData = transliterator.encode( dataToWrite );
				}
				catch (UtilException e)
				{
					throw implstmt.comm.exceptions.getException( e );
				}
				break;
			case 830:
			case 832:
			case 834:
			case 840:
			case 852:
			case 871:
			case 873:
			case 838:
				if ( ( implstmt.implConn.oracleServerVersion == 801070000 ) ||
					 ( implstmt.implConn.oracleServerVersion == 801060000 ) )
				{
					// For these two server versions the bytes are sent in the connection's byte
					// order without markers, which is the reverse of the swap in readData.
					if( implstmt.implConn.byteOrder == 256 )
						encodedData = dataToWrite.getBytes("UTF-16LE");
					else
						encodedData = dataToWrite.getBytes("UTF-16BE");

					// Locator offsets count bytes here: character n starts at byte 1 + 2*(n-1), so
					// character 5 starts at byte 9.
					offst = (int)(1 + 2 * ( offset - 1));
					break;
				}

				// Each character is sent as a two byte marker followed by its two bytes
				encodedData = new byte[ 3 * numchars ];

				int j, k;
				for(j = 0,k=0; k < numchars; k++)
				{
					encodedData[j++] = 0x2;
					encodedData[j++] = (byte)((dataToWrite.charAt(k) >> 8) & 0x00FF);
					encodedData[j++] = (byte)(dataToWrite.charAt(k) & 0x00FF);
				}

				// Each character takes three bytes in this format, so character n starts at byte 1
				// + 3*(n-1); character 5 starts at byte 13.
				offst = (int)(1 + 3 * (offset - 1));
				break;
			default:
				//Otherwise send the string as UTF16BE
				encodedData = new byte[2 * dataToWrite.length()];
				java.nio.ByteBuffer.wrap(encodedData).asCharBuffer().put(dataToWrite);
				offst = (int)(1 + 2 * ( offset - 1));
			}
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw implstmt.comm.exceptions.getException( new UtilException(1009));
		}

		pack = implstmt.implConn.NSPTDAPacket;         //get the statement's packet
		olobops = new TTIFUN_OLOBOPS( TTIFUN_OLOBOPS.LOB_WRITE, cloblocator,implstmt.implConn );   //write operation
		olobops.SourceLobLocator    = cloblocator;
		olobops.brequestLobamt      = true;
		olobops.LobAmt      = numchars;
		olobops.SourceOffset = (int)offset;
		pack.appendTTISubPacket( olobops );     //standard part

		rxdpk = new TTIRXDDataPacket(14);  //RAW packet with only data
		pack.appendTTISubPacket( rxdpk );           //data part
		rxdpk.appendRXDData(encodedData, 0, encodedData.length,exceptions);

		pack.sendRequest();
		pack.receiveReply();

        TTIOERDataPacket oerpack = new TTIOERDataPacket( implstmt.implConn );
		implstmt.implConn.processReply( olobops, oerpack );
		char sqlerr =  oerpack.retCode;
		if( sqlerr != 0 )
		{
			String []	args=	{oerpack.errMsg};
			SQLException err = implstmt.comm.exceptions.getException( 6001, args, oerpack.getSQLState(), oerpack.retCode);
											   //qqq: Find right bundle

			throw err;
		}

		// The server can return an updated locator, and every later call must use it.
		cloblocator = olobops.SourceLobLocator;
		// A write can extend the lob, so the cached length is no longer trusted.
		this.cachedCurrentLengthIsCorrect = false;
		return( olobops.LobAmt );
	}


   /**
	* byte[] version of writeData
	* @param offset
	* @param buffer
	* @param buffOffset
	* @param len
	* @return the amount written as reported by the server
	*/
	public int writeData(long offset, byte[] buffer, int buffOffset, int len) throws SQLException
	{
		int offst = (int)offset;
		String str="";

		try{
			// The byte count is len times the bytes per character, so len is in characters. If the
			// encoding is unsupported, an empty string is written, but numchars is still len.
			str=new String(buffer,buffOffset,len*getBytesPerChar(this),getEncodingName(getCharacterEncoding()));
		}catch(java.io.UnsupportedEncodingException e){
		}
		return this.writeString(offset,str,len);
	}
}
