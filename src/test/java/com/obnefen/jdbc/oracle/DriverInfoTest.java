/*
 * Checks the driver's self-description: DriverManager picks OracleDriver for an oracle URL but the
 * driver refuses a db2 one, getPropertyInfo merges values from the URL with those in the given
 * Properties and flags required ones, and main prints the same property list to standard output,
 * which the test captures.
 */
package com.obnefen.jdbc.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** The driver is found by its URL and describes its connection properties. */
public class DriverInfoTest {

    static final String URL = "jdbc:obnefen:oracle://localhost:1521;SID=ORCL";

    @Test
    public void propertyInfo() throws Exception {
        Driver driver = DriverManager.getDriver(URL);
        assertTrue(driver instanceof OracleDriver);
        assertFalse(driver.acceptsURL("jdbc:obnefen:db2://localhost:50000"));
        Properties info = new Properties();
        // The key is given in upper case yet must come back under the name user, so property names
        // are expected to match without regard to case.
        info.setProperty("USER", "scott");
        DriverPropertyInfo[] p = driver.getPropertyInfo(URL, info);
        String seen = "";
        for (int i = 0; i < p.length; i++) {
            // Each entry becomes name=value with ! after a required one, so the expected prefix
            // also fixes the order of the first five properties and that host, port and SID come
            // from the URL.
            seen += p[i].name + "=" + p[i].value + (p[i].required ? "!" : "") + " ";
            // The choices begin with an empty string, listed before dedicated and shared.
            if (p[i].name.equals("serverType")) assertEquals("[, dedicated, shared]", Arrays.asList(p[i].choices).toString());
        }
        assertTrue(seen, seen.startsWith("user=scott! password=! serverName=localhost portNumber=1521 SID=ORCL "));
        assertTrue(seen.indexOf(" TNSNamesFile= ") > 0 && seen.indexOf(" serverType= ") > 0);
    }

    @Test
    public void main() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // main writes to System.out, so it is swapped for an in-memory buffer and restored in the
        // finally block even when main throws.
        System.setOut(new PrintStream(bytes));
        try {
            OracleDriver.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = bytes.toString();
        // The printed text must begin with the driver name and version, and list serverType with
        // its three quoted choices and user as required.
        assertTrue(text, text.startsWith("Oracle JDBC driver, version 3.0"));
        assertTrue(text, text.indexOf("serverType: ") > 0 && text.indexOf("choices \"\", \"dedicated\", \"shared\"") > 0);
        assertTrue(text, text.indexOf("user: Oracle user") > 0 && text.indexOf("required yes") > 0);
    }
}
