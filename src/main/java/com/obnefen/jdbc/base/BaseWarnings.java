/*
 * Keeps one SQLWarning chain: add(code) and add(code, args) build a warning with the message for
 * the code, SQL state 01000 and the code as vendor code, and add(SQLWarning) joins it to the chain
 * that get returns until clear empties it.
 */
package com.obnefen.jdbc.base;

import java.sql.SQLWarning;

/**
 * The chain of SQLWarnings of a connection, statement or result set.
 */
public class BaseWarnings
{
    private static String footprint = "$Revision:   1.0  $";

    private BaseExceptions exceptions;
    private SQLWarning first;

    public BaseWarnings(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
    }

    public void add(int code)
    {
        add(code, null);
    }

    public void add(int code, String[] args)
    {
        add(new SQLWarning(exceptions.getMessage(code, args), "01000", code));
    }

    public synchronized void add(SQLWarning w)
    {
        // The first warning heads the chain, and later ones are passed to its setNextWarning.
        if (first == null)
            first = w;
        else
            first.setNextWarning(w);
    }

    /** The chain, or null. */
    public SQLWarning get()
    {
        return first;
    }

    public void clear()
    {
        first = null;
    }
}
