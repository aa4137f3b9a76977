/*
 * Holds the metadata of one result column in public mutable fields. initializeFields sets the
 * defaults: OTHER type, unknown nullability, empty names, searchable and writable. setType keeps
 * isSigned in step with the type.
 */
package com.obnefen.jdbc.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The description of one result column; type holds a java.sql.Types value.
 */
public class BaseColumn {

    private static String footprint = "$Revision:   1.0  $";

    public int type;
    public int precision;
    public int scale;
    public int displaySize;
    public int isNullable;
    public String name;
    public String label;
    public String typeName;
    public boolean isCaseSensitive;
    public boolean isSigned;
    public int isSearchable;
    public boolean isWritable;

    public BaseColumn() {
        initializeFields();
    }

    /**
     * Protected so that a subclass can apply its own defaults. It runs from the constructor.
     */
    protected void initializeFields() {
        type = Types.OTHER;
        precision = 0;
        scale = 0;
        displaySize = 0;
        isNullable = ResultSetMetaData.columnNullableUnknown;
        name = "";
        label = "";
        typeName = "";
        isCaseSensitive = false;
        isSigned = false;
        isSearchable = DatabaseMetaData.typeSearchable;
        isWritable = true;
    }

    /** Sets the type; numeric types are signed. */
    protected void setType(int jdbcType) {
        type = jdbcType;
        // In java.sql.Types, NUMERIC through DOUBLE is the span 2 to 8. That covers DECIMAL,
        // INTEGER, SMALLINT, FLOAT and REAL, plus TINYINT and BIGINT, which lie outside it.
        isSigned = jdbcType == Types.TINYINT || jdbcType == Types.BIGINT
            || (jdbcType >= Types.NUMERIC && jdbcType <= Types.DOUBLE);
    }
}
