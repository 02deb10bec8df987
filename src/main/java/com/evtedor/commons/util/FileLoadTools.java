package com.evtedor.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileLoadTools {
	public static final String FILE_PROTOCOL = "file";
	public static final String URL_PROTOCOL = "url";
	public static final String CLASSPATH_PROTOCOL = "classpath";
	/**
	 * Accepts "file", "url" or "classpath" followed by one separator character. Null, empty or the
	 * text "null" are rejected.
	 */
	public static InputStream getInputStream(String cbpath) throws IOException{
		if(cbpath == null || "".equals(cbpath) || "null".equals(cbpath)){
			throw new IOException("file is null");
		}
		URL url = null;
		if(cbpath.startsWith(FILE_PROTOCOL) &&
				cbpath.length() > FILE_PROTOCOL.length()+2){			
			String fileName = cbpath.substring(FILE_PROTOCOL.length()+1);
			File file = new File(fileName);
			url = file.toURL();			
		}else if(cbpath.startsWith(URL_PROTOCOL) &&
				cbpath.length() > URL_PROTOCOL.length()+2){
			String urlName = cbpath.substring(URL_PROTOCOL.length()+1);
			url = new URL(urlName) ;
		}else if(cbpath.startsWith(CLASSPATH_PROTOCOL) &&
				cbpath.length() > CLASSPATH_PROTOCOL.length()+2){
			// "classpath:cbcommons.properties" yields the resource name "cbcommons.properties".
			String classpathName = cbpath.substring(CLASSPATH_PROTOCOL.length()+1);
			url = getResource(classpathName) ;
		}
		// Paths with an unknown prefix, and classpath resources not found, end up here.
		if(url == null)throw new IOException(
				new StringBuffer().append("can't create url: ").append(cbpath).toString());
		// The caller must close the returned stream.
		return getInputStream(url);
	}
	public static InputStream getInputStream(URL url) throws IOException {
		return url.openStream();
	}	
	/** 
	 * Gets the specified resource by trying first the current thread 
	 * context class loader and then the class loader of this class.
	 * 
	 * @param resourceName  the resource name
	 * @return the URL to the resource or <code>null</code>
	 */
	public static URL getResource(String resourceName) {
		URL url = null;
        // Try with the Thread Context Loader. 
        url = Thread.currentThread().getContextClassLoader().getResource(resourceName);
        
        if(url  == null) {
			url = FileLoadTools.class.getClassLoader().getResource(resourceName);        	
        }		
        return url;
	}	
}
