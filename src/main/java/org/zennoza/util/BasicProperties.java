package org.zennoza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A properties table that parses its configuration stream itself: one
 * <tt>key=value</tt> or <tt>key: value</tt> pair a line, lines starting with
 * <tt>#</tt> or <tt>!</tt> are comments, a line ending in a backslash goes on
 * in the next one. Each pair is stored only if {@link #storableProperty}
 * allows it, with its value passed through {@link #doSubstitutions}.
 */
public class BasicProperties extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * True if the last character read was a CR, so that a LF right after it
	 * ends no second line, even when the two are read by different readers.
	 */
	protected boolean CRState = false;

	public BasicProperties() {}

	public BasicProperties(String[] args) {
		parseArgs(args);
	}

	/**
	 * Each argument is one <tt>key=value</tt> pair.
	 */
	protected void parseArgs(String[] args) {
		// A null array adds nothing.
		for (int i = 0; args != null && i < args.length; i++)
			addLine(args[i]);
	}

	public void load(InputStream in) throws IOException {
		addFromReader(new InputStreamReader(in));
	}

	protected void addFromReader(Reader reader) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1) {
			// An LF right after a CR is skipped, so CRLF, CR alone and LF alone each end exactly
			// one line.
			if (c == '\n' && CRState) {
				CRState = false;
				continue;
			}
			CRState = (c == '\r');
			if (c != '\r' && c != '\n') {
				line.append((char) c);
			} else if (line.length() > 0 && line.charAt(line.length() - 1) == '\\') {
				line.setLength(line.length() - 1);
			} else {
				addLine(line.toString());
				line.setLength(0);
			}
		}
		// The last line counts even without a line end; an empty one is ignored by addLine.
		addLine(line.toString());
		// Closes the stream that was handed to load.
		reader.close();
	}

	private void addLine(String line) {
		line = line.trim();
		if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!')
			return;
		int eq = line.indexOf('='), colon = line.indexOf(':');
		// Whichever of '=' and ':' comes first separates the key from the value. "a:b=c" gives key
		// a and value "b=c". With neither character, the whole line is the key and the value is
		// "".
		int sep = (eq < 0 || (colon >= 0 && colon < eq)) ? colon : eq;
		String key = (sep < 0 ? line : line.substring(0, sep)).trim();
		String value = sep < 0 ? "" : line.substring(sep + 1).trim();
		// The filter sees the raw value, before substitution.
		if (storableProperty(key, value))
			put(key, doSubstitutions(value));
	}

	/**
	 * @return <tt>true</tt> if the pair is to be stored; subclasses may use
	 *         a key for something else.
	 */
	protected boolean storableProperty(String key, String value) {
		return true;
	}

	/**
	 * @return the value as it is to be stored.
	 */
	protected String doSubstitutions(String value) {
		return value;
	}
}
