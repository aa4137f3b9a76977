// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// One client: TNS connect, packets and markers, logon, the session's TTC functions (cursors are in Cursor).
package standin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Session implements Runnable {
    /**
     * The banner is fixed whatever H2 runs underneath, where a real server reports its own
     * release.
     */
    static final String BANNER = "Oracle Database 10g Release 10.2.0.1.0 - Production";
    private static final Object EOF = new Object();
    private static final SecureRandom random = new SecureRandom();

    final StandInServer server;
    private final Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    /** The H2 statement now running, cancelled when a break marker arrives. */
    volatile Statement running;
    /** a request is being handled; a break came and its exchange is not done */
    private volatile boolean busy, broken;

    Connection h2;
    boolean raw = true; // wireCSmatchesOracleCS: texts raw with byte lengths, else CLR with char lengths
    private byte[] sessKey;
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
    final Lobs lobs = new Lobs(this);
    private int nextCid = 1;

    private final boolean dispatched;

    Session(StandInServer server, Socket socket, boolean dispatched) {
        this.server = server;
        this.socket = socket;
        this.dispatched = dispatched;
    }

    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            socket.setTcpNoDelay(true);
            out = new BufferedOutputStream(socket.getOutputStream(), 8192);
            if (!connect()) return;
            StandInServer.daemon(this::readLoop);
            for (;;) {
                Object o = queue.take();
                if (o == EOF) return;
                if (o instanceof Integer) {
                    if ((Integer) o == 1 && !breakExchange()) return;
                    continue;
                }
                Wire.Out r = new Wire.Out();
                boolean reply;
                busy = true;
                try {
                    reply = !broken && request((byte[]) o, r); // a request sent before a break is dropped
                } finally {
                    busy = false;
                }
                if (reply) send(r.toByteArray());
            }
        } catch (Exception e) {
            // connection lost or server stopped
        } finally {
            logoff();
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    // ---- TNS packets ----

    private byte[] packet() throws IOException {
        int len = in.readUnsignedShort();
        byte[] p = new byte[Math.max(len, 8)];
        in.readFully(p, 2, p.length - 2);
        return p;
    }

    /**
     * CONNECT: ACCEPT when the SID or service name is ours, else REFUSE with the listener's error; a
     * shared-server CONNECT to the listener is redirected to the dispatcher.
     */
    private boolean connect() throws IOException {
        byte[] p = packet();
        String cd = new String(p, 8, p.length - 8, StandardCharsets.ISO_8859_1);
        String svc = item(cd, "SERVICE_NAME"), sid = item(cd, "SID");
        int err = svc != null ? (svc.equalsIgnoreCase(server.serviceName) ? 0 : 12514)
                : sid != null ? (sid.equalsIgnoreCase(server.sid) ? 0 : 12505) : 12504;
        if (p[4] != 1) err = 12569;
        if (err != 0) {
            byte[] t = ("(DESCRIPTION=(TMP=)(VSNNUM=0)(ERR=" + err + ")(ERROR_STACK=(ERROR=(CODE=" + err
                    + ")(EMFI=4))))").getBytes(StandardCharsets.ISO_8859_1);
            byte[] r = new byte[12 + t.length];
            r[8] = 0x22; // user reason; 9: system reason 0
            r[10] = (byte) (t.length >> 8);
            r[11] = (byte) t.length;
            System.arraycopy(t, 0, r, 12, t.length);
            nsPacket(r, 4);
            out.flush();
            return false;
        }
        if (!dispatched && "SHARED".equalsIgnoreCase(item(cd, "SERVER"))) {
            byte[] t = ("(ADDRESS=(PROTOCOL=TCP)(HOST=127.0.0.1)(PORT=" + server.dispatcher.getLocalPort() + "))")
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] r = new byte[10 + t.length];
            r[8] = (byte) (t.length >> 8);
            r[9] = (byte) t.length;
            System.arraycopy(t, 0, r, 10, t.length);
            nsPacket(r, 5);
            out.flush();
            return false;
        }
        // version 0x136, options 0, SDU 2048, TDU 32767, byte order 0x0100, no data (offset 24), flags 0
        byte[] a = {0, 0, 0, 0, 0, 0, 0, 0, 1, 0x36, 0, 0, 8, 0, 0x7f, (byte) 0xff, 1, 0, 0, 0, 0, 24, 0, 0};
        // The SDU is always 2048 whatever the CONNECT asks for, where Oracle settles on the
        // smaller of the two sides' sizes.
        nsPacket(a, 2);
        out.flush();
        return true;
    }

    private static String item(String s, String name) {
        Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)]*?)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private void nsPacket(byte[] p, int type) throws IOException {
        p[0] = (byte) (p.length >> 8);
        p[1] = (byte) p.length;
        p[4] = (byte) type;
        out.write(p);
    }

    /** Reader thread: whole requests (DATA payloads up to one without the 0x20 "more" flag) and markers. */
    private void readLoop() {
        try {
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            for (;;) {
                byte[] p = packet();
                if (p[4] == 12) {
                    int kind = p.length > 10 ? p[10] : 1;
                    if (kind != 2) {
                        broken = true;
                        cancelRunning();
                    }
                    queue.put(kind);
                    continue;
                }
                if (p.length > 10) req.write(p, 10, p.length - 10);
                if ((p[9] & 0x20) == 0 && req.size() > 0) {
                    queue.put(req.toByteArray());
                    req.reset();
                }
            }
        } catch (Exception e) {
            cancelRunning();
            queue.add(EOF);
        }
    }

    /** Cancels what runs until the request ends: its statement may not have started yet. */
    private void cancelRunning() {
        try {
            for (; busy; Thread.sleep(1)) {
                Statement s = running;
                if (s != null) s.cancel();
            }
        } catch (Exception e) {
        }
    }

    /** The reply as DATA packets of at most 2048 bytes. */
    void send(byte[] d) throws IOException {
        int off = 0;
        do {
            int n = Math.min(2038, d.length - off);
            byte[] p = new byte[10 + n];
            if (off + n < d.length) p[9] = 0x20;
            System.arraycopy(d, off, p, 10, n);
            nsPacket(p, 6);
            off += n;
        } while (off < d.length);
        out.flush();
    }

    private void marker(int kind) throws IOException {
        nsPacket(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 0, (byte) kind}, 12);
        out.flush();
    }

    /** Break from the client: answer break, wait for its reset, answer reset and ORA-01013. */
    private boolean breakExchange() throws Exception {
        broken = false;
        marker(1);
        for (Object o = queue.take(); !Integer.valueOf(2).equals(o); o = queue.take()) {
            if (o == EOF) return false;
        }
        marker(2);
        Wire.Out r = new Wire.Out();
        oer(r, 1013, -1, null, "user requested cancel of current operation");
        send(r.toByteArray());
        return true;
    }

    // ---- TTC ----

    /** Handles one request; false when its reply must not be sent (the statement was cancelled). */
    private boolean request(byte[] req, Wire.Out r) throws IOException {
        Wire.In q = new Wire.In(req, 1);
        int fun = req[0] == 3 && req.length > 1 ? q.u1() : -req[0];
        try {
            switch (fun) {
                case -1: // TTIPRO
                    r.raw(new byte[] {1, 6, 0}).raw("StandIn\0".getBytes(StandardCharsets.ISO_8859_1));
                    r.raw(new byte[] {0x69, 3, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, (byte) 0xd0, 0, 0, 0, 0, 0, 0, 0});
                    return true;
                case 0x76:
                case 0x73:
                    authenticate(q, fun == 0x76, r);
                    return true;
                default:
            }
            if (h2 == null) {
                oer(r, 1012, -1, null, "not logged on");
                return true;
            }
            switch (fun) {
                case 59: // OVERSION
                    byte[] b = Wire.bytes(BANNER);
                    r.b1(8).b2(b.length);
                    if (raw) r.raw(b); else r.clr(b);
                    r.b4(0x0A2001);
                    break;
                case 2: // OOPEN
                    int cid = nextCid++;
                    cursors.put(cid, new Cursor(this));
                    r.b1(8).b2(cid);
                    break;
                case 8: // OCLOSE
                    Cursor c = cursors.remove((int) q.b2());
                    if (c != null) c.close();
                    break;
                case 9: // OLOGOFF, which commits as Oracle does
                    Xa.logoff(this);
                    if (!h2.getAutoCommit()) h2.commit();
                    logoff();
                    break;
                case 12: // OCOMON
                case 13: // OCOMOFF
                    h2.setAutoCommit(fun == 12);
                    break;
                case 14:
                    h2.commit();
                    break;
                case 15:
                    h2.rollback();
                    break;
                case 20: // OCANCEL: end the open fetch, keep the cursor
                    c = cursors.get((int) q.b2());
                    if (c != null) c.endFetch();
                    break;
                case 71: // OALL7
                    int opts = q.b4();
                    return cursor(q.b2()).all7(opts, q, r);
                case 98: // ODNY
                    q.u1();
                    cursor(q.b2()).describe(q, r);
                    return true;
                case 96: // OLOBOPS
                    lobs.ops(q, r);
                    return true;
                case 67: // ORPC
                case 103: // OJTASTARTEND
                case 104: // OJTATRAN
                    Xa.call(this, fun, q, r);
                    break;
                default:
                    // Any TTC function not listed above gets ORA-03115 from this stub, where
                    // Oracle serves many more.
                    oer(r, 3115, -1, null, "unsupported network datatype or representation");
                    return true;
            }
            oer(r, 0, -1, null, null);
        } catch (SQLException e) {
            r.reset();
            return error(e, r);
        } catch (RuntimeException e) {
            r.reset();
            oer(r, 600, -1, null, "internal error code, arguments: [" + e + "]");
        }
        return true;
    }

    /** Opens c under a new cursor id (a REF CURSOR). */
    int open(Cursor c) {
        cursors.put(nextCid, c);
        return nextCid++;
    }

    /** The cursor a request names; cid 0 (or an unknown id) gets a scratch cursor of that id. */
    private Cursor cursor(int cid) {
        Cursor c = cursors.get(cid);
        if (c == null) cursors.put(cid, c = new Cursor(this));
        return c;
    }

    /** An H2 error as an OER with an ORA number; false if it was a cancel (the break exchange answers). */
    boolean error(SQLException e, Wire.Out r) {
        if (e.getErrorCode() == 57014) return false;
        String[] m = Errors.map(e);
        oer(r, Integer.parseInt(m[0]), -1, null, m[1]);
        return true;
    }

    /** TTIOERDataPacket: B4 retCode, B4 rows (-1 = none), VCS rowid text, VCS message. */
    static void oer(Wire.Out r, int code, int rows, String rowid, String msg) {
        r.b1(4).b4(code).b4(rows).vcs(Wire.bytes(rowid));
        r.vcs(msg == null ? null : Wire.bytes(String.format("ORA-%05d: %s", code, msg)));
    }

    // ---- logon: the session key, then the password AES-encrypted under it, as hex ----

    private void authenticate(Wire.In q, boolean phase1, Wire.Out r) throws SQLException {
        q.u1();
        int ulen = q.b4();
        q.b4();
        q.u1();
        int pairs = q.b4();
        q.u1();
        q.u1();
        if (phase1) {
            int c = q.b[q.p] & 0xff;
            raw = c != ulen && c != 0xfe;
        }
        String user = Wire.text(raw ? q.raw(ulen) : q.clr()), password = null;
        for (int i = 0; i < pairs; i++) {
            q.b4();
            String k = Wire.text(q.clr());
            q.b4();
            byte[] v = q.clr();
            q.b4();
            if ("AUTH_PASSWORD".equals(k)) password = Wire.text(v);
        }
        if (phase1) {
            sessKey = new byte[16];
            random.nextBytes(sessKey);
            r.b1(8).b2(1);
            pair(r, "AUTH_SESSKEY", hex(sessKey));
        } else if (!user.toUpperCase().equals(server.user.toUpperCase()) || !server.password.equals(decrypt(password))) {
            oer(r, 1017, -1, null, "invalid username/password; logon denied");
            return;
        } else {
            logoff();
            h2 = server.h2(user.toUpperCase());
            r.b1(8).b2(0);
        }
        oer(r, 0, -1, null, null);
    }

    private static void pair(Wire.Out r, String k, String v) {
        r.vcs(Wire.bytes(k)).vcs(Wire.bytes(v)).b4(0);
    }

    private String decrypt(String hexText) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessKey, "AES"));
            byte[] e = new byte[hexText.length() / 2];
            for (int i = 0; i < e.length; i++) e[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            return new String(c.doFinal(e), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    private void logoff() {
        for (Cursor c : cursors.values()) c.close();
        cursors.clear();
        if (h2 != null) {
            try {
                h2.close();
            } catch (SQLException e) {
            }
            h2 = null;
        }
    }
}
