/*
 * Keeps connection settings in a Hashtable keyed by lower-cased names. The settings are filled
 * from semicolon-separated pairs or from a Properties object. Typed getters fall back to a default
 * when a value is unset or cannot be parsed.
 */
package com.obnefen.jdbc.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Connection properties by name. Names are case-insensitive; an empty value counts as unset.
 */
public class BaseConnectionProperties {

    private static String footprint = "$Revision:   1.0  $";

    private Hashtable values = new Hashtable();

    public BaseConnectionProperties() {
    }

    public String get(String name) {
        // Only lower-cased here, not trimmed, while put also trims the name.
        String value = (String) values.get(name.toLowerCase());
        return value == null || value.length() == 0 ? null : value;
    }

    public void put(String name, String value) {
        // A null value removes the setting.
        if (value == null) values.remove(name.trim().toLowerCase());
        else values.put(name.trim().toLowerCase(), value);
    }

    /** Takes "name=value;name=value"; a pair without '=' is ignored. */
    public void putNameValuePairs(String pairs) {
        StringTokenizer st = new StringTokenizer(pairs, ";");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            // eq > 0 also skips a pair whose name is empty. "user=a;x;=b" stores only user.
            if (eq > 0) put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    public void putAll(Properties p) {
        if (p == null) return;
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // propertyNames also lists names from the Properties object's defaults.
            put(name, p.getProperty(name));
        }
    }

    /** A value that is not a number gives dflt, as an unset one does. */
    public int getInt(String name, int dflt) {
        try {
            // An unset name makes get answer null, and trim then throws NullPointerException. A
            // non-number throws NumberFormatException. Both are caught below.
            return Integer.parseInt(get(name).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public boolean getBoolean(String name, boolean dflt) {
        String value = get(name);
        // Any value other than "true" counts as false, so "yes" gives false.
        return value == null ? dflt : value.trim().equalsIgnoreCase("true");
    }
}
