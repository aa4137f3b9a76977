/*
 * Parses a FAILOVER_MODE entry into backup name, type, method, retries and delay, and toString
 * writes back only the options that were set. TnsConnectData creates this object when its
 * CONNECT_DATA contains FAILOVER_MODE and appends the toString output inside its own clause.
 */
package com.obnefen.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsFailoverMode
{
    static private String footprint          = "$Revision:   1.0.1.0  $";
    
    /**
     * DEFAULT in both groups means the option was absent, and toString omits it.
     */
    static final int TNSFAILOVERTYPE_DEFAULT   = 0;
    static final int TNSFAILOVERTYPE_NONE      = 1;
    static final int TNSFAILOVERTYPE_SESSION   = 2;
    static final int TNSFAILOVERTYPE_SELECT    = 3;
    static final int TNSFAILOVERMETHOD_DEFAULT = 0;
    static final int TNSFAILOVERMETHOD_PRECONNECT = 1;
    static final int TNSFAILOVERMETHOD_BASIC      = 2;
    
    private String        m_backup   = "";
    private int           m_type     = TNSFAILOVERTYPE_DEFAULT;
    private int           m_method   = TNSFAILOVERMETHOD_DEFAULT;
    /**
     * Integer.MAX_VALUE marks retries and delay as not given. An explicit value equal to it is
     * also omitted by toString.
     */
    private int           m_retries  = Integer.MAX_VALUE;
    private int           m_delay    = Integer.MAX_VALUE;
    
    /**
     * Unrecognised TYPE or METHOD values leave the current setting unchanged. Non-numeric RETRIES
     * or DELAY values make Integer.parseInt throw NumberFormatException.
     */
    TnsFailoverMode(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo( (String) list.get( i ) );
	    
	    if( vi1.Equals( "BACKUP" ) )
		m_backup = vi1.getValue();
	    else if( vi1.Equals( "TYPE" ) )
	    {
		if( vi1.ValueEquals( "SESSION" ) )
		    m_type = TNSFAILOVERTYPE_SESSION;
		else if( vi1.ValueEquals( "SELECT" ) )
		    m_type = TNSFAILOVERTYPE_SELECT;
		else if( vi1.ValueEquals( "NONE" ) )
		    m_type = TNSFAILOVERTYPE_NONE;
	    }
	    else if( vi1.Equals( "METHOD" ) )
	    {
		if( vi1.ValueEquals( "PRECONNECT" ) )
		    m_method = TNSFAILOVERMETHOD_PRECONNECT;
		else if( vi1.ValueEquals( "BASIC" ) )
		    m_method = TNSFAILOVERMETHOD_BASIC;
	    }
	    else if( vi1.Equals( "RETRIES" ) )
		m_retries = Integer.parseInt( vi1.getValue() );
	    else if( vi1.Equals( "DELAY" ) )
		m_delay = Integer.parseInt( vi1.getValue() );
	}
    }
    
    public String getBackup()
    {
	return m_backup;
    }
    
    public int getFailoverType()
    {
	return m_type;
    }
    
    public int getMethod()
    {
	return m_method;
    }
    
    public int getDelay()
    {
	return m_delay;
    }
    
    public int getRetries()
    {
	return m_retries;
    }
    
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	
	// For example, with TYPE=select and RETRIES=20 parsed, the result is
	// (FAILOVER_MODE=(TYPE=select)(RETRIES=20)).
	sb.append( "(FAILOVER_MODE=" );
	
	if( m_type != TNSFAILOVERTYPE_DEFAULT )
	{
	    sb.append( "(TYPE=" );
	    // Type names are always written in lower case.
	    switch( m_type )
	    {		    
		case TNSFAILOVERTYPE_NONE    : sb.append( "none"    ); break;
		case TNSFAILOVERTYPE_SESSION : sb.append( "session" ); break;
		case TNSFAILOVERTYPE_SELECT  : sb.append( "select"  ); break;
	    }
	    sb.append( ")" );
	}
	
	// Any non-default method other than PRECONNECT is written as basic.
	if( m_method != TNSFAILOVERMETHOD_DEFAULT )
	    sb.append( "(METHOD=" + ( ( m_method ==
		TNSFAILOVERMETHOD_PRECONNECT ) ? "preconnect" : "basic" ) + ")" );
	
	if( m_backup.length() != 0 )
	    sb.append( "(BACKUP=" + m_backup + ")" );
	
	if( m_retries != Integer.MAX_VALUE )
	    sb.append( "(RETRIES=" + m_retries + ")" );
	
	if( m_delay != Integer.MAX_VALUE )
	    sb.append( "(DELAY=" + m_delay + ")" );
	
	sb.append( ")" );
	
	return sb.toString();
    }
}
