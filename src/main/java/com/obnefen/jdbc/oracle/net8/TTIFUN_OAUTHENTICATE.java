/*
 * Sends the two authentication requests from one packet object and moves itself to the second
 * phase when the first reply holds a session key. streamIn reads counted key/value pairs. If the
 * first key is AUTH_SESSKEY, it stores that value, sets obtainedEncryptionKey and changes FUNCode
 * from 0x76 to 0x73, so the next streamOut writes the password form. setEncryptedPassword has to
 * be called before that second streamOut, because the password is encoded there. Each pair on the
 * wire is a 4-byte length, the CLR bytes and a trailing 4-byte zero.
 */
package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;

import java.net.InetAddress;
import java.sql.SQLException;

// - class TTIFUN_OAUTHENTICATE is a two-phase protocol:

//   - the first packet sends the username together with the
//     program name and the machine name; the reply carries
//     the session key (AUTH_SESSKEY)

//   - once the session key is obtained, the second packet
//     sends the username and the encrypted password

public class TTIFUN_OAUTHENTICATE extends TTIFUNDataPacket
{
    private static String footprint = "$Revision:   1.3.1.4  $";
    private String userName;
    private String password;
    /**
     * Local host name, or a fixed fallback when the lookup throws.
     */
    private String machineName;
    private String progName;
    private byte[] encryptionKey;
    private boolean wireCSmatchesOracleCS;
    /**
     * Set only by streamIn; it selects which of the two request layouts streamOut writes.
     */
    private boolean obtainedEncryptionKey;
    /**
     * Selects mode 0x03 instead of 0x01 in the second phase and adds two more key/value pairs.
     */
    private boolean isXaConn;

    // constructor - used by first phase of authentication, it prepares 
    // to send the username
    public TTIFUN_OAUTHENTICATE( String _userName, boolean _wireCSmatchesOracleCS, boolean _isXaConnection )
    {
        TTCCode = 0x03;
        FUNCode = 0x76;
        isXaConn = _isXaConnection;

        userName = _userName;
        obtainedEncryptionKey = false;

        try {
            // Any exception, such as an unresolvable local host, falls back to a fixed name.
            machineName = InetAddress.getLocalHost().getHostName();
        }
        catch ( Exception e ) {
            machineName = "unknownclient";
        }
        progName = "JDBC Connect Client";

        wireCSmatchesOracleCS = _wireCSmatchesOracleCS;
    }

    /**
     * The string is stored as given and only encoded with the transliterator in streamOut.
     */
    public void setEncryptedPassword( String _password )
    {
        password = _password;
    }

    /**
     * Stays null until a reply whose first key is AUTH_SESSKEY has been read.
     */
    public byte[] getEncryptionKey()
    {
        return encryptionKey;
    }

    public void streamOut( OracleDataConsumer consumer ) throws UtilException
    {
        // The user name is encoded again on each call, because the same layout of user bytes is
        // used in both phases.
        byte[] userText = consumer.getTransliterator().encode( userName );

        if ( obtainedEncryptionKey ) {
            consumer.writeByte( (byte)0x01 );

            consumer.writeB4( userText.length );
            consumer.writeB4( 0x0101 );

            consumer.writeByte( (byte)0x01 );

            // This value matches the number of key/value pairs that follow: one for the password,
            // or three with the two XA pairs.
            if ( isXaConn )
                consumer.writeB4( 0x03 );
            else
                consumer.writeB4( 0x01 );

            consumer.writeByte( (byte)0x01 );

            consumer.writeByte( (byte)0x01 );

            if ( wireCSmatchesOracleCS ) {
                consumer.writeBytes( userText, 0, userText.length ); // FIXME: check null byte at end
            }
            else {
                consumer.writeCLR( userText, 0, userText.length );
            }

            byte[] passwordKey = consumer.getTransliterator().encode( "AUTH_PASSWORD" );
            consumer.writeB4( passwordKey.length );
            consumer.writeCLR( passwordKey, 0, passwordKey.length );

            byte[] passwordText = consumer.getTransliterator().encode( password );
            consumer.writeB4( passwordText.length );
            consumer.writeCLR( passwordText, 0, passwordText.length );

            // Each pair ends with a zero 4-byte flag, the same field readKeyValuePairs reads and
            // discards in replies.
            consumer.writeB4( 0x00 );

            if ( isXaConn ) {
                byte[] key = consumer.getTransliterator().encode( "AUTH_INTERNALNAME_" );
                // Overwrites the last encoded byte, that of the trailing underscore in a
                // single-byte charset, with zero; the length stays the same.
                key[key.length-1] = 0x00;
                consumer.writeB4( key.length );
                consumer.writeCLR( key, 0, key.length );
                byte[] val = consumer.getTransliterator().encode( "jdbc_ttc_impl" );
                consumer.writeB4( val.length );
                consumer.writeCLR( val, 0, val.length );
                consumer.writeB4( 0x00 );

                key = consumer.getTransliterator().encode( "AUTH_EXTERNALNAME_" );
                key[key.length-1] = 0x00;
                consumer.writeB4( key.length );
                consumer.writeCLR( key, 0, key.length );
                val = consumer.getTransliterator().encode( "jdbc_1" );
                consumer.writeB4( val.length );
                consumer.writeCLR( val, 0, val.length );
                consumer.writeB4( 0x00 );
            }
        }
        else {
            consumer.writeByte( (byte)0x01 );

            consumer.writeB4( userText.length );
            consumer.writeB4( 0x0001 );

            consumer.writeByte( (byte)0x01 );
            // Two pairs follow in this phase, the program name and the machine name.
            consumer.writeB4( 0x0002 );

            consumer.writeByte( (byte)0x01 );

            consumer.writeByte( (byte)0x01 );

            if ( wireCSmatchesOracleCS ) {
                consumer.writeBytes( userText, 0, userText.length ); // FIXME: check null byte at end
            }
            else {
                consumer.writeCLR( userText, 0, userText.length );
            }

            byte[] progKey = consumer.getTransliterator().encode( "AUTH_PROGRAM_NM" );
            consumer.writeB4( progKey.length );
            consumer.writeCLR( progKey, 0, progKey.length );

            byte[] progText = consumer.getTransliterator().encode( progName );
            consumer.writeB4( progText.length );
            consumer.writeCLR( progText, 0, progText.length );

            consumer.writeB4( 0x00 );

            byte[] machineKey = consumer.getTransliterator().encode( "AUTH_MACHINE" );
            consumer.writeB4( machineKey.length );
            consumer.writeCLR( machineKey, 0, machineKey.length );

            byte[] machineText = consumer.getTransliterator().encode( machineName );
            consumer.writeB4( machineText.length );
            consumer.writeCLR( machineText, 0, machineText.length );

            consumer.writeB4( 0x00 );
        }
    }

    public void streamIn( OracleDataProvider provider ) throws UtilException,
        SQLException
    {
        short nbKeys = provider.readB2();
        byte[][] keys = new byte[nbKeys][];
        byte[][] values = new byte[nbKeys][];

        // read the information received from Oracle and store it
        readKeyValuePairs( provider, keys, values, nbKeys );

        // Only the first pair is checked, and only before a key has been obtained; once it
        // succeeds, later replies leave the key and FUNCode alone.
        if ( ( !obtainedEncryptionKey )
                && ( provider.getTransliterator().decode( keys[0], 0,
                        keys[0].length ).equalsIgnoreCase( "AUTH_SESSKEY" ) ) ) {
            encryptionKey = values[0];
            obtainedEncryptionKey = true;
            FUNCode = 0x73;
        }
    }

    /**
     * The caller sizes both arrays to nbKeys; an entry whose length is zero or negative stays
     * null.
     */
    void readKeyValuePairs( OracleDataProvider provider, byte[][] keys,
        byte[][] values, int nbKeys ) throws UtilException, SQLException
    {

        for ( int i = 0; i < nbKeys; i++ ) {
            int len = provider.readB4();
            if ( len > 0 )
                keys[i] = provider.readCLR( len );

            len = provider.readB4();
            if ( len > 0 ) {
                values[i] = provider.readCLR( len );
            }

            // trailing flag, not used
            provider.readB4();
        }
    }
}
