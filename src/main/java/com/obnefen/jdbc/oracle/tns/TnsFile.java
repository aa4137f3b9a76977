/*
 * Looks up one named entry in a tnsnames-style text file and turns its body into a
 * TnsDescriptionList. CreateDescriptorList runs open, getServerSection and
 * TnsDescriptionList.Create in that order on a fresh instance, and always calls close afterwards.
 * The reader that open creates is the state shared by the three instance methods, so open must
 * come first. getServerSection scans for a top-level "name =" line that matches the service name,
 * gathers that entry's continuation lines, and returns the joined text with one outer pair of
 * parentheses removed.
 */
package com.obnefen.jdbc.oracle.tns;

import com.obnefen.jdbc.base.BaseExceptions;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

public class TnsFile
{
	static private String footprint = "$Revision:   1.2.1.0  $";

	private DataInputStream m_tnsReader = null;
	private FileInputStream m_fileStream = null;
		
	public static TnsDescriptionList 
	  CreateDescriptorList( 
      final String       fNetServiceName,
      final String       fTnsNames,
      final BaseExceptions      fExceptions
  	)
	throws SQLException
	{
		TnsDescriptionList result = null;
		try {
		  // doPrivileged checks the file read against this code's protection domain instead of
		  // every caller on the stack.
		  result = (TnsDescriptionList) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			  public Object run() throws SQLException {
				  TnsFile file = new TnsFile();
				  String serverSection = null;

				  try 
				  {
				  	file.open(fTnsNames, fExceptions);
				  	serverSection = file.getServerSection(fTnsNames, fNetServiceName, fExceptions);
				  	return TnsDescriptionList.Create(fNetServiceName, serverSection, fExceptions);
				  }
				  finally 
				  {
				  	// Runs in finally so the streams are released whether the lookup returns or
				  	// throws.
				  	file.close();
				  }
			  }
		  });
		}
		catch (PrivilegedActionException e) 
		{
			// run declares only SQLException as a checked exception, so the wrapped exception is
			// always one and the cast holds.
			throw (SQLException) (e.getException());
		}
		return result;
	}

	private void open(
      String       fileName, 
		  BaseExceptions      exceptions
	)
	throws SQLException
	{
		try {
			m_fileStream = new FileInputStream(fileName);
			m_tnsReader = new DataInputStream(m_fileStream);
		}
		catch(Exception e) {
			// Any failure to open, such as a missing file, becomes error 7022 naming the file.
			throw exceptions.getException(7022, new String[] { fileName }, "08001");
		}
	}
	
	private void close()
	{
		// Both fields are nulled after closing, so a second call does nothing. An IOException here
		// is dropped so it cannot replace the result or exception of the lookup.
		try {
			if(null != m_tnsReader) {
				m_tnsReader.close();
				m_tnsReader = null;
			}
			if(null != m_fileStream) {
				m_fileStream.close();
				m_fileStream = null;
			}
		}
		catch(IOException e) {
			// Ignore this
		}
	}
	
	private String getServerSection(
      String       fileName, 
		  String       serviceName, 
		  BaseExceptions      exceptions
	)
	throws SQLException
	{
		boolean done = false;
		StringBuffer buffer = new StringBuffer();
		try {
			do {
				String line = m_tnsReader.readLine();
				// Reaching end of file before a match means the service has no entry: error 7023
				// naming the service.
				if (line == null)
						throw exceptions.getException(7023, new String[] { serviceName }, "08001");
				if (line.length() == 0 || line.charAt(0) == '#')
						continue;
				
				// Only lines starting in column 0 can begin an entry; indented lines belong to
				// some other entry's body.
				if (Character.isWhitespace(line.charAt(0)))
						continue;

				int equalsIndex = line.indexOf('=');
				if (equalsIndex == -1)
						continue;
				
				// The name is the text before the first '=', trimmed, so "ORCL = (DESCRIPTION="
				// yields "ORCL". The comparison ignores case.
				String netServiceName = line.substring(0, equalsIndex).trim();
				if (serviceName.equalsIgnoreCase(netServiceName)) {
						buffer.append(line.substring(equalsIndex+1));
						boolean sectionEnded = false;
						// Appends following lines that start with whitespace or '(' and skips
						// blank and '#' lines. The first other column-0 line, or end of file, ends
						// the entry. Lines are joined with no separator.
						do {
							line = m_tnsReader.readLine();
							if (line == null)
									sectionEnded = true;
							else if (line.length() != 0 && line.charAt(0) != '#') {
									if (Character.isWhitespace(line.charAt(0)) || line.charAt(0) == '(')
											buffer.append(line);
									else
											sectionEnded = true;
							}
						}
						while (!sectionEnded);
						done = true;
				}
			}
			while (!done);
		}
		catch (IOException e) {
				// A read failure becomes error 7021 naming the file.
				throw exceptions.getException(7021, new String[] { fileName }, "08001");
		}
		// For example " (DESCRIPTION=(ADDRESS=...))" becomes "DESCRIPTION=(ADDRESS=...)".
		return TnsValueInfo.StripParens(buffer.toString());
	}
}
