/*
 * Top of the parsed connect-descriptor tree. Create turns a DESCRIPTION_LIST or single DESCRIPTION
 * string into a list of TnsDescription objects with list-level FAILOVER, LOAD_BALANCE and
 * SOURCE_ROUTE flags. CollectConnectDescriptors then calls each description to fill the caller's
 * list of TnsConnectDescriptor objects. The order depends on index and the load-balance flags, and
 * the method throws when nothing usable is found.
 */
package com.obnefen.jdbc.oracle.tns;

import com.obnefen.jdbc.base.BaseExceptions;

import java.sql.SQLException;
import java.util.ArrayList;

public class TnsDescriptionList
{
    static private String footprint        = "$Revision:   1.2.1.0  $";
    
    private boolean       m_failover        = true;
    /**
     * Unlike the description and address-list classes, load balancing defaults to true here.
     */
    private boolean       m_loadBalance     = true;
    private boolean       m_sourceRoute     = false;
    private ArrayList     m_descriptorList  = new ArrayList();
    
    /**
     * Any other top-level keyword is rejected with an exception naming tnsName.
     */
    static TnsDescriptionList Create
    ( String         tnsName,
      String         connectDescriptor,
      BaseExceptions exceptions
      )
    throws SQLException
    {
	TnsDescriptionList dl = null;
	TnsValueInfo       vi = new TnsValueInfo( connectDescriptor );
	
	if( vi.Equals( "DESCRIPTION_LIST" ) )
	{
	    dl = new TnsDescriptionList( vi );
	}
	else if( vi.Equals( "DESCRIPTION" ) )
	{
	    TnsDescription description = new TnsDescription( vi );
	    dl = new TnsDescriptionList( description );
	}
	else
	    throw exceptions.getException( 7024, new String[] { tnsName }, "08001" );
	
	return dl;
    }
    
    /**
     * Wraps a lone DESCRIPTION so that callers always deal with a list.
     */
    TnsDescriptionList(TnsDescription description)
    {
	m_descriptorList.add( description );
    }

    TnsDescriptionList(TnsValueInfo vi)
    {
	ArrayList list = vi.getValues();
	int       size = list.size();
	
	for( int i = 0 ; i < size ; i++ )
	{
	    TnsValueInfo vi1 = new TnsValueInfo( (String) list.get( i ) );
	    
	    if( vi1.Equals( "DESCRIPTION" ) )
	    {
		TnsDescription description = new TnsDescription( vi1 );
		m_descriptorList.add( description );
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
    
    public ArrayList getDescriptorList()
    {
	return m_descriptorList;
    }
    
    public boolean getSourceRoute()
    {
	return m_sourceRoute;
    }
    
    public void CollectConnectDescriptors
    (
	int                 index, 		
	ArrayList           connectDescriptors,
	String              tnsName,
	BaseExceptions      exceptions
	)
    throws SQLException
    {
	// Returns before the emptiness checks, so a source-routed list leaves the result unchanged and
	// raises no exception.
	if( m_sourceRoute )
	    return;
	if( m_descriptorList.size() == 0 )
	    throw exceptions.getException( 7024, new String[] { tnsName }, "08001" );
	
	int start = 0;
	
	if( m_loadBalance )
	    start = index % m_descriptorList.size();
	
	int count   = 0;
	int current = start;
	
	do 
	{
	    TnsDescription description =
		(TnsDescription) m_descriptorList.get( current );
	    int            len         = connectDescriptors.size();
	    
	    description.CollectConnectDescriptors( index, connectDescriptors );
	    
	    // Uses break rather than return so that the final emptiness check still runs.
	    if( ! m_failover && len != connectDescriptors.size() )
		break;
	    
	    if( current +1 == m_descriptorList.size() )
		current = 0;
	    else
		current += 1;
	    
	    count += 1;
	}
	while( count < m_descriptorList.size() );
	
	// The result can still be empty when the descriptions have no TCP addresses or are
	// source-routed. The caller then gets the same exception as for an empty description list.
	if( connectDescriptors.size() == 0 )
	    throw exceptions.getException( 7024, new String[] { tnsName }, "08001" );
    }
}
