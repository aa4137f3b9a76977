/*
 * Runs the XA branch operations for one database connection. Each operation builds a start/end or
 * transaction packet, sends it through the shared NSPTDA packet and reads the reply into a shared
 * error packet. A nonzero reply return code becomes an SQLException and then an XAException;
 * otherwise the packet's XA return value is mapped by checkError. The current-branch Xid and the
 * suspended-Xid set let prepare, commit, rollback and forget on another branch first suspend the
 * active branch and then resume it. During those internal calls recursiveMode stops start and end
 * from touching autocommit or current-branch state and from throwing.
 */
package com.obnefen.jdbcx.oracle;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbc.base.BaseConnectionProperties;
import com.obnefen.jdbc.oracle.OracleConnection;
import com.obnefen.jdbc.oracle.OracleImplConnection;
import com.obnefen.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OJTASTARTEND;
import com.obnefen.jdbc.oracle.net8.TTIFUN_OJTATRAN;
import com.obnefen.jdbc.oracle.net8.TTIFUN_ORPC;
import com.obnefen.jdbc.oracle.net8.TTIOERDataPacket;
import com.obnefen.jdbcx.base.BaseImplXAResource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class OracleImplXAResource extends BaseImplXAResource {
    private static String footprint = "$Revision:   3.7.1.0  $";

    /**
     * Connection implementation taken from the creator; its comm channel, exception factory and
     * processReply serve every wire call below.
     */
    OracleImplConnection implConn;

    /**
     * One error packet is reused for every reply, so its retCode and errMsg hold only the latest
     * reply's result and must be read right after processReply.
     */
    TTIOERDataPacket gTTIoer;
    /**
     * These function packets are also reused per call; their xaRet is read after processReply,
     * before the next request overwrites it.
     */
    TTIFUN_OJTASTARTEND ttifunStartEnd;
    TTIFUN_OJTATRAN ttifunTran;
    TTIFUN_ORPC ttifunRPC;
    OracleNet8NSPTDAPacket NSPTDAPacket;

    BaseConnectionProperties connectProps;

    /**
     * Timeout sent with every start, end and transaction request; it starts at 60 and
     * setTransactionTimeout accepts any non-negative value.
     */
    int timeout;
    /**
     * Autocommit state found by the last non-recursive saveAutoCommitMode; resumeAutoCommitMode
     * turns autocommit back on only when this is true.
     */
    boolean localTxnIsAutoCommit;

    /**
     * Context returned by the latest successful start, including internal resumes; prepare,
     * commit, rollback and forget send whatever is stored here, whichever xid they name.
     */
    private byte[] context;

    /**
     * Set by a non-recursive start and cleared by a non-recursive end of the same xid.
     */
    Xid currentTxnXid = null;
    // states not part of xa (core-xa-spec), but that we need anyway.

    boolean recursiveMode = false;
    /**
     * Xids ended with TMSUSPEND that no TMRESUME start has taken back out.
     */
    Vector suspendedXids = new Vector();

    /**
     * Selectors for getXAException, each tied there to a message number and an XA error code.
     */
    static final short ERROR           = 0;
    static final short INVALID_FLAG    = 1;
    static final short INVALID_XID     = 2;
    static final short INVALID_VERSION = 3;
    static final short TXN_NOT_ENDED   = 4;
    static final short INVALID_TIMEOUT = 5;

    /**
     * The cast requires the creator to be an OracleConnection. All packets are built once against
     * the same connection channel and reused for every call.
     */
    public OracleImplXAResource(BaseConnection creator)
    {
        connection  = creator;
        connectProps = creator.getConnectProperties();

        timeout = 60;
        requiredLocalAutoCommit = 0;

        implConn  = ((OracleConnection)connection).oic;
        gTTIoer = new TTIOERDataPacket(implConn);
        NSPTDAPacket = new OracleNet8NSPTDAPacket(implConn.comm);
        ttifunStartEnd = new TTIFUN_OJTASTARTEND();
        ttifunTran = new TTIFUN_OJTATRAN();
        ttifunRPC =  new TTIFUN_ORPC();
    }

    /**
     * Acts only while a branch is current: it then records the connection's autocommit state and
     * turns autocommit off, as start does.
     */
    protected void reset() throws SQLException
    {
        if( currentTxnXid == null )
        {
            return;
        }

        //This is a bit tricky, but the _current_ connection may have
        //autocommit turned on.
        saveAutoCommitMode();
    }

    /**
     * TMNOFLAGS sends start flag 1 and TMRESUME or TMJOIN sends 4; any other accepted flag sends
     * 0. On success the returned context is stored and xid becomes current. On failure autocommit
     * is restored.
     */
    protected void start(Xid xid, int flags) throws XAException {
        int OJTAIStartFlag;

        // Accepts the three start flags, or any value with the bit of value 2 set.
        if(flags != XAResource.TMNOFLAGS && flags != XAResource.TMRESUME && flags != XAResource.TMJOIN &&
          (flags & 2) != 2 )
        {
            throw getXAException(INVALID_FLAG);
        }

        //This is a bit tricky, but the "current" connection may have
        //autocommit turned on.
        saveAutoCommitMode();

        XAException failed = null;
        try
        {
            OJTAIStartFlag = 0;
            switch( flags )
            {
                case XAResource.TMNOFLAGS: OJTAIStartFlag = 1;   break;
                case XAResource.TMRESUME:  OJTAIStartFlag = 4;   break;
                case XAResource.TMJOIN:    OJTAIStartFlag = 4;   break;
            }

            ttifunStartEnd.setInfo((byte) 1, timeout, OJTAIStartFlag, xid);
            NSPTDAPacket.appendTTISubPacket(ttifunStartEnd);
            NSPTDAPacket.sendRequest();

            NSPTDAPacket.receiveReply();
            implConn.processReply(ttifunStartEnd, gTTIoer);

            // A nonzero return code becomes an SQLException with message number 6001 that carries
            // the server text, SQL state and code; the catch below turns it into XAER_RMERR.
            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }

            context = ttifunStartEnd.getContext();
            setCurrentTransaction(xid);

        }
        catch(Exception e)
        {
            resumeAutoCommitMode();
            failed = getXAException(ERROR, e.getMessage());
        }
        // This runs whether or not the resume succeeded, so a failed resume still removes xid from
        // the suspended set.
        if (flags == XAResource.TMRESUME)
            suspendedXids.remove(xid);

        // Internal resumes return here, so neither a failure nor a nonzero XA return value reaches
        // the caller.
        if( recursiveMode )
            return;
        if (failed != null)
            throw failed;

        // A zero XA return value passes silently; any other value is mapped to an XA error code.
        checkError( ttifunStartEnd.xaRet );
    }

    /**
     * TMSUSPEND and TMFAIL send end flag 4 and TMSUCCESS sends 0. Autocommit is restored and a
     * suspension is recorded only after a non-recursive end whose request and XA return value both
     * succeed.
     */
    protected void end(Xid xid, int flags) throws XAException
    {
        int OJTAIEndFlag;

        if(flags != XAResource.TMSUSPEND && flags != XAResource.TMFAIL && flags != XAResource.TMSUCCESS &&
          (flags & 2) != 2 )
        {
            throw getXAException(INVALID_FLAG);
        }

        XAException failed = null;
        try
        {

            // This inner start is not recursive. If it fails, its XAException escapes end before
            // any end request is sent, because the catch below takes only SQLException.
            if( (flags == XAResource.TMSUCCESS || flags == XAResource.TMFAIL) &&
                 suspendedXids.contains(xid))
            {
                // If xid was suspended before, resume it before ending it
                start(xid, XAResource.TMRESUME);
            }

            // The branch stops being current before the request is sent, so it stays cleared even
            // if the end then fails.
            clearCurrentTransaction( xid );

            OJTAIEndFlag = 0;
            switch( flags )
            {
                case XAResource.TMSUSPEND: OJTAIEndFlag = 4;  break;
                case XAResource.TMFAIL:    OJTAIEndFlag = 4;  break;
                case XAResource.TMSUCCESS: OJTAIEndFlag = 0;  break;
            }


            ttifunStartEnd.setInfo( (byte) 2, timeout, OJTAIEndFlag, xid );
            NSPTDAPacket.appendTTISubPacket(ttifunStartEnd);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunStartEnd, gTTIoer);

            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }
        }
        catch(SQLException e)
        {
            failed = getXAException(ERROR, e.getMessage());
        }

        if( recursiveMode )
            return;
        if (failed != null)
            throw failed;

        checkError( ttifunStartEnd.xaRet );

        resumeAutoCommitMode();

        // Recorded only on success, so a later TMSUCCESS or TMFAIL end knows to resume this xid
        // first.
        if (flags == XAResource.TMSUSPEND)
            suspendedXids.add(xid);
    }

    /**
     * Sends operation 3 with the stored context between suspending and resuming any other current
     * branch. XA return 24767 or 4 gives XA_RDONLY and 1 gives XA_OK. Other values go to
     * checkError, which returns only for 0, so 0 also yields XA_OK.
     */
    protected int prepare(Xid xid) throws XAException
    {
        try
        {
            suspendCurrentTransaction(xid);

            ttifunTran.setInfo ((byte) 3, timeout, 0, context, xid);
            NSPTDAPacket.appendTTISubPacket(ttifunTran);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunTran, gTTIoer);

            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }

            // This is skipped when the request fails, so the other branch stays suspended on the
            // server while its Xid remains current here.
            resumeCurrentTransaction(xid);
        }
        catch(SQLException e)
        {
            throw getXAException(ERROR, e.getMessage());
        }

        if (ttifunTran.xaRet == 24767 || ttifunTran.xaRet == 4)
        {
            // A read-only transaction, no need to commit...
            return XAResource.XA_RDONLY;
        }

        if (ttifunTran.xaRet == 1)
        {
            // Success
            return XAResource.XA_OK;
        }

        checkError(ttifunTran.xaRet);
        return XAResource.XA_OK;
    }

    /**
     * Sends operation 1 with flag 4 for one-phase or 2 for two-phase, wrapped in the same
     * suspend/resume of any other current branch.
     */
    protected void commit(Xid xid, boolean onePhase) throws XAException
    {
        try
        {
            suspendCurrentTransaction(xid);

            final int flag = onePhase ? 4 : 2;

            ttifunTran.setInfo ((byte) 1, timeout, flag, context, xid);
            NSPTDAPacket.appendTTISubPacket(ttifunTran);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunTran, gTTIoer);

            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }

            resumeCurrentTransaction(xid);
        }
        catch(SQLException e)
        {
            throw getXAException(ERROR, e.getMessage());
        }

        // One-phase accepts XA return 2 or 4 and two-phase accepts 5; 0 also returns through
        // checkError, and anything else throws.
        if ( onePhase && (ttifunTran.xaRet == 2 || ttifunTran.xaRet == 4) )
        {
            // this was one phase, so success might be 2
            return;
        }

        if (!onePhase && ttifunTran.xaRet == 5)
        {
            // prepared, commit was expected
            return;
        }

        checkError(ttifunTran.xaRet);
    }

    /**
     * Sends operation 2 with flag 3. An XA return value of 3 or 0 completes normally; any other
     * value is mapped to an XA error.
     */
    protected void rollback(Xid xid) throws XAException
    {
        try
        {
            suspendCurrentTransaction(xid);

            ttifunTran.setInfo( (byte) 2, timeout, 3, context, xid );

            NSPTDAPacket.appendTTISubPacket(ttifunTran);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunTran, gTTIoer);

            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }

            resumeCurrentTransaction(xid);
        }
        catch(SQLException e)
        {
            throw getXAException(ERROR, e.getMessage());
        }

        if ( ttifunTran.xaRet == 3 )
        {
            // rollback was expected
            return;
        }

        checkError( ttifunTran.xaRet );
    }

    /**
     * First sends a start packet with flag 4 for xid and ignores its result. It then sends
     * operation 5 with flag 2 and checks only that second reply's return code. If its XA return
     * value is 5, an ORPC packet follows, and its reply is processed but not checked. checkError
     * is never called here.
     */
    protected void forget(Xid xid) throws XAException
    {
        try
        {
            suspendCurrentTransaction(xid);

            ttifunStartEnd.setInfo((byte) 1, timeout, 4, xid );
            NSPTDAPacket.appendTTISubPacket(ttifunStartEnd);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunStartEnd, gTTIoer);

            // The condition is evaluated, but both outcomes continue to the next request.
            if( gTTIoer.retCode != 24756 )
            {
                // Continue anyway. Won't do any harm...
            }

            ttifunTran.setInfo( (byte) 5, timeout, 2, context, xid );

            NSPTDAPacket.appendTTISubPacket(ttifunTran);
            NSPTDAPacket.sendRequest();
            NSPTDAPacket.receiveReply();

            implConn.processReply(ttifunTran, gTTIoer);

            if (gTTIoer.retCode != 0)
            {
                String[] args = {gTTIoer.errMsg};
                throw implConn.comm.exceptions.getException(6001, args, gTTIoer.getSQLState(), gTTIoer.retCode);
            }

            resumeCurrentTransaction(xid);
            if( ttifunTran.xaRet == 5 )
            {
                // commit was expected
                NSPTDAPacket.appendTTISubPacket(ttifunRPC);
                NSPTDAPacket.sendRequest();
                NSPTDAPacket.receiveReply();

                implConn.processReply(ttifunRPC, gTTIoer);
           }
        }
        catch(SQLException e)
        {
            throw getXAException(ERROR, e.getMessage());
        }
    }


    /**
    * Returns the xids that are in-doubt, prepared or heuristically completed.
    *
    */

    protected Xid[] recover(int flag) throws XAException
    {
        // A count query sizes the array. A second query then fills it with one OracleXid per row
        // and stops once the array is full; if fewer rows come back than were counted, the
        // remaining entries stay null.
        Xid []  xids;

        int        count = 0;
        // The flag must be TMNOFLAGS or contain the TMSTARTRSCAN or TMENDRSCAN bits. Beyond this
        // check it changes nothing, so each call returns the whole list.
        if(flag != XAResource.TMNOFLAGS && (flag&XAResource.TMSTARTRSCAN) != XAResource.TMSTARTRSCAN &&
           (flag&XAResource.TMENDRSCAN) != XAResource.TMENDRSCAN)
        {
            throw getXAException( INVALID_FLAG );
        }

        Statement    st = null;
        try
        {
            st = connection.createStatement();

            ResultSet rs = st.executeQuery("SELECT count (*) FROM SYS.DBA_PENDING_TRANSACTIONS");
            rs.next();
            count = rs.getInt(1);
            rs.close();
            xids = new Xid[count];

            // With no pending rows, an empty array is returned and the statement is closed here.
            if( count == 0 )
            {
                st.close();
                return xids;
            }


            // The counter is reused as the fill index.
            count = 0;
            rs = st.executeQuery("SELECT formatid, globalid, branchid FROM SYS.DBA_PENDING_TRANSACTIONS");

            while( rs.next() )
            {
                int formatId = rs.getInt(1);
                byte []globalId = rs.getBytes(2);
                byte []bqual = rs.getBytes(3);
                // OracleXid pads or cuts both ids to exactly 64 bytes.
                xids[count] = new OracleXid(formatId, globalId, bqual );
                count++;
                if( count == xids.length )
                    break;
            }

            rs.close();
            st.close();
            return xids;
        }
        catch(SQLException sqle)
        {
            // A close failure is swallowed so that the query error's message is the one reported.
            try { if( st != null ) st.close(); } catch(SQLException e) {}
            throw getXAException( ERROR, sqle.getMessage() );
        }

    }

    /**
     * Skipped in recursiveMode so internal suspends and resumes cannot overwrite the state saved
     * by the caller's start. An SQLException is swallowed; if the read itself fails, the previous
     * saved value stays.
     */
    void saveAutoCommitMode()
    {
        if( recursiveMode )
            return;
        try
        {
            //This is a bit tricky, but the _current_ connection may have
            //autocommit turned on.
            localTxnIsAutoCommit = connection.getAutoCommit();
            if( localTxnIsAutoCommit )
            {
                //XADataSource requires local transactions cannot auto commit.
                connection.setAutoCommit(false);
            }

        }
        catch(SQLException e )
        {}
    }

    /**
     * Skipped in recursiveMode; failures to turn autocommit back on are swallowed.
     */
    void resumeAutoCommitMode()
    {
        if( recursiveMode )
            return;

        if( localTxnIsAutoCommit )
        {
            try
            {
                connection.setAutoCommit(true);
            }
            catch(SQLException e)
            {}
        }
    }

    /**
     * In recursiveMode the internal resume of another branch leaves the current Xid unchanged.
     */
    void setCurrentTransaction(Xid xid)
    {
        if( recursiveMode )
            return;

        currentTxnXid = xid;
    }

    /**
     * Only the current Xid is cleared; ending any other xid leaves it in place.
     */
    void clearCurrentTransaction(Xid xid)
    {
        if( recursiveMode )
            return;
        if( currentTxnXid != null && currentTxnXid.equals(xid) )
        {
            currentTxnXid = null;
        }
    }

    /**
     * When another branch is current, ends it with TMSUSPEND in recursiveMode. That end then
     * neither clears currentTxnXid, restores autocommit, records a suspension nor throws. Nothing
     * happens when no branch is current or xid is the current one.
     */
    void suspendCurrentTransaction(Xid xid) throws XAException
    {
        if( currentTxnXid != null && !currentTxnXid.equals( xid) )
        {
            recursiveMode = true;
            end(currentTxnXid, XAResource.TMSUSPEND);
            recursiveMode = false;
        }

    }

    /**
     * Counterpart of suspendCurrentTransaction: restarts the other branch, still current, with
     * TMRESUME in recursiveMode, so failures go unreported. A successful resume replaces the
     * stored context with that branch's context.
     */
    void resumeCurrentTransaction(Xid xid) throws XAException
    {
        if( currentTxnXid != null && !currentTxnXid.equals( xid) )
        {
            recursiveMode = true;
            start(currentTxnXid, XAResource.TMRESUME);
            recursiveMode = false;
        }
    }

    /**
     * Java-serializes the xid into a byte array. It returns null on an IOException, which includes
     * NotSerializableException for an Xid that is not Serializable.
     */
    byte[] getSerializedBytes(Xid xid)
    {
        try
        {
            java.io.ByteArrayOutputStream  baos = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream     oos  = new java.io.ObjectOutputStream(baos);
            oos.writeObject(xid);
            oos.flush();
            return baos.toByteArray();
        }
        catch(java.io.IOException ioe)
        {
            return null;
        }
    }

    int getVersionNumber(String version)
    {
        int versionNumber = 0;
        int tokenCount    = 0;
        //4 max
        StringTokenizer t = new StringTokenizer(version.trim(), " .", false);

        while( t.hasMoreTokens() )
        {
            versionNumber *= 10;
            versionNumber += Integer.decode ( t.nextToken() ).intValue();

            if ( ++tokenCount == 4 )
                break;
        }
        return versionNumber;
    }

    /**
     * Zero is accepted and negatives raise XAER_INVAL. The new value applies to requests sent
     * after this call.
     */
    protected boolean setTransactionTimeout(int timeout) throws XAException
    {
        if(timeout < 0)
        {
            throw getXAException(INVALID_TIMEOUT);
        }
        this.timeout = timeout;
        return true;
    }

    protected int getTransactionTimeout() throws XAException
    {
        return timeout;
    }

    /**
     * Joins server name, port, SID and user with underscores, as in a_b_c_d. A missing property
     * appears as the text null.
     */
    protected String getRmIdentification() throws XAException
    {
        String serverName = connectProps.get("serverName");
        String portNumber = connectProps.get("portNumber");
        String sid = connectProps.get("SID");
        String user = connectProps.get("user");
        return new StringBuffer().append(serverName).append("_").append(portNumber).append("_").append(sid).append("_").append(user).toString();
    }

    /**
     * Zero means success. Otherwise only the low 16 bits choose the XA error code, so 65536 +
     * 24756 = 90292 still maps to XAER_NOTA, and unlisted codes map to XAER_RMERR. Message 7013
     * carries the full value in decimal.
     */
    void checkError(int error) throws XAException
    {
        if( error == 0 )
            return;

        int info = error & 0xffff;
        int errorCode = -3;
        XAException ex = null;

        // map error to the corresponding errorCode
        switch( info )
        {
            case 3113:
            case 3114:
                errorCode = XAException.XAER_RMFAIL;
                break;
            case 24756:
                errorCode = XAException.XAER_NOTA;
                break;
            case 24763:
            case 24769:
            case 24770:
                errorCode = XAException.XAER_PROTO;
                break;
            case 24764:
                errorCode = XAException.XA_HEURCOM;
                break;
            case 24765:
                errorCode = XAException.XA_HEURRB;
                break;
            case 24766:
                errorCode = XAException.XA_HEURMIX;
                break;
            case 24767:
                errorCode = XAException.XA_RDONLY;
                break;
            case 25351:
                errorCode = XAException.XA_RETRY;
                break;
            default:
                errorCode = XAException.XAER_RMERR;
                break;
        }

        String[] args = {Integer.toString(error)};
        ex = new XAException( exceptions.getException( 7013, args).getMessage());
        ex.errorCode = errorCode;

        throw ex;
    }

    XAException getXAException(int type)
    {
        return getXAException(type, null);
    }

    /**
     * INVALID_FLAG and INVALID_TIMEOUT give XAER_INVAL, INVALID_XID and INVALID_VERSION give
     * XAER_PROTO, and TXN_NOT_ENDED gives XAER_RMERR, each with its own message number. ERROR or
     * any unknown type uses msg as the text with XAER_RMERR.
     */
    XAException getXAException(int type, String msg)
    {
        XAException ex = null;
        switch(type)
        {
        case INVALID_FLAG:
            ex = new XAException( exceptions.getException( 7014 ).getMessage());
            ex.errorCode = XAException.XAER_INVAL;
            break;
        case INVALID_XID:
            ex = new XAException( exceptions.getException( 7015 ).getMessage());
            ex.errorCode = XAException.XAER_PROTO;
            break;
        case INVALID_VERSION:
            ex = new XAException( exceptions.getException( 7016 ).getMessage());
            ex.errorCode = XAException.XAER_PROTO;
            break;
        case TXN_NOT_ENDED:
            ex = new XAException( exceptions.getException( 7017 ).getMessage());
            ex.errorCode = XAException.XAER_RMERR;
            break;
        case INVALID_TIMEOUT:
            ex = new XAException( exceptions.getException( 7018 ).getMessage());
            ex.errorCode = XAException.XAER_INVAL;
            break;
        case ERROR:
        default:
            ex = new XAException( msg );
            ex.errorCode = XAException.XAER_RMERR;
        }

        return ex;
    }

}
