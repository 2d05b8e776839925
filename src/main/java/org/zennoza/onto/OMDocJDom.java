/*
 * Shared JDOM helper for reading and writing the RDF/XML strings exchanged by the services. It
 * holds namespace constants and precompiled XPath expressions with the rdf, mw, om and omdoc
 * prefixes bound. It also holds one SAXBuilder and one pretty-printing XMLOutputter set up by
 * initialize(), plus builders for time, theory, failure and confirmation documents, each
 * serialized through newXMLDocument. getInstance hands out a single instance created and
 * initialized at class load; an instance made with new needs initialize() before parsing or
 * output. parseLargeDocument uses its own filtering builder that moves formalDescription text into
 * temporary files.
 */
package org.zennoza.onto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class OMDocJDom
{
    public final static String MW_NS_STR = "http://www.zennoza.org/owl/zennoza.owl#";
    public final static String OM_NS_STR = "http://www.openmath.org/OpenMath";
    public final static String OMDOC_NS_STR = "http://www.zennoza.org/omdoc";
    public final static String STAT_NS_STR = "http://www.zennoza.org/owl/status.owl#";
    public final static String RDF_NS_STR = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public final static String RDFS_NS_STR = "http://www.w3.org/2001/XMLSchema#";
    /**
     * These Namespace constants must stay above the XPath constants and theInstance, because
     * static initializers run in textual order and newXPath reads them.
     */
    public final static Namespace MW_NS = Namespace.getNamespace("mw", MW_NS_STR);
    public final static Namespace OMDOC_NS = Namespace.getNamespace("omdoc",OMDOC_NS_STR);
    public final static Namespace OM_NS = Namespace.getNamespace("om",OM_NS_STR);
    public final static Namespace STAT_NS = Namespace.getNamespace("stat",STAT_NS_STR);
    public final static Namespace RDF_NS =  Namespace.getNamespace("rdf",RDF_NS_STR);

    /**
     * The leading dot makes each expression relative to the element it is evaluated on; RDF_ID
     * reads the rdf:ID attribute of that element itself.
     */
    public final static XPath RDF_ID = newXPath("./@rdf:ID");
    public final static XPath TIME_RESOURCE_WC = newXPath("./mw:TimeResource/mw:wallClockTime");
    public final static XPath TIME_RESOURCE_CPU = newXPath("./mw:TimeResource/mw:cpuTime");
    /**
     * The double slash matches mw:formalDescription at any depth below the context element.
     */
    public final static XPath OMDOC_THEORY_FORMAL_DESCRIPTIONS = newXPath(".//mw:formalDescription");

    private SAXBuilder builder;
    private XMLOutputter outputter;

    /**
     * Declared after every static field it depends on; initialize() returns this, so the field
     * holds a ready instance.
     */
    private static OMDocJDom theInstance = new OMDocJDom().initialize();

    public static OMDocJDom getInstance()
    {
        return theInstance;
    }
    /**
     * Binds the four prefixes so expressions can use rdf:, mw:, om: and omdoc:. Returns null
     * instead of throwing when the expression cannot be compiled.
     */
    public static XPath newXPath(String expr)
    {
        try
        {
            XPath result = XPath.newInstance(expr);
            result.addNamespace(RDF_NS);
            result.addNamespace(MW_NS);
            result.addNamespace(OM_NS);
            result.addNamespace(OMDOC_NS);
            return result;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * With a void return type this is an ordinary method, not a constructor; new OMDocJDom() runs
     * the implicit constructor and leaves builder and outputter null until initialize().
     */
    public void OMDocJDom(){}

    /**
     * Entity expansion and external entities are turned off on the shared builder, so entity
     * references stay unexpanded in parsed trees.
     */
    public OMDocJDom initialize()
    {
        builder = new SAXBuilder();
        builder.setExpandEntities(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Pretty format, with "\n" as line separator whatever the platform default.
        Format format = Format.getPrettyFormat();
        format.setLineSeparator("\n");
        outputter = new XMLOutputter(format);
        return this;
    }

    /**
     * Parses s with the shared builder and returns its root. On a parse error the exception is
     * printed and result stays null, so the last line throws NullPointerException to the caller.
     */
    public Element getRootElement(String s)
    {
        Document result = null;
        try {
            StringReader reader = new StringReader(s);
            System.out.println(reader);
            result = builder.build(reader);
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        return result.getRootElement();
    }

    /**
     * This parses with its own builder that has a filter. The shared builder field is not
     * changed, so concurrent calls on the singleton do not interfere with each other.
     */
    public Document parseLargeDocument(String s)
            throws JDOMException,IOException
    {
        StringReader reader = new StringReader(s);
        // A fresh builder per call means the filter's state below belongs to this parse alone.
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // the text of formalDescription elements is written to temporary
        // files, the element refers to its file via rdf:resource
        builder.setXMLFilter(new XMLFilterImpl()
        {
            // State shared by the callbacks: while isReadingIntoFile is set, text goes to out
            // instead of into the tree.
            boolean isReadingIntoFile = false;
            File file = null;
            Writer out = null;

            public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes)
                    throws SAXException
            {
                // Matches on local name only, so a formalDescription in any namespace is diverted.
                if ("formalDescription".equals(localName))
                {
                    isReadingIntoFile = true;
                    try {
                        // An empty suffix gives a temp file name with no extension; its content is
                        // written as UTF-8.
                        file = File.createTempFile("formalDescription", "");
                        System.out.println("externalised in "+file.getAbsolutePath());
                        out = new OutputStreamWriter(new FileOutputStream(file),"utf-8");
                        AttributesImpl newAtts = new AttributesImpl(attributes);

                        // Attributes whose local name is datatype are dropped from the copy, then
                        // rdf:resource holding the file's URI is added.
                        for (int i=0;i<newAtts.getLength();i++)
                        {
                            if (newAtts.getLocalName(i).equals("datatype"))
                                newAtts.removeAttribute(i);
                        }
                        newAtts.addAttribute(RDF_NS_STR, "resource", "rdf:resource", null, file.toURI().toString());
                        // Reassigning attributes makes super.startElement pass the modified set
                        // on, so the built element has rdf:resource and, because its characters
                        // are diverted, no text.
                        attributes = newAtts;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                super.startElement(namespaceURI, localName, qualifiedName, attributes);
            }

            public void endElement(String namespaceURI, String localName, String qualifiedName)
                    throws SAXException
            {
                // Closing here completes the file, and clearing the flag lets later text reach the
                // document again.
                if (isReadingIntoFile && "formalDescription".equals(localName))
                {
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
                super.endElement(namespaceURI, localName, qualifiedName);
            }

            // While diverting, a chunk that fails to write is printed and lost, and parsing goes
            // on.
            public void characters(char[] chars, int start, int length)
                    throws SAXException
            {
                if (isReadingIntoFile)
                {
                    try {
                        out.write(chars, start, length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                    super.characters(chars, start, length);
            }

            // Whitespace inside formalDescription is kept in the file just like other text.
            public void ignorableWhitespace(char[] chars, int start, int length)
                    throws SAXException
            {
                if (isReadingIntoFile)
                {
                    try {
                        out.write(chars, start, length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                    super.ignorableWhitespace(chars, start, length);
            }
        });
        // Parse errors propagate to the caller as JDOMException or IOException.
        Document result = builder.build(reader);

        return result;
    }

    /**
     * Wraps root in a new Document and pretty-prints it to a string. JDOM lets an element have
     * only one parent, so root must not already belong to a document or element.
     */
    public String newXMLDocument(Element root)
            throws JDOMException,IOException
    {
        StringWriter result = new StringWriter();
        Document doc = new Document(root);
        outputter.output(doc, result);
        return result.toString();
    }

    /**
     * Returns the XPath string value; evaluation exceptions are printed and reported as "".
     */
    public String valueOf(XPath path, Element element)
    {
        try {
            return path.valueOf(element);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the first matching node, or null when nothing matches or evaluation throws.
     */
    public Object getSingleNode(XPath path, Element element)
    {
        try {
            return path.selectSingleNode(element);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Checks direct children only, not deeper descendants.
     */
    public boolean hasChild(Element elem, String name, Namespace ns) {
        List l = elem.getChildren(name, ns);
        return !l.isEmpty();
    }

    /**
     * Narrows both values with intValue, which keeps the low 32 bits, so 4294967326L becomes 30.
     */
    public String createTimeIndi(long cpuTime, long wallClockTime)
    {
        return createTimeIndi(new Long(cpuTime).intValue(),
                new Long(wallClockTime).intValue());
    }

    /**
     * Wraps one TimeResource in rdf:RDF with the mw namespace declared and xml:base set to its
     * URI. On error it returns a plain message string, not XML.
     */
    public String createTimeIndi(int cpuTime, int wallClockTime)
    {
        try {
            Element root = createTimeResource(cpuTime, wallClockTime);
            Element rdf = new Element("RDF",RDF_NS);
            // now set Namespaces
            rdf.addNamespaceDeclaration(MW_NS);
            // set RDF Base (xml:base)
            rdf.setAttribute("base",MW_NS.getURI(),Namespace.XML_NAMESPACE);
            rdf.addContent(root);
            return newXMLDocument(rdf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Some problem occured while creating an OWL Failure: " + ex.getMessage();
        }
    }

    /**
     * Same narrowing as createTimeIndi(long, long), but returns the bare TimeResource element
     * without an RDF wrapper.
     */
    public Element createTimeIndiElement(long cpuTime, long wallClockTime)
    {
        return createTimeResource(new Long(cpuTime).intValue(),
                new Long(wallClockTime).intValue());
    }
    /**
     * Return Element <TimeResource> with given values for
     * wallClockTime and cpuTime
     */
    public static Element createTimeResource(int cpuTime, int wallClockTime)
    {
        Integer t = new Integer(cpuTime);
        Integer elapsedTime = new Integer(wallClockTime);
        Element timeResource = new Element("TimeResource",MW_NS);
        Element wallClockTimeElement = new Element("wallClockTime",MW_NS);
        Element cpuTimeElement = new Element("cpuTime",MW_NS);
        wallClockTimeElement.addContent(elapsedTime.toString());
        // For (30, 45) this gives cpuTime text "30" and wallClockTime text "45", each with
        // rdf:datatype set to RDFS_NS_STR plus "integer"; cpuTime is added first.
        wallClockTimeElement.setAttribute("datatype", RDFS_NS_STR + "integer", RDF_NS);
        cpuTimeElement.addContent(t.toString());
        cpuTimeElement.setAttribute("datatype", RDFS_NS_STR + "integer", RDF_NS);

        timeResource.addContent(cpuTimeElement);
        timeResource.addContent(wallClockTimeElement);
        return timeResource;
    }
    /**
     * Return Element <TimeResource>
     */
    public static Element createTimeResource(long start, long timeout)
    {
        // wallClockTime becomes the milliseconds since start and cpuTime is 0; a start 1500 ms ago
        // gives 1500. Differences beyond Integer.MAX_VALUE wrap when narrowed.
        Integer elapsedTime = new Integer((new Long(System.currentTimeMillis()
                - start)).intValue());
        Integer t = new Integer(0);
        return createTimeResource(t.intValue(), elapsedTime.intValue());
    }

    /**
     * Builds rdf:RDF holding mw:OmdocTheory, with the given string as the text of
     * mw:formalDescription. The string is stored as text, so its markup is escaped on output;
     * generateTheorems reads it back with getText and parses it again as XML.
     */
    public String createTheory(String formalDescriptionStr)
    {
        try {
            Element rdf = new Element("RDF",RDF_NS);
            // now set Namespaces
            rdf.addNamespaceDeclaration(MW_NS);
            // set RDF Base (xml:base)
            rdf.setAttribute("base",MW_NS.getURI(),Namespace.XML_NAMESPACE);

            Element res = new Element("OmdocTheory",MW_NS);
            // The ID comes from the current time in milliseconds, so two theories created in the
            // same millisecond get the same ID.
            res.setAttribute("ID","OMDoc_Theory_" + System.currentTimeMillis(), RDF_NS);

            Element formalDescription = new Element("formalDescription",MW_NS);
            formalDescription.addContent(formalDescriptionStr);

            res.addContent(formalDescription);

            rdf.addContent(res);

            return newXMLDocument(rdf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Some problem occured while creating an OWL OmdocTheory: " + ex.getMessage();
        }
    }

    /**
     * Builds rdf:RDF with mw:Failure holding m in mw:message, plus a sibling TimeResource measured
     * from start. Unlike createTheory and createTimeIndi it sets no xml:base, and the outputter
     * declares the mw prefix where the elements need it.
     */
    public String createFailure(String srv, long start, long timeout, String m)
    {
        try {
            Element rdf = new Element("RDF",RDF_NS);
            Element root = new Element("Failure",MW_NS);
            Element messageNode = new Element("message",MW_NS);
            Element timeResource = createTimeResource(start, timeout);
            messageNode.addContent(m);

            root.addContent(messageNode);
            rdf.addContent(root);
            rdf.addContent(timeResource);

            return newXMLDocument(rdf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Some problem occured while creating an OWL Failure: " + ex.getMessage();
        }
    }

    /**
     * Returns the whole file as a string, or null on any IOException, including a missing file;
     * the finally block closes the stream on both paths.
     */
    public String readFile(String fileName) {
        FileInputStream in=null;
        try {
            in = new FileInputStream(fileName);
            StringBuffer tem = new StringBuffer();
            // Reads one char at a time, decoding the file as UTF-8.
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            // read() returns -1 at end of stream; every other value is one UTF-16 char.
            int c = reader.read();
            while (c > -1) {
                tem.append((char) c);
                c = reader.read();
            }
            in.close();
            return tem.toString();
        }
        catch (IOException wrong) {

        } finally
        {
            if (in!=null)
                try { in.close(); } catch (Exception ex) {}
        }
        return null;
    }

    /**
     * Same rdf:RDF wrapper as createFailure, but with no time resource.
     */
    public String createConfirmation(String name) {
        try {
            Element rdf = new Element("RDF",RDF_NS);
            Element root = new Element("Confirmation",MW_NS);
            Element messageNode = new Element("message",MW_NS);
            // The name is the text of the message element inside Confirmation.
            messageNode.addContent(name);
            root.addContent(messageNode);

            rdf.addContent(root);

            return newXMLDocument(rdf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Some problem occured while creating an OWL Confirmation: " + ex.getMessage();
        }
    }

    public static void main(String[] args) throws Exception
    {
        // A separate instance needs the initialize() call before parsing, because the implicit
        // constructor sets up nothing.
        OMDocJDom dom = new OMDocJDom();
        dom.initialize();
        String content = dom.readFile("C:/Temp/puz.omdoc");
        System.out.println(content);
        Element root = dom.getRootElement(content);
        System.out.println(root);
        System.out.println("hi");
    }

}
