/*
 * Reads Net8 packets from the connection's socket into one byte buffer and decodes values from
 * their payloads. readPacket and readFirstPacketInBuffer fill m_packetBuffer and mark the current
 * packet's end in m_endPacketOffset, while m_numBytesProcessed is the read cursor. A socket read
 * may also bring in bytes of following packets; m_numBytesInPacketBuffer counts them so they are
 * parsed later without another read. readByte, readBytes and skipBytes fetch the next packet
 * whenever the cursor reaches the packet's end, so the length-prefixed integer readers and the CLR
 * readers built on them can span packet boundaries. The readInt16/readInt32 methods read the
 * buffer directly and never fetch.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilDebug;
import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class OracleDataProvider {
    private static String footprint = "$Revision:   1.15.1.5  $";
    private OracleNet8Communication comm;
    /**
     * Set from the communication object's fields at construction; later changes to those fields
     * reach this provider only through the setters below.
     */
    public UtilTransliterator transliterator, transliteratorForNationalCharset;
    /**
     * m_numBytesProcessed is the read index into m_packetBuffer, m_numBytesInPacketBuffer is how
     * many bytes of it hold received data, and m_endPacketOffset is the index just past the
     * current packet; received data can extend beyond m_endPacketOffset when the socket delivered
     * part of the next packet.
     */
    protected int m_numBytesProcessed, m_numBytesInPacketBuffer, m_endPacketOffset;
    protected byte[] m_packetBuffer;
    protected int m_packetBufferSize;
    protected int m_NSPacketType;
    /**
     * Cleared while readPacket runs and set again only when it completes, so it stays false if a
     * packet read throws.
     */
    protected boolean m_idle = true;
    private boolean japaneseCharsetAsUTF8;
    /**
     * Shared empty array that readVCS returns for a zero length.
     */
    private static byte[] nullValue = new byte[0];
    /**
     * Every packet starts with an 8-byte header: a big-endian two-byte total length at offsets 0-1
     * and the packet type at offset 4.
     */
    protected final int NSPT_HEADER_SIZE = 8;
    /**
     * Extra room added to the requested packet size when sizing the buffer;
     * OracleNet8Communication also uses it as the floor for its buffer size.
     */
    public static final int MAX_PACKET_SIZE = 2048;

    public OracleDataProvider(OracleNet8Communication comm, int packetSize, boolean japaneseCharsetAsUTF8) {
        this.comm = comm;
        try { m_socketStream = comm.socket.getInputStream(); } catch(Exception e) {}
        // readFirstPacketInBuffer rejects any packet longer than this size, so with packetSize
        // 8192 packets of up to 10240 bytes are accepted.
        m_packetBufferSize = packetSize + MAX_PACKET_SIZE;
        m_packetBuffer = new byte[ m_packetBufferSize ];
        transliterator = comm.transliterator;
        transliteratorForNationalCharset = comm.transliteratorForNationalCharset;
        this.japaneseCharsetAsUTF8 = japaneseCharsetAsUTF8;
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }

    public UtilTransliterator getTransliteratorForNationalCharset() {
        return transliteratorForNationalCharset;
    }

    public void setTransliterator(UtilTransliterator transliterator) {
        this.transliterator = transliterator;
    }

    public void setTransliteratorForNationalCharacterSet(UtilTransliterator transliteratorForNationalCharset) {
        this.transliteratorForNationalCharset = transliteratorForNationalCharset;
    }

    public int getNSPacketType() {
        return m_NSPacketType;
    }

    public byte readByte() throws UtilException, SQLException {
        // Once the cursor reaches the current packet's end, the next packet is fetched and the
        // cursor placed two bytes past its header before this byte is read.
        if (m_numBytesProcessed >= m_endPacketOffset) {
            receivePiggybackPacket();
        }
        return m_packetBuffer[m_numBytesProcessed++];
    }

    public void skipBytes(int nBytes) throws UtilException, SQLException {
        int bytesAvailable;

        // Consumes what remains of the current packet, fetches the next one and recurses for the
        // rest; skipping 10 bytes with 4 left takes 4 here and 6 from the following packet.
        if (nBytes <= (bytesAvailable = m_endPacketOffset - m_numBytesProcessed))
            m_numBytesProcessed += nBytes;
        else {
            m_numBytesProcessed += bytesAvailable;
            nBytes -= bytesAvailable;
            receivePiggybackPacket();
            skipBytes(nBytes);
        }
    }

    public void readBytes(byte[] bufferReceivedIn, int offset, int nBytes) throws UtilException, SQLException {
        int bytesAvailable;

        // When the current packet holds fewer than nBytes, its remainder is copied, the offset
        // advanced, the next packet fetched and the call repeated for the rest, so one call can
        // span several packets.
        if (nBytes <= (bytesAvailable = m_endPacketOffset - m_numBytesProcessed)) {
            System.arraycopy(m_packetBuffer, m_numBytesProcessed, bufferReceivedIn, offset, nBytes);
            m_numBytesProcessed += nBytes;
        }
        else {
            System.arraycopy(m_packetBuffer, m_numBytesProcessed, bufferReceivedIn, offset, bytesAvailable);
            m_numBytesProcessed += bytesAvailable;
            offset += bytesAvailable;
            nBytes -= bytesAvailable;
            receivePiggybackPacket();
            readBytes(bufferReceivedIn, offset, nBytes);
        }
    }

    public void receive() throws UtilException, SQLException {
        // If the buffer already holds bytes past the current packet, the cursor moves to that
        // packet's end so readPacket parses the next one from there; otherwise the cursor and fill
        // count both become 0 and a fresh packet is read from the socket. Unlike the readByte
        // path, the two bytes after the header are not skipped here.
        m_numBytesProcessed = m_numBytesInPacketBuffer > m_endPacketOffset ? m_endPacketOffset : (m_numBytesInPacketBuffer = 0);
        readPacket();
    }

    public boolean isIdle() {
        return m_idle;
    }

    public void receivePacket() throws UtilException, SQLException {
        readPacket();
    }

    /**
     * A marker packet aborts with exception 1018, and two bytes after each header are skipped. If
     * that leaves the cursor exactly at the packet end, the packet had no further payload and the
     * next one is read.
     */
    private void receivePiggybackPacket() throws UtilException, SQLException {
        do {
            readPacket();
            if (m_NSPacketType == OracleNet8Define.NSPTMK)
                throw comm.exceptions.getException(1018);
            m_numBytesProcessed += 2;
        }
        while (m_numBytesProcessed == m_endPacketOffset);
    }

    /**
     * Read bytes from socket input stream
     *
     * @return the number of bytes read from the stream
     */
    protected int getArrayOfBytesFromSocket(byte[] byArray, int offset, int len) throws UtilException, SQLException {
        int bytesReceived;
        try {
            // A timeout arrives as InterruptedIOException and becomes an SQLException with message
            // SOCKETTIMEOUT; other I/O errors become UtilException 1001.
            bytesReceived = m_socketStream.read(byArray, offset, len);
        } catch(InterruptedIOException iioe) {
            throw new SQLException("SOCKETTIMEOUT");
        } catch(IOException e) {
            throw new UtilException(1001);
        }
        // End of stream (-1) or a zero-byte read is reported as exception 7004.
        if (bytesReceived <= 0) throw comm.exceptions.getException(7004);
        return bytesReceived;
    }

    public boolean readBoolean() throws UtilException, SQLException {
        return readByte() != 0;
    }

    public final short readB2() throws UtilException, SQLException {
        // The first byte gives how many big-endian magnitude bytes follow, with 0x80 set for a
        // negative value: 02 01 2C gives 300, 81 05 gives -5, and 00 gives 0 with no further
        // bytes.
        switch (readByte() & 0xff) {
            case 0:
                return 0;

            case 1:
                return (short) (readByte() & 0xff);

            case 2:
                return (short) (((readByte() & 0xff) << 8) + (readByte() & 0xff));

            case 0x81:
                return (short) -(readByte() & 0xff);

            case 0x82:
                return (short) -(((readByte() << 8)) + (readByte() & 0xff));

            // Any other indicator only trips a debug assertion and yields 0 after consuming just
            // the indicator byte.
            default:
                UtilDebug.assert_("Unexpected length indicator for readB2", false);
                return 0;

        }
    }

    public final int readB4() throws UtilException, SQLException {
        // Same length-prefix scheme as readB2 but with no negative forms and up to four magnitude
        // bytes: 03 01 00 00 gives 65536.
        switch (readByte() & 0xff) {
            case 0:
                return 0;

            case 1:
                return (readByte() & 0xff);

            case 2:
                return (((readByte() & 0xff) << 8) + (readByte() & 0xff));

            case 3:
                return (((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff));

            case 4:
                return (((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) |
                        (readByte() & 0xff));

            default:
                UtilDebug.assert_("Unexpected length indicator for readB4", false);
                return 0;
        }
    }

    public final long readSB8() throws UtilException, SQLException {
        int len;
        boolean isNegative = false;
        long value = 0;

        // The length byte is read signed, so one with the high bit set marks a negative value and
        // its low seven bits give the byte count: 82 01 00 means 2 bytes, magnitude 256, result
        // -256.
        if ((len = readByte()) < 0) {
            isNegative = true;
            len &= 0x7F;
        }

        switch (len) {
            case 0:
                return 0;

            case 1:
                value = (readByte() & 0xff);
                break;

            case 2:
                value = (((readByte() & 0xff) << 8) + (readByte() & 0xff));
                break;

            case 3:
                value = (((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff));
                break;

            case 4:
                // From four bytes on, each byte is widened to long before shifting, so a top byte
                // of 0x80 shifted by 24 stays positive instead of making an int negative.
                value = (((readByte() & 0xffL) << 24) |
                        ((readByte() & 0xffL) << 16) | ((readByte() & 0xffL) << 8) |
                        (readByte() & 0xffL));
                break;

            case 5:
                value = (((readByte() & 0xffL) << 32) | ((readByte() & 0xffL) << 24) |
                        ((readByte() & 0xffL) << 16) | ((readByte() & 0xffL) << 8) |
                        (readByte() & 0xffL));
                break;

            case 6:
                value = (((readByte() & 0xffL) << 40) | ((readByte() & 0xffL) << 32) |
                        ((readByte() & 0xffL) << 24) | ((readByte() & 0xffL) << 16) |
                        ((readByte() & 0xffL) << 8) | (readByte() & 0xffL));
                break;

            case 7:
                value = (((readByte() & 0xffL) << 48) | ((readByte() & 0xffL) << 40) |
                        ((readByte() & 0xffL) << 32) | ((readByte() & 0xffL) << 24) |
                        ((readByte() & 0xffL) << 16) | ((readByte() & 0xffL) << 8) |
                        (readByte() & 0xffL));
                break;

            case 8:
                value = (((readByte() & 0xffL) << 56) | ((readByte() & 0xffL) << 48) |
                        ((readByte() & 0xffL) << 40) | ((readByte() & 0xffL) << 32) |
                        ((readByte() & 0xffL) << 24) | ((readByte() & 0xffL) << 16) |
                        ((readByte() & 0xffL) << 8) | (readByte() & 0xffL));
                break;

            default:
                UtilDebug.assert_("Unexpected length indicator for readSB8", false);
                return 0;
        }

        if (isNegative)
            return -value;
        else
            return value;
    }

    /**
     * CLR = Chunked, Length-prefixed data.   (A complex variable-length data type.)
     * Reads into the given array at the given offset and returns the number of bytes read.
     */
    public int readCLRInBuf(byte[] byArray, int offset, int length) throws UtilException, SQLException {
        // The leading byte selects the form: 0, 0xFD and 0xFF mean no data and return 0; 0xFE
        // starts a chunked value; any other value is the length of a single run that follows.
        short len = (short) (readByte() & 0xff);
        int arrayIndex = 0;

        if (len != 0 && len != 0xfd /*NLNULL*/ && len != 0xff /*NLFFFF*/) {
            if (len == 0xfe /*NLCHUNK*/) {
                // Read chunk at a time
                boolean firstChunkNeedsOneByte = true;

                // Read the first chunk
                len = (short) (readByte() & 0xff);
                // Chunks are length-prefixed and a zero length ends the value; bytes go straight
                // into the caller's array, which must be large enough for the whole value.
                while (len > 0) {
                    // Special: Japanese (when charset is UTF8) inserts one FE byte when
                    // a chunk begins a COLUMN, except for the first chunk.
                    // (All chunks that start with fe until the last chunk
                    // that ends with a FE, are included in the string. )
                    if (japaneseCharsetAsUTF8) {
                        // With the flag set, an 0xFE length seen after a chunk shorter than 0xFE
                        // is taken as a separator and the real length is read from the next byte;
                        // FE 03 a b c FE 02 d e 00 yields abcde, 5 bytes, whereas without the flag
                        // that second FE would be read as a 254-byte chunk.
                        if (len == 0xfe && !firstChunkNeedsOneByte)
                            len = (short) (readByte() & 0xff);
                        if (len < 0xfe) firstChunkNeedsOneByte = false;
                    }
                    readBytes(byArray, offset + arrayIndex, len);
                    arrayIndex += len;
                    len = (short) (readByte() & 0xff);
                }
            } else {
                readBytes(byArray, offset, len);
                arrayIndex = len;
            }
        }
        return arrayIndex;
    }

    /**
     * CLR = Chunked, Length-prefixed data.   (A complex variable-length data type.)
     */
    public byte[] readCLR(int len_full) throws UtilException, SQLException {
        short len = (short) (readByte() & 0xff);
        byte[] buf;
        int last_offset = 0;
        byte[] byArray = null;
        if (len != 0 && len != 0xfd /*NLNULL*/ && len != 0xff /*NLFFFF*/) {
            if (len == 0xfe /*NLCHUNK*/) {
                // len_full is only the starting capacity: the array grows eightfold when a chunk
                // would pass it and is trimmed to the bytes actually read, so 100 with two 64-byte
                // chunks grows to 800 and ends as 128.
                byArray = new byte[len_full];
                boolean firstChunkNeedsOneByte = true;

                // Read the first chunk
                len = (short) (readByte() & 0xff);
                while (len > 0) {
                    // Special: Japanese (when charset is UTF8) inserts one FE byte when
                    // a chunk begins a COLUMN, except for the first chunk.
                    // (All chunks that start with FE, until the last chunk
                    // that ends with an FE, are included in the string. )
                    if (japaneseCharsetAsUTF8) {
                        if (len == 0xfe && !firstChunkNeedsOneByte)
                            len = (short) (readByte() & 0xff);
                        if (len < 0xfe) firstChunkNeedsOneByte = false;
                    }
                    if ((last_offset + len) > len_full) {
                        buf = new byte[len_full * 8];
                        System.arraycopy(byArray, 0, buf, 0, len_full);
                        len_full *= 8;
                        byArray = buf;
                    }
                    readBytes(byArray, last_offset, len);
                    last_offset += len;
                    len = (short) (readByte() & 0xff);
                }
                // Shrink the buffer to final string size.

                buf = new byte[last_offset];
                System.arraycopy(byArray, 0, buf, 0, last_offset);
                byArray = buf;
            } else {
                byArray = new byte[len];
                readBytes(byArray, 0, len);
            }
        } else
            byArray = new byte[0];
        return byArray;
    }

    /**
     * CLR = Chunked, Length-prefixed data.   (A complex variable-length data type.)
     */
    public void readCLR(byte[][] byArray, int[] len) throws UtilException, SQLException {
        short len_short = (short) (readByte() & 0xff);
        byte[] buf;
        int last_offset = 0;
        if (len_short != 0 && len_short != 0xfd /*NLNULL*/ && len_short != 0xff /*NLFFFF*/) {
            if (len_short == 0xfe /*NLCHUNK*/) {
                // byArray and len are out-parameters: byArray[0] is reused when present and
                // replaced when it grows, and len[0] receives the byte count, or -1 for the
                // no-data markers.
                if (byArray[0] == null)
                    byArray[0] = new byte[256];
                boolean firstChunkNeedsOneByte = true;

                // Read the first chunk
                len_short = (short) (readByte() & 0xff);
                while (len_short > 0) {
                    // Special: Japanese (when charset is UTF8) inserts one FE byte when
                    // a chunk begins a column, except for the first chunk.
                    // (All chunks that start with FE, until the last chunk
                    // that ends with an FE, is included in the string. )
                    if (japaneseCharsetAsUTF8) {
                        if (len_short == 0xfe && !firstChunkNeedsOneByte)
                            len_short = (short) (readByte() & 0xff);
                        if (len_short < 0xfe) firstChunkNeedsOneByte = false;
                    }
                    if ((last_offset + len_short) > byArray[0].length) {
                        // Buffers under 255 bytes grow to exactly the needed size, larger ones
                        // eightfold; from the default 256, chunks of 200 and 100 need 300 and the
                        // buffer becomes 2048.
                        buf = new byte[(byArray[0].length < 255) ? (last_offset + len_short) : (byArray[0].length * 8)];
                        System.arraycopy(byArray[0], 0, buf, 0, byArray[0].length);
                        byArray[0] = buf;
                    }
                    readBytes(byArray[0], last_offset, len_short);
                    last_offset += len_short;
                    len_short = (short) (readByte() & 0xff);
                }
                len[0] = last_offset;
            } else {
                // An existing buffer is kept when large enough, so it may be longer than the
                // value; callers must use len[0], not the array length.
                if (byArray[0] == null || byArray[0].length < len_short)
                    byArray[0] = new byte[len_short];
                readBytes(byArray[0], 0, len_short);
                len[0] = len_short;
            }
        } else
            len[0] = -1;
    }

    public void skipCLR() throws UtilException, SQLException {
        short len = (short) (readByte() & 0xff);
        int last_offset = 0;
        // Walks the same forms as the CLR readers, including the 0xFE separator handling, but
        // skips the payload instead of copying it.
        if (len != 0 && len != 0xfd /*NLNULL*/ && len != 0xff /*NLFFFF*/) {
            if (len == 0xfe /*NLCHUNK*/) {
                boolean firstChunkNeedsOneByte = true;
                // Read the first chunk
                len = (short) (readByte() & 0xff);
                while (len > 0) {
                    // Special: Japanese (when charset is UTF8) inserts one FE byte when
                    // a chunk begins a column, except for the first chunk.
                    // (All chunks that start with FE, until the last chunk
                    // that ends with an FE, is included in the string. )
                    if (japaneseCharsetAsUTF8) {
                        if (len == 0xfe && !firstChunkNeedsOneByte)
                            len = (short) (readByte() & 0xff);
                        if (len < 0xfe) firstChunkNeedsOneByte = false;
                    }
                    skipBytes(len);
                    last_offset += len;
                    len = (short) (readByte() & 0xff);
                }
            } else {
                skipBytes(len);
            }
        }
    }

    public byte[] readVCS() throws UtilException, SQLException {
        // The B4 length is the expected size, passed as readCLR's starting capacity; a 0 returns
        // the shared empty array without reading any CLR byte.
        int len = readB4();
        if (len == 0)
            return nullValue;
        return readCLR(len);
    }

    public short readInt16BIG() {
        // These read straight from m_packetBuffer without checking m_endPacketOffset or fetching
        // another packet, so the bytes must lie in the current packet; 01 2C gives 300 here and 2C
        // 01 gives 300 from readInt16Little.
        return (short) (((m_packetBuffer[m_numBytesProcessed++]) << 8) + (m_packetBuffer[m_numBytesProcessed++] & 0xff));
    }

    public short readInt16Little() {
        return (short) ((m_packetBuffer[m_numBytesProcessed++] & 0xff)
                + (((m_packetBuffer[m_numBytesProcessed++]) << 8)));
    }

    public int readInt32Little() {
        // Four bytes, least significant first: 2C 01 00 00 gives 300.
        return (m_packetBuffer[m_numBytesProcessed++] & 0xff)
                + (((m_packetBuffer[m_numBytesProcessed++] & 0xff) << 8))
                + (((m_packetBuffer[m_numBytesProcessed++] & 0xff) << 16))
                + (((m_packetBuffer[m_numBytesProcessed++] & 0xff) << 24));
    }

    public String readString(int len) throws UtilException, SQLException {
        byte[] b = new byte[len];
        this.readBytes(b, 0 /*offset*/, len);
        try {
            // Decodes as Cp1252, falling back to the platform default charset if the JVM lacks it.
            return new String(b, 0, len, "Cp1252");
        } catch (UnsupportedEncodingException uee) {
            return new String(b, 0, len);
        }
    }

    private void readFirstPacketInBuffer() throws UtilException, SQLException {
        // Bytes that readPacket already placed at the start of the buffer are kept, and new socket
        // data is appended after them.
        m_numBytesProcessed = 0;
        m_numBytesInPacketBuffer += getArrayOfBytesFromSocket(m_packetBuffer, m_numBytesInPacketBuffer,
                m_packetBufferSize - m_numBytesInPacketBuffer);
        // Need to read the packet length to ensure we read the full packet;
        // a single byte is not enough for the two-byte length.
        if (m_numBytesInPacketBuffer == 1)
            m_numBytesInPacketBuffer += getArrayOfBytesFromSocket(m_packetBuffer, 1, m_packetBufferSize - 1);
        // Bytes 0-1 hold the packet's total length including its header, which is also its end
        // offset because the packet starts at index 0.
        m_endPacketOffset = ((((m_packetBuffer[0] & 0xff) << 8)) + (m_packetBuffer[1] & 0xff));
        // A length below the 8-byte header or beyond the buffer is rejected as exception 7004
        // before any further read.
        if (m_endPacketOffset < NSPT_HEADER_SIZE || m_endPacketOffset > m_packetBufferSize)
            throw comm.exceptions.getException(7004);
        // Keeps reading until the whole packet is present; each read may bring in bytes of later
        // packets, which stay counted in m_numBytesInPacketBuffer for the next readPacket.
        while (m_numBytesInPacketBuffer < m_endPacketOffset) {
            m_numBytesInPacketBuffer += getArrayOfBytesFromSocket(m_packetBuffer, m_numBytesInPacketBuffer,
                    m_packetBufferSize - m_numBytesInPacketBuffer);
        }
    }

    protected void readPacket() throws UtilException, SQLException {
        m_idle = false;

        // Bytes already received past the cursor, which is expected to sit at the end of the
        // previous packet.
        int bytesRemaining = m_numBytesInPacketBuffer - m_numBytesProcessed;

        // Read in a new packet
        if (bytesRemaining == 0) {
            m_numBytesInPacketBuffer = 0;
            this.readFirstPacketInBuffer();
        } else if (bytesRemaining == 1) {
            // A lone leftover byte is the first half of the next length, so it is moved to index 0
            // and the socket read completes it.
            m_packetBuffer[0] = m_packetBuffer[m_numBytesProcessed]; // move the last byte
            m_numBytesInPacketBuffer = 1;
            this.readFirstPacketInBuffer();
        } else {
            // bytesRemaining >= 2

            int pktLen = ((((m_packetBuffer[m_numBytesProcessed] & 0xff) << 8)) + (m_packetBuffer[m_numBytesProcessed + 1] & 0xff));
            // A length shorter than the header is rejected as exception 7004.
            if (pktLen < NSPT_HEADER_SIZE)
                throw comm.exceptions.getException(7004);

            // When the next packet is only partly received, it is moved to the front and
            // readFirstPacketInBuffer appends the rest; 300 received bytes of a 500-byte packet
            // become bytes 0-299 and reading goes on until at least 500 are present.
            if ((pktLen + m_numBytesProcessed) > m_numBytesInPacketBuffer) {
                // Move the incomplete packet to the start of the buffer and read the rest
                System.arraycopy(m_packetBuffer, m_numBytesProcessed, m_packetBuffer, 0, bytesRemaining);
                m_numBytesInPacketBuffer = bytesRemaining;
                this.readFirstPacketInBuffer();
            } else {
                // The next packet is already fully buffered
                m_numBytesProcessed = m_endPacketOffset;
                m_endPacketOffset += pktLen;
            }
        }

        // set the packet type
        m_NSPacketType = m_packetBuffer[m_numBytesProcessed + 4];
        m_numBytesProcessed += NSPT_HEADER_SIZE;
        m_idle = true;
    }
    private InputStream m_socketStream;
}
