/*
 * Builds an OracleDataSource from its setters, connects and reads the session user, then turns it
 * into a JNDI Reference and back through OracleDataSourceFactory. The rebuilt source must equal
 * the first, give an equal Reference, keep refCursorSupport and connect as the same user. user
 * opens a connection, reads SELECT USER FROM DUAL and closes it.
 */
package com.obnefen.jdbcx.oracle;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Reference;

import org.junit.Test;

import standin.StandInServer;

/** A data source from bean properties connects; its JNDI reference gives back an equal one that connects too. */
public class DataSourceTest {
    static String user(OracleDataSource ds) throws Exception {
        Connection c = ds.getConnection();
        ResultSet rs = c.createStatement().executeQuery("SELECT USER FROM DUAL");
        rs.next();
        String user = rs.getString(1);
        c.close();
        return user;
    }

    @Test
    public void dataSource() throws Exception {
        StandInServer server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        try {
            OracleDataSource ds = new OracleDataSource();
            ds.setServerName("127.0.0.1");
            ds.setPortNumber(server.start(0));
            ds.setSID("ORCL");
            ds.setUser("scott");
            ds.setPassword("tiger");
            ds.setrefCursorSupport("false");
            // Logged in as scott, USER reports SCOTT in upper case.
            assertEquals("SCOTT", user(ds));
            Reference ref = ds.getReference();
            // Name, context and environment are null, so the Reference alone rebuilds the source.
            OracleDataSource back = (OracleDataSource) new OracleDataSourceFactory().getObjectInstance(ref, null, null, null);
            assertEquals(ds, back);
            assertEquals(ref, back.getReference());
            assertEquals("false", back.getrefCursorSupport());
            assertEquals("SCOTT", user(back));
        } finally {
            server.stop();
        }
    }
}
