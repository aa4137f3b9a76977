/*
 * Drives XA branches against one StandInServer shared by the class: up sets up the static data
 * source, opens the connection other and creates T, and open gives each test a new XAResource xa
 * with its connection c from one XAConnection. Inserts made on c inside a branch are counted
 * through seen on other, so each test shows what an XA step makes visible outside the branch. xid
 * builds a branch id from n, and branch starts, inserts and ends a branch whose xid and id are the
 * same number. Tests share T, so each uses its own ids.
 */
package com.obnefen.jdbcx.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** XA branches of getXAConnection().getXAResource(), as another connection sees them. */
public class XaTest {
    static StandInServer server;
    static OracleDataSource ds = new OracleDataSource();
    static Connection other;
    XAResource xa;
    Connection c;

    @BeforeClass
    public static void up() throws Exception {
        server = new StandInServer("ORCL", "orcl", "scott", "tiger");
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(server.start(0));
        ds.setSID("ORCL");
        ds.setUser("scott");
        ds.setPassword("tiger");
        other = ds.getConnection();
        other.createStatement().execute("CREATE TABLE T (ID NUMBER(5))");
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        XAConnection xc = ds.getXAConnection();
        xa = xc.getXAResource();
        c = xc.getConnection();
    }

    /**
     * Format 7, a one-byte global id n and branch qualifier {1}; twoPhaseCommit expects xid(1) to
     * equal the Xid recover returns for it.
     */
    static Xid xid(int n) throws XAException {
        return new OracleXid(7, new byte[] {(byte) n}, new byte[] {1});
    }

    void insert(int id) throws Exception {
        c.createStatement().executeUpdate("INSERT INTO T VALUES (" + id + ")");
    }

    /** A branch that inserts id, ended. */
    void branch(int id) throws Exception {
        xa.start(xid(id), XAResource.TMNOFLAGS);
        insert(id);
        xa.end(xid(id), XAResource.TMSUCCESS);
    }

    static int seen(int id) throws Exception {
        ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM T WHERE ID = " + id);
        rs.next();
        return rs.getInt(1);
    }

    static void fails(int code, XAException e) {
        // errorCode is the public XA code; the message is shown if the assertion fails.
        assertEquals(e.getMessage(), code, e.errorCode);
    }

    /** Prepared, the branch is recovered and committed from another resource of the same RM. */
    @Test
    public void twoPhaseCommit() throws Exception {
        branch(1);
        // Ended but not prepared, the insert is not yet visible to other.
        assertEquals(0, seen(1));
        assertEquals(XAResource.XA_OK, xa.prepare(xid(1)));
        XAResource xa2 = ds.getXAConnection().getXAResource();
        assertTrue(xa.isSameRM(xa2));
        // xa2 lists the branch xa prepared and commits it two-phase; afterwards xa finds nothing
        // left to recover.
        Xid[] pending = xa2.recover(XAResource.TMSTARTRSCAN);
        assertEquals(1, pending.length);
        assertEquals(xid(1), pending[0]);
        xa2.commit(pending[0], false);
        assertEquals(1, seen(1));
        assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);
    }

    /** Rollback leaves nothing, one phase commits, a branch that changed nothing prepares read only. */
    @Test
    public void rollbackAndOnePhase() throws Exception {
        branch(2);
        xa.rollback(xid(2));
        assertEquals(0, seen(2));
        branch(3);
        // A one-phase commit needs no prepare after end.
        xa.commit(xid(3), true);
        assertEquals(1, seen(3));
        // A branch with no work prepares as XA_RDONLY.
        xa.start(xid(4), XAResource.TMNOFLAGS);
        xa.end(xid(4), XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_RDONLY, xa.prepare(xid(4)));
    }

    /** Work between suspend and resume is local; after resume it is the branch's again. */
    @Test
    public void suspendResume() throws Exception {
        xa.start(xid(5), XAResource.TMNOFLAGS);
        insert(5);
        // Between suspend and resume, insert 6 and its commit are outside the branch, so rollback
        // undoes 5 and 7 but not 6.
        xa.end(xid(5), XAResource.TMSUSPEND);
        insert(6);
        c.commit();
        xa.start(xid(5), XAResource.TMRESUME);
        insert(7);
        xa.end(xid(5), XAResource.TMSUCCESS);
        xa.rollback(xid(5));
        assertEquals(0, seen(5) + seen(7));
        assertEquals(1, seen(6));
    }

    /** A forgotten branch is gone; one ended longer than its timeout is rolled back and unknown. */
    @Test
    public void forgetAndTimeout() throws Exception {
        branch(8);
        xa.prepare(xid(8));
        // forget after prepare removes the branch, and its insert 8 never becomes visible.
        xa.forget(xid(8));
        assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);
        assertEquals(0, seen(8));
        // A one-second timeout and a 1.5-second wait leave the ended branch rolled back, so commit
        // finds no such xid and row 9 is absent.
        assertTrue(xa.setTransactionTimeout(1));
        branch(9);
        Thread.sleep(1500);
        try {
            xa.commit(xid(9), true);
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_NOTA, e);
        }
        assertEquals(0, seen(9));
    }

    /** A bad flag, an unknown xid, prepare before end, two-phase commit without prepare. */
    @Test
    public void errors() throws Exception {
        try {
            // TMSUCCESS is no start flag, so start fails with XAER_INVAL and creates nothing;
            // rollback of the same xid then fails with XAER_NOTA.
            xa.start(xid(10), XAResource.TMSUCCESS);
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_INVAL, e);
        }
        try {
            xa.rollback(xid(10));
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_NOTA, e);
        }
        xa.start(xid(10), XAResource.TMNOFLAGS);
        try {
            // Preparing a branch not yet ended, or committing two-phase without prepare, fails
            // with XAER_PROTO.
            xa.prepare(xid(10));
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_PROTO, e);
        }
        xa.end(xid(10), XAResource.TMSUCCESS);
        try {
            xa.commit(xid(10), false);
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_PROTO, e);
        }
    }

    /** Requests that cannot reach the server fail, though the ones before them succeeded. */
    @Test
    public void lostConnection() throws Exception {
        // A separate XAConnection, so closing it leaves xa and c usable.
        XAConnection xc = ds.getXAConnection();
        XAResource lost = xc.getXAResource();
        lost.start(xid(11), XAResource.TMNOFLAGS);
        lost.end(xid(11), XAResource.TMSUCCESS);
        lost.commit(xid(11), true);
        lost.start(xid(12), XAResource.TMNOFLAGS);
        lost.end(xid(12), XAResource.TMSUCCESS);
        // After the close, the commit of ended branch 12 and any new start fail with XAER_RMERR,
        // though branch 11 committed before it.
        xc.close();
        try {
            lost.commit(xid(12), true);
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_RMERR, e);
        }
        try {
            lost.start(xid(13), XAResource.TMNOFLAGS);
            fail();
        } catch (XAException e) {
            fails(XAException.XAER_RMERR, e);
        }
    }
}
