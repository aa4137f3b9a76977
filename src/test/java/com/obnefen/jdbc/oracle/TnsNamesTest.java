/*
 * Writes a TNS names file to a temporary file with an entry DB listing two addresses, the first on
 * ConnectErrorsTest.deadPort() and the second on the server's port, then connects by entry name.
 * Success with the name db shows the lookup matches DB and reaches the server through its entry.
 * An unknown entry fails with 7023, and a path that was never created fails with 7022, both with
 * SQL state 08001.
 */
package com.obnefen.jdbc.oracle;

import java.io.File;
import java.io.FileWriter;
import java.sql.DriverManager;

import org.junit.Test;

import standin.StandInServer;

/** A tnsnames entry whose first address is dead; an unknown entry; a missing file. */
public class TnsNamesTest {
    @Test
    public void tnsNames() throws Exception {
        StandInServer server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        int port = server.start(0);
        File f = File.createTempFile("tnsnames", ".ora");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("# test\nDB =\n (DESCRIPTION =\n  (ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT = "
                + ConnectErrorsTest.deadPort() + "))\n  (ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT = " + port
                + "))\n  (CONNECT_DATA = (SID = ORCL)))\n");
        w.close();
        // The URL has no host or port, so the address comes only from the file.
        String url = ";user=scott;password=tiger;TNSNamesFile=";
        try {
            DriverManager.getConnection("jdbc:obnefen:oracle://" + url + f + ";TNSServerName=db").close();
            ConnectErrorsTest.fails(url + f + ";TNSServerName=nodb", "The entry nodb is not", "08001", 7023);
            // Appending x to the file's path names a file that does not exist.
            ConnectErrorsTest.fails(url + f + "x;TNSServerName=db", "Cannot open the TNS names file", "08001", 7022);
        } finally {
            server.stop();
        }
    }
}
