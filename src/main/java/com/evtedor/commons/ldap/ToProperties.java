/*
 * Converts one LDAP search result into entries in the given Properties, then returns it.
 */
package com.evtedor.commons.ldap;

import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public interface ToProperties {
	
	public Properties toProperties(SearchResult result,Properties prop) throws NamingException;
	
}
