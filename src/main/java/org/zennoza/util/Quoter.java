/*
 * Reads files into strings and turns text into XML-escaped character data, using JDOM pretty
 * output with newline line endings. main wraps a file's text in a quoted element and prints the
 * whole document.
 */
package org.zennoza.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Quoter {
	
	public String readFile(String fileName) {
        try {
            FileInputStream fileInStream = new FileInputStream(fileName);
            StringBuffer content = new StringBuffer();
            // Each byte is widened to one char, so multi-byte characters are not decoded.
            int i = fileInStream.read();
            while (i > -1) {
                content.append((char)i);                
                i = fileInStream.read();
            }
            fileInStream.close();
            return content.toString();
        } catch (IOException e) {
            // Any read failure yields null, which callers must check.
            return null;
        }
    }
	
	public String quote(String text) {
		try {
			// Writing a bare Text node outputs only its escaped characters, with no enclosing
			// tags.
			Text quoted = new Text(text);
			StringWriter sw = new StringWriter();
        	Format pf = Format.getPrettyFormat();
        	pf.setLineSeparator("\n");			
			XMLOutputter to = new XMLOutputter(pf);
			to.output(quoted, sw);			
			String quotedText = sw.toString();
			return quotedText;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
		
	public static void main(String[] args) {
		try {
			String content = new Quoter().readFile(args[0]);
			Element e = new Element("quoted", "http://www.tptp.org#");
			// The leading newline puts the file text on its own line after the opening tag.
			e.addContent("\n");
			e.addContent(content);
			StringWriter sw = new StringWriter();
			Document doc = new Document(e);
        	Format pf = Format.getPrettyFormat();
        	pf.setLineSeparator("\n");			
			XMLOutputter to = new XMLOutputter(pf);
			to.output(doc, sw);			
			System.out.println(sw.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
