// Stand-in for an Oracle server, used by the tests and the README; written from the wire protocol of this
// driver's own code (com.obnefen.jdbc.oracle.net8), not from any product.
// Value encodings: NUMBER, DATE/TIMESTAMP, floats.
package standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.time.LocalDateTime;

final class Values {
    private Values() {
    }

    /**
     * Oracle NUMBER: an exponent byte, then base-100 digits. Positive: exponent 0xC1 + e, digit d as d + 1.
     * Negative: exponent 0x3E - e, digit d as 101 - d, then 102 when there are fewer than 20 digits. Zero is 80.
     */
    static byte[] number(BigDecimal v) {
        if (v.signum() == 0) return new byte[] {(byte) 0x80};
        BigDecimal a = v.abs().round(new MathContext(38)).stripTrailingZeros();
        int scale = a.scale() + Math.floorMod(a.scale(), 2); // even, so digits pair up around the point
        String s = a.setScale(scale).unscaledValue().toString();
        if (s.length() % 2 != 0) s = "0" + s;
        int n = s.length() / 2, e = n - scale / 2 - 1;
        boolean neg = v.signum() < 0;
        byte[] b = new byte[1 + n + (neg && n < 20 ? 1 : 0)];
        // This has no range check: an exponent beyond one byte wraps silently here, while Oracle
        // rejects values of 1E126 and above as a numeric overflow.
        b[0] = (byte) (neg ? 0x3e - e : 0xc1 + e);
        for (int i = 0; i < n; i++) {
            int d = Integer.parseInt(s.substring(2 * i, 2 * i + 2));
            b[1 + i] = (byte) (neg ? 101 - d : d + 1);
        }
        if (b.length > n + 1) b[n + 1] = 102;
        return b;
    }

    /** VARNUM (type 6): a length byte, then the NUMBER bytes. */
    static byte[] varnum(BigDecimal v) {
        byte[] n = number(v), b = new byte[n.length + 1];
        b[0] = (byte) n.length;
        System.arraycopy(n, 0, b, 1, n.length);
        return b;
    }

    /** A VARNUM value, or bare NUMBER bytes. */
    static BigDecimal fromVarnum(byte[] b) {
        int off = (b[0] & 0xff) == b.length - 1 ? 1 : 0;
        int e = b[off] & 0xff;
        boolean pos = (e & 0x80) != 0;
        StringBuilder s = new StringBuilder();
        int k = 0;
        for (int i = off + 1; i < b.length; i++, k++) {
            int d = b[i] & 0xff;
            if (!pos && d == 102) break;
            d = pos ? d - 1 : 101 - d;
            s.append((char) ('0' + d / 10)).append((char) ('0' + d % 10));
        }
        if (k == 0) return BigDecimal.ZERO;
        BigDecimal r = new BigDecimal(new BigInteger(s.toString()), 2 * (k - 1 - (pos ? e - 193 : 62 - e)));
        return pos ? r : r.negate();
    }

    /** DATE (7 bytes) or TIMESTAMP (11 bytes, nanoseconds big-endian). */
    static byte[] date(LocalDateTime t, boolean nanos) {
        byte[] b = new byte[nanos ? 11 : 7];
        b[0] = (byte) (t.getYear() / 100 + 100);
        b[1] = (byte) (t.getYear() % 100 + 100);
        b[2] = (byte) t.getMonthValue();
        b[3] = (byte) t.getDayOfMonth();
        b[4] = (byte) (t.getHour() + 1);
        b[5] = (byte) (t.getMinute() + 1);
        b[6] = (byte) (t.getSecond() + 1);
        for (int i = 0; nanos && i < 4; i++) b[7 + i] = (byte) (t.getNano() >> (24 - 8 * i));
        return b;
    }

    static LocalDateTime date(byte[] b) {
        int nanos = 0;
        for (int i = 7; i < 11 && b.length >= 11; i++) nanos = (nanos << 8) | (b[i] & 0xff);
        return LocalDateTime.of(((b[0] & 0xff) - 100) * 100 + (b[1] & 0xff) - 100, b[2], b[3], b[4] - 1, b[5] - 1,
                b[6] - 1, nanos);
    }

    /** BINARY_FLOAT / BINARY_DOUBLE: big-endian bits, sign bit set when not negative, else all inverted. */
    static byte[] binary(double v, boolean single) {
        long bits = single ? Float.floatToIntBits((float) v) : Double.doubleToLongBits(v);
        int n = single ? 4 : 8;
        bits = bits >= 0 ? bits | (1L << (8 * n - 1)) : ~bits;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (bits >> (8 * (n - 1 - i)));
        return b;
    }

    static double fromBinary(byte[] b) {
        long bits = 0;
        for (byte x : b) bits = (bits << 8) | (x & 0xff);
        long sign = 1L << (8 * b.length - 1);
        bits = (bits & sign) != 0 ? bits & ~sign : ~bits & (sign | (sign - 1));
        return b.length == 4 ? Float.intBitsToFloat((int) bits) : Double.longBitsToDouble(bits);
    }
}
