/*
 * Pairs one TnsAddress with a TnsConnectData and, through getConnectString, renders them together
 * with a TnsCID as a complete DESCRIPTION string. Instances come from explicit host, port and
 * service arguments, from the address walk in the description classes, or from a redirect string
 * that replaces the address and keeps the earlier connect data.
 */
package com.obnefen.jdbc.oracle.tns;

import com.obnefen.jdbc.base.BaseExceptions;
import com.obnefen.util.UtilDebug;

import java.sql.SQLException;

public class TnsConnectDescriptor
{
    static private String     footprint   = "$Revision:   1.0.1.0  $";
    
    private TnsAddress        m_address;
    private TnsConnectData    m_connectData;
    
    /**
     * Every argument is null, so the address is localhost:1521 over TCP and the connect data uses
     * SID ORCL with the default server type.
     */
    public TnsConnectDescriptor(BaseExceptions exceptions)
    throws SQLException
    {
	m_address     = new TnsAddress( null, null );
	m_connectData = new TnsConnectData
	    ( null, null, null, exceptions );
    }
    
    public TnsConnectDescriptor
    (
	String         host,
	String         port,
	String         serviceName,
	String         sid,
	String         serverType,
	BaseExceptions exceptions
	)
    throws SQLException
    {
	m_address     = new TnsAddress( host, port );
	m_connectData = new TnsConnectData
	    ( serviceName, sid, serverType, exceptions );
    }
    
    public TnsConnectDescriptor
    (
	TnsConnectDescriptor cd,
	String               connectString
	)
    {
	// The redirect string must hold a bare ADDRESS, not a whole DESCRIPTION. The connect data
	// object is taken from cd rather than parsed again.
	UtilDebug.assert_
	( "Redirect connect string contains DESCRIPTION!",
	  connectString.indexOf( "DESCRIPTION" ) == -1 );
	
	m_connectData = cd.getConnectData();
	
	TnsValueInfo vi = new TnsValueInfo
	    ( TnsValueInfo.StripParens( connectString ) );
	
	if( vi.Equals( "ADDRESS" ) )
	    m_address = new TnsAddress( vi );
	else
	    UtilDebug.assert_( "Unexpected redirect connect string", false );
    }

    TnsConnectDescriptor
	(
	TnsAddress      a,
	TnsConnectData  cd
	)
    {
	m_address     = a;
	m_connectData = cd;
    }
    
    public TnsAddress getAddress()
    {
	return m_address;
    }
    
    public TnsConnectData getConnectData()
    {
	return m_connectData;
    }
    
    public String getConnectString( TnsCID cid )
    {
    	return "(DESCRIPTION=" +
    	m_address +
    	m_connectData +
    	cid +
    	")";
    }
}
