/*
 * Tests LdapAdaptor against the in-memory directory: one-level and subtree searches and the
 * property keys they produce, binding with and without credentials, and the configured singleton
 * reading its settings. Most tests share the server at cbcommons.properties' URL. The bind test
 * starts its own server and shuts it down.
 */
package com.evtedor.commons.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class LdapAdaptorTest {

	private static final String BASE = "ou=config,dc=example,dc=com";
	private static final String FILTER = "(objectClass=person)";

	@Test
	public void searchesOneLevelOrSubtreeIntoProp() throws Exception{
		// The shared server must be listening at url() before the adaptor searches it.
		LdapTestServer.shared();
		LdapAdaptor ldap = new LdapAdaptor(LdapTestServer.url());
		// A one-level search is expected to key two values of one attribute as mail and mail_1,
		// and to skip the entry under ou=app.
		Properties oneLevel = ldap.search(BASE, FILTER);
		assertEquals("dba@example.com", oneLevel.getProperty("cn=db:mail"));
		assertEquals("ops@example.com", oneLevel.getProperty("cn=db:mail_1"));
		assertFalse(oneLevel.containsKey("cn=deep,ou=app:sn"));

		Properties prop = new Properties();
		prop.setProperty("kept", "yes");
		// A subtree search is expected to fill and return the given Properties, keeping existing
		// entries.
		assertSame(prop, ldap.search(BASE, FILTER, true, prop));
		assertEquals("from ldap", prop.getProperty("cn=deep,ou=app:sn"));
		assertEquals("orders", prop.getProperty("cn=db:sn"));
		assertEquals("yes", prop.getProperty("kept"));
	}

	@Test
	public void bindsWithPrincipalAndFailsOnErrors() throws Exception{
		// Port 0 picks a free port, and bindRequired makes the server refuse anonymous searches.
		InMemoryDirectoryServer server = LdapTestServer.start(0, true);
		try{
			String url = "ldap://127.0.0.1:" + server.getListenPort();
			// A refused search or a wrong password is expected to yield null, not an exception.
			assertNull(new LdapAdaptor(url).search(BASE, FILTER));
			LdapAdaptor admin = new LdapAdaptor(url, "simple", "cn=admin", "secret");
			assertEquals("orders", admin.search(BASE, FILTER).getProperty("cn=db:sn"));
			assertNull(new LdapAdaptor(url, "simple", "cn=admin", "wrong").search(BASE, FILTER));
			Properties prop = new Properties();
			assertSame(prop, admin.search(BASE, null, false, prop));
			assertTrue(prop.isEmpty());
		}finally{
			server.shutDown(true);
		}
	}

	@Test
	public void configuredSearchReadsItsConfig() throws Exception{
		LdapTestServer.shared();
		// Clearing the config makes the next getLdapAdaptor() read it again. The finally block
		// clears it again so later tests do not see search.properties.
		LdapAdaptor.setConfig(null);
		// classpath:cbcommons.properties, whose subtree is "TRUE"
		assertEquals("from ldap", LdapAdaptor.getLdapAdaptor().search().getProperty("cn=deep,ou=app:sn"));
		System.setProperty("com.evtedor.ldap.properties", "classpath:search.properties");
		try{
			LdapAdaptor.setConfig(null);
			Properties prop = new Properties();
			assertSame(prop, LdapAdaptor.getLdapAdaptor().search(prop));
			assertEquals("from ldap", prop.getProperty("cn=deep:sn"));
		}finally{
			System.clearProperty("com.evtedor.ldap.properties");
			LdapAdaptor.setConfig(null);
		}
	}
}
