/*
 * Loads one OWL-S service description through OWLSParser and walks the parameters of its profile.
 * The sParameter data property is looked up in the parser's knowledge base. For each parameter,
 * the literal stored under that property is parsed as an XML element. The element's file
 * attribute, in the OWLJDom.PERF_NS namespace, is then downloaded as a URL and parsed into a JDOM
 * document. Every stage is printed. The program takes no arguments; the service path is built from
 * the mathserv.home system property.
 */
package org.zennoza.owls;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.serv.ReasoningService;
import org.mindswap.owl.OWLDataProperty;
import org.mindswap.owl.OWLDataValue;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owls.profile.ServiceParameter;

public class Test extends BasicService {

  /**
   * URI of the data property whose value on each service parameter holds the XML fragment read
   * below.
   */
  private static URI sParameter = 
	    URI.create("http://www.daml.org/services/owl-s/1.2/ServiceParameter.owl#sParameter");
  
  public static void main(String[] args) throws Exception {
    OWLSParser owlsparser = new OWLSParser();
    OWLJDom jdomparser = OWLJDom.getInstance();
    ReasoningService[] services = new ReasoningService[29];
    String mservhome = System.getProperty("mathserv.home");
    ReasoningService service;
    int i=1;

    // Taken from the parser itself; the property lookups below run after the service file has been
    // parsed through that same parser.
    OWLKnowledgeBase kb = owlsparser.getKB();
    
    // parse services
    services[0] = service = owlsparser.parseServiceFile(mservhome + 
          "/etc/services/owls/1.1/OtterService.owl");

    List parameters = service.getOwlsService().getProfile().getServiceParameters();
    
    System.out.println("prop: "+kb.getDataProperty(sParameter));

    OWLDataProperty prop = kb.getDataProperty(sParameter);
    for (Iterator it = parameters.iterator(); it.hasNext();) {
      ServiceParameter sp = (ServiceParameter) it.next();
      System.out.println("par "+sp);
      System.out.println("has prop: "+sp.hasProperty(prop));
       
      OWLDataValue dv = sp.getProperty(prop);
      
      System.out.println(dv.getClass().getName());
      // The literal is an XML fragment whose root element carries the file attribute used as the
      // download location.
      Element el = jdomparser.getRootElement(dv.getLexicalValue());
      String urlA = el.getAttributeValue("file",OWLJDom.PERF_NS);

      // A malformed attribute value makes this constructor throw, and main passes the exception on
      // because it declares Exception.
      URL url = new URL(urlA);
      InputStream input = url.openStream();
      InputStreamReader in = new InputStreamReader(input);
      SAXBuilder saxBuilder = new SAXBuilder();
      // Entity references in the downloaded document are left unexpanded.
      saxBuilder.setExpandEntities(false);
      Format format = Format.getPrettyFormat();
      format.setLineSeparator("\n");
      Document elDoc = saxBuilder.build(in);
      
      
      System.out.println(el+" "+urlA+" "+elDoc);
    }
  }
}
