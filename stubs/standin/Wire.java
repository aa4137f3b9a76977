// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// Wire primitives: reading requests, writing replies.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Wire {
    private Wire() {
    }

    static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** A request payload (after the data flags), read as the driver's OracleDataConsumer writes it. */
    static final class In {
        final byte[] b;
        int p;

        In(byte[] b, int p) {
            this.b = b;
            this.p = p;
        }

        boolean more() {
            return p < b.length;
        }

        int u1() {
            return b[p++] & 0xff;
        }

        /** B2/B4: a length byte, then that many bytes (a negative value always takes the full width). */
        int b4() {
            int n = u1();
            if (n == 0) return 0;
            int v = 0;
            for (int i = 0; i < n; i++) v = (v << 8) | u1();
            return v;
        }

        short b2() {
            return (short) b4();
        }

        byte[] raw(int n) {
            byte[] r = new byte[n];
            System.arraycopy(b, p, r, 0, n);
            p += n;
            return r;
        }

        /** CLR: null for 00, FD or FF; FE starts chunks ended by 00. */
        byte[] clr() {
            int n = u1();
            if (n == 0 || n == 0xfd || n == 0xff) return null;
            if (n != 0xfe) return raw(n);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            while ((n = u1()) != 0) {
                o.write(b, p, n);
                p += n;
            }
            return o.toByteArray();
        }
    }

    /** A reply payload, written as the driver's OracleDataProvider reads it. */
    static final class Out extends ByteArrayOutputStream {
        Out b1(int v) {
            write(v);
            return this;
        }

        Out b4(int v) {
            int n = v == 0 ? 0 : (v & 0xffffff00) == 0 ? 1 : (v & 0xffff0000) == 0 ? 2 : (v & 0xff000000) == 0 ? 3 : 4;
            write(n);
            for (int i = n - 1; i >= 0; i--) write(v >> (8 * i));
            return this;
        }

        Out b2(int v) {
            return b4(v & 0xffff);
        }

        Out raw(byte[] d) {
            write(d, 0, d.length);
            return this;
        }

        Out clr(byte[] d) {
            if (d == null || d.length <= 64) {
                write(d == null ? 0 : d.length);
                if (d != null) raw(d);
                return this;
            }
            write(0xfe);
            for (int i = 0; i < d.length; i += 64) {
                int n = Math.min(64, d.length - i);
                write(n);
                write(d, i, n);
            }
            return b1(0);
        }

        /** VCS: B4 length, then the CLR only when the length is not 0. */
        Out vcs(byte[] d) {
            int n = d == null ? 0 : d.length;
            b4(n);
            return n == 0 ? this : clr(d);
        }
    }
}
