/*
 * Parses a DESCRIPTION entry into its addresses, nested address lists, connect data and
 * description-level options (FAILOVER, LOAD_BALANCE, SOURCE_ROUTE, SDU, TYPE_OF_SERVICE).
 * CollectConnectDescriptors walks the address entries and descends into TnsAddressList for nested
 * lists. It emits one TnsConnectDescriptor per TCP address, all sharing this description's connect
 * data. TnsDescriptionList calls it for each description it visits.
 */
package com.obnefen.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsDescription
{
    static private String footprint = "$Revision:   1.1.1.0  $";
    
    private boolean m_failover        = true;
    private boolean m_loadBalance     = false;
    private boolean m_sourceRoute     = false;
    private int     m_sdu             = 2048;
    /**
     * Holds TnsAddress and TnsAddressList objects in parse order.
     */
    private ArrayList m_addressList     = new ArrayList();
    /**
     * Null if the entry had no CONNECT_DATA; the value is passed on as it is to every collected
     * descriptor.
     */
    private TnsConnectData m_connectData;
    private String m_typeOfService;

    TnsDescription(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int       size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo
		( (String) list.get( i ) );
	    
	    if( vi1.Equals( "ADDRESS" ) )
	    {
		TnsAddress address = new TnsAddress( vi1 );
		m_addressList.add( address );
	    }
	    else if( vi1.Equals( "CONNECT_DATA" ) )
	    {
		m_connectData = new TnsConnectData( vi1 );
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
	    else if( vi1.Equals( "SDU" ) )
		m_sdu = Integer.parseInt( vi1.getValue() );
	    else if( vi1.Equals( "TYPE_OF_SERVICE" ) )
	    	m_typeOfService = vi1.getValue();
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
    
    public TnsConnectData getConnectData()
    {
	return m_connectData;
    }
    
    public int getSDU()
    {
	return m_sdu;
    }

    public String getTypeOfService()
    {
	return m_typeOfService;
    }

    /**
     * Same depth-first search as TnsAddressList.GetFirstTCPAddress: returns the first TCP address
     * in list order, or null.
     */
    public TnsAddress getFirstTCPAddress()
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
	int       index,
	ArrayList connectDescriptors
	)
    {
	// A source-routed description yields nothing.
	if( m_sourceRoute )
	    return;
	
	int start = 0;
	
	// With load balancing the start is index modulo the entry count, and the walk wraps around
	// once. With 4 entries and index 6 it visits 2, 3, 0, 1.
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
		// Nested lists receive this description's connect data, because an ADDRESS_LIST holds none
		// of its own.
		al.CollectConnectDescriptors
		    ( index, m_connectData, connectDescriptors );
	    }
	    else
	    {
		TnsAddress a = (TnsAddress) ( obj );
		
		if( a.getProtocol() == TnsAddress.TNSPROTOCOL_TCP )
		    connectDescriptors.add
			( new TnsConnectDescriptor( a, m_connectData ) );
	    }
	    
	    // Without failover, only the first entry that produced descriptors is used.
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
