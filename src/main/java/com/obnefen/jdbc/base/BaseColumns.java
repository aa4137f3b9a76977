package com.obnefen.jdbc.base;

import java.util.Vector;

/**
 * The columns of a result, numbered from 1.
 */
public class BaseColumns {

    private static String footprint = "$Revision:   1.0  $";

    private Vector columns = new Vector();

    public BaseColumns() {
    }

    public void add(BaseColumn column) {
        columns.addElement(column);
    }

    /** The number of columns less the hidden ones the caller names (0: every column). */
    public int count(int hidden) {
        // Five columns with 2 hidden give 3.
        return columns.size() - hidden;
    }

    public BaseColumn get(int oneBasedIndex) {
        // Index 1 is element 0. An index of 0, or one past the count, makes Vector throw
        // ArrayIndexOutOfBoundsException.
        return (BaseColumn) columns.elementAt(oneBasedIndex - 1);
    }
}
