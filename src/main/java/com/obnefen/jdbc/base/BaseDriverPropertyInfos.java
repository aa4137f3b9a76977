package com.obnefen.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Vector;

/**
 * The connection properties a driver knows, in the order the connection class lists them; the
 * value of each entry is its default.
 */
public class BaseDriverPropertyInfos {

    private static String footprint = "$Revision:   1.0  $";

    /**
     * A Vector keeps insertion order, so get returns entries in the order put added them. A name
     * added twice appears twice.
     */
    private Vector infos = new Vector();

    public void put(String name, String description, String defaultValue, String[] choices, boolean required) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
        info.description = description;
        info.choices = choices;
        info.required = required;
        infos.addElement(info);
    }

    /** Copies of the entries, each with its value in props or else its default. */
    public DriverPropertyInfo[] get(BaseConnectionProperties props) {
        DriverPropertyInfo[] result = new DriverPropertyInfo[infos.size()];
        for (int i = 0; i < result.length; i++) {
            DriverPropertyInfo info = (DriverPropertyInfo) infos.elementAt(i);
            String value = props.get(info.name);
            // Each entry is a new object, so the stored defaults never change. The choices array
            // is shared, not copied.
            result[i] = new DriverPropertyInfo(info.name, value == null ? info.value : value);
            result[i].description = info.description;
            result[i].choices = info.choices;
            result[i].required = info.required;
        }
        return result;
    }
}
