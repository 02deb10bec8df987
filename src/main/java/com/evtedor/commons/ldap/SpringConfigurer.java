/*
 * Adds LDAP-sourced entries to the merged properties of a Spring placeholder configurer before
 * placeholders are resolved. The connection comes from the configurer's own ldapUrl when it is
 * non-blank. Otherwise it comes from the cbcommons.ldap keys in the merged properties through the
 * shared LdapAdaptor. The search base and filter fall back to those keys in the same way.
 */
package com.evtedor.commons.ldap;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class SpringConfigurer extends PropertyPlaceholderConfigurer {

    private static Log log = LogFactory.getLog(SpringConfigurer.class);
	
	private String ldapUrl = null;
	private boolean subTree = false;
	private String searchBase = null;
	private String searchFilter = null;
	private String ldapAuthType = "simple";
	private String ldapPrincipal = null;
	private String ldapCredentials = null;
		
	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}
	public void setSubTree(boolean subTree) {
		this.subTree = subTree;
	}
	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}
	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}
	public void setLdapAuthType(String ldapAuthType) {
		this.ldapAuthType = ldapAuthType;
	}
	public void setLdapPrincipal(String ldapPrincipal) {
		this.ldapPrincipal = ldapPrincipal;
	}
	public void setLdapCredentials(String ldapCredentials) {
		this.ldapCredentials = ldapCredentials;
	}
	protected Properties  mergeProperties() throws IOException{
		Properties properties = super.mergeProperties();
		// The file properties are merged first, so LDAP entries with the same key override them.
		setPropertiesFromLdap(properties);
		return properties;
	}
	protected void  setPropertiesFromLdap(Properties prop){
		LdapAdaptor ldapAdaptor = null;
		if (ldapUrl != null && !"".equals(ldapUrl.trim())) {
			ldapAdaptor = new LdapAdaptor(ldapUrl,ldapAuthType,ldapPrincipal,ldapCredentials);
		}else if(prop.getProperty(LdapAdaptor.CONF_KEY_URL) != null){
			// The merged properties become the adaptor config; they only shape the shared instance
			// if it is not created yet.
			LdapAdaptor.setConfig(prop);
			ldapAdaptor = LdapAdaptor.getLdapAdaptor();
		}else{
			log.error("can't create LdapAdaptor.");
			return ;
		}
		
		// Both the configured base and filter must be non-blank; otherwise the merged keys are
		// used, and if those are absent no search runs.
		if(searchBase == null || "".equals(searchBase.trim()) || 
				searchFilter == null || "".equals(searchFilter.trim())){
			if(prop.getProperty(LdapAdaptor.CONF_KEY_BASE) != null &&
					prop.getProperty(LdapAdaptor.CONF_KEY_FILTER) != null){
				// The return value is ignored because the search fills prop in place.
				ldapAdaptor.search(prop.getProperty(LdapAdaptor.CONF_KEY_BASE),prop.getProperty(LdapAdaptor.CONF_KEY_FILTER),
						"true".equalsIgnoreCase(prop.getProperty(LdapAdaptor.CONF_KEY_SUBTREE)),prop);
			}			
		}else{		
			ldapAdaptor.search(searchBase,searchFilter,subTree,prop);
		}
	}
}
