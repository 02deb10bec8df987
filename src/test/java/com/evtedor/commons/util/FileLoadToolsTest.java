/*
 * Checks that FileLoadTools' classpath:, file: and url: prefixes reach the same bytes, and that
 * bad paths throw IOException.
 */
package com.evtedor.commons.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

public class FileLoadToolsTest {

	private static String read(String path) throws IOException{
		try(InputStream in = FileLoadTools.getInputStream(path)){
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void readsFileUrlAndClasspathPaths() throws Exception{
		URL url = FileLoadTools.getResource("search.properties");
		String content = read("classpath:search.properties");
		assertTrue(content.contains("cn=deep"));
		// Going through toURI decodes escaped characters in the resource URL into a usable file
		// path.
		assertEquals(content, read("file:" + new File(url.toURI()).getPath()));
		assertEquals(content, read("url:" + url));
	}

	@Test
	public void rejectsMissingOrUnknownPaths(){
		// Both null and the text "null" are expected to fail, and String.valueOf labels each
		// failure.
		for(String path : new String[]{null, "null", "ftp://host/x", "classpath:missing.properties"}){
			assertThrows(IOException.class, () -> FileLoadTools.getInputStream(path), String.valueOf(path));
		}
	}
}
