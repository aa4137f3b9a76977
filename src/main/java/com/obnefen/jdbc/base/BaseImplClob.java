package com.obnefen.jdbc.base;

import java.sql.SQLException;

/**
 * What a driver implements for a CLOB. Characters pass as bytes in the encoding that
 * getCharacterEncoding() names: 1 a single byte each (ISO-8859-1), 2 two bytes each (UTF-16BE).
 * Offsets and lengths count characters from 1.
 */
public abstract class BaseImplClob {

    private static String footprint = "$Revision:   1.0  $";

    protected BaseExceptions exceptions;

    public BaseImplClob(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * It asks the given clob, not this one.
     */
    protected int getBytesPerChar(BaseImplClob clob) {
        // Any encoding other than 1 counts as two bytes per character, matching the UTF-16BE
        // fallback of getEncodingName.
        return clob.getCharacterEncoding() == 1 ? 1 : 2;
    }

    protected String getEncodingName(int encoding) {
        return encoding == 1 ? "ISO-8859-1" : "UTF-16BE";
    }

    /** The largest number of characters one readData or writeData moves. */
    public abstract long getMaxChunkSize();

    public abstract boolean supportsSearch();

    /** The position of str at or after start, -1 if absent. */
    public abstract long find(String str, long start) throws SQLException;

    public abstract long getLength() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract int getCharacterEncoding();

    /** Reads up to len characters at offset into buffer[buffOffset...]; returns the byte count. */
    public abstract int readData(byte[] buffer, int buffOffset, long offset, int len) throws SQLException;

    public abstract void truncate(long len) throws SQLException;

    /** Writes len characters, given as bytes from buffer[buffOffset...], at offset. */
    public abstract int writeData(long offset, byte[] buffer, int buffOffset, int len) throws SQLException;
}
