/*
 * Chooses the converter for a search result by looking up its "clc" attribute in a lazily built
 * registry. It falls back to the "default" DefaultToProperties entry. It returns null when the
 * result has no attributes.
 */
package com.evtedor.commons.ldap;

import java.util.HashMap;
import java.util.Map;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public class ToPropertiesFactory {

	private static Map maps = null;
	
	public static ToProperties getToProperties(SearchResult result){
		Object o =null;
		if(maps == null){
			maps = new HashMap();
			maps.put("default", new DefaultToProperties());
		}		
		Attributes attrs = result.getAttributes();
		if(attrs == null)return null;
		o = attrs.get("clc");
		o = maps.containsKey(o)?o:"default";
		return (ToProperties)maps.get(o);
	}
}
