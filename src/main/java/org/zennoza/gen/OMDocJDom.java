package org.zennoza.gen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The basic components to handle an OMDoc Document.
 */
public class OMDocJDom {
    /**
     * These strings are namespace identifiers used for matching, not addresses that are fetched.
     */
    public static final  String MW_NS_STR    = "http://www.zennoza.org/owl/zennoza.owl#";
    public static final  String OM_NS_STR    = "http://www.openmath.org/OpenMath";
    public static final  String OMDOC_NS_STR = "http://www.zennoza.org/omdoc";
    public static final  String STAT_NS_STR  = "http://www.zennoza.org/owl/status.owl#";
    public static final  String RDF_NS_STR    = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    /**
     * The RDFS name holds the XML Schema namespace, which is used as the prefix for datatype URIs
     * such as integer.
     */
    public static final  String RDFS_NS_STR  = "http://www.w3.org/2001/XMLSchema#";

    /** The namespace used for the mw RDF/XML attribute-tags. */
    public static final Namespace MW_NS    = Namespace.getNamespace("mw",    MW_NS_STR);

    /** The namespace used for the omdoc XML attribute-tags. */
    public static final Namespace OMDOC_NS = Namespace.getNamespace("omdoc", OMDOC_NS_STR);

    /** The namespace used for the om XML attribute-tags. */
    public static final Namespace OM_NS = Namespace.getNamespace("om", OM_NS_STR);

    /** The namespace used for the stat XML attribute-tags. */
    public static final Namespace STAT_NS  = Namespace.getNamespace("stat",  STAT_NS_STR);

    /**
     * Every XPath built by newXPath registers these prefixes; stat is not registered, so stat:
     * cannot be used in those expressions.
     */
    public static final Namespace RDF_NS   = Namespace.getNamespace("rdf",    RDF_NS_STR);

    /** The xpath to obtain the rdf:ID (or NULL) of any node's rdf:ID attribute. */
    public static final XPath RDF_ID =
        newXPath("./@rdf:ID");

    /** The xpath to obtain the WallClock-time (mw:wallClockTime) of a mw:TimeResource. */
    public static final XPath TIME_RESOURCE_WC =
        newXPath("./mw:TimeResource/mw:wallClockTime");

    /** The xpath to obtain the CPU-time (mw:cpuTime) of a mw:TimeResource. */
    public static final XPath TIME_RESOURCE_CPU =
        newXPath("./mw:TimeResource/mw:cpuTime");

    /** The xpath to obtain the cntent of the mw:formalDescription element. */
    public static final XPath OMDOC_THEORY_FORMAL_DESCRIPTIONS =
        newXPath(".//mw:formalDescription");

    /** The SAXBuilder to use, ie. to programatically create a given XML representation a parse tree. */
    private SAXBuilder builder;

    /** The XMLOutputter to create an XML string from a given parse tree. */
    private XMLOutputter outputter;

    //------------------------------------------------------------ static

    /** The one and only instance of this class. */
    private static OMDocJDom theInstance = (new OMDocJDom()).initialize();

    /**
     * Return the singleton OMDocJDom.
     * @return The one and only OMDocJDom to be used as singleton.
     */
    public static OMDocJDom getInstance() {
        return OMDocJDom.theInstance;
    }

    /**
     * Create an XPath for the given xpath string.
     *
     * @return the XPath or null if the expression is invalid.
     */
    public static XPath newXPath(String xpath) {
        // The constants above call this in their initializers, so an invalid expression would
        // silently leave that constant null.
        try {
            XPath ret = XPath.newInstance(xpath);
            ret.addNamespace(RDF_NS);
            ret.addNamespace(MW_NS);
            ret.addNamespace(OM_NS);
            ret.addNamespace(OMDOC_NS);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    private static EntityResolver emptyEntityResolver() {
        return new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        };
    }

    //------------------------------------------------------------- instance

    /** No-op method; not a constructor, as it declares a return type. */
    public void OMDocJDom() {
    }

    /**
     * Initialize this OMDocJDom.
     * @return This OMDocJDom itself.
     */
    public OMDocJDom initialize() {
        this.builder = new SAXBuilder();
        // Entities are left unexpanded and any external entity resolves to empty input, so parsing
        // never reads outside data.
        this.builder.setExpandEntities(false);
        this.builder.setEntityResolver(emptyEntityResolver());

        Format format = Format.getPrettyFormat();
        // Fixes the line separator to a single newline so the output does not depend on the
        // platform.
        format.setLineSeparator("\n");
        this.outputter = new XMLOutputter(format);

        return this;
    }

    /**
     * Parse an XML string and return the root element of its
     * document.
     *
     * @param xmlString The XML string to parse.
     * @return The root-element of the parsed document.
     */
    public Element getRootElement(String xmlString) {
        Document doc = null;
        try {
            StringReader sr = new StringReader(xmlString);
            // This prints the reader object itself, not the XML text.
            System.out.println(sr);

            doc = this.builder.build(sr);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // If parsing failed, doc is still null and this line throws a NullPointerException instead
        // of returning.
        return doc.getRootElement();
    }




    /**
     * Parse an XML string, writing the content of every formalDescription
     * element into a temporary file that the element then references by rdf:resource.
     */
    public Document parseLargeDocument(String xmlString) throws JDOMException, IOException {

        StringReader sr = new StringReader(xmlString);
        // The shared builder is swapped for a filtering one and restored once build returns or
        // throws.
        SAXBuilder old_builder = this.builder;


        this. builder = new SAXBuilder();
        this.builder.setEntityResolver(emptyEntityResolver());


        this.builder.setXMLFilter(new XMLFilterImpl() {
            boolean isReadingIntoFile = false;
            File file = null;
            Writer out = null;
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {


                // The match is by local name alone, so a formalDescription element in any
                // namespace is redirected to a file.
                if ("formalDescription".equals(localName)) {
                    isReadingIntoFile = true;

                    try {
                        file = File.createTempFile("formalDescription", "");
                        System.out.println("externalised in "+file.getAbsolutePath());
                        out = new OutputStreamWriter(new FileOutputStream(file),"utf-8");
                        AttributesImpl newAtts = new AttributesImpl(atts);

                        // remove existing datatype attribute
                        for(int d = 0; d < newAtts.getLength(); d++) {
                            if(newAtts.getLocalName(d).equals("datatype")) {
                                newAtts.removeAttribute(d);
                            }
                        }

                        // The element keeps its place in the tree but now points to its
                        // externalised content through rdf:resource.
                        newAtts.addAttribute(
                                RDF_NS_STR, // uri
                                "resource", // localName
                                "rdf:resource", // qName
                                null, // type
                                file.toURI().toString()); // value
                        atts = newAtts;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                super.startElement(namespaceURI, localName, qName, atts);
            }




            public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                // Nested formalDescription elements are not tracked, so the first closing tag ends
                // the file capture.
                if (isReadingIntoFile && "formalDescription".equals(localName)) {
                    try {
                        out.flush();
                        out.close();
                        isReadingIntoFile = false;
                        out = null;
                        file = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                super.endElement(namespaceURI, localName, qName);
            }

            public void characters(char[] ch, int start, int length) throws SAXException {
                // While capturing, text is written to the file and never passed down, so the
                // element is left empty in the tree.
                if(isReadingIntoFile) {
                    try {
                        out.write(ch, start, length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    super.characters(ch, start, length);
                }
            }

            public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
                if(isReadingIntoFile) {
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
        try {
            return this.builder.build(sr);
        } finally {
            // Restores the normal builder so later parses do not externalise content.
            this.builder = old_builder;
        }
    }


    /**
     * Transform ad XML representation (as an Element) to a pretty-printed string document.
     * @param element The XMLRepresentation to transfor.
     * @return The transformation of the element as a (pretty-printed) string.
     * @throws JDOMException
     * @throws IOException
     */
    public String newXMLDocument(Element element)
        throws JDOMException, IOException {

        StringWriter sw = new StringWriter();

        Document doc = new Document(element);

        this.outputter.output(doc, sw);

        return sw.toString();
    }

    /**
     * Return the value as a string of the given XPath on the given element.
     *
     * @param xpath    The xpath to execute.
     * @param jdomNode The XML (JDOM-)document this xpath is executed on.
     * @return The string value, the empty string if the xpath could not be evaluated.
     */
    public String valueOf(XPath xpath, Element jdomNode) {
        try {
            // The string value of an absent node is empty, so missing and empty look the same to
            // callers.
            return xpath.valueOf(jdomNode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Execute a given XPath in a (JDOM-)document and return
     * the result as a Node.
     *
     * @param xpath    The xpath to execute.
     * @param jdomNode The XML (JDOM-)document this xpath is executed on.
     * @return The results or null if no result could be reached.
     */
    public Object getSingleNode(XPath xpath, Element jdomNode) {
        try {
            return xpath.selectSingleNode(jdomNode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true iff the given element has a child tag
     * named name with namespace namespace within the document.
     *
     * @param element   The element to check for hasring this tag.
     * @param name      The name of the tag to test.
     * @param namespace The namespace of the tag to test.
     * @return True iff the given element has a child tag named name with namespace
     *         namespace.
     */
    public boolean hasChild(Element element, String name, Namespace namespace) {
        List l = element.getChildren(name, namespace);
        return !l.isEmpty();
    }

    /**
     * Create a mw:TimeIndicator for the given CPU time and WallClock
     * time in milliseconds.
     *
     * @param cpuTimeInMilliSecs The cpu-time in milliseconds.
     * @param wcTimeInMilliSecs  The wall-clock-time in milliseconds.
     */
    public String createTimeIndi(long cpuTimeInMilliSecs, long wcTimeInMilliSecs) {
        // Values outside the int range are truncated by intValue.
        return this.createTimeIndi(new Long (cpuTimeInMilliSecs).intValue(),
                                   new Long (wcTimeInMilliSecs).intValue());
    }

    /**
     * Create a mw:TimeIndicator XML document for the given CPU time and WallClock
     * time in milliseconds.
     *
     * @param cpuTimeInMilliSecs The cpu-time in milliseconds.
     * @param wcTimeInMilliSecs  The wall-clock-time in milliseconds.
     */
    public String createTimeIndi(int cpuTimeInMilliSecs, int wcTimeInMilliSecs) {
        try {
            Element timeResource = this.createTimeResource(cpuTimeInMilliSecs, wcTimeInMilliSecs);

            Element rdf = new Element("RDF", RDF_NS);
            rdf.addNamespaceDeclaration(MW_NS);
            rdf.setAttribute("base", MW_NS.getURI(), Namespace.XML_NAMESPACE);
            rdf.addContent(timeResource);

            return this.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            // On error an error message is returned in place of XML, so callers cannot tell the
            // two apart by type.
            return "Some problem occured while creating an OWL Failure: " + e.getMessage();
        }
    }

    /**
     * Create a mw:TimeResource element using the given values as
     * CPU time and WallClock time.
     *
     * @param startTime    Used as the cpu-time.
     * @param currentTime  Used as the wall-clock-time.
     * @return A TimeResource-Element holding the given values.
     */
    public Element createTimeIndiElement(long startTime, long currentTime) {
        return this.createTimeResource(new Long (startTime).intValue(),
                                       new Long (currentTime).intValue());
    }

    /**
     * Create a mw:TimeResource Element for the given CPU time and
     * WallClock time in milliseconds.
     *
     * @param cpuTimeInMilliSecs The cpu-time in milliseconds.
     * @param wcTimeInMilliSecs  The wall-clock-time in milliseconds.
     * @return A TimeResource-Element representing the given wallclock-time and cpu-time.
     */
    public static Element createTimeResource(int cpuTimeInMilliSecs, int wcTimeInMilliSecs) {
        Integer cpuTime = new Integer(cpuTimeInMilliSecs);
        Integer wcTime  = new Integer(wcTimeInMilliSecs);

        Element timeResource = new Element("TimeResource", MW_NS);
        Element wallClockTime  = new Element("wallClockTime", MW_NS);
        Element cpuTimeElement = new Element("cpuTime" , MW_NS);

        wallClockTime.addContent(wcTime.toString());
        wallClockTime.setAttribute("datatype", RDFS_NS_STR + "integer", RDF_NS);
        cpuTimeElement.addContent(cpuTime.toString());
        cpuTimeElement.setAttribute("datatype", RDFS_NS_STR + "integer", RDF_NS);

        timeResource.addContent(cpuTimeElement);
        // cpuTime always comes before wallClockTime in the output.
        timeResource.addContent(wallClockTime);

        return timeResource;
    }

    /**
     * Create an mw:TimeResource for the given starting time.
     * The WallClock time is the time elapsed since startTime; the CPU-time
     * of the resource will be zero as we cannot access it from java.
     *
     * @param startTime   The starting-time in milliseconds from 1970.
     * @param currentTime Not used; the current system time is taken instead.
     * @return A TimeResource-Element representing the wallclock-time
     *         elapsed since startime.
     */
    public static Element createTimeResource(long startTime, long currentTime) {
        // The elapsed time is stored in cpuTime and zero in wcTime, then passed as (0, elapsed),
        // so the wall-clock element gets the elapsed time and the CPU element gets zero. For
        // example, a start 1500 ms ago produces cpuTime 0 and wallClockTime 1500.
        Integer cpuTime = (new Long(System.currentTimeMillis() - startTime)).intValue();
        Integer wcTime  = (new Integer(0));
        return createTimeResource(wcTime.intValue(), cpuTime.intValue());
    }

    /**
     * Create an OmdocTheory XML document for the given omdoc.
     *
     * @param theoryStr An omdoc theory.
     */
    public String createTheory(String theoryStr) {
        try {
            Element rdf = new Element("RDF", RDF_NS);
            rdf.addNamespaceDeclaration(MW_NS);
            rdf.setAttribute("base", MW_NS.getURI(), Namespace.XML_NAMESPACE);

            Element theory = new Element("OmdocTheory", MW_NS);
            // The ID uses the current millisecond, so two theories created in the same millisecond
            // get the same ID.
            theory.setAttribute("ID", "OMDoc_Theory_" + System.currentTimeMillis(), RDF_NS);

            Element formalDescription = new Element("formalDescription", MW_NS);
            // The theory is added as text, so its markup is escaped and has to be reparsed from
            // getText.
            formalDescription.addContent(theoryStr);

            theory.addContent(formalDescription);
            rdf.addContent(theory);

            return this.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            return "Some problem occured while creating an OWL OmdocTheory: " + e.getMessage();
        }
    }

    /**
     * Create a Failure XML document for the given startTime,
     * endTime time in milliseconds and the given message.
     *
     * @param startTime   The starting-time in milliseconds from 1970.
     * @param currentTime The current time in milliseconds from 1970.
     * @param messageStr  A message why we fail.
     */
    public String createFailure(String baseUri, long startTime,  long currentTime, String messageStr) {
        try {
            Element rdf = new Element("RDF", RDF_NS);
            Element failure = new Element("Failure", MW_NS);
            Element message = new Element("message", MW_NS);
            // The Failure document does not set xml:base or declare the mw namespace on its root,
            // unlike the other builders here.
            Element timeIndi = this.createTimeResource(startTime, currentTime);
            message.addContent(messageStr);
            failure.addContent(message);
            rdf.addContent(failure);
            rdf.addContent(timeIndi);
            return this.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            return "Some problem occured while creating an OWL Failure: " + e.getMessage();
        }
    }

    /**
     * Read the given file as a string.
     *
     * @param filename The name of the file to read.
     * @return The contents of the file as a string, null if the file
     * could not be found.
     */
    public String readFile(String filename) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            StringBuffer sb = new StringBuffer();
            int bite = fis.read();
            while (bite > -1) {
                // One char per byte, as in the client; this is not charset decoding.
                sb.append((char) bite);
                bite = fis.read();
            }
            fis.close();
            return sb.toString();
        } catch (IOException ioe) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ioe) {}
            }
        }
    }

    /**
     * Writes the given String into the given file. Replacing its content.
     * Ie to the file write what ever is in string.
     *
     * @param filename The file to write.
     * @param string   The string to print into the file.
     * @return True iff the string was valide and sucessfull written into
     *         the file.
     */
    protected boolean writeFile(String filename, String string) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            // Uses the platform default encoding.
            fos.write(string.getBytes());
            fos.close();
            return true;
        } catch (IOException ioe) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ioe) {}
            }
        }
    }

    /**
     * Writes the given String into the given file. Replacing its content.
     * Ie to the file write what ever is in string.
     *
     * @param file   The file to write.
     * @param string The string to print into the file.
     * @return True iff the string was valide and sucessfull written into
     *         the file.
     */
    protected boolean writeFile(final File file, final String string) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(string.getBytes());
            fos.close();
            return true;
        } catch (IOException ioe) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ioe) {}
            }
        }
    }

    /**
     * Create a Confirmation XML document for the given
     * confirmation messge.
     *
     * @param messageStr  A message to confirm during this activity.
     */
    public String createConfirmation(String messageStr) {
        try {
            Element rdf = new Element("RDF", RDF_NS);
            Element confirmation = new Element("Confirmation", MW_NS);
            Element message = new Element("message", MW_NS);

            // The message text is placed in the mw:message element inside Confirmation.
            message.addContent(messageStr);
            confirmation.addContent(message);

            rdf.addContent(confirmation);
            return this.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            return "Some problem occured while creating an OWL Confirmation: " + e.getMessage();
        }
    }

    public static void main(String [] args) throws Exception {

        // The instance is built and initialized directly here instead of using the shared
        // instance.
        OMDocJDom omdocJDom = new OMDocJDom();
        OMDocJDom omdocJDoc = omdocJDom.initialize();

        String xmlString = omdocJDom.readFile("C:/Temp/puz.omdoc");

        System.out.println(xmlString);

        Element rootElement = omdocJDoc.getRootElement(xmlString);
        System.out.println(rootElement);
        System.out.println("hi");
    }

}
