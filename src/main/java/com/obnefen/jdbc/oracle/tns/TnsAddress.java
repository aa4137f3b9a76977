/*
 * Holds one network address of a connect descriptor: protocol, host and port. It is built either
 * from explicit host and port strings or from a parsed ADDRESS entry, and toString writes it back
 * as an ADDRESS clause. The address-list classes compare getProtocol with the TNSPROTOCOL
 * constants so that only TCP addresses are kept.
 */
package com.obnefen.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsAddress
{
    static private String footprint = 
	    "$Revision:   1.0.1.0  $";
    
    static public int TNSPROTOCOL_TCP  = 0;
    static public int TNSPROTOCOL_TCPS = 1;
    static public int TNSPROTOCOL_IPC  = 2;
    static public int TNSPROTOCOL_NMP  = 3;
    static public int TNSPROTOCOL_NONE = 4;
    
    private int    m_protocol = TNSPROTOCOL_NONE;
    private int    m_port     = 1521;
    private String m_host     = "";
    
    /**
     * A null host becomes localhost and a null port becomes 1521. A non-numeric port makes
     * Integer.parseInt throw NumberFormatException, and the protocol is set to TCP.
     */
    TnsAddress(String host, String port)
    {
	m_host     = host == null     ? "localhost" : host;
	m_port     = port == null     ? 1521        : Integer.parseInt( port );
	m_protocol = TNSPROTOCOL_TCP;
    }
    
    /**
     * Unmatched keys and unrecognised PROTOCOL values are ignored, so those fields keep their
     * defaults. A later duplicate key overwrites an earlier one.
     */
    TnsAddress(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int       size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo( (String) list.get( i ) );
	    
	    if( vi1.Equals( "PROTOCOL" ) )
	    {
		if( vi1.ValueEquals( "TCP" ) )
		    m_protocol = TNSPROTOCOL_TCP;
		else if( vi1.ValueEquals( "TCPS" ) )
		    m_protocol = TNSPROTOCOL_TCPS;
		else if( vi1.ValueEquals( "IPC" ) )
		    m_protocol = TNSPROTOCOL_IPC;
		else if( vi1.ValueEquals( "NMP" ) )
		    m_protocol = TNSPROTOCOL_NMP;
	    }
	    else if( vi1.Equals( "PORT" ) )
		m_port = Integer.parseInt( vi1.getValue() );
	    else if( vi1.Equals( "HOST" ) )
		m_host = vi1.getValue();
	}
    }
    
    public int getPort()
    {
	return m_port;
    }
    
    public String getHost()
    {
	return m_host;
    }
    
    public int getProtocol()
    {
	return m_protocol;
    }
    
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	
	// Only TCP addresses are written; for any other protocol the result is an empty string.
	if( m_protocol == TNSPROTOCOL_TCP )
	    sb.append( "(ADDRESS="  +
		    "(PROTOCOL=tcp)" +
		    "(PORT=" + m_port  + ")" +
		    "(HOST=" + m_host  + ")" +
		    ")" );
	
	return sb.toString();
    }
}
