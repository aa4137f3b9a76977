/*
 * Carries out operations on a binary LOB that is identified by a locator byte array: reads,
 * writes, trims, length queries and pattern searches. Each operation appends a LOB-operation or
 * PL/SQL call subpacket to the connection's shared packet, calls sendRequest and then
 * receiveReply, and reads the status through processReply into a TTIOERDataPacket. A nonzero
 * retCode is thrown as error 6001, and where the reply carries a locator it replaces the stored
 * one. A cached length saves round trips and is invalidated by writes and trims. When IsBFILE is
 * set, writes and trims throw, reads and searches first open the LOB once, and close() closes it.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseImplBlob;
import com.obnefen.jdbc.base.BaseParameter;
import com.obnefen.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OALL7;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OLOBOPS;
import com.obnefen.jdbc.oracle.net8.TTIOERDataPacket;
import com.obnefen.jdbc.oracle.net8.TTIRXDDataPacket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class OracleImplBlob extends BaseImplBlob{
	/**
	 * Set only by the three-argument constructor; it picks bind type 114 instead of 113 in find
	 * and makes truncate and writeData throw 7008.
	 */
	private boolean IsBFILE = false;
	/**
	 * Set by checkBFILEOpen after a successful open and cleared only by close, so the open request
	 * is sent at most once between closes.
	 */
	private boolean IsBFILEOpen = false;
	/**
	 * Meaningful only while cachedCurrentLengthIsCorrect is true; the parameter constructor and
	 * getLength fill it, and truncate and writeData clear the flag.
	 */
	private int cachedCurrentLength = 0;
	private boolean cachedCurrentLengthIsCorrect = false;
	private OracleImplStatement implstmt;
	/**
	 * The server may return an updated locator after a write, open, close or temporary create, and
	 * those methods store it back here so that later calls send the current one.
	 */
	public byte[] bloblocator;
	private static String footprint = "$Revision:   3.19.1.0  $";

	/**
	 * Wraps an existing locator without contacting the server; IsBFILE stays false.
	 */
	public OracleImplBlob (byte[] bloblocator, OracleImplStatement implstmt){
		super(implstmt.comm.exceptions);
		IsBFILE = false;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
		this.implstmt = implstmt;
		this.bloblocator = bloblocator;

	}
	public OracleImplBlob (byte[] bloblocator, OracleImplStatement implstmt, boolean IsBFILE){
		super(implstmt.comm.exceptions);
		this.IsBFILE = IsBFILE;
		cachedCurrentLengthIsCorrect = false;
		IsBFILEOpen = false;
		this.implstmt = implstmt;
		this.bloblocator = bloblocator;
	}

	/**
	 * Creates a temporary LOB on the server and then fills it from the parameter through
	 * writeData. A parameter of type 10 is read as a String and converted to bytes with the
	 * parameter's transliterator; any other type is read from its binary stream.
	 */
	public OracleImplBlob(OracleImplStatement implstmt, BaseParameter param) throws SQLException{
		super(implstmt.comm.exceptions);
		this.implstmt = implstmt;
		OracleNet8NSPTDAPacket NSPTDAPacket = this.implstmt.implConn.NSPTDAPacket;
		this.bloblocator = new byte[86];
		this.bloblocator[1] = 84;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_TMPCREATE, this.implstmt.implConn);
		olobops.SourceLobLocator = this.bloblocator;
		olobops.DestinationLength = 10;
		olobops.SourceOffset = 1;
		olobops.DestinationOffset = 113;
		olobops.brequestLobamt = true;
		olobops.LobAmt = 2;
		olobops.brequestIfnull = true;
		olobops.CharSet = 1;
		NSPTDAPacket.appendTTISubPacket(olobops);
		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(this.implstmt.implConn);
		this.implstmt.implConn.processReply(olobops, tTIOERDataPacket);
		if(tTIOERDataPacket.retCode != 0){
			String[] args = new String[1];
			args[0] = tTIOERDataPacket.errMsg;
			throw this.implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),
					tTIOERDataPacket.retCode);
		}	
		// writeData sends this.bloblocator, so the locator returned by the create call must be
		// stored before any data is written.
		this.bloblocator = olobops.SourceLobLocator;
		int blockSize;
		InputStream dataStream;
		if(param.getType() == 10){
			String value = (String)param.getObject();
			dataStream = new ByteArrayInputStream(BaseParameter.stringToBytes(value, param.transliterator, this.implstmt.comm.exceptions));
		}
		else
			dataStream = param.getBinaryStream(-1, this.implstmt.implConn.connection, this.implstmt.comm.exceptions);	
		// Chunks are 32512 bytes. For example, 70000 bytes are written at offsets 1, 32513 and
		// 65025 with lengths 32512, 32512 and 4976.
		blockSize = (int) getMaxChunkSize();
		long offsetToWriteAt = 1;
		long bytesWritten = 0;
		byte[] tempBytes = new byte[blockSize];
		int r;
		try{
			// The loop ends when read returns 0 or -1; each chunk goes to the next 1-based offset.
			while((r = dataStream.read(tempBytes)) > 0){
				this.writeData(offsetToWriteAt,tempBytes,0,r);
				bytesWritten += r;
				offsetToWriteAt+=r;	
			}
		}catch(IOException e){
			throw this.implstmt.comm.exceptions.getException(e);
		}
		// Every writeData call clears the cache flag, so the length is recorded only after the
		// loop; the long total is narrowed to int.
		cachedCurrentLength = (int)bytesWritten;
		cachedCurrentLengthIsCorrect = true;
	}
	/**
	 * 0x7F00 is 32512; it sets the chunk size of the parameter constructor's write loop.
	 */
	public long getMaxChunkSize(){
		return 0x7F00;
	}
	public boolean CheckIsBFILE()
	{return IsBFILE; }

	public boolean supportsSearch()
	{ return true;}

	/**
	 * Runs dbms_lob.instr in an anonymous block on an auxiliary cursor, asking for the first
	 * occurrence at or after offset. It returns the 1-based position, or -1 when the server
	 * reports 0. The offset is narrowed to int.
	 */
	public long find(byte[] pattern, long offset) throws SQLException{
		int i,j,ArrSize;
		int InOutMode=0;

		int intOffset = (int)offset;
		int pattLen = pattern.length;
		// Only the first 4096 bytes of a longer pattern are bound and sent, so the search matches
		// that prefix.
		if (pattLen > 4096) pattLen = 4096;
		if (IsBFILE) checkBFILEOpen();

		OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
		short auxCursor = implstmt.implConn.getAuxiliaryCursorid();	  
		TTIFUN_OALL7 sqlfn = new TTIFUN_OALL7(auxCursor, implstmt.implConn);
		sqlfn.SetOptions(41);
		sqlfn.SetSqlStmt("begin :rslt := dbms_lob.instr(:lctr,:ptrn,:offset,:occ); end;", implstmt.implConn.wireCSmatchesOracleCS);
		// Five binds, one for each placeholder in order: rslt, lctr, ptrn, offset, occ. The
		// numeric ones use type 1 with a length of 16 and travel as text.
		ArrSize = 5;
		sqlfn.SetBindArraySize(ArrSize);
		i=1;
		j=0;
		sqlfn.bindParam(i,1,InOutMode,j,16);
		i=2;
		if (IsBFILE)
			sqlfn.bindParam(i,114,InOutMode,j,86);
		else
			sqlfn.bindParam(i,113,InOutMode,j,86);
		i=3;
		sqlfn.bindParam(i,23,InOutMode,j,pattLen);
		i=4;
		sqlfn.bindParam(i,1,InOutMode,j,16);
		i=5;
		sqlfn.bindParam(i,1,InOutMode,j,16);
		NSPTDAPacket.appendTTISubPacket(sqlfn);

		TTIRXDDataPacket rxdpkt = new TTIRXDDataPacket();

		NSPTDAPacket.appendTTISubPacket(rxdpkt);

		byte[] ResBuf = new byte[1];
		ResBuf[0] = 86;
		// Values are appended in bind order, one for each placeholder, after the call subpacket in
		// the same request.
		rxdpkt.appendRXDData(ResBuf, exceptions);	  

		rxdpkt.appendRXDData(bloblocator, exceptions);
		rxdpkt.appendRXDData(pattern, 0, pattLen, exceptions);
		try {
			// The offset and the occurrence count 1 are sent as Cp1252 text; if that charset is
			// unavailable, the platform default encoding is used instead.
			rxdpkt.appendRXDData(Integer.toString(intOffset).getBytes("Cp1252"), exceptions);
			rxdpkt.appendRXDData("1".getBytes("Cp1252"), exceptions);
		} catch(UnsupportedEncodingException e) {
			rxdpkt.appendRXDData(Integer.toString(intOffset).getBytes(), exceptions);
			rxdpkt.appendRXDData("1".getBytes(), exceptions);
		}

		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();

		TTIRXDDataPacket TTIRXD = new TTIRXDDataPacket();
		TTIOERDataPacket TTIOER = new TTIOERDataPacket(implstmt.implConn);

		// The status must be consumed before the next subpacket can be read as the result row.
		implstmt.implConn.processReply(null, TTIOER);
		if(TTIOER.retCode != 0){
				String[] args = new String[1];
				args[0] = TTIOER.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, TTIOER.getSQLState(),TTIOER.retCode);
		}

		NSPTDAPacket.getNextTTISubpacket(TTIRXD);
		String offsetStr;
		try{
			// The 16-byte result field is decoded as text and parsed as a decimal position.
			offsetStr = new String(TTIRXD.readRXDData(16, exceptions), "Cp1252");
		}catch(UnsupportedEncodingException e){
			offsetStr = new String(TTIRXD.readRXDData(16, exceptions));
		}
		int _offset = Integer.parseInt(offsetStr);
		// a position of 0 means the pattern was not found
		return ((_offset == 0) ? -1 : _offset);
	}

	/**
	 * Returns the cached value when it is valid; otherwise it asks the server with LOB_GETLEN and
	 * caches the LobAmt from the reply.
	 */
	public long getLength() throws SQLException{
		if(cachedCurrentLengthIsCorrect)
			return cachedCurrentLength;
		OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_GETLEN, bloblocator, implstmt.implConn);
		NSPTDAPacket.appendTTISubPacket(olobops);

		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(olobops, tTIOERDataPacket);
		if(tTIOERDataPacket.retCode != 0){
				String[] args = new String[1];
				args[0] = tTIOERDataPacket.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),tTIOERDataPacket.retCode);
		}
		cachedCurrentLength = olobops.LobAmt;
		cachedCurrentLengthIsCorrect = true;
		return olobops.LobAmt;
	}
	/**
	 * Does nothing unless IsBFILE is set and the LOB is open. The request and reply run while
	 * holding the connection object's lock.
	 */
	public void close() throws SQLException{
		if (IsBFILE && IsBFILEOpen){
			synchronized(implstmt.implConn.connection){
				OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
				TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_CLOSE, bloblocator, implstmt.implConn);
				NSPTDAPacket.appendTTISubPacket(olobops);

				NSPTDAPacket.sendRequest();
				NSPTDAPacket.receiveReply();
				TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(implstmt.implConn);
				implstmt.implConn.processReply(olobops, tTIOERDataPacket);
				if(tTIOERDataPacket.retCode != 0){
						String[] args = new String[1];
						args[0] = tTIOERDataPacket.errMsg;
						throw implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),tTIOERDataPacket.retCode);
				}				
				bloblocator = olobops.SourceLobLocator;
				IsBFILEOpen = false;
			}
		}

	}
	/**
	 * Asks for Length bytes starting at offset and copies whatever the reply carries into buffer
	 * from index off. It returns the number of bytes copied, which is 0 when the reply holds no
	 * data subpacket.
	 */
	public int readData(byte[] buffer, int off, long offset, int Length) throws SQLException{
		int rxdbytes = 0;
		OracleNet8NSPTDAPacket NSPTDAPacket;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_READ, implstmt.implConn);
		if (IsBFILE) checkBFILEOpen();

		NSPTDAPacket = implstmt.implConn.NSPTDAPacket;

		olobops.SourceLobLocator = bloblocator;
		olobops.brequestLobamt = true;
		olobops.LobAmt = Length;
		olobops.SourceOffset = (int) offset;
		NSPTDAPacket.appendTTISubPacket(olobops);

		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();

		TTIOERDataPacket TTIOER = new TTIOERDataPacket(implstmt.implConn);
		int TTCCode = implstmt.implConn.processReply(olobops, TTIOER);
		if(TTIOER.retCode != 0){
				String[] args = new String[1];
				args[0] = TTIOER.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, TTIOER.getSQLState(),TTIOER.retCode);
		}
		// Code 14 means a data subpacket follows, and it has to be read before the trailing
		// status.
		if (TTCCode == 14) { // received a TTCRXD carrying the data
			TTIRXDDataPacket TTIRXD = new TTIRXDDataPacket();
			NSPTDAPacket.getNextTTISubpacket(TTIRXD);
			TTIRXD.setBaseExceptions(exceptions);
			rxdbytes = TTIRXD.readRXDDataInBuffer(buffer,off,exceptions);
		}
		// A second processReply consumes the status that follows the data.
		implstmt.implConn.processReply(olobops, TTIOER);
		if(TTIOER.retCode != 0){
				String[] args = new String[1];
				args[0] = TTIOER.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, TTIOER.getSQLState(),TTIOER.retCode);
		}
		return rxdbytes;
	}
	/**
	 * Trims the LOB to len bytes on the server. The cache is only invalidated, not set to len, so
	 * the next getLength call asks the server.
	 */
	public void truncate(long len) throws SQLException{
		if (IsBFILE) throw implstmt.comm.exceptions.getException(7008,"S1000");
		OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_TRIM, bloblocator, implstmt.implConn);
		olobops.brequestLobamt = true;
		olobops.LobAmt = (int)len;
		NSPTDAPacket.appendTTISubPacket(olobops);

		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(implstmt.implConn);

		implstmt.implConn.processReply(olobops, tTIOERDataPacket);
		if(tTIOERDataPacket.retCode != 0){
				String[] args = new String[1];
				args[0] = tTIOERDataPacket.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),tTIOERDataPacket.retCode);
		}
		cachedCurrentLengthIsCorrect = false;
	}
	/**
	 * Sends the LOB_WRITE function and a data subpacket with length bytes from data[off] in one
	 * request. It returns the LobAmt from the reply as the count written.
	 */
	public int writeData(long offset, byte[] data, int off, int length) throws SQLException{
		if (IsBFILE) throw implstmt.comm.exceptions.getException(7008, "S1000");

		OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_WRITE, bloblocator, implstmt.implConn);
		olobops.SourceLobLocator = bloblocator;
		olobops.SourceOffset = (int)offset;
		olobops.brequestLobamt = true;
		olobops.LobAmt = length;
		NSPTDAPacket.appendTTISubPacket(olobops);


		// 14 is the same code that readData checks for a data-carrying subpacket.
		TTIRXDDataPacket rxdPkt = new TTIRXDDataPacket(14);
		NSPTDAPacket.appendTTISubPacket(rxdPkt);
		rxdPkt.appendRXDData(data, off, length, exceptions);
		NSPTDAPacket.sendRequest();

		NSPTDAPacket.receiveReply();
		TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(olobops, tTIOERDataPacket);
		if(tTIOERDataPacket.retCode != 0){
				String[] args = new String[1];
				args[0] = tTIOERDataPacket.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),tTIOERDataPacket.retCode);
		}	
		bloblocator = olobops.SourceLobLocator;
		int nBytes_written = olobops.LobAmt; 
		cachedCurrentLengthIsCorrect = false;
		return nBytes_written;
	}
	/**
	 * Returns false for a LOB without IsBFILE and true once it is open, sending the open request
	 * only when it is not yet open; a failure throws before IsBFILEOpen is set.
	 */
	private boolean checkBFILEOpen() throws SQLException{
		if (!IsBFILE) return false;
		if (IsBFILEOpen) return true;

		OracleNet8NSPTDAPacket NSPTDAPacket = implstmt.implConn.NSPTDAPacket;
		TTIFUN_OLOBOPS olobops = new TTIFUN_OLOBOPS(TTIFUN_OLOBOPS.LOB_OPEN, bloblocator, implstmt.implConn);
		olobops.brequestLobamt = true;
		olobops.LobAmt = 11;
		NSPTDAPacket.appendTTISubPacket(olobops);

		NSPTDAPacket.sendRequest();
		NSPTDAPacket.receiveReply();
		TTIOERDataPacket tTIOERDataPacket = new TTIOERDataPacket(implstmt.implConn);
		implstmt.implConn.processReply(olobops, tTIOERDataPacket);
		if(tTIOERDataPacket.retCode != 0){
				String[] args = new String[1];
				args[0] = tTIOERDataPacket.errMsg;
				throw implstmt.comm.exceptions.getException(6001,args, tTIOERDataPacket.getSQLState(),tTIOERDataPacket.retCode);
		}	
		bloblocator = olobops.SourceLobLocator;
		IsBFILEOpen = true;
		return true;
	}
}
