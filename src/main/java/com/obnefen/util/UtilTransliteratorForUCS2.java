package com.obnefen.util;

import java.nio.charset.Charset;

/**
 * AL16UTF16 (Oracle character set 2000): UTF-16, big endian, no byte order mark.
 */
public class UtilTransliteratorForUCS2 extends UtilTransliterator
{
    private static String footprint = "$Revision:   1.0  $";

    public UtilTransliteratorForUCS2()
    {
        // UTF-16BE writes no byte order mark, so every char becomes exactly two bytes, high byte
        // first.
        super(Charset.forName("UTF-16BE"));
    }
}
