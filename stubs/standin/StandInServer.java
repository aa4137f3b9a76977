// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// A TNS listener on 127.0.0.1 whose sessions hand their SQL to an in-memory H2 database in Oracle mode.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    private static final AtomicInteger instances = new AtomicInteger();

    final String sid, serviceName, user, password, url;
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket server;
    ServerSocket dispatcher; // where CONNECTs for (SERVER=SHARED) are redirected, as a listener hands them on
    private Connection keeper;

    public StandInServer(String sid, String serviceName, String user, String password) {
        this.sid = sid;
        this.serviceName = serviceName;
        this.user = user;
        this.password = password;
        url = "jdbc:h2:mem:standin" + instances.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
    }

    /** Listens on 127.0.0.1 (0 = a free port) and serves in background threads; returns the port. */
    public int start(int port) throws IOException {
        try {
            keeper = DriverManager.getConnection(url, "sa", "");
            Xa.init(keeper);
            Procedures.init(keeper);
            Dictionary.init(keeper);
        } catch (SQLException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        dispatcher = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        listen(server);
        listen(dispatcher);
        return server.getLocalPort();
    }

    private void listen(ServerSocket listener) {
        daemon(() -> {
            try {
                for (;;) {
                    Socket s = listener.accept();
                    sockets.add(s);
                    daemon(() -> {
                        try {
                            new Session(this, s, listener == dispatcher).run();
                        } finally {
                            sockets.remove(s);
                        }
                    });
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
    }

    public void stop() {
        try {
            server.close();
            dispatcher.close();
        } catch (Exception e) {
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
        try {
            keeper.createStatement().execute("SHUTDOWN");
        } catch (Exception e) {
        }
    }

    /** A session's H2 connection: as the H2 user of that name (so USER answers it), in its own schema. */
    synchronized Connection h2(String user) throws SQLException {
        String q = "\"" + user.replace("\"", "") + "\"";
        Statement s = keeper.createStatement();
        // Every session user becomes an H2 admin with an empty password, so any user may read or
        // change any schema here, unlike Oracle, where a user can do only what has been granted to
        // it.
        s.execute("CREATE USER IF NOT EXISTS " + q + " PASSWORD '' ADMIN");
        s.execute("CREATE SCHEMA IF NOT EXISTS " + q + " AUTHORIZATION " + q);
        s.close();
        Connection c = DriverManager.getConnection(url, user, "");
        c.createStatement().execute("SET SCHEMA " + q);
        return c;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    /** PORT SID SERVICENAME USER PASSWORD */
    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: StandInServer PORT SID SERVICENAME USER PASSWORD");
            System.exit(2);
        }
        int port = new StandInServer(args[1], args[2], args[3], args[4]).start(Integer.parseInt(args[0]));
        System.out.println("Oracle stand-in listening on 127.0.0.1:" + port + " (SID " + args[1] + ", service "
                + args[2] + ", user " + args[3] + ")");
        Thread.currentThread().join();
    }
}
