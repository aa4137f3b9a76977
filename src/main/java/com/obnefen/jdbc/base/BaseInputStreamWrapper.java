package com.obnefen.jdbc.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * An application's input stream with its declared length; no more than that length is read.
 */
public class BaseInputStreamWrapper extends InputStream {

    private static String footprint = "$Revision:   1.0  $";

    private InputStream in;
    private long length;
    private long left;

    /** length < 0: unknown, the stream is read to its end. */
    public BaseInputStreamWrapper(InputStream in, long length) {
        this.in = in;
        this.length = length;
        // With no length the count starts at Long.MAX_VALUE, so in practice only the stream's own
        // end stops reading.
        left = length < 0 ? Long.MAX_VALUE : length;
    }

    public long length() {
        return length;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        // The mask gives 0..255, so a 0xFF byte is not taken for the end (-1).
        return read(b, 0, 1) > 0 ? b[0] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0)
            return -1;
        // The cast cannot overflow, because the minimum is at most len, an int.
        int n = in.read(b, off, (int) Math.min(len, left));
        if (n > 0)
            left -= n;
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
