/*
 * Builds the fixed CID clause (PROGRAM, HOST, USER) that TnsConnectDescriptor.getConnectString
 * appends after the connect data; these fields have no setters here.
 */
package com.obnefen.jdbc.oracle.tns;

public class TnsCID
{
    static private String footprint    = "$Revision:   1.0.1.0  $";
    
    private String        m_program    = "";
    private String        m_host       = "__jdbc__";
    private String        m_user       = "oracle";
    
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	
	sb.append
	    ( "(CID="                +
	      "(PROGRAM="  + m_program + ")" +
	      "(HOST="     + m_host    + ")" +
	      "(USER="     + m_user    + ")" +
	      ")" );
	
	return sb.toString();
    }
}
