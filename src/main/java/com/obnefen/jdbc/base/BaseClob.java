/*
 * Adapts an implementation clob to java.sql.Clob and NClob. Characters cross the implementation
 * boundary as bytes: impl.getBytesPerChar gives the width of each character. getSubString decodes
 * that width into chars, and setString encodes through impl's character encoding. The Reader,
 * Writer and ASCII streams are buffered views that keep their own position and call back into
 * getSubString and setString. Their close does nothing, so only free releases the implementation
 * clob.
 */
package com.obnefen.jdbc.base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * The JDBC Clob over an implementation clob; positions are 1-based and data moves in chunks of
 * getMaxChunkSize() characters, as bytes in the encoding the implementation names.
 */
public class BaseClob implements NClob {

    private static String footprint = "$Revision:   1.0  $";

    private BaseImplClob impl;

    public BaseClob(BaseImplClob impl) {
        this.impl = impl;
    }

    public BaseImplClob getNativeImplClob() {
        return impl;
    }

    public long length() throws SQLException {
        return impl.getLength();
    }

    /** Each char is taken from its bytes alone, so a surrogate pair split between reads stays whole. */
    public String getSubString(long pos, int length) throws SQLException {
        // The chunk count is in characters, while the array below is sized in bytes, which is
        // chars times bpc.
        int bpc = impl.getBytesPerChar(impl), chunk = (int) impl.getMaxChunkSize(), done = 0;
        // With bpc 2, asking for 5 characters at pos 3 of a 6-character clob gives min(5, 4) = 4
        // characters, so 8 bytes.
        byte[] b = new byte[(int) Math.max(0, Math.min(length, impl.getLength() - pos + 1)) * bpc];
        for (int n = 1; done < b.length && n > 0; done += n)
            n = impl.readData(b, done, pos + done / bpc, Math.min(chunk, (b.length - done) / bpc));
        char[] c = new char[done / bpc];
        for (int i = 0; i < c.length; i++)
            c[i] = (char) (bpc == 1 ? b[i] & 0xff : (b[2 * i] & 0xff) << 8 | b[2 * i + 1] & 0xff);
        return new String(c);
    }

    public Reader getCharacterStream() throws SQLException {
        return stream(1, length());
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // The same range rule as for blobs, counted in characters.
        BaseBlob.check(impl.exceptions, pos, length, length());
        return stream(pos, length);
    }

    private Reader stream(final long pos, final long length) throws SQLException {
        return new BufferedReader(new Reader() {
            private long p = pos;

            public int read(char[] c, int off, int len) throws IOException {
                try {
                    // Asks only for what is left of the window from pos. An empty string ends the
                    // stream.
                    String s = getSubString(p, (int) Math.min(len, pos + length - p));
                    if (s.length() == 0)
                        return -1;
                    s.getChars(0, s.length(), c, off);
                    p += s.length();
                    return s.length();
                } catch (SQLException e) {
                    throw BaseBlob.io(e);
                }
            }

            // Closing the reader leaves the implementation clob open.
            public void close() {
            }
        }, (int) impl.getMaxChunkSize());
    }

    /** Characters past 255 read as '?'. */
    public InputStream getAsciiStream() throws SQLException {
        final Reader r = getCharacterStream();
        return new InputStream() {
            public int read() throws IOException {
                int c = r.read();
                // End of stream (-1) and characters up to 255, such as 233, pass unchanged. 8364,
                // for example, becomes '?'.
                return c > 255 ? '?' : c;
            }
        };
    }

    public long position(String searchstr, long start) throws SQLException {
        return impl.find(searchstr, start);
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // The whole search clob is read into one string first.
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        int chunk = (int) impl.getMaxChunkSize();
        int bpc = impl.getBytesPerChar(impl);
        try {
            // offset and len are in characters of str.
            String t = str.substring(offset, offset + len);
            // The text is encoded once. Chunks are then sliced from it at done * bpc, which
            // depends on each character taking exactly bpc bytes.
            byte[] b = t.getBytes(impl.getEncodingName(impl.getCharacterEncoding()));
            for (int done = 0, n; done < len; done += n) {
                n = Math.min(chunk, len - done);
                // a surrogate pair is not split between two writes
                if (n < len - done && Character.isHighSurrogate(t.charAt(done + n - 1)))
                    n--;
                // n is a count of characters, and the byte offset into b follows from it.
                impl.writeData(pos + done, b, done * bpc, n);
            }
        } catch (UnsupportedEncodingException x) {
            throw impl.exceptions.getException(x);
        }
        // Answers the requested len, which the writer uses to advance its position.
        return len;
    }

    public Writer setCharacterStream(final long pos) throws SQLException {
        return new BufferedWriter(new Writer() {
            private long p = pos;

            public void write(char[] c, int off, int len) throws IOException {
                try {
                    // Called when the BufferedWriter flushes, with at most one chunk of buffered
                    // characters at a time.
                    p += setString(p, new String(c, off, len));
                } catch (SQLException e) {
                    throw BaseBlob.io(e);
                }
            }

            // BufferedWriter.flush first passes its buffer to write. This inner flush then has
            // nothing left to do.
            public void flush() {
            }

            // BufferedWriter.close flushes before calling this, and the implementation clob stays
            // open.
            public void close() {
            }
        }, (int) impl.getMaxChunkSize());
    }

    /** Each byte is one character (ISO-8859-1). */
    public OutputStream setAsciiStream(long pos) throws SQLException {
        final Writer w = setCharacterStream(pos);
        return new OutputStream() {
            public void write(int b) throws IOException {
                // The mask turns a negative byte into its 0 to 255 value, so byte -23 is written
                // as char 233.
                w.write(b & 0xff);
            }

            public void flush() throws IOException {
                w.flush();
            }

            public void close() throws IOException {
                // Closes the buffered writer, which pushes any pending characters into the clob.
                w.close();
            }
        };
    }

    public void truncate(long len) throws SQLException {
        impl.truncate(len);
    }

    public void free() throws SQLException {
        impl.close();
    }
}
