/*
 * Tests that SpringConfigurer fills ${...} placeholders from LDAP search results. The settings
 * come from example.xml, from bean setters with an admin bind, or from the search keys of a
 * location file.
 */
package com.evtedor.commons.ldap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

public class SpringConfigurerTest {

	/** A context whose bean "value" is the placeholder text, resolved by configurer. */
	private static String resolve(SpringConfigurer configurer,String placeholder){
		// Each call builds and closes a fresh context, so the configurer runs again with its
		// current settings.
		try(GenericApplicationContext context = new GenericApplicationContext()){
			context.addBeanFactoryPostProcessor(configurer);
			// The bean's constructor argument is the raw placeholder, which the post-processor
			// replaces during refresh.
			context.registerBean("value", String.class, placeholder);
			context.refresh();
			return context.getBean("value", String.class);
		}
	}

	@Test
	public void resolvesFromLdapKeysInLocation() throws Exception{
		LdapTestServer.shared();
		try(ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example.xml")){
			// The expected text joins the db entry's sn and its two mail values.
			assertEquals("jdbc:h2:mem:orders (mail dba@example.com, ops@example.com)", context.getBean("database"));
		}
	}

	@Test
	public void resolvesFromBeanProperties() throws Exception{
		LdapTestServer.shared();
		SpringConfigurer configurer = new SpringConfigurer();
		configurer.setLdapUrl(LdapTestServer.url());
		configurer.setLdapPrincipal("cn=admin");
		configurer.setLdapCredentials("secret");
		configurer.setSearchBase("ou=config,dc=example,dc=com");
		configurer.setSearchFilter("(cn=deep)");
		// cn=deep sits under ou=app, below the base, so only a subtree search finds it, and its
		// key keeps ou=app.
		configurer.setSubTree(true);
		assertEquals("from ldap", resolve(configurer, "${cn=deep,ou=app:sn}"));
	}

	@Test
	public void beanUrlSearchesWithLocationKeysOverFileValues() throws Exception{
		LdapTestServer.shared();
		SpringConfigurer configurer = new SpringConfigurer();
		configurer.setLocation(new ClassPathResource("search.properties"));
		// With no URL the file's own value is used. Once a URL is set, the LDAP value for the same
		// key wins.
		assertEquals("from file", resolve(configurer, "${cn=deep:sn}"));
		configurer.setLdapUrl(LdapTestServer.url());
		assertEquals("from ldap", resolve(configurer, "${cn=deep:sn}"));
	}
}
