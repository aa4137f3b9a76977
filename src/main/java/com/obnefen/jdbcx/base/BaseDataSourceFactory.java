/*
 * Rebuilds a data source from a JNDI Reference. It instantiates the class named in the reference,
 * fills the base fields from their string addresses, and leaves the subclass's extra fields to
 * implLoadProperties, which runs last.
 */
package com.obnefen.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Restores a data source from the Reference its getReference made: the class named there, the
 * base's properties, then the subclass's through implLoadProperties.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {

    private static String footprint = "$Revision:   1.0  $";

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        // Returning null for any other object lets JNDI try other factories.
        if (!(obj instanceof Reference)) return null;
        Reference ref = (Reference) obj;
        // The named class needs a public no-argument constructor and must extend BaseDataSource,
        // or the cast fails.
        BaseDataSource dataSource = (BaseDataSource) Class.forName(ref.getClassName()).newInstance();
        dataSource.serverName = get(ref, "serverName", null);
        // A missing port or timeout reads as "0", which matches getReference leaving zero values
        // out.
        dataSource.portNumber = Integer.parseInt(get(ref, "portNumber", "0"));
        dataSource.user = get(ref, "user", null);
        dataSource.password = get(ref, "password", null);
        dataSource.description = get(ref, "description", null);
        dataSource.dataSourceName = get(ref, "dataSourceName", null);
        dataSource.loginTimeout = Integer.parseInt(get(ref, "loginTimeout", "0"));
        implLoadProperties(ref, dataSource);
        return dataSource;
    }

    private static String get(Reference ref, String name, String dflt) {
        RefAddr addr = ref.get(name);
        return addr == null ? dflt : (String) addr.getContent();
    }

    /** Copies the subclass's properties from ref into dataSource. */
    protected abstract void implLoadProperties(Reference ref, BaseDataSource dataSource);
}
