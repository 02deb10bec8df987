package com.evtedor.commons.example;

import com.evtedor.commons.ldap.LdapAdaptor;
import com.evtedor.commons.ldap.LdapTestServer;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Starts the in-memory directory, resolves a bean's placeholders from it through example.xml's
 * SpringConfigurer, and runs the configured search.
 */
public class Example {
	public static void main(String[] args) throws Exception{
		InMemoryDirectoryServer server = LdapTestServer.shared();
		try(ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example.xml")){
			System.out.println("database = " + context.getBean("database"));
			System.out.println("search() = " + LdapAdaptor.getLdapAdaptor().search());
		}finally{
			server.shutDown(true);
		}
	}
}
