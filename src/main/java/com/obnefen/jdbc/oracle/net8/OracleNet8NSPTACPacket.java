/*
 * Decodes an accept packet's body from the shared reader: seven big-endian 16-bit fields, two flag
 * bytes, then dataLen bytes of data when dataLen is positive. submitRequest sends nothing, and
 * UtilExceptions from the reader become SQLExceptions through the connection's exception factory.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

import java.sql.SQLException;

public class OracleNet8NSPTACPacket
{
    private static String footprint = "$Revision:   3.1.2.1  $";

	private OracleNet8Communication comm;
	private OracleDataProvider reader;
	private OracleDataConsumer writer;


	//ACCEPT packet content
	public short version,
				 options;
	public int	 SDUSize,
				 TDUSize,
				 byteOrder,
				 dataLen,
				 dataOffset;
	public byte  flags1,
				 flags2;
	public byte[] data;

	public OracleNet8NSPTACPacket(OracleNet8Communication c) {
		comm = c;
		reader = comm.getReader();
		writer = comm.getWriter();
	}

	public void submitRequest() throws SQLException {
	}

	public void receiveReply() throws SQLException {
		try {
			// readInt16BIG reads the packet buffer directly without fetching, so these fields must
			// lie in the packet already received.
			version    =reader.readInt16BIG();
			options    =reader.readInt16BIG();
			SDUSize    =reader.readInt16BIG();
			TDUSize    =reader.readInt16BIG();
			byteOrder  =reader.readInt16BIG();
			dataLen    =reader.readInt16BIG();
			dataOffset =reader.readInt16BIG();
			flags1     =reader.readByte();
			flags2     =reader.readByte();
			if(dataLen>0)
				reader.readBytes(data = new byte[dataLen],0,dataLen);

		}	catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
