package com.obnefen.jdbc.base;

import java.sql.SQLException;

/**
 * What a driver implements for a BLOB; offsets are 1-based positions in the LOB.
 */
public abstract class BaseImplBlob {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * Subclasses make their SQLExceptions through this.
     */
    protected BaseExceptions exceptions;

    public BaseImplBlob(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    /** The largest number of bytes one readData or writeData moves. */
    public abstract long getMaxChunkSize();

    public abstract boolean supportsSearch();

    /** The position of pattern at or after offset, -1 if absent. */
    public abstract long find(byte[] pattern, long offset) throws SQLException;

    public abstract long getLength() throws SQLException;

    public abstract void close() throws SQLException;

    /** Reads up to len bytes at offset into buffer[off...]; returns the count, 0 past the end. */
    public abstract int readData(byte[] buffer, int off, long offset, int len) throws SQLException;

    public abstract void truncate(long len) throws SQLException;

    public abstract int writeData(long offset, byte[] data, int off, int length) throws SQLException;
}
