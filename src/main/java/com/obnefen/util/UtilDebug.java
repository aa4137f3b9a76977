package com.obnefen.util;

public class UtilDebug
{
    private static String footprint = "$Revision:   1.0  $";

    /** Checked only when assertions are enabled (java -ea); a no-op otherwise. */
    public static void assert_(String message, boolean condition)
    {
        // The caller builds message even when assertions are off, so it should be cheap to build.
        assert condition : message;
    }
}
