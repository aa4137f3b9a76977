// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// XA branches (OJTASTARTEND, OJTATRAN, ORPC): each branch has an H2 connection of its own, which its session
// works on while the branch is attached; prepared branches are the rows of SYS.DBA_PENDING_TRANSACTIONS.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class Xa {
    // xaRet errors: no such branch, duplicate xid, not now (protocol), forget of an attached branch
    static final int NOTA = 24756, DUPID = 24757, PROTO = 24763, ACTIVE_FORGET = 24769;
    static final int ACTIVE = 0, SUSPENDED = 1, ENDED = 2, PREPARED = 3;

    /** A branch: its H2 connection; while attached, its session and that session's own connection. */
    private static final class Branch {
        String url;
        int formatId, state, timeout;
        byte[] gtrid, bqual;
        Connection c, saved;
        Session owner;
        long deadline;
    }

    /** Branches of every server, by H2 URL and xid. */
    private static final Map<String, Branch> branches = new HashMap<String, Branch>();

    private Xa() {
    }

    /** At server start: the table of prepared branches that recover reads. */
    static void init(Connection keeper) throws SQLException {
        keeper.createStatement().execute("CREATE SCHEMA IF NOT EXISTS SYS; CREATE TABLE SYS.DBA_PENDING_TRANSACTIONS"
                + "(FORMATID INTEGER, GLOBALID RAW(64), BRANCHID RAW(64))");
    }

    /** FUN 67 ORPC, 103 OJTASTARTEND (op 1 start, 2 end), 104 OJTATRAN (op 1 commit, 2 rollback, 3 prepare, 5 forget). */
    static void call(Session s, int fun, Wire.In q, Wire.Out r) throws SQLException {
        if (fun == 67) { // sent after a forget answered 5: nothing more to do, no values
            r.b1(8).b2(0);
            return;
        }
        int op = q.b2();
        q.u1();
        int ctx = q.b4(), fmt = q.b4(), gl = q.b4(), bl = q.b4();
        q.u1();
        q.b4();
        int a = q.b4(), b = q.b4(); // OJTASTARTEND: flags, timeout; OJTATRAN: timeout, flags
        q.raw(fun == 103 ? 3 + ctx : 1 + ctx);
        byte[] g = q.raw(gl), bq = q.raw(bl);
        String key = s.server.url + " " + fmt + " " + Session.hex(g) + " " + Session.hex(bq);
        int ret;
        synchronized (branches) {
            expire();
            Branch x = branches.get(key);
            if (fun == 104) ret = tran(key, x, op, b);
            else if (op == 2) ret = end(s, x, a);
            else if (a != 1) ret = x == null ? NOTA : attach(s, x); // resume or join
            else if (x != null) ret = DUPID;
            else {
                x = new Branch();
                x.url = s.server.url;
                x.formatId = fmt;
                x.gtrid = g;
                x.bqual = bq;
                x.timeout = b;
                x.state = ENDED; // attachable
                x.c = s.server.h2(s.h2.getMetaData().getUserName());
                x.c.setAutoCommit(false);
                ret = attach(s, x);
                if (ret == 0) branches.put(key, x);
                else x.c.close();
            }
        }
        r.b1(8).b4(ret);
        if (fun == 103) r.b4(0); // no transaction context
    }

    /** The session's SQL goes to the branch's connection until the branch is ended. */
    private static int attach(Session s, Branch x) {
        for (Branch o : branches.values()) {
            if (o.owner == s) return PROTO; // already in a branch
        }
        if (x.state != SUSPENDED && x.state != ENDED) return PROTO;
        x.state = ACTIVE;
        x.owner = s;
        x.saved = s.h2;
        s.h2 = x.c;
        return 0;
    }

    /** flags 4: suspend (or fail), 0: success. The branch's timeout counts from here. */
    private static int end(Session s, Branch x, int flags) {
        if (x == null) return NOTA;
        if (x.owner != s) return PROTO;
        s.h2 = x.saved;
        x.owner = null;
        x.saved = null;
        x.state = flags == 4 ? SUSPENDED : ENDED;
        x.deadline = x.timeout > 0 ? System.currentTimeMillis() + 1000L * x.timeout : Long.MAX_VALUE;
        return 0;
    }

    /** Success values: prepare 1 (4 read only), commit 2 one phase (flags 4) / 5 two phase, rollback 3, forget 5. */
    private static int tran(String key, Branch x, int op, int flags) throws SQLException {
        if (x == null) return NOTA;
        if (x.state == ACTIVE) return op == 5 ? ACTIVE_FORGET : PROTO;
        switch (op) {
            case 3:
                if (x.state != ENDED) return PROTO;
                ResultSet rs = x.c.createStatement().executeQuery(
                        "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()");
                if (rs.next() && !rs.getBoolean(1)) {
                    finish(key, x);
                    return 4;
                }
                // A prepared branch lives only in this process's in-memory H2 database and is lost
                // at stop(), unlike Oracle, where a prepared branch survives an instance restart
                // until it is committed, rolled back or forgotten.
                x.state = PREPARED;
                pending(x, "INSERT INTO SYS.DBA_PENDING_TRANSACTIONS VALUES (?, ?, ?)");
                return 1;
            case 1:
                if (x.state != (flags == 4 ? ENDED : PREPARED)) return PROTO;
                x.c.commit();
                finish(key, x);
                return flags == 4 ? 2 : 5;
            case 2:
                finish(key, x);
                return 3;
            default: // forget: the branch is dropped
                finish(key, x);
                return 5;
        }
    }

    /** Closing the branch's connection rolls back what it has not committed. */
    private static void finish(String key, Branch x) throws SQLException {
        x.c.close();
        branches.remove(key);
        if (x.state == PREPARED)
            pending(x, "DELETE FROM SYS.DBA_PENDING_TRANSACTIONS WHERE FORMATID = ? AND GLOBALID = ? AND BRANCHID = ?");
    }

    private static void pending(Branch x, String sql) throws SQLException {
        Connection c = DriverManager.getConnection(x.url, "sa", "");
        try {
            PreparedStatement p = c.prepareStatement(sql);
            p.setInt(1, x.formatId);
            p.setBytes(2, x.gtrid);
            p.setBytes(3, x.bqual);
            p.executeUpdate();
        } finally {
            c.close();
        }
    }

    /** OLOGOFF: a branch still attached is rolled back, and the session has its own connection again. */
    static void logoff(Session s) throws SQLException {
        synchronized (branches) {
            for (Iterator<Branch> i = branches.values().iterator(); i.hasNext();) {
                Branch x = i.next();
                if (x.owner == s) {
                    s.h2 = x.saved;
                    x.c.close();
                    i.remove();
                }
            }
        }
    }

    /** Rolls back the branches left detached and unprepared past their timeout, and those whose session died. */
    private static void expire() throws SQLException {
        long now = System.currentTimeMillis();
        for (Iterator<Branch> i = branches.values().iterator(); i.hasNext();) {
            Branch x = i.next();
            if (x.c.isClosed() || (x.state == SUSPENDED || x.state == ENDED) && now > x.deadline) {
                x.c.close();
                if (x.saved != null) x.saved.close();
                i.remove();
            }
        }
    }
}
