/*
 * Builds and reads the RDF/XML that the service exchanges. The namespace constants feed newXPath,
 * which compiles the XPath constants used to query problem and result documents, and a singleton
 * holds the JDOM parser and the pretty printer. Input is parsed through getRootElement, or through
 * parseLargeDocument, which streams formalDescription text into temporary files. The
 * createTimeIndi, createFailure and createConfirmation methods assemble rdf:RDF trees and turn
 * them into strings with newXMLDocument. Every parser built here disables external entities and
 * external DTD loading.
 */
package org.zennoza.onto;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class OWLJDom extends BasicService {

  // --------------------- begin constants --------------------------
  public static final String XSD_NS_STR = 
      "http://www.w3.org/2001/XMLSchema#";
  public static final String RDF_NS_STR = 
      "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  public static final String RDFS_NS_STR = 
      "http://www.w3.org/2001/XMLSchema#";
  public static final String MW_NS_STR = 
      "http://www.zennoza.org/owl/zennoza.owl#";
  public static final String STAT_NS_STR = 
      "http://www.zennoza.org/owl/status.owl#";
  public static final String PERF_NS_STR = 
      "http://www.zennoza.org/atp/performance#";
  public static final String SWRLX_NS_STR = 
      "http://www.daml.org/services/owl-s/1.2/generic/swrlx.owl#";


  /**
   * Static fields initialise in textual order, so these Namespace constants must stay above the
   * XPath constants, because newXPath reads them while those constants are built.
   */
  public static final Namespace XSD_NS  = 
      Namespace.getNamespace("xsd", XSD_NS_STR);
  public static final Namespace RDF_NS  = 
      Namespace.getNamespace("rdf", RDF_NS_STR);
  public static final Namespace RDFS_NS = 
      Namespace.getNamespace("rdfs", RDFS_NS_STR);
  public static final Namespace MW_NS   = 
      Namespace.getNamespace("mw", MW_NS_STR);
  public static final Namespace STAT_NS  = 
      Namespace.getNamespace("stat", STAT_NS_STR);
  public static final Namespace PERF_NS = 
      Namespace.getNamespace("perf", PERF_NS_STR);
  public static final Namespace SWRLX_NS = 
      Namespace.getNamespace("swrlx", SWRLX_NS_STR);

  // see newXPath(...)
  public static final XPath RDF_ID      = newXPath("./@rdf:ID");
  public static final XPath RDF_ABOUT   = newXPath("./@rdf:about");
  public static final XPath XML_BASE    = newXPath("./@xml:base");
  
  /**
   * The ./ paths match from the element passed as context, so FAILURE_MESSAGE fits the rdf:RDF
   * root that createFailure builds (RDF > Failure > message).
   */
  public static final XPath FAILURE_MESSAGE = newXPath("./mw:Failure/mw:message");

	// ---------------- ATP problem stuff -----------------------

  //1. specific types
  public static final XPath TSTP_FOF_PROBLEM     = newXPath("./mw:TstpFOFProblem");
  public static final XPath TSTP_CNF_PROBLEM     = newXPath("./mw:TstpCNFProblem");
  public static final XPath POST_PROBLEM         = newXPath("./mw:PostProvingProblem");
  public static final XPath OMDOC_PROBLEM        = newXPath("./mw:OmdocProvingProblem");
  
  //2. general info
  public static final XPath PROVING_PROBLEM_TIME_RESOURCE = newXPath("./mw:time/mw:TimeResource/mw:wallClockTime");
  /**
   * Unlike PROVING_PROBLEM_TIME_RESOURCE, these two start one level above TimeResource, such as
   * the rdf:RDF root made by createTimeIndi or createFailure.
   */
  public static final XPath TIME_RESOURCE_WC = newXPath("./mw:TimeResource/mw:wallClockTime");
  public static final XPath TIME_RESOURCE_CPU = newXPath("./mw:TimeResource/mw:cpuTime");
  

  public static final XPath PROVING_PROBLEM_FORMAL_DESCRIPTION = 
      newXPath("./mw:formalDescription");
  /**
   * The .// form searches all descendants, so it also finds nested formalDescription elements that
   * the ./ form misses.
   */
  public static final XPath PROVING_PROBLEM_FORMAL_DESCRIPTIONS = 
      newXPath(".//mw:formalDescription");
  public static final XPath PROVING_PROBLEM_LOGIC = 
      newXPath("./mw:inLogic");
  public static final XPath PROVING_PROBLEM_LANGUAGE = 
      newXPath("./mw:language");

  //4. individuals of class FoAtpResult
  public static final XPath FO_ATP_RESULT = 
      newXPath("./mw:FoAtpResult");
  public static final XPath FO_ATP_RESULT_PROOF =
      newXPath("./mw:proof");
      
  //5. individuals of class Proof

  public static final XPath PROOF_FORMAL_PROOF =
      newXPath("./mw:formalProof");
  public static final XPath PROOF_FORMAL_PROOFS =
      newXPath(".//mw:formalProof");
  /**
   * Selects the rdf:resource attribute itself, so valueOf yields the referenced URI rather than
   * element text.
   */
  public static final XPath PROOF_PROOF_OF =
      newXPath("./mw:proofOf/@rdf:resource");

  //5. TSTP-specific refutation
  public static final XPath BRFP_REFUTATION =
      newXPath("./mw:TstpCnfBrFPRefutation");

  //6. individuals of class ProverResult

	//System
	public static final XPath SYSTEM = newXPath(".//mw:system");

  //7. Status
	public static final XPath STATUS = newXPath(".//mw:status/@rdf:resource");

  //8. Output
	public static final XPath OUTPUT = newXPath(".//mw:output");

  //8. Potential IDs
	public static final XPath POTENTIAL_ID = newXPath(".//@rdf:ID");


  public static final EntityRef MW_ENTITY = 
      new EntityRef("mw", MW_NS.getURI());
  public static final EntityRef RDF_ENTITY = 
      new EntityRef("rdf", RDF_NS.getURI());

  // ------------------- end contants ---------------------------------

  // instance variables
  private HashMap xPaths = new HashMap();
  private SAXBuilder builder;
  private XMLOutputter outputter;

  // singleton
  private static OWLJDom theInstance = new OWLJDom().initialize();

  public static OWLJDom getInstance() { return theInstance; }

  /**
   * Registers the rdf, rdfs, mw, stat and perf prefixes only; xsd and swrlx are not registered, so
   * expressions using them cannot resolve. Any failure returns null, so a bad expression leaves
   * its constant null.
   */
  public static XPath newXPath(String xPath) {
    try {
      XPath newXPath = XPath.newInstance(xPath);
      // add namespaces
      newXPath.addNamespace(RDF_NS);
      newXPath.addNamespace(RDFS_NS);
      newXPath.addNamespace(MW_NS);
      newXPath.addNamespace(STAT_NS);
      newXPath.addNamespace(PERF_NS);
      return newXPath;
    } catch (Exception e) {
      return null;
    }
  }

  public void OWLJDom() { }

  /**
   * Turns off the standard SAX features for external general and parameter entities, plus the
   * Apache feature that loads an external DTD when not validating.
   */
  private static void disableExternalEntities(SAXBuilder saxBuilder) {
    saxBuilder.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);
    saxBuilder.setFeature(
        "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }

  /**
   * Must run before getRootElement or newXMLDocument, since both use the fields set here; it
   * returns this so the singleton can be built in one expression. Output lines end in \n whatever
   * the platform.
   */
  public OWLJDom initialize() {
    builder = new SAXBuilder();
    builder.setExpandEntities(false);
    disableExternalEntities(builder);
    Format format = Format.getPrettyFormat();
    format.setLineSeparator("\n");
    outputter = new XMLOutputter(format);
    return this;
  }

  /**
   * Synchronized because one builder is shared by all callers of the singleton. Malformed input
   * throws JDOMException rather than returning null.
   */
  public synchronized Element getRootElement(String data)
      throws JDOMException, IOException {
    StringReader reader = new StringReader(data);
    return builder.build(reader).getRootElement();
  }

  /**
   * Parses the given document, writing the content of every
   * formalDescription element to a temporary file which is then
   * referenced through an rdf:resource attribute.
   */
  public Document parseLargeDocument(String data) throws JDOMException, IOException {
      StringReader reader = new StringReader(data);
      // A fresh builder per call, because the filter below keeps state for one parse.
      SAXBuilder largeBuilder = new SAXBuilder();
      disableExternalEntities(largeBuilder);
      // The filter sits between the SAX parser and JDOM's tree builder: events passed on with
      // super reach the tree, and events swallowed here do not.
      largeBuilder.setXMLFilter(new XMLFilterImpl() {
          
          // state
          boolean isReadingIntoFile = false;
          File file = null;
          Writer out= null;
          
          @Override
          public void startElement(String uri, String localName, String qName,
                  Attributes atts) throws SAXException {
              
              // Matches by local name only, so a formalDescription in any namespace is written
              // out.
              if ("formalDescription".equals(localName)) {
                  // start redirecting output
                  isReadingIntoFile = true;
                  try {
                      // The empty suffix gives the temp file no extension; each formalDescription
                      // gets its own file.
                      file = File.createTempFile("formalDescription", "");
                      System.out.println("externalised in "+file.getAbsolutePath());
                      out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                      // Each file starts with this separator line, followed by the element's text.
                      out.write("%---------------------------------------\n");
                      // replace atts
                      AttributesImpl newAtts = new AttributesImpl(atts);
                      for (int i=0; i < newAtts.getLength(); i++)
                          if (newAtts.getLocalName(i).equals("datatype"))
                              newAtts.removeAttribute(i);
                      newAtts.addAttribute(RDF_NS_STR, "resource", RDF_NS.getPrefix()+":"+"resource", null, file.toURI().toString());
                      atts = newAtts;
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
              // The start tag is passed on unconditionally, so the element stays in the tree and
              // only its text moves.
              super.startElement(uri, localName, qName, atts);
          }
          
          @Override
          public void endElement(String uri, String localName, String qName)
                  throws SAXException {
              // Inner elements inside formalDescription still pass through; only the matching end
              // tag closes the file.
              if (isReadingIntoFile) {
                  if ("formalDescription".equals(localName)) {
                      // stop redirecting output
                      try {
                          out.flush();
                          out.close();
                          isReadingIntoFile = false;
                          out=null;
                          file= null;
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
              } 
              super.endElement(uri, localName, qName);
          }

          @Override
          public void characters(char[] ch, int start, int length)
                  throws SAXException {
              // While a file is open, text goes only to the file and never reaches JDOM, so the
              // element is empty in the tree.
              if (isReadingIntoFile) {
                  try {
                      out.write(ch, start, length);
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              } else {
                  super.characters(ch, start, length);
              }
          }

          @Override
          public void ignorableWhitespace(char[] ch, int start, int length)
                  throws SAXException {
              // Whitespace is handled like text, so indentation inside the description is kept in
              // the file.
              if (isReadingIntoFile) {
                  try {
                      out.write(ch, start, length);
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              } else {
                  super.ignorableWhitespace(ch, start, length);
              }
          }
          
      });
      // Returns the whole Document, unlike getRootElement. The temp files stay on disk, reachable
      // through the rdf:resource URIs.
      return largeBuilder.build(reader);
  }
  
  /**
   * Wraps root in a new Document, so root must not already have a parent, which JDOM refuses.
   * Closing a StringWriter has no effect, so toString still works afterwards.
   */
  public String newXMLDocument(Element root) throws JDOMException, IOException {
    StringWriter writer = new StringWriter();
    Document doc = new Document(root);
    outputter.output(doc,writer);
    writer.flush();
    writer.close();
    return writer.toString();
  }

  /**
   * Looks the expression up in xPaths by its source string and evaluates it on root. Returns null
   * on any failure, including a key that is not in the map.
   */
  public String valueOf(String xPath, Element root) {
    Object o = xPaths.get(xPath);
    try {
      return ((XPath)o).valueOf(root);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the string value of the first match, or an empty string rather than null when
   * evaluation fails. For example, RDF_ABOUT on an element without rdf:about gives an empty
   * string.
   */
  public String valueOf(XPath xPath, Element root) {
    try {
      return xPath.valueOf(root);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public Object getSingleNode(String xPath, Element root) {
    Object o = xPaths.get(xPath);
    try {
      return ((XPath)o).selectSingleNode(root);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the first matching node (an Element, Attribute, Text or similar, depending on the
   * expression), or null when nothing matches or evaluation fails.
   */
  public Object getSingleNode(XPath xPath, Element root) {
    try {
      return xPath.selectSingleNode(root);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Checks direct children only; a matching grandchild does not count.
   */
  public boolean hasChild(Element element, String name_str, Namespace ns) {
    return !element.getChildren(name_str, ns).isEmpty();
  }
    
  /**
   * The cast to int keeps only the low 32 bits, so values above Integer.MAX_VALUE (2147483647 ms, about
   * 24.8 days) wrap around.
   */
  public String createTimeIndi(long creationTime,long cpuTime) {
    return createTimeIndi((int) creationTime, (int) cpuTime);
  }
  
  /**
   * Takes wall clock first, while createTimeResource takes CPU first, hence the swapped call. For
   * (1500, 200) the result holds cpuTime 200 and wallClockTime 1500 in an rdf:RDF whose xml:base
   * is the mw URI. On error it returns a plain message string, not XML.
   */
  public String createTimeIndi(int creationTime,int cpuTime){
    try {
      Element timeResource = createTimeResource(cpuTime, creationTime);
      Element containerElement = new Element("RDF", RDF_NS);
      containerElement.addNamespaceDeclaration(MW_NS);
      containerElement.setAttribute("base", MW_NS.getURI(), Namespace.XML_NAMESPACE);
      containerElement.addContent(timeResource);
      return newXMLDocument(containerElement);
    } catch (Exception e) {
      e.printStackTrace();
      return "Some problem occured while creating an OWL Failure: "+ e.getMessage();
	}
  }

  /**
   * Parameter order matches createTimeResource(int,int), CPU first and then wall clock; each value
   * is cut to int.
   */
  public Element createTimeIndiElement(long cpuTime,long wcTime) {
      return createTimeResource((int) cpuTime, (int) wcTime);
  }
  
  /*
   * creates a mw:TimeResource object based on the given CPU and wallclock times. 
   * This method does NOT create a containing RDF element and it does NOT return a string. 
   * @param cpuTime CPU time 
   * @param wcTime wallclock time 
   * @return mw:TimeResource Element
   */
  public static Element createTimeResource(int cpuTime,int wcTime) {
      Integer creationTimeInt = new Integer(wcTime);
      Integer cpuTimeInt = new Integer(cpuTime);
  	  Element timeResourceElem = new Element("TimeResource", MW_NS);
      Element wallClockTimeElem = new Element("wallClockTime", MW_NS);
      Element cpuTimeElem = new Element("cpuTime", MW_NS);

      wallClockTimeElem.addContent(creationTimeInt.toString());
      // The datatype attribute is in the rdf namespace and holds the full xsd:integer URI, the
      // form RDF/XML uses for typed literals.
      wallClockTimeElem.setAttribute("datatype", XSD_NS_STR+"integer", RDF_NS);
      
      cpuTimeElem.addContent(cpuTimeInt.toString());
      cpuTimeElem.setAttribute("datatype", XSD_NS_STR+"integer", RDF_NS);
      
      // cpuTime is added before wallClockTime, which fixes the child order in the output.
      timeResourceElem.addContent(cpuTimeElem);
      timeResourceElem.addContent(wallClockTimeElem);
      return timeResourceElem;
  }

  /*
   * creates a mw:TimeResource object with the wallclock and CPU times
   * elapsed since the given start times. 
   * This method does NOT create a containing RDF element and it does NOT return a string. 
   * @param startWallclock wallclock start time 
   * @param startCputime CPU start time 
   * @return mw:TimeResource Element
   */
  public static Element createTimeResource(long startWallclock,long startCputime) {
      // Elapsed times: a startWallclock of 1000 and a current time of 4000 give a wallClockTime of
      // 3000 ms. CPU time comes from JProf.getCurrentThreadCpuMillis, so startCputime must be a
      // reading from that same source.
      int creationTimeInt = (int) (System.currentTimeMillis()-startWallclock);
      int cpuTimeInt = (int) (JProf.getCurrentThreadCpuMillis()-startCputime);
      // The int arguments select the elapsed-time overload, so this cannot recurse.
      return createTimeResource(cpuTimeInt, creationTimeInt);
  }
  
  /**
   * Appends the problem ID to the message: info "timeout" and ID "P1" give "timeout\n For problem
   * P1.\n".
   */
  public String createFailure(String problemID,long creationTime,long cpuTime,String info) {
    return createFailure(creationTime,cpuTime,
        info+"\n For problem "+problemID+".\n");
  }
  
  /**
   * The long arguments select the createTimeResource overload that subtracts them from the current
   * clocks. creationTime and cpuTime are therefore treated as start readings, not durations, with
   * wall clock first to match that overload.
   */
  public String createFailure(long creationTime,long cpuTime,String info) {
      try {
          Element containerElement = new Element("RDF", RDF_NS);
          Element failureElement = new Element("Failure", MW_NS);
          Element messageElement = new Element("message", MW_NS);
          Element timeResource = createTimeResource(creationTime, cpuTime);
          messageElement.addContent(info);
          failureElement.addContent(messageElement);
          containerElement.addContent(failureElement);
          containerElement.addContent(timeResource);
          return newXMLDocument(containerElement);
      } catch (Exception e) {
          e.printStackTrace();
          return "Some problem occured while creating an OWL Failure: "+ e.getMessage();
      }
  }

    /**
     * Same RDF > Failure > message shape as above but without a TimeResource, so FAILURE_MESSAGE
     * reads it too.
     */
    public String createFailure(String cause){
        try {
            Element containerElement = new Element("RDF", RDF_NS);
            Element failureElement = new Element("Failure", MW_NS);
            Element messageElement = new Element("message", MW_NS);	
            messageElement.addContent(cause);
            failureElement.addContent(messageElement);
            containerElement.addContent(failureElement);
            return newXMLDocument(containerElement);
        }
        catch (Exception e){
            e.printStackTrace();
            return "Some problem occured while creating an OWL Failure: "+ e.getMessage(); 
        }
    }

    /**
     * Mirrors createFailure(String) with mw:Confirmation as the wrapper; on error it returns a
     * plain message string rather than XML.
     */
    public String createConfirmation(String cause){
        try {
            Element containerElement = new Element("RDF", RDF_NS);
            Element failureElement = new Element("Confirmation", MW_NS);
            Element messageElement = new Element("message", MW_NS);	
            messageElement.addContent(cause);
            failureElement.addContent(messageElement);
            containerElement.addContent(failureElement);
            return newXMLDocument(containerElement);
        }
        catch (Exception e){
            e.printStackTrace();
            return "Some problem occured while creating an OWL Confirmation: "+ e.getMessage(); 
        }
    }
    
    
  /**
   * Reads HarveyService.owl under the mathserv.home system property, parses it with its own
   * entity-restricted builder and prints the root. The result of getInstance is unused; the call
   * loads the class and builds the singleton.
   */
  public static void main(String[] args) throws Exception {
	  String mathservHome = 
          System.getProperty("mathserv.home");
      getInstance();
              String data = readFile(mathservHome+"/etc/services/owls/HarveyService.owl");
       
              StringReader reader = new StringReader(data);
              SAXBuilder builder = new SAXBuilder();
              builder.setExpandEntities(false);
              disableExternalEntities(builder);
              Element root = builder.build(reader).getRootElement();
 
          System.out.println("root: "+root);
      
  }
  
}
