/*
 * Fetches fail-response.xml from the host named by xml.response.address or XML_RESPONSE_ADDRESS,
 * parses it with JDOM and prints the resulting document.
 */
package org.zennoza.trans;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.zennoza.core.BasicService;

class Test {
  public static void main(String[] args) throws Exception {
    URL url = new URL("http://" + BasicService.getSystemProperty("xml.response.address", "XML_RESPONSE_ADDRESS") + "/fail-response.xml");
    SAXBuilder builder = new SAXBuilder();
    // Entity references are kept as references instead of being expanded, in addition to turning
    // off the external entity features below.
    builder.setExpandEntities(false);
    // do not resolve external entities of the fetched document
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Format f = Format.getPrettyFormat();
    f.setLineSeparator("\n");
    InputStream in = url.openStream();
    Document doc = builder.build(new InputStreamReader(in));
    System.out.println("doc: " + doc);
  }
}
