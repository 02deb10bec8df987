/*
 * Flattens one LDAP search result into Properties. Each attribute value becomes an entry keyed by
 * the result's relative name plus the attribute ID. Later values of a multi-valued attribute get
 * their index appended to the key.
 */
package com.evtedor.commons.ldap;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultToProperties implements ToProperties {

	private Log log = LogFactory.getLog(DefaultToProperties.class);
	
	public Properties toProperties(SearchResult result,Properties prop) throws NamingException{
		// A null prop is replaced by a new one, so callers must use the returned object.
		if(prop == null)prop = new Properties();
		String nodeName = result.getName();
		Attributes attrs = result.getAttributes();
		String attrName,key,value;
		NamingEnumeration ae = attrs.getAll() ;
		while(ae.hasMore()){
			Attribute attr = (Attribute)ae.next();
			int i=0;
			attrName = attr.getID();
			// A blank name, as for an entry matched at the search base itself, leaves the key as
			// the bare attribute ID.
			if(nodeName != null && !"".equals(nodeName.trim())){
				attrName = new StringBuffer().append(nodeName).append(":").
						append(attrName).toString();
			}
			key = attrName;
			NamingEnumeration e = attr.getAll();
			while(e.hasMore()){
				value = e.next().toString();
				// Name "cn=app", attribute "host" with values a and b gives "cn=app:host"=a and
				// "cn=app:host_1"=b.
				if(i!=0)key = new StringBuffer().append(attrName).append("_").append(i).toString();
				if(log.isDebugEnabled()){
					log.debug(
						new StringBuffer("load ").append(key).
							append(" = '").append(value).append("'").
						toString());
				}
				// An existing key is overwritten, so a later result with the same key wins.
				prop.put(key, value);
				i++;
			}
		}
		return prop;
	}

}
