/*
 * Opens an Oracle session over Net8 and then carries the connection-level requests. The
 * constructor builds connect descriptors, either from a TNS names file or from the serverName,
 * portNumber, serviceName and SID properties. It tries them in turn through connect and runs logon
 * on the first that is accepted. Logon negotiates the protocol and picks the transliterators for
 * both character sets. It authenticates in two round trips, reads the server version, opens an
 * auxiliary cursor and turns autocommit on. After that, commit, rollback, setAutoCommit,
 * setTransactionIsolation and close each send one function through call, which parses the reply
 * with processReply.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseConnectionProperties;
import com.obnefen.jdbc.base.BaseImplConnection;
import com.obnefen.jdbc.base.BaseImplStatement;
import com.obnefen.jdbc.base.BaseWarnings;
import com.obnefen.jdbc.oracle.net8.OracleDataConsumer;
import com.obnefen.jdbc.oracle.net8.OracleDataProvider;
import com.obnefen.jdbc.oracle.net8.OracleNet8Communication;
import com.obnefen.jdbc.oracle.net8.OracleNet8Define;
import com.obnefen.jdbc.oracle.net8.OracleNet8NSPTACPacket;
import com.obnefen.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.obnefen.jdbc.oracle.net8.TTIFUNDataPacket;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OALL7;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OAUTHENTICATE;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OCOMMIT;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OCOMOFF;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OCOMON;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OLOGOFF;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OOPEN;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OROLLBACK;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OVERSION;
import com.obnefen.jdbc.oracle.net8.TTIOERDataPacket;
import com.obnefen.jdbc.oracle.net8.TTIPRODataPacket;
import com.obnefen.jdbc.oracle.tns.TnsAddress;
import com.obnefen.jdbc.oracle.tns.TnsCID;
import com.obnefen.jdbc.oracle.tns.TnsConnectDescriptor;
import com.obnefen.jdbc.oracle.tns.TnsFile;
import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Net8 session of an OracleConnection: connect (TNS), protocol and charset negotiation,
 * logon, server version, and the connection-level requests.
 */
public class OracleImplConnection extends BaseImplConnection {

    private static String footprint = "$Revision:   1.0  $";
    /**
     * The Net8 channel, null while no socket is open; the constructor's connect loop and
     * closeSocket both rely on that null.
     */
    public OracleNet8Communication comm;
    /**
     * The data packet that logon creates and every later request reuses; call appends one function
     * to it, sends it and reads the reply.
     */
    public OracleNet8NSPTDAPacket NSPTDAPacket;
    public int packetBufferSize = 32767;
    public boolean japaneseAsUTF8;
    /**
     * Dotted version packed as two decimal digits per part, five parts. It stays 0 until logon
     * reads the version, so processReply's check for version 10 and above is false for the earlier
     * logon replies.
     */
    public long oracleServerVersion;
    public String oracleServerVersionString;
    /**
     * True only when the server's character set has a transliterator and the one in use, possibly
     * from codePageOverride, has the same encoding name; it is passed to the authentication,
     * version and ALTER SESSION requests.
     */
    public boolean wireCSmatchesOracleCS;
    public short currentOraCharset;
    public short originalReportedOraCharset;
    public short originalReportedOraNCharset;
    /**
     * Taken from the ACCEPT reply of the address that succeeded.
     */
    public int byteOrder;
    public int SessionTimeZoneOffsetMillis;
    public boolean FetchTSWTZasTimestamp;
    public boolean refCursorSupport;
    public boolean enableCancelTimeout;
    public Hashtable procParamInfoHashtable;
    public int maxLengthOfVarcharParam = 4000;
    public int maxLengthOfVarcharParamForNCharset = 2000;
    private boolean sendFloatParametersAsString;
    /**
     * Cursor id from the OOPEN at logon; setTransactionIsolation runs its ALTER SESSION on it.
     */
    private short auxCursor;
    private BaseWarnings warnings;
    private BaseConnectionProperties props;

    /**
     * Boolean options take their defaults when absent: refCursorSupport is true, and the other
     * three are false.
     */
    public OracleImplConnection(OracleConnection connection) throws SQLException {
        this.connection = connection;
        exceptions = connection.exceptions;
        warnings = connection.warnings;
        props = connection.getConnectProperties();
        refCursorSupport = props.getBoolean("refCursorSupport", true);
        FetchTSWTZasTimestamp = props.getBoolean("FetchTSWTZasTimestamp", false);
        sendFloatParametersAsString = props.getBoolean("sendFloatParametersAsString", false);
        enableCancelTimeout = props.getBoolean("enableCancelTimeout", false);

        ArrayList cds = new ArrayList();
        String tnsFile = prop("TNSNamesFile"), tnsName = prop("TNSServerName");
        // Option conflicts are rejected before any socket opens. A TNS file and a TNS server name
        // must come together, or 7025 is raised, and they exclude serverName, SID and serviceName,
        // or 7026 is raised. Without them, serverName is required, or 7012 is raised.
        if (tnsFile != null || tnsName != null) {
            if (tnsFile == null || tnsName == null)
                throw exceptions.getException(7025, "08001");
            if (prop("serverName") != null || prop("SID") != null || prop("serviceName") != null)
                throw exceptions.getException(7026, "08001");
            // The descriptors for the named entry are collected into cds for the loop below.
            TnsFile.CreateDescriptorList(tnsName, tnsFile, exceptions).CollectConnectDescriptors(0, cds, tnsName, exceptions);
        } else {
            if (prop("serverName") == null)
                throw exceptions.getException(7012, "08001");
            cds.add(new TnsConnectDescriptor(prop("serverName"), prop("portNumber"), prop("serviceName"),
                    prop("SID"), prop("serverType"), exceptions));
        }
        // the addresses in order: the first that accepts is used
        SQLException failure = null;
        // Stops at the first descriptor whose connect leaves comm set. A failed attempt leaves
        // comm null and its SQLException is kept, so when every attempt fails, the last one's
        // exception is thrown.
        for (int i = 0; i < cds.size() && comm == null; i++) {
            try {
                connect((TnsConnectDescriptor) cds.get(i));
            } catch (SQLException e) {
                failure = e;
            }
        }
        if (comm == null)
            throw failure;
        try {
            // A failed logon closes the socket before the exception is rethrown, so no half-opened
            // channel stays in comm.
            logon();
        } catch (SQLException e) {
            closeSocket();
            throw e;
        }
    }

    /**
     * Empty and missing properties both give null, so serverName set to "" fails with 7012 just
     * like an absent one.
     */
    private String prop(String name) {
        String v = props.get(name);
        return v == null || v.length() == 0 ? null : v;
    }

    /**
     * CONNECT, then ACCEPT, REFUSE or REDIRECT (to a bare ADDRESS, with the same connect data).
     */
    private void connect(TnsConnectDescriptor cd) throws SQLException {
        // Loops only on REDIRECT. Each pass opens a socket to the descriptor's current address,
        // sends CONNECT and reads one answer. ACCEPT returns, while REFUSE and any other packet
        // type throw.
        for (;;) {
            TnsAddress a = cd.getAddress();
            try {
                Socket s = new Socket(a.getHost(), a.getPort());
                s.setTcpNoDelay(true);
                // comm is set before the handshake, so the catch blocks below must close it, which
                // restores the null that the constructor checks.
                comm = new OracleNet8Communication(s, this, exceptions, warnings);
            } catch (IOException e) {
                throw exceptions.getException(e);
            }
            try {
                // The connect string is built first because its length goes into the header
                // written below.
                String cs = cd.getConnectString(new TnsCID());
                OracleDataConsumer w = comm.getWriter();
                // CONNECT header: these big-endian fields go in this fixed order, then two zero
                // bytes, then the connect data itself.
                comm.setNSPTPacketType(OracleNet8Define.NSPTCN);
                w.writeBigEndianInt16(0x136);  // version
                w.writeBigEndianInt16(0x12C);  // lowest compatible version
                w.writeBigEndianInt16(0);      // service options
                w.writeBigEndianInt16(2048);   // SDU
                w.writeBigEndianInt16(0x7FFF); // TDU
                w.writeBigEndianInt16(0x4F98); // protocol characteristics
                w.writeBigEndianInt16(0);      // line turnaround
                w.writeBigEndianInt16(0x100);  // value of 1 in hardware
                w.writeBigEndianInt16(cs.length());
                w.writeBigEndianInt16(34);     // offset of the connect data
                w.writeBigEndianInt32(0);      // max receivable data
                w.writeByte((byte) 0);
                w.writeByte((byte) 0);
                w.writeString(cs);
                w.send();
                OracleDataProvider r = comm.getReader();
                r.receive();
                switch (r.getNSPacketType()) {
                    case OracleNet8Define.NSPTAC:
                        OracleNet8NSPTACPacket ac = new OracleNet8NSPTACPacket(comm);
                        ac.receiveReply();
                        // Keeps the byte order the server gave in ACCEPT; data packets are used
                        // from here on.
                        byteOrder = ac.byteOrder;
                        comm.setNSPTPacketType(OracleNet8Define.NSPTDA);
                        return;
                    case OracleNet8Define.NSPTRF:
                        // Two bytes before the length of the refusal text are skipped; the text is
                        // then searched for ERR=n.
                        r.readByte();
                        r.readByte();
                        String text = r.readString(r.readInt16BIG());
                        Matcher m = Pattern.compile("ERR=(\\d+)").matcher(text);
                        int err = m.find() ? Integer.parseInt(m.group(1)) : 0;
                        // ERR=12505 gives 7028 and ERR=12514 gives 7034. ERR=12516, 12519 or 12520
                        // give 7029. Any other number, or text without ERR=, gives 7027.
                        throw exceptions.getException(err == 12505 ? 7028 : err == 12514 ? 7034
                                : err == 12516 || err == 12519 || err == 12520 ? 7029 : 7027, "08001");
                    case OracleNet8Define.NSPTRD:
                        // The redirect data becomes a new descriptor built on the old one. The
                        // socket is closed, and the loop connects again to the new address.
                        cd = new TnsConnectDescriptor(cd, r.readString(r.readInt16BIG()));
                        closeSocket();
                        break;
                    default:
                        throw exceptions.getException(7002, "08001");
                }
            } catch (UtilException e) {
                // Reader and writer failures close the socket and surface as SQLException.
                closeSocket();
                throw exceptions.getException(e);
            } catch (SQLException e) {
                closeSocket();
                throw e;
            }
        }
    }

    /**
     * Close errors are dropped so that the failure the caller is handling is the one reported;
     * comm is nulled either way.
     */
    private void closeSocket() {
        try {
            comm.close();
        } catch (SQLException ignore) {
        }
        comm = null;
    }

    private void logon() throws SQLException {
        // Protocol negotiation: one TTIPRO subpacket goes out, and the reply must start with
        // TTIPRO or 7002 is raised. Its server character sets seed currentOraCharset and both
        // original fields.
        NSPTDAPacket = new OracleNet8NSPTDAPacket(comm);
        TTIPRODataPacket pro = new TTIPRODataPacket(0);
        NSPTDAPacket.appendTTISubPacket(pro);
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();
        if (NSPTDAPacket.getNextTTCCode() != OracleNet8Define.TTIPRO)
            throw exceptions.getException(7002, "08001");
        NSPTDAPacket.getNextTTISubpacket(pro);
        currentOraCharset = originalReportedOraCharset = (short) pro.srvCharSet;
        originalReportedOraNCharset = pro.originalReportedOraNCharset;

        // An unknown server charset is fatal (7033) only without codePageOverride. With an
        // override, srv stays null and the override alone drives transliteration, which makes
        // wireCSmatchesOracleCS false. A bad override gives 7032, and an unknown national charset
        // gives 7033.
        UtilTransliterator t, srv = null, nt;
        String cpo = prop("codePageOverride");
        try {
            srv = UtilTransliterator.getInstance(currentOraCharset);
        } catch (UtilException e) {
            if (cpo == null)
                throw exceptions.getException(7033, "08001");
        }
        try {
            t = cpo == null ? srv : UtilTransliterator.getInstance(cpo);
        } catch (UtilException e) {
            throw exceptions.getException(7032, "08001");
        }
        try {
            nt = UtilTransliterator.getInstance(originalReportedOraNCharset);
        } catch (UtilException e) {
            throw exceptions.getException(7033, "08001");
        }
        wireCSmatchesOracleCS = srv != null && srv.getEncodingName().equals(t.getEncodingName());
        // Reader and writer both get both transliterators, so text read and text written use the
        // same character sets.
        comm.transliterator = t;
        comm.transliteratorForNationalCharset = nt;
        comm.getReader().setTransliterator(t);
        comm.getReader().setTransliteratorForNationalCharacterSet(nt);
        comm.getWriter().setTransliterator(t);
        comm.getWriter().setTransliteratorForNationalCharacterSet(nt);

        String user = prop("user"), password = prop("password");
        // A quoted name keeps its case without the quotes, e.g. "Scott" gives Scott. Any other
        // name is upper-cased, e.g. scott gives SCOTT with warning 7019. A lone quote character is
        // left as it is, since it equals its own upper case.
        user = user == null ? "" : user;
        if (user.length() > 1 && user.startsWith("\"") && user.endsWith("\""))
            user = user.substring(1, user.length() - 1);
        else if (!user.equals(user.toUpperCase())) {
            user = user.toUpperCase();
            warnings.add(7019);
        }
        TTIFUN_OAUTHENTICATE auth = new TTIFUN_OAUTHENTICATE(user, wireCSmatchesOracleCS, props.getBoolean("xaConnection", false));
        // The first round trip sends the user name; its reply carries the session key read below.
        call(auth);
        try {
            // the session key is hex; the password goes AES-encrypted under it, as hex
            byte[] hex = auth.getEncryptionKey();
            // Each pair of ASCII hex digits becomes one key byte, e.g. "1F" gives 31; the division
            // drops an odd trailing digit.
            byte[] key = new byte[hex.length / 2];
            for (int i = 0; i < key.length; i++)
                key[i] = (byte) Integer.parseInt(new String(hex, 2 * i, 2, "US-ASCII"), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] enc = c.doFinal((password == null ? "" : password).getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            // Character.forDigit gives lowercase hex, two digits per byte, e.g. byte -1 gives ff;
            // hence the toUpperCase below.
            for (int i = 0; i < enc.length; i++)
                sb.append(Character.forDigit((enc[i] >> 4) & 15, 16)).append(Character.forDigit(enc[i] & 15, 16));
            auth.setEncryptedPassword(sb.toString().toUpperCase());
        } catch (Exception e) {
            throw exceptions.getException(7003, "08001");
        }
        // The second round trip sends the same request object, which now holds the encrypted
        // password.
        call(auth);

        TTIFUN_OVERSION ver = new TTIFUN_OVERSION(wireCSmatchesOracleCS);
        call(ver);
        oracleServerVersionString = ver.RdbmsVersion;
        // 10.2.0.1.0 gives 1002000100
        Matcher m = Pattern.compile("\\d+(\\.\\d+)+").matcher(ver.RdbmsVersion);
        if (m.find()) {
            String[] v = m.group().split("\\.");
            for (int i = 0; i < 5; i++)
                oracleServerVersion = oracleServerVersion * 100 + (i < v.length ? Integer.parseInt(v[i]) : 0);
        }

        // Opens the auxiliary cursor, then turns autocommit on as the session's starting state.
        TTIFUN_OOPEN open = new TTIFUN_OOPEN();
        call(open);
        auxCursor = open.cid;
        call(new TTIFUN_OCOMON());
    }

    /**
     * One request and its reply; a server error becomes 6001.
     */
    private void call(TTIFUNDataPacket fun) throws SQLException {
        // A fresh error record for each call, so an earlier call's return code cannot carry over.
        TTIOERDataPacket oer = new TTIOERDataPacket(this);
        NSPTDAPacket.appendTTISubPacket(fun);
        NSPTDAPacket.sendRequest();
        NSPTDAPacket.receiveReply();
        processReply(fun, oer);
        // The server's message becomes the argument of 6001, and its return code becomes the
        // vendor code.
        if (oer.retCode != 0)
            throw exceptions.getException(6001, new String[]{oer.errMsg}, oer.getSQLState(), oer.retCode);
    }

    /**
     * Reads a reply up to its status record; returns 6, 7 or 14 (consumed code, body unread)
     * when rows or LOB data come first, else 0.
     */
    public int processReply(TTIFUNDataPacket fun, TTIOERDataPacket oer) throws SQLException {
        // Subpackets are read in order until one ends the reply. TTIRPA fills the function's
        // result and reading goes on. TTIOER fills the error record. TTISTA and TTINOMORE end with
        // 0. Anything unexpected raises 7002.
        oer.retCode = 0;
        for (;;) {
            int code = NSPTDAPacket.getNextTTCCode();
            switch (code) {
                case OracleNet8Define.TTIOER:
                    NSPTDAPacket.getNextTTISubpacket(oer);
                    return 0;
                case OracleNet8Define.TTIRPA:
                    NSPTDAPacket.getNextTTISubpacket(fun);
                    break;
                case OracleNet8Define.TTIRXH:
                case OracleNet8Define.TTIRXD:
                case OracleNet8Define.TTILOBD:
                    return code;
                case OracleNet8Define.TTISTA:
                    try {
                        // At a packed version of 1000000000 or more, i.e. major version 10 and up,
                        // four more bytes follow the status and are read and dropped. While the
                        // version is still 0 during logon, this read is skipped.
                        if (oracleServerVersion >= 1000000000L)
                            NSPTDAPacket.reader.readB4();
                    } catch (UtilException e) {
                        throw exceptions.getException(7002, "08001");
                    }
                    return 0;
                case OracleNet8Define.TTINOMORE:
                    return 0;
                default:
                    throw exceptions.getException(7002, "08001");
            }
        }
    }

    public boolean getAllowMaxFloat() {
        return false;
    }

    public boolean getSendFloatParametersAsString() {
        return sendFloatParametersAsString;
    }

    /**
     * Assumes a worst case of 4 bytes per character when the charset id has no transliterator.
     */
    public int maxBytesPerChar(int oraCharsetId) {
        try {
            return UtilTransliterator.getInstance(oraCharsetId).getMaxBytesPerChar();
        } catch (UtilException e) {
            return 4;
        }
    }

    public short getAuxiliaryCursorid() throws SQLException {
        return auxCursor;
    }

    public BaseImplStatement createImplStatement(int type, int concurrency) throws SQLException {
        return new OracleImplStatement(type, concurrency, comm, this);
    }

    public void commit() throws SQLException {
        call(new TTIFUN_OCOMMIT());
    }

    public void rollback() throws SQLException {
        call(new TTIFUN_OROLLBACK());
    }

    public void setAutoCommit(boolean on) throws SQLException {
        // The cast gives the two branches of the conditional a common type.
        call(on ? (TTIFUNDataPacket) new TTIFUN_OCOMON() : new TTIFUN_OCOMOFF());
    }

    public void setTransactionIsolation(int level) throws SQLException {
        // Only READ COMMITTED and SERIALIZABLE are accepted; any other level raises 7009 before
        // any request is sent.
        if (level != Connection.TRANSACTION_READ_COMMITTED && level != Connection.TRANSACTION_SERIALIZABLE)
            throw exceptions.getException(7009);
        TTIFUN_OALL7 all7 = new TTIFUN_OALL7(auxCursor, this);
        // The change runs as an ALTER SESSION statement on the auxiliary cursor opened at logon.
        all7.SetSqlStmt("ALTER SESSION SET ISOLATION_LEVEL = "
                + (level == Connection.TRANSACTION_SERIALIZABLE ? "SERIALIZABLE" : "READ COMMITTED"), wireCSmatchesOracleCS);
        call(all7);
    }

    public void close() throws SQLException {
        // The channel is closed even when LOGOFF fails, and the LOGOFF error still propagates.
        try {
            call(new TTIFUN_OLOGOFF());
        } finally {
            comm.close();
        }
    }
}
