package com.obnefen.jdbc.base;

import java.io.IOException;
import java.io.Reader;

/**
 * An application's reader with its declared length in characters; no more than that is read.
 */
public class BaseCharacterStreamWrapper extends Reader {

    private static String footprint = "$Revision:   1.0  $";

    private Reader in;
    private long length;
    private long left;

    /** length < 0: unknown, the reader is read to its end. */
    public BaseCharacterStreamWrapper(Reader in, long length) {
        this.in = in;
        this.length = length;
        // A negative length means the limit is Long.MAX_VALUE, in effect no limit.
        left = length < 0 ? Long.MAX_VALUE : length;
    }

    public long length() {
        return length;
    }

    public int read(char[] c, int off, int len) throws IOException {
        if (left <= 0)
            return -1;
        // The request is capped at what is left; with 3 left, asking for 100 reads at most 3.
        int n = in.read(c, off, (int) Math.min(len, left));
        // A result of -1 or 0 leaves the count unchanged.
        if (n > 0)
            left -= n;
        return n;
    }

    public void close() throws IOException {
        in.close();
    }
}
