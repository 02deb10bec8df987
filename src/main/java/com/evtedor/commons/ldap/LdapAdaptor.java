/*
 * Runs LDAP searches through JNDI and folds each result into Properties, using the converter
 * ToPropertiesFactory picks for it. A directory context is built from the URL, the auth type and
 * an optional principal and credentials. A lazily created shared instance reads those settings
 * from a properties file. The file is named by a system property, or defaults to a classpath
 * resource. setConfig can supply those settings directly, and loadConfig then keeps them because
 * it only loads while conf is null.
 */
package com.evtedor.commons.ldap;

import com.evtedor.commons.util.FileLoadTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LdapAdaptor {
	
	public static final String VERSION = "0.9";
	/**
	 * The value is a FileLoadTools path with a "file:", "url:" or "classpath:" prefix.
	 */
	private static final String ENVKEY = "com.evtedor.ldap.properties";
	private static final String CONF_RESOURCEBUNDLE = "classpath:cbcommons.properties";
	
	private static Log log = LogFactory.getLog(LdapAdaptor.class);
	
	public static final String CONF_KEY_URL = "cbcommons.ldap.url";
	public static final String CONF_KEY_AUTH ="cbcommons.ldap.authType";
	public static final String CONF_KEY_PRINCIPAL  = "cbcommons.ldap.principal";
	public static final String CONF_KEY_CREDENTIALS = "cbcommons.ldap.credentials";
	
	public static final String CONF_KEY_BASE = "cbcommons.ldap.search.base";
	public static final String CONF_KEY_FILTER = "cbcommons.ldap.search.filter";
	public static final String CONF_KEY_SUBTREE= "cbcommons.ldap.search.subtree";
	
	/**
	 * volatile lets the double-checked locking in getLdapAdaptor publish a fully built instance.
	 */
	private static volatile LdapAdaptor self = null;
	private static Object lock = new Object();
	/**
	 * This is shared by getLdapAdaptor and the no-argument searches; null means not loaded yet.
	 */
	private static Properties conf= null;
	
	private String ldapUrl = null;
	private String ldapAuthType = "simple";
	private String ldapPrincipal = null;
	private String ldapCredentials = null;

	public LdapAdaptor(String ldapUrl){
		this(ldapUrl,"simple",null,null);
	}
	public LdapAdaptor(String ldapUrl,String ldapAuthType,String ldapPrincipal,String ldapCredentials){
		this.ldapUrl = ldapUrl;
		this.ldapAuthType = ldapAuthType;
		this.ldapPrincipal = ldapPrincipal;		
		this.ldapCredentials = ldapCredentials;		
	}
	
	protected DirContext getContext() throws NamingException{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL,ldapUrl );
		env.put(Context.SECURITY_AUTHENTICATION,ldapAuthType);
		// Identity is sent only when both principal and credentials are set; otherwise only the
		// auth type is given.
		if(ldapPrincipal != null && ldapCredentials != null){
			env.put(Context.SECURITY_PRINCIPAL, ldapPrincipal);  
			env.put(Context.SECURITY_CREDENTIALS, ldapCredentials);  
		}		
		// Each call opens a new context that the caller must close, as search does in its finally
		// block.
		return new InitialDirContext(env);
	}
	private static void loadConfig(){
		if(conf == null){
			conf = new Properties();
			String value = null ;
			try{
				value = System.getProperty(ENVKEY);
				value = value == null ? CONF_RESOURCEBUNDLE : value ;
				log.info(new StringBuffer().append("cb commons ldap load properties ").append(value).toString());
				try(InputStream in = FileLoadTools.getInputStream(value)){
					conf.load(in);
				}
			}catch(IOException e){
				log.error(e,e);
				// conf is reset so that a later call retries the load instead of keeping an empty
				// Properties.
				conf = null;
				throw new RuntimeException(new StringBuffer().append("con't load config ").append(e).toString(),e);
			}
		}
	}
	public static void setConfig(Properties prop){
		conf = prop;
	}
	public static LdapAdaptor  getLdapAdaptor(){
		if(self == null ){
			synchronized(lock){
				if(self == null){
					String ldapUrl,ldapAuthType,ldapPrincipal,ldapCredentials;
					log.info("cb commons ldap tools v"+VERSION+" init.");
					loadConfig();					
					ldapUrl = conf.getProperty(CONF_KEY_URL);
					// The auth type defaults to "simple"; a missing URL key leaves ldapUrl null.
					ldapAuthType = conf.getProperty(CONF_KEY_AUTH,"simple");
					ldapPrincipal = conf.getProperty(CONF_KEY_PRINCIPAL);
					ldapCredentials = conf.getProperty(CONF_KEY_CREDENTIALS);
					// The settings are read once here, so later setConfig calls do not change the
					// shared instance.
					self = new LdapAdaptor(ldapUrl,ldapAuthType,ldapPrincipal,ldapCredentials);
				}
			}
		}
		return self;
	}
	public  Properties search(){
		return search(null);
	}
	public Properties search(Properties prop){
		loadConfig();
		String base = conf.getProperty(CONF_KEY_BASE);
		String filter = conf.getProperty(CONF_KEY_FILTER);
		String subTree = conf.getProperty(CONF_KEY_SUBTREE);
		// Any value other than "true", ignoring case, keeps the default one-level scope of
		// SearchControls.
		return search(base,filter,(subTree!= null && "true".equalsIgnoreCase(subTree)),prop);
	}
	public Properties search(String base,String filter){
		return search(base,filter,false,null);
	}
	public Properties search(String base,String filter,boolean subTree){
		return search(base,filter,subTree,null);
	}
	/**
	 * Returns prop, created if null, with entries from every result merged in. It returns null on
	 * a NamingException. If base or filter is null, it returns prop unchanged without searching.
	 */
	public  Properties search(String base,String filter,boolean subTree,Properties prop){
		DirContext context = null;
		NamingEnumeration answer = null;
		SearchResult sr;
		ToProperties tp;	
		try {
			context = getContext();
			SearchControls searchCtls = new SearchControls();
		    if(subTree){
		    	searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);	    	
		    }
			if(base == null || filter == null){
				log.error(" search base or search filter is null! ");
				return prop;
			}
			if(prop == null)prop = new Properties();			
			answer = context.search(base, filter,searchCtls);
			while (answer.hasMoreElements()) {
				sr = (SearchResult)answer.next();
				log.info( new StringBuffer().append("get: ").append(sr.getName()).toString());
				tp =ToPropertiesFactory.getToProperties(sr);
				// A result without attributes gets no converter and is skipped.
				if(tp != null){
					prop = tp.toProperties(sr,prop);
				}
			}			
			return prop; 
		}catch (NamingException e) {
			log.error(e,e);
			// null tells failure apart from a search that matched nothing, which returns empty
			// Properties.
			return null;
		}finally {
			if(context  != null){
				try{
					// The context is closed on every path, including the early return; close
					// errors are ignored.
					context.close();
				}catch(NamingException e){}
			}
		}
	}	
}
