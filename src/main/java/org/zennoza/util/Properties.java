/*
 * A java.util.Properties that loads from a file path with a class-path fallback, stores with a
 * fixed header, and clones into a flattened copy.
 */
package org.zennoza.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;


public class Properties extends java.util.Properties implements Serializable {

	private static final long serialVersionUID = 3487495895819396L;

	private static final String HEADER = "LEAP-Properties";

	public void load(String fileName) throws IOException {
		// Clearing first means a load replaces earlier entries instead of merging with them.
		clear();
		InputStream stream = null;
		// Any IOException from opening or reading the file leads to the class-path attempt below.
		try {
			stream = new FileInputStream(fileName);
			super.load(stream);
			stream.close();
		}
		catch (IOException e) {
			// fall back to the class path
			stream = ClassLoader.getSystemResourceAsStream(fileName);
			if (stream == null)
				throw new IOException("Cannot find file " + fileName);
			super.load(stream);
			stream.close();
		}
		finally {
			if (stream != null)
				try { stream.close(); } catch (Exception e) {}
		}
	}
	
	public void store(String fileName) throws IOException {
		OutputStream o = new FileOutputStream(fileName);
		super.store(o, HEADER);
		o.close();
	}
	
	public Object clone() {
		Properties c = new Properties();
		// propertyNames also yields keys from the defaults table, so the copy holds them as direct
		// entries. Values that are not Strings give null and are skipped.
		Enumeration names = propertyNames();
		String name;
		String value;
		while (names.hasMoreElements()) {
			name = (String)names.nextElement();
			value = getProperty(name);
			if (value != null)
				c.setProperty(name, value);
		}
		return c;
	}
}
