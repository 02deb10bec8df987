package com.evtedor.commons.ldap;

import com.evtedor.commons.util.FileLoadTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory of the tests and the example: UnboundID's in-memory LDAP server on loopback,
 * loaded from directory.ldif. Besides anonymous access, cn=admin / secret may bind.
 */
public class LdapTestServer {

	private static InMemoryDirectoryServer shared = null;

	/** bindRequired: searches without a bind are refused. Port 0 picks a free one. */
	public static InMemoryDirectoryServer start(int port,boolean bindRequired) throws Exception{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
				"ldap", InetAddress.getLoopbackAddress(), port, null));
		if(bindRequired)config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(FileLoadTools.getInputStream("classpath:directory.ldif")));
		server.startListening();
		return server;
	}
	/** The URL of classpath:cbcommons.properties, the one LdapAdaptor.getLdapAdaptor() uses. */
	public static String url() throws IOException{
		Properties conf = new Properties();
		conf.load(FileLoadTools.getInputStream("classpath:cbcommons.properties"));
		return conf.getProperty(LdapAdaptor.CONF_KEY_URL);
	}
	/** Started once a JVM, at url(), since the LdapAdaptor singleton keeps its first address. */
	public static synchronized InMemoryDirectoryServer shared() throws Exception{
		if(shared == null)shared = start(URI.create(url()).getPort(), false);
		return shared;
	}
}
