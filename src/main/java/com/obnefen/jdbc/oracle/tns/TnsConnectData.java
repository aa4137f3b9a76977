/*
 * Holds the CONNECT_DATA part of a connect descriptor: service name or SID, server type, failover
 * mode and further names. It is filled either from validated explicit arguments or from a parsed
 * CONNECT_DATA entry. toString writes only the fields that were set, and one instance is shared by
 * every descriptor collected for a description.
 */
package com.obnefen.jdbc.oracle.tns;

import com.obnefen.jdbc.base.BaseExceptions;

import java.sql.SQLException;
import java.util.ArrayList;

public class TnsConnectData
{
    static private String footprint		= "$Revision:   1.1.1.0  $";
    
    static public int     TNSSERVERTYPE_SHARED    = 0;
    static public int     TNSSERVERTYPE_DEDICATED = 1;
    static public int     TNSSERVERTYPE_DEFAULT   = 2;
    
    private String        m_serviceName   = "";
    private String        m_sid           = "";
    /**
     * One of the TNSSERVERTYPE constants; DEFAULT means no SERVER clause is written.
     */
    private int           m_serverType    = TnsConnectData.TNSSERVERTYPE_DEFAULT;
    /**
     * Null unless a FAILOVER_MODE entry was parsed, in which case toString skips it.
     */
    private TnsFailoverMode
                          m_failoverMode;
    private String        m_globalName    = "";
    private boolean       m_hs;
    private String 	      m_instanceName    = "";

    private String 	      m_rdbDatabase    = "";

    public TnsConnectData(
	String         serviceName,
	String         sid,
	String         serverType,
	BaseExceptions exceptions
	)
    throws SQLException
    {
	// A server type other than null, DEDICATED or SHARED (compared ignoring case) is rejected with
	// an exception from the supplied BaseExceptions.
	if( serverType == null )
	    m_serverType = TnsConnectData.TNSSERVERTYPE_DEFAULT;
	else if( serverType.equalsIgnoreCase( "DEDICATED" ) )
	    m_serverType = TnsConnectData.TNSSERVERTYPE_DEDICATED;
	else if( serverType.equalsIgnoreCase( "SHARED" ) )
	    m_serverType = TnsConnectData.TNSSERVERTYPE_SHARED;
	else
	    throw exceptions.getException( 7020, "08001" );
	
	// A service name takes precedence over a SID, so only one of them is kept. With neither given,
	// the SID defaults to ORCL.
	if( sid == null && serviceName == null )
	    m_sid = "ORCL";
	else if( serviceName != null )
	    m_serviceName = serviceName;
	else
	    m_sid = sid;
    }
    
    /**
     * Unknown keys and unrecognised SERVER values are skipped, and HS is true only when its value
     * matches OK. Unlike the public constructor, this one can set both SID and SERVICE_NAME.
     */
    TnsConnectData(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo( (String) list.get( i ) );
	    
	    if( vi1.Equals( "SID" ) )
		m_sid = vi1.getValue();
	    else if( vi1.Equals( "SERVICE_NAME" ) )
		m_serviceName = vi1.getValue();
	    else if( vi1.Equals( "SERVER" ) )
	    {
		if( vi1.ValueEquals( "SHARED" ) )
		    m_serverType = TNSSERVERTYPE_SHARED;
		else if( vi1.ValueEquals( "DEDICATED" ) )
		    m_serverType = TNSSERVERTYPE_DEDICATED;
	    }
	    else if( vi1.Equals( "FAILOVER_MODE" ) )
		m_failoverMode = new TnsFailoverMode( vi1 );
	    else if( vi1.Equals( "GLOBAL_NAME" ) )
		m_globalName = vi1.getValue();
	    else if( vi1.Equals( "RDB_DATABASE" ) )
			m_rdbDatabase = vi1.getValue();
	    else if( vi1.Equals( "INSTANCE_NAME" ) )
			m_instanceName = vi1.getValue();
	    else if( vi1.Equals( "HS" ) )
		m_hs = vi1.ValueEquals( "OK" );
	}
    }
    
    public String getServiceName()
    {
	return m_serviceName;
    }
    
    public String getSID()
    {
	return m_sid;
    }
    
    public int getServerType()
    {
	return m_serverType;
    }
    
    public TnsFailoverMode getFailoverMode()
    {
	return m_failoverMode;
    }
    
    public String getGlobalName()
    {
	return m_globalName;
    }
    
    public boolean getHS()
    {
	return m_hs;
    }

    public String getInstanceName()
    {
	return m_instanceName;
    }

    public String getRdbDatabase()
    {
	return m_rdbDatabase;
    }
    
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	
	sb.append( "(CONNECT_DATA=" );
	
	// An empty string means not set, so each optional clause is written only when non-empty. For
	// example, service name db with no SID and default server type gives
	// (CONNECT_DATA=(SERVICE_NAME=db)).
	if( m_serviceName.length() != 0 )
	    sb.append
		( "(SERVICE_NAME=" + m_serviceName + ")" );
	
	if( m_sid.length() != 0 )
	    sb.append( "(SID=" + m_sid + ")" );
	
	if( m_globalName.length() != 0 )
	    sb.append( "(GLOBAL_NAME=" + m_globalName + ")" );

	if( m_instanceName.length() != 0 )
	    sb.append( "(INSTANCE_NAME=" + m_instanceName + ")" );
	
	if( m_rdbDatabase.length() != 0 )
	    sb.append( "(RDB_DATABASE=" + m_rdbDatabase + ")" );

	if( m_hs == true )
	    sb.append( "(HS=ok)" );
	
	if( m_serverType != TNSSERVERTYPE_DEFAULT )
	    sb.append( "(SERVER=" + 
		    ( m_serverType == TNSSERVERTYPE_DEDICATED ?
			    "DEDICATED" : "SHARED" ) +
			    ")" );
	
	if( m_failoverMode != null )
	    sb.append( m_failoverMode.toString() );
	
	sb.append( ")" );
	
	return sb.toString();
    }
}
