package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

import java.sql.SQLException;

/**
 * Requests and replies in Net8 DATA packets (type 6). Every instance uses the connection's one
 * reader and writer, so a reply may be parsed through another instance than the one that sent
 * the request. A request is: 2 data-flag bytes, then per sub-packet its TTC code, for a function
 * its FUN code, and its body.
 */
public class OracleNet8NSPTDAPacket {

    private static String footprint = "$Revision:   1.0  $";
    public OracleDataProvider reader;
    public OracleDataConsumer writer;
    private OracleNet8Communication comm;
    private boolean requestStarted;
    private boolean afterMarker;
    /**
     * Offset just past the last status record read, or -1 before any; getNextTTCCode compares it
     * with the reader's position to find the end of a reply.
     */
    private int oerEnd = -1;

    public OracleNet8NSPTDAPacket(OracleNet8Communication comm) {
        this(comm, false);
    }

    // rows fetched ahead are kept by the statement, so a buffered packet shares the reader too
    public OracleNet8NSPTDAPacket(OracleNet8Communication comm, boolean buffered) {
        this.comm = comm;
        reader = comm.getReader();
        writer = comm.getWriter();
    }

    public void appendTTISubPacket(TTIDataPacket p) throws SQLException {
        // Stays false when anything in the try throws, SQLException and runtime exceptions
        // included, so the finally resets the writer on every failure, not only on UtilException.
        boolean written = false;
        try {
            if (!requestStarted) {
                // data flags; OracleDataConsumer sets them when more packets follow
                writer.writeByte((byte) 0);
                writer.writeByte((byte) 0);
                requestStarted = true;
            }
            writer.writeByte((byte) p.TTCCode);
            if (p instanceof TTIFUNDataPacket)
                writer.writeByte((byte) ((TTIFUNDataPacket) p).FUNCode);
            p.streamOut(writer);
            written = true;
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        } finally {
            if (!written) {
                // a value that cannot be written: the request is dropped unsent
                writer.signalStartOfPacket(true);
                // The next appendTTISubPacket starts a fresh request, writing the two flag bytes
                // again.
                requestStarted = false;
            }
        }
    }

    public void sendRequest() throws SQLException {
        // Cleared before sending, so the next request writes its flag bytes even when send fails.
        requestStarted = false;
        try {
            writer.send();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    public void receiveReply() throws SQLException {
        try {
            if (afterMarker) {
                // the reply may already be buffered behind the reset marker
                afterMarker = false;
                // Marks the reset marker as fully read, so receivePacket starts at the packet
                // after it.
                reader.m_numBytesProcessed = reader.m_endPacketOffset;
                reader.receivePacket();
            } else
                reader.receive();
            // A DATA packet begins with the two data-flag bytes, skipped so the next read is the
            // first TTC code. Any other packet type fails with 7002 / 08001.
            if (reader.getNSPacketType() == OracleNet8Define.NSPTMK) {
                // break from the server after a cancel: reset, then the reply (ORA-01013)
                CheckAndProcessMarkerPacket(new OracleDataConsumer(comm));
                // Recurses to read the reply after the reset; a further marker recurses again.
                receiveReply();
            } else if (reader.getNSPacketType() == OracleNet8Define.NSPTDA)
                reader.skipBytes(2);
            else
                throw comm.exceptions.getException(7002, "08001");
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Consumes and returns the next TTC code, or -1 when the reply has ended (its status record
     * was read here and nothing follows it).
     */
    public int getNextTTCCode() throws SQLException {
        try {
            // The reply has ended only when the status record ended exactly at the end of this
            // packet and nothing more is buffered. A status record in mid-packet is followed by
            // another TTC code.
            if (reader.m_numBytesProcessed == oerEnd && oerEnd == reader.m_endPacketOffset
                    && reader.m_numBytesInPacketBuffer <= oerEnd)
                return OracleNet8Define.TTINOMORE;
            return reader.readByte();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    public void getNextTTISubpacket(TTIDataPacket p) throws SQLException {
        // A null p reads nothing and leaves the reader where it is.
        if (p == null)
            return;
        try {
            p.streamIn(reader);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        // Only a status record moves oerEnd.
        if (p instanceof TTIOERDataPacket)
            oerEnd = reader.m_numBytesProcessed;
    }

    /**
     * Called when the current packet may be a marker: sends a reset through consumer and reads
     * up to the server's reset; receiveReply then reads the reply that follows.
     */
    public void CheckAndProcessMarkerPacket(OracleDataConsumer consumer) throws UtilException, SQLException {
        if (reader.getNSPacketType() != OracleNet8Define.NSPTMK)
            return;
        // Our reset goes out through the caller's consumer before any further packet is read.
        sendMarker(consumer, 2);
        // Drops whole packets until a marker whose type byte, at offset 2 in the sendMarker
        // layout, is 2 (reset); data packets and break markers before it are discarded.
        while (reader.getNSPacketType() != OracleNet8Define.NSPTMK
                || reader.m_packetBuffer[reader.m_numBytesProcessed + 2] != 2) {
            reader.m_numBytesProcessed = reader.m_endPacketOffset;
            reader.receivePacket();
        }
        // Tells receiveReply to skip this reset packet and read the one after it.
        afterMarker = true;
    }

    public void SendBreakMarkerPacket() throws UtilException {
        sendMarker(new OracleDataConsumer(comm), 1);
    }

    // marker packet: 01 00 <1 break | 2 reset>
    private static void sendMarker(OracleDataConsumer c, int type) throws UtilException {
        c.setNSPTPacketType(OracleNet8Define.NSPTMK);
        c.writeByte((byte) 1);
        c.writeByte((byte) 0);
        c.writeByte((byte) type);
        c.send();
    }
} // end class OracleNet8NSPTDAPacket
