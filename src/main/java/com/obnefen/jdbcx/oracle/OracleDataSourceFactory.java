/*
 * Rebuilds the Oracle settings of an OracleDataSource from a JNDI Reference, using the address
 * names that OracleDataSource.implAddProperties writes. It assigns the package-visible fields
 * directly rather than through the setters. Any address that is absent leaves its field at its
 * current value.
 */
package com.obnefen.jdbcx.oracle;

import com.obnefen.jdbcx.base.BaseDataSource;
import com.obnefen.jdbcx.base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class OracleDataSourceFactory extends BaseDataSourceFactory
{
	static private String footprint = "$Revision:   3.7.1.3  $";

	protected void implLoadProperties(
		Reference ref,
		BaseDataSource dataSource
	)
	{
			// The data source must be an OracleDataSource; any other type makes the cast throw
			// ClassCastException.
			OracleDataSource oracleDS = (OracleDataSource) dataSource;

			try	{
					RefAddr refAddr;

					refAddr = ref.get("SID");
					if (refAddr != null)
							oracleDS.SID = (String) refAddr.getContent();
					refAddr = ref.get("serviceName");
					if (refAddr != null)
							oracleDS.serviceName = (String) refAddr.getContent();
					refAddr = ref.get("serverType");
					if (refAddr != null)
							oracleDS.serverType = (String) refAddr.getContent();
					refAddr = ref.get("FetchTSWTZasTimestamp");
					if (refAddr != null)
						oracleDS.FetchTSWTZasTimestampString
								= (String) refAddr.getContent();
					refAddr = ref.get("refCursorSupport");
					if (refAddr != null)
						oracleDS.refCursorSupportString
								= (String) refAddr.getContent();
					refAddr = ref.get("TNSNamesFile");
					if (refAddr != null)
							oracleDS.tnsNamesFile = (String) refAddr.getContent();
					refAddr = ref.get("TNSServerName");
					if (refAddr != null)
							oracleDS.tnsServerName = (String) refAddr.getContent();
					refAddr = ref.get("CatalogOptions");
					if(refAddr != null)
						oracleDS.catalogOptions = Integer.parseInt((String)refAddr.getContent());
					else if ((refAddr = ref.get("CatalogIncludesSynonyms")) != null)
					{ // CatalogOptions takes precedence over CatalogIncludesSynonyms
						// Only "false", in any case, gives 0; any other text, such as "no", gives
						// 2.
						oracleDS.catalogOptions = (((String)refAddr.getContent()).compareToIgnoreCase("FALSE") == 0) ?
						0 : 2;
					}

					// Assigned as read, so here the field takes whatever the address holds instead
					// of passing through setCodePageOverride's null handling.
					if ((refAddr = ref.get("codePageOverride")) != null)
							oracleDS.codePageOverride = (String) refAddr.getContent();
					// Boolean.valueOf gives true only for "true" ignoring case, so any other text
					// turns the option off.
					if ((refAddr = ref.get("enableCancelTimeout")) != null) 
							oracleDS.enableCancelTimeout =
									Boolean.valueOf((String)refAddr.getContent()).booleanValue();
					if (( refAddr = ref.get("sendFloatParametersAsString") ) != null) {
						
						oracleDS.sendFloatParametersAsString = (String) refAddr.getContent();
					}
			}
			catch (NullPointerException e) {
			}
	}
}
