/*
 * Gives an unsynchronized ArrayList the Vector-style accessors firstElement and elementAt, each a
 * direct call to get, so firstElement on an empty list throws IndexOutOfBoundsException.
 */
package com.obnefen.util;

import java.util.ArrayList;

/**
 * A Vector without synchronization.
 */
public class UtilVectorUnsynced extends ArrayList
{
    private static String footprint = "$Revision:   1.0  $";

    public UtilVectorUnsynced()
    {
    }

    public UtilVectorUnsynced(int initialCapacity)
    {
        super(initialCapacity);
    }

    public Object firstElement()
    {
        return get(0);
    }

    public Object elementAt(int index)
    {
        return get(index);
    }
}
