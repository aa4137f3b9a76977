/*
 * Adapts an implementation blob to java.sql.Blob. Every read and write is split into pieces no
 * larger than impl.getMaxChunkSize(). The stream views are buffered wrappers that keep their own
 * position and call back into getBytes and setBytes. The package helpers check and io are also
 * used by BaseClob, for range checks and for carrying an SQLException through a stream interface.
 * free closes the implementation blob.
 */
package com.obnefen.jdbc.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * The JDBC Blob over an implementation blob; positions are 1-based and data moves in chunks of
 * getMaxChunkSize() bytes.
 */
public class BaseBlob implements Blob {

    private static String footprint = "$Revision:   1.0  $";

    private BaseImplBlob impl;

    public BaseBlob(BaseImplBlob impl) {
        this.impl = impl;
    }

    public BaseImplBlob getNativeImplBlob() {
        return impl;
    }

    public long length() throws SQLException {
        return impl.getLength();
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        // Clamps the request to what remains from pos. For example, length 10 at pos 8 of a
        // 12-byte blob gives 12 - 8 + 1 = 5 bytes. A pos past the end gives an empty array.
        byte[] b = new byte[(int) Math.max(0, Math.min(length, impl.getLength() - pos + 1))];
        int chunk = (int) impl.getMaxChunkSize();
        // The loop ends when the array is full or when readData answers no bytes. After a short
        // read, the rest of the array stays zero.
        for (int done = 0, n = 1; done < b.length && n > 0; done += n)
            n = impl.readData(b, done, pos + done, Math.min(chunk, b.length - done));
        return b;
    }

    public InputStream getBinaryStream() throws SQLException {
        return stream(1, length());
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // The window is checked against the blob's current length before any stream is built.
        check(impl.exceptions, pos, length, length());
        return stream(pos, length);
    }

    /** A part from pos of length units must lie within the max units of the LOB. */
    static void check(BaseExceptions e, long pos, long length, long max) throws SQLException {
        // For a 12-byte blob, pos 10 with length 3 passes, because 13 <= 13. Length 4 fails, and
        // so does a pos of 0.
        if (pos < 1 || length < 0 || pos + length > max + 1)
            throw e.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] { pos + ", " + length });
    }

    private InputStream stream(final long pos, final long length) throws SQLException {
        return new BufferedInputStream(new InputStream() {
            private long p = pos;

            public int read() throws IOException {
                byte[] b = new byte[1];
                // The mask makes byte 0xFF read as 255, so it is not confused with the -1 that
                // marks end of stream.
                return read(b, 0, 1) > 0 ? b[0] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    // Asks only for what is left of the window that begins at pos. An empty
                    // answer, at the window's end or the blob's end, becomes end of stream.
                    byte[] c = getBytes(p, (int) Math.min(len, pos + length - p));
                    if (c.length == 0)
                        return -1;
                    System.arraycopy(c, 0, b, off, c.length);
                    p += c.length;
                    return c.length;
                } catch (SQLException e) {
                    throw io(e);
                }
            }
        }, (int) impl.getMaxChunkSize());
    }

    public long position(byte[] pattern, long start) throws SQLException {
        return impl.find(pattern, start);
    }

    public long position(Blob pattern, long start) throws SQLException {
        // The whole pattern blob is read into memory, with its length narrowed to int.
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        int chunk = (int) impl.getMaxChunkSize();
        // With len 10 and chunk 4, this writes 4, 4 and 2 bytes at pos, pos + 4 and pos + 8.
        for (int done = 0; done < len; done += chunk)
            impl.writeData(pos + done, bytes, offset + done, Math.min(chunk, len - done));
        return len;
    }

    public OutputStream setBinaryStream(final long pos) throws SQLException {
        return new BufferedOutputStream(new OutputStream() {
            private long p = pos;

            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    // The position moves by the count setBytes answers, which is the full len
                    // passed in.
                    p += setBytes(p, b, off, len);
                } catch (SQLException e) {
                    throw io(e);
                }
            }
        }, (int) impl.getMaxChunkSize());
    }

    public void truncate(long len) throws SQLException {
        impl.truncate(len);
    }

    public void free() throws SQLException {
        impl.close();
    }

    static IOException io(SQLException e) {
        // Only the message goes with the IOException; the SQLState and the cause are not carried.
        return new IOException(e.getMessage());
    }
}
