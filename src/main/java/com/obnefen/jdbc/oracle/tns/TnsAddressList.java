/*
 * Parses an ADDRESS_LIST entry into a tree whose entries are TnsAddress objects or nested
 * TnsAddressList objects, along with FAILOVER, LOAD_BALANCE and SOURCE_ROUTE flags.
 * GetFirstTCPAddress and CollectConnectDescriptors walk that tree depth first.
 * CollectConnectDescriptors turns each TCP address into a TnsConnectDescriptor that shares the
 * connect data passed in by the caller.
 */
package com.obnefen.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsAddressList
{
    static private String footprint = 
	    "$Revision:   1.1.1.0  $";
    
    private boolean    m_failover    = true;
    private boolean    m_loadBalance = false;
    private boolean    m_sourceRoute = false;
    /**
     * Mixed list of TnsAddress and TnsAddressList objects, kept in the order the entries were
     * parsed.
     */
    private ArrayList  m_addressList = new ArrayList();
    
    TnsAddressList(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int       size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo( (String) list.get( i ) );
	    
	    if( vi1.Equals( "ADDRESS" ) )
	    {
		TnsAddress address = new TnsAddress( vi1 );
		m_addressList.add( address );
	    }
	    else if( vi1.Equals( "ADDRESS_LIST" ) )
	    {
		TnsAddressList addressList = new TnsAddressList( vi1 );
		m_addressList.add( addressList );
	    }
	    else if( vi1.Equals( "FAILOVER" ) )
		m_failover = vi1.getBoolValue();
	    else if( vi1.Equals( "LOAD_BALANCE" ) )
		m_loadBalance = vi1.getBoolValue();
	    else if( vi1.Equals( "SOURCE_ROUTE" ) )
		m_sourceRoute = vi1.getBoolValue();
	}
    }
    
    public boolean getFailover()
    {
	return m_failover;
    }
    
    public boolean getLoadBalance()
    {
	return m_loadBalance;
    }
    
    public ArrayList getAddressList()
    {
	return m_addressList;
    }
    
    public boolean getSourceRoute()
    {
	return m_sourceRoute;
    }
    
    /**
     * Depth-first search in list order. A nested list counts only if it holds a TCP address
     * somewhere below it, and null means none was found.
     */
    TnsAddress GetFirstTCPAddress()
    {
	int size = m_addressList.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    Object obj = m_addressList.get( i );
	    
	    if( obj instanceof TnsAddressList )
	    {
		TnsAddress a = ( (TnsAddressList) obj ).GetFirstTCPAddress();
		if( a != null )
		    return a;
	    }
	    else
	    {
		TnsAddress a = (TnsAddress) obj;
		if( a.getProtocol() == TnsAddress.TNSPROTOCOL_TCP )
		    return a;
	    }
	}
	return null;
    }

    void CollectConnectDescriptors
	( 
	int                 index, 		
	TnsConnectData      cd,
	ArrayList           connectDescriptors 
	)
    {
	// A source-routed list contributes no descriptors at all.
	if( m_sourceRoute )
	    return;
	
	int start = 0;
	
	// With load balancing the walk starts at index modulo the entry count and wraps around once.
	// For example, index 7 over 3 entries starts at 1 and visits 1, 2, 0.
	if( m_loadBalance )
	    start = index % m_addressList.size();
	
	int count   = 0;
	int current = start;
	
	do
	{
	    Object obj = m_addressList.get( current );
	    int    len = connectDescriptors.size();
	    
	    if( obj instanceof TnsAddressList )
	    {
		TnsAddressList al = (TnsAddressList) obj;
		al.CollectConnectDescriptors
		    ( index, cd, connectDescriptors );
	    }
	    else
	    {
		TnsAddress a = (TnsAddress) ( obj );
		
		if( a.getProtocol() == TnsAddress.TNSPROTOCOL_TCP )
		    connectDescriptors.add
			( new TnsConnectDescriptor( a, cd ) );
	    }
	    
	    // Without failover the walk stops after the first entry that added at least one
	    // descriptor; len is the list size from before this entry was processed.
	    if( ! m_failover && len != connectDescriptors.size() )
		return;

	    if( current +1 == m_addressList.size() )
		current = 0;
	    else
		current += 1;
	    count += 1;
	}
	while( count < m_addressList.size() );
    }
}
