/*
 * Converts between Java numbers and Oracle VARNUM bytes, with BigDecimal as the common form. long
 * and String inputs become a BigDecimal that is then encoded, and each decoder first rebuilds a
 * BigDecimal through toBigDecimal.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseExceptions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Oracle NUMBER values as VARNUM (type 6): a length byte, then the exponent byte and up to 20
 * base-100 digits. Positive: exponent 193+e, digits d+1. Negative: exponent 62-e, digits 101-d
 * and a closing 102 when there are fewer than 20. Zero is 80.
 */
public final class OracleVNU {

    private static String footprint = "$Revision:   1.0  $";

    private OracleVNU() {
    }

    public static int convertLongToVNU(byte[] buf, long value) {
        return convertBigDecimalToVNU(buf, BigDecimal.valueOf(value));
    }

    public static int convertStringToVNU(byte[] buf, String value) {
        return convertBigDecimalToVNU(buf, new BigDecimal(value.trim()));
    }

    /**
     * Writes length byte and NUMBER bytes into buf (22 bytes) and returns their count.
     */
    public static int convertBigDecimalToVNU(byte[] buf, BigDecimal value) {
        if (value.signum() == 0) {
            buf[0] = 1;
            buf[1] = (byte) 0x80;
            return 2;
        }
        BigDecimal a = value.abs();
        // More than 38 significant digits are rounded half up to 38; a 40-digit value, for
        // example, loses two places of scale.
        int excess = a.unscaledValue().toString().length() - 38;
        if (excess > 0)
            a = a.setScale(a.scale() - excess, BigDecimal.ROUND_HALF_UP);
        String digits = a.unscaledValue().toString();
        // For 123.45, digits are 12345 and point is 3. Padding to 012345 makes point 4, so the
        // exponent is 1 and its byte 194. The digit bytes are 2, 24 and 46, the length byte is 4,
        // and 5 is returned.
        int point = digits.length() - a.scale();
        if (point % 2 != 0) {
            digits = "0" + digits;
            point++;
        }
        if (digits.length() % 2 != 0)
            digits += "0";
        int n = digits.length() / 2;
        // Trailing 00 pairs are dropped; 100, for example, keeps only the pair 01, with exponent
        // 1.
        while (digits.charAt(2 * n - 1) == '0' && digits.charAt(2 * n - 2) == '0')
            n--;
        boolean neg = value.signum() < 0;
        int exp = point / 2 - 1;
        buf[1] = (byte) (neg ? 62 - exp : 193 + exp);
        for (int i = 0; i < n; i++) {
            int d = Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
            buf[2 + i] = (byte) (neg ? 101 - d : d + 1);
        }
        // For example, -5 gives bytes 62 and 96, then 102, with length byte 3.
        if (neg && n < 20)
            buf[2 + n++] = 102;
        buf[0] = (byte) (n + 1);
        return n + 2;
    }

    public static long convertVNUToLong(byte[] vnu, int len, BaseExceptions e) throws SQLException {
        // toBigInteger cuts off any fraction; a value needing more than 63 bits raises 7030.
        BigInteger i = toBigDecimal(vnu, 0).toBigInteger();
        if (i.bitLength() > 63)
            throw e.getException(7030);
        return i.longValue();
    }

    /**
     * scale > 0 gives that many fraction digits; otherwise the value as it is.
     */
    public static String convertVNUToString(byte[] vnu, int off, int len, int scale) throws SQLException {
        BigDecimal d = toBigDecimal(vnu, off);
        // For example, 123.45 with scale 1 gives 123.5.
        if (scale > 0)
            d = d.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return d.toPlainString();
    }

    public static double convertVNUToDouble(byte[] vnu, int len) {
        return toBigDecimal(vnu, 0).doubleValue();
    }

    private static BigDecimal toBigDecimal(byte[] vnu, int off) {
        int n = vnu[off] & 0xff;
        int e = vnu[off + 1] & 0xff;
        // A length byte under 2 holds no digits, which is zero's single 80 byte.
        if (n < 2)
            return new BigDecimal(0);
        boolean neg = e < 0x80;
        StringBuffer sb = new StringBuffer(neg ? "-" : "");
        int k = 0;
        for (; k < n - 1; k++) {
            int d = vnu[off + 2 + k] & 0xff;
            // The byte 102 ends a negative number's digits before the length byte does.
            if (neg && d == 102)
                break;
            d = neg ? 101 - d : d - 1;
            sb.append((char) ('0' + d / 10)).append((char) ('0' + d % 10));
        }
        // Scale counts two digits for each pair past the exponent. Bytes 194, 2, 24, 46 give
        // 2*(3-1-1)=2 over 012345, i.e. 123.45. One trailing 0 is then dropped along with one
        // place of scale, so 1.5 goes from 0150 at scale 2 to 015 at scale 1.
        int scale = 2 * (k - 1 - (neg ? 62 - e : e - 193));
        if (scale > 0 && sb.charAt(sb.length() - 1) == '0') {
            sb.setLength(sb.length() - 1);
            scale--;
        }
        return new BigDecimal(new BigInteger(sb.toString()), scale);
    }
} // end class OracleVNU
