/*
 * Holds the Oracle-specific settings of an XA-capable data source as bean properties. It writes
 * them out two ways: as JNDI Reference addresses, which OracleDataSourceFactory reads back, and as
 * a semicolon-separated name=value string. Synonym handling in catalog calls lives in
 * catalogOptions, tested through bit 2. The ignoreCatalogIncludesSynonymsSetting flag makes
 * setCatalogOptions win over setCatalogIncludesSynonyms whatever the call order.
 * createImplXAResource supplies an OracleImplXAResource for each connection.
 */
package com.obnefen.jdbcx.oracle;

import com.obnefen.jdbc.base.BaseConnection;
import com.obnefen.jdbcx.base.BaseImplXAResource;
import com.obnefen.jdbcx.base.BaseXADataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class OracleDataSource extends BaseXADataSource 
{
	static private String footprint = "$Revision:   3.9.1.3  $";

	/**
	 * String settings keep their raw text; null means unset, and both outputs then leave that name
	 * out.
	 */
	String SID;
	String serviceName;
	String refCursorSupportString;
	String FetchTSWTZasTimestampString;
	String serverType;
	/**
	 * setCodePageOverride maps null to "", so by default and after that setter this name is
	 * written to both outputs even when empty.
	 */
	String codePageOverride = "";
	String tnsNamesFile;
	String tnsServerName;
	String sendFloatParametersAsString;
	/**
	 * Defaults to false and is always written to both outputs.
	 */
	boolean enableCancelTimeout;

	/**
	 * Catalog options; 2 includes synonyms, 0 excludes them. The default is 2.
	 */
	int catalogOptions;


	/**
	 * If setCatalogOptions has been called then setCatalogIncludesSynonyms is ignored.
	 */
	boolean ignoreCatalogIncludesSynonymsSetting = false;

  	public OracleDataSource()
  	{
		catalogOptions = 2;
  	}

	public final boolean getEnableCancelTimeout()
	{
		return (enableCancelTimeout);
	}


	public int getPortNumber()
	{
			// Fall back to the default Oracle listener port when none is set
			int port = super.getPortNumber();
			// For example, a base port of 0 gives 1521, and 1600 stays 1600.
			if (port == 0)
					return 1521;
			else
					return port;
	}

	public String getSID()
	{
			return SID;
	}

	public String getServiceName()
	{
			return serviceName;
	}

	public String getServerType()
	{
			return serverType;
	}

	public String getTNSServerName()
	{
			return tnsServerName;
	}

	public String getTNSNamesFile()
	{
			return tnsNamesFile;
	}
	public String getFetchTSWTZasTimestamp()
	{
			return FetchTSWTZasTimestampString;
	}
	public String getrefCursorSupport()
	{
			return refCursorSupportString;
	}

	public boolean getCatalogIncludesSynonyms()
	{
		// Tests bit 2, so 2 and 3 give true and 0 and 1 give false.
		return (catalogOptions & 2) > 0;
	}

	public int getCatalogOptions()
	{
		return catalogOptions;
	}

	 public String getSendFloatParametersAsString() {
		 return(sendFloatParametersAsString);
	 }

	 public void setSendFloatParametersAsString(String sendFloatParametersAsString) {
		 this.sendFloatParametersAsString = sendFloatParametersAsString;
	 }

	public void setFetchTSWTZasTimestamp(String value)
	{
		FetchTSWTZasTimestampString = value;
	}
	public void setrefCursorSupport(String refCursorSupport)
	{
		refCursorSupportString = refCursorSupport;
	}

	/**
	 * catalogOptions should be set to 0 (exclude synonyms) or 2 (include synonyms)
	 */
	public void setCatalogOptions(int catalogOptions)
	{
		this.catalogOptions = catalogOptions;
		// Nothing in this class clears the flag, so later setCatalogIncludesSynonyms calls stay
		// ignored.
		ignoreCatalogIncludesSynonymsSetting = true;
	}

	/**
	 * If setCatalogOptions has NOT been called then setCatalogIncludesSynonyms adjust
	 * CatalogOptions option;  Otherwise has no affect.
	 */
	 public void setCatalogIncludesSynonyms(boolean includesSynonyms)
	 {
		 // For example, setCatalogOptions(0) followed by setCatalogIncludesSynonyms(true) leaves
		 // 0.
		 if (!ignoreCatalogIncludesSynonymsSetting)
			 catalogOptions = includesSynonyms ?  2 : 0;
	 }	

	public String getCodePageOverride()
	{
			return codePageOverride;
	}

	public void setCodePageOverride(String value)
	{
		if (value == null)
			this.codePageOverride = "";
		else
			this.codePageOverride = value;
	}

	public final void setEnableCancelTimeout(boolean value)
	{
		enableCancelTimeout = value;
	}


	public void setSID(String value)
	{
			SID = value;
	}
	public void setServiceName(String value)
	{
			serviceName = value;
	}

	public void setServerType(String value)
	{
			serverType = value;
	}

	public void setTNSServerName(String value)
	{
			tnsServerName = value;
	}

	public void setTNSNamesFile(String value)
	{
			tnsNamesFile = value;
	}

	protected void implAddProperties(
		Reference ref
	)
	{
			// These address names must match those that OracleDataSourceFactory reads.
			if (SID != null)
					ref.add(new StringRefAddr("SID", SID));
			if (serviceName != null)
					ref.add(new StringRefAddr("serviceName", serviceName));
			if (serverType != null)
					ref.add(new StringRefAddr("serverType", serverType));
			if (refCursorSupportString != null)
				ref.add(new StringRefAddr("refCursorSupport", refCursorSupportString));
			if (FetchTSWTZasTimestampString != null)
				ref.add(new StringRefAddr("FetchTSWTZasTimestamp", FetchTSWTZasTimestampString));
			if (tnsNamesFile != null)
					ref.add(new StringRefAddr("TNSNamesFile", tnsNamesFile));
			if (tnsServerName != null)
					ref.add(new StringRefAddr("TNSServerName", tnsServerName));
			if (codePageOverride != null)
				ref.add(new StringRefAddr("codePageOverride", codePageOverride));
			
			if(sendFloatParametersAsString != null)
				ref.add(new StringRefAddr("sendFloatParametersAsString", sendFloatParametersAsString));

			ref.add(new StringRefAddr("enableCancelTimeout",
								 (new Boolean(enableCancelTimeout)).toString()));
			// Written only when not the default 2. CatalogIncludesSynonyms "false" goes with it,
			// but the factory prefers CatalogOptions, so the stored number is what gets restored.
			if(catalogOptions != 2)
			{
				ref.add(new StringRefAddr("CatalogOptions",
						Integer.toString(catalogOptions)));
				ref.add(new StringRefAddr("CatalogIncludesSynonyms", "false"));
			}
	}

	protected String implGetPropertyNameValuePairs()
	throws SQLException
	{
			// Pairs come out in a fixed order. With only SID "orcl" set and other values at their
			// defaults, the result is "SID=orcl;codePageOverride=;enableCancelTimeout=false".
			// enableCancelTimeout is always appended, so the result is never null.
			String result = null;
			if (SID != null)
					result = "SID=" + SID;
			if (serviceName != null)
			{
					if (result == null)
							result = "serviceName=" + serviceName;
					else
							result += ";serviceName=" + serviceName;
			}
			if (serverType != null)
			{
					if (result == null)
							result = "serverType=" + serverType;
					else
							result += ";serverType=" + serverType;
			}
			if (refCursorSupportString != null)
			{
				if (result == null)
					result = "refCursorSupport=" + refCursorSupportString;
				else
					result += ";refCursorSupport=" + refCursorSupportString;
			}
			if (FetchTSWTZasTimestampString != null)
			{
				if (result == null)
					result = "FetchTSWTZasTimestamp=" + FetchTSWTZasTimestampString;
				else
					result += ";FetchTSWTZasTimestamp=" + FetchTSWTZasTimestampString;
			}
			if (tnsServerName != null)
			{
					if (result == null)
							result = "TNSServerName=" + tnsServerName;
					else
							result += ";TNSServerName=" + tnsServerName;
			}
			if (tnsNamesFile != null)
			{
					if (result == null)
							result = "TNSNamesFile=" + tnsNamesFile;
					else
							result += ";TNSNamesFile=" + tnsNamesFile;
			}
			if(catalogOptions != 2)
			{
				// For example, catalogOptions 0 adds
				// "CatalogIncludesSynonyms=FALSE;CatalogOptions=0".
				String boolVal = (catalogOptions & 2) > 0 ? "TRUE" : "FALSE";

				if (result == null)
					result = "CatalogIncludesSynonyms=" + boolVal + ";CatalogOptions=" + catalogOptions;  
				else
					result += ";CatalogIncludesSynonyms=" + boolVal + ";CatalogOptions=" + catalogOptions;
			}
			if (codePageOverride != null)
			{
				if (result == null)
					result = "codePageOverride=" + codePageOverride;
				else
					result += ";codePageOverride=" + codePageOverride;
			}
			if (result == null)
					result = "enableCancelTimeout=" + enableCancelTimeout;
			else
					result += ";enableCancelTimeout=" + enableCancelTimeout;
			if(sendFloatParametersAsString != null)
			{
				if (result == null)
					result = "sendFloatParametersAsString=" + sendFloatParametersAsString;
				else
					result += ";sendFloatParametersAsString=" + sendFloatParametersAsString;
			}
			return result;
	}

	protected BaseImplXAResource createImplXAResource(
		BaseConnection connection
	)
	{
			return new OracleImplXAResource(connection);
	}
}
