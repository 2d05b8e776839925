package org.zennoza.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Properties read from files, which may import other files
 * (<tt>import = file</tt>) and refer to other values as <tt>${name}</tt>:
 * a key read before, else a system property (an unknown name stays as it is).
 */
public class ExpandedProperties extends ImportableProperties {

	private static final long serialVersionUID = 1L;

	protected Reader fileReader(String filename) throws IOException {
		return new FileReader(filename);
	}

	/**
	 * References resolve against keys already stored, so a key defined later is not seen. With
	 * a=x, "${a}/y" gives "x/y" and "${b}" stays "${b}". Substituted text is not scanned again,
	 * and an unclosed "${" ends the scan, keeping the rest of the value as it is.
	 */
	protected String doSubstitutions(String value) {
		StringBuffer result = new StringBuffer();
		int start = 0, open;
		while ((open = value.indexOf("${", start)) >= 0) {
			int close = value.indexOf('}', open);
			if (close < 0)
				break;
			String name = value.substring(open + 2, close);
			String sub = getProperty(name);
			if (sub == null)
				sub = System.getProperty(name);
			result.append(value, start, open).append(sub == null ? value.substring(open, close + 1) : sub);
			start = close + 1;
		}
		return result.append(value.substring(start)).toString();
	}
}
