package com.obnefen.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Converts between Java strings and the bytes of a server character set.
 */
public class UtilTransliterator
{
    private static String footprint = "$Revision:   1.0  $";

    // Oracle character set ids and the Java charsets that match them
    private static final int[] oracleIds = { 1, 31, 32, 46, 170, 171, 178, 830, 832, 852, 865, 871, 873 };
    /**
     * Parallel arrays: oracleIds[i] pairs with javaNames[i], so both must keep the same length and
     * order.
     */
    private static final String[] javaNames = { "US-ASCII", "ISO-8859-1", "ISO-8859-2", "ISO-8859-15",
        "windows-1250", "windows-1251", "windows-1252", "EUC-JP", "Shift_JIS", "GBK", "Big5", "CESU-8", "UTF-8" };

    private Charset charset;

    protected UtilTransliterator(Charset charset)
    {
        this.charset = charset;
    }

    /** For an Oracle character set id; 2000 (AL16UTF16) gives a UtilTransliteratorForUCS2. */
    public static UtilTransliterator getInstance(int oracleCharsetId) throws UtilException
    {
        // Checked before the table, which does not list 2000.
        if (oracleCharsetId == 2000)
            return new UtilTransliteratorForUCS2();
        for (int i = 0; i < oracleIds.length; i++)
            if (oracleIds[i] == oracleCharsetId)
                return getInstance(javaNames[i]);
        // An unlisted id fails with 1009, with the id as its text.
        throw new UtilException(1009, Integer.toString(oracleCharsetId));
    }

    /** For a Java charset name (codePageOverride). */
    public static UtilTransliterator getInstance(String javaCharsetName) throws UtilException
    {
        try
        {
            return new UtilTransliterator(Charset.forName(javaCharsetName));
        }
        catch (IllegalArgumentException e)
        {
            // Charset.forName signals illegal, unsupported and null names with
            // IllegalArgumentException or its subclasses, so this one catch covers all of them.
            throw new UtilException(1009, javaCharsetName);
        }
    }

    /** Most bytes one Java char may take. */
    public int getMaxBytesPerChar()
    {
        // The encoder reports a float, rounded up here; for UTF-8 it reports 3.0, giving 3. A new
        // encoder is made on every call.
        return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
    }

    /** The Java name of the character set. */
    public String getEncodingName()
    {
        return charset.name();
    }

    public byte[] encode(String s) throws UtilException
    {
        // getBytes with a Charset substitutes unmappable chars and never throws, so no
        // UtilException comes from here.
        return s.getBytes(charset);
    }

    /** returnedLength[0] is set to the number of bytes. */
    public byte[] encode(String s, int[] returnedLength) throws UtilException
    {
        byte[] b = encode(s);
        returnedLength[0] = b.length;
        return b;
    }

    /** Encodes up to length chars of reader into out, then flushes out. */
    public void encode(Reader reader, int length, OutputStream out) throws UtilException
    {
        Writer writer = new OutputStreamWriter(out, charset);
        // Reads in chunks of at most 4096 chars; length 10000 reads 4096, 4096, then 1808.
        char[] buf = new char[4096];
        int n;
        try
        {
            // Stops after length chars or at the end of the reader, whichever comes first; a
            // shorter reader is not an error.
            while (length > 0 && (n = read(reader, buf, Math.min(length, buf.length))) >= 0)
            {
                writer.write(buf, 0, n);
                length -= n;
            }
            // Flushed but not closed, so out stays open for the caller.
            writer.flush();
        }
        catch (IOException e)
        {
            // Write and flush failures give 1018; read failures give 1002 through read().
            throw new UtilException(1018, e.getMessage());
        }
    }

    private static int read(Reader reader, char[] buf, int len) throws UtilException
    {
        try
        {
            return reader.read(buf, 0, len);
        }
        catch (IOException e)
        {
            throw new UtilException(1002, e.getMessage());
        }
    }

    public String decode(byte[] b, int off, int len) throws UtilException
    {
        // Malformed bytes become replacement chars instead of raising an exception.
        return new String(b, off, len, charset);
    }
}
