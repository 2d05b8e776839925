/*
 * Applies an XSLT stylesheet, given as the first argument, to an XML file, given as the second,
 * and prints the result to standard output. Both files are read whole into strings and passed to a
 * JAXP Transformer through StringReaders.
 */
package org.zennoza.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XslTrafo {
	
	/**
	 * Each byte becomes one char, with no charset decoding; on IOException the result is null, and
	 * the StringReader in main then throws NullPointerException.
	 */
	public String readFile(String filenames) {
		String ret;
		try {
			FileInputStream fis = new FileInputStream(filenames);
			StringBuffer sb = new StringBuffer();
			int n = fis.read();
			while (n>-1) {
				sb.append((char) n);
				n = fis.read();
			}
			fis.close();
			ret = sb.toString();
			return ret;
		} catch (IOException excp) {
			return null;
		}
	}
	
	public static void main(String[] args) {
		try {
			XslTrafo obj = new XslTrafo();
			String stylesheet = obj.readFile(args[0]);
			String problem = obj.readFile(args[1]);
			StringReader theStylesheet = new StringReader(stylesheet);
			Transformer theTrafo = TransformerFactory.newInstance().newTransformer(new StreamSource(theStylesheet));
			StringWriter writer = new StringWriter();
			theTrafo.transform(new StreamSource(new StringReader(problem)), new StreamResult(writer)); 
			System.out.println(writer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
  		// The exit status is 0 even when the transform failed.
  		System.exit(0);
	}
}
