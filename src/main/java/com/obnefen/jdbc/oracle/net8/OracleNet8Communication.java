/*
 * Holds the socket, exception factory and transliterators of one Net8 connection and creates the
 * single writer and reader that share them. The buffer size is taken from the connection but
 * raised to at least OracleDataProvider.MAX_PACKET_SIZE, then used both as the socket's
 * receive-buffer hint and as the reader's packet size.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.jdbc.base.BaseExceptions;
import com.obnefen.jdbc.base.BaseWarnings;
import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.util.UtilTransliterator;

import java.sql.SQLException;

public
class OracleNet8Communication
{
    private static String footprint = "$Revision:   3.10.1.2  $";
	public java.net.Socket socket;
	public OracleImplConnection implConn;
	private OracleDataProvider reader;
	private OracleDataConsumer writer;
	public BaseExceptions exceptions;
	public UtilTransliterator transliterator, transliteratorForNationalCharset;
    public int maxPacketSize = 2047;
    public int maxReceivedPacketSize = 2000;
	BaseWarnings warnings;
	int packetBufferSize;
    
	public OracleNet8Communication(java.net.Socket socket, OracleImplConnection implConn, BaseExceptions exceptions, BaseWarnings warnings) throws SQLException {
		this.exceptions = exceptions;
		this.warnings = warnings;
		this.implConn = implConn;
		this.socket = socket;
		
		this.packetBufferSize = Math.max(implConn.packetBufferSize, OracleDataProvider.MAX_PACKET_SIZE);

		try{ socket.setReceiveBufferSize(this.packetBufferSize);
		} catch(Exception ignore) {}

        writer = new OracleDataConsumer(this);
        // The reader takes the transliterator fields as they are at this moment.
        reader = new OracleDataProvider(this, packetBufferSize, implConn.japaneseAsUTF8);
    } /* end constructor */


    public OracleDataProvider getReader() {
		return reader;
    }

    public OracleDataProvider getNewReader() {
        // Unlike the constructor, this uses the connection's packetBufferSize without the 2048
        // floor, and each call makes a separate reader with its own buffer.
        return new OracleDataProvider(this, implConn.packetBufferSize, implConn.japaneseAsUTF8);
    }

    public OracleDataConsumer getWriter() {
        return writer;
    }

    public void setNSPTPacketType(int packetType) {
    	writer.setNSPTPacketType(packetType);
    }

    public void close() throws SQLException{
        try {
        	socket.close();
        }
        catch(Exception e) {
            // Any failure closing the socket becomes exception 7001 with SQLState 08001.
            throw exceptions.getException(7001,"08001");
        }
    }
}
