/*
 * Turns an RDF/XML theory document and a time-resource document into an RDF result that carries
 * transformed input text. generateTheorems parses both strings with the shared OMDocJDom instance
 * and builds an ID from the root's xml:base and the first child's non-empty rdf:ID. It then takes
 * the first formalDescription text, runs it through an XSLT stylesheet and hands the output to
 * createResult. An exception along the way, or the lack of a usable ID, becomes a Failure document
 * from OMDocJDom.createFailure instead of being thrown. All instances share one static logger and
 * one file appender.
 */
package org.zennoza.onto;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MathsaidService
{
    private int defaultTime = 60;
    /**
     *  OMDocParsing tool.
     */
    protected OMDocJDom omdocJDom;
    protected String name;
    /**
     *  The Concept accepted to the SolverIndi as Input.
     */
    public String acceptedConcept = "OmdocTheory";
    /**
     *  The potential results of this solver
     */
    public String resultConcept = "OmdocTheory";
    private static Logger logger = Logger.getLogger("MathsaidService");
    /**
     * Static fields initialize in textual order, so this path must stay above the appender line
     * that reads it; placed below, newAppender would receive null.
     */
    private static String logFileName = "/home/demo/import/MathServe/logs/Mathsaid.log";
    /**
     * Opened once at class load; stays null when the log file cannot be opened, because
     * newAppender swallows the exception.
     */
    private static FileAppender appender = newAppender(logFileName);
    private static String xsltFileName = "/home/demo/import/MathServe/etc/xsl/omdoc/omdoc2mathsaid.xsl";
    private static int maxInputLength = 100000;
    private static int maxOutputLength = 80000;

    /**
     * The appender check stops repeated construction from attaching the shared appender again,
     * which would write every log line once per instance.
     */
    public MathsaidService()
    {
        omdocJDom = OMDocJDom.getInstance();
        logger.setLevel(Level.ALL);
        if (!logger.getAllAppenders().hasMoreElements())
            logger.addAppender(appender);
    }

    /**
     * Returns an XML string either way: a result document from createResult, or a Failure document
     * whose time resource counts milliseconds since start. Unparseable input makes getRootElement
     * throw, which lands in the catch below.
     */
    public String generateTheorems(String omdocTheory, String indiTime)
    {
        long start = System.currentTimeMillis();
        long timeout = System.currentTimeMillis();
        Element omdocroot;
        Element indiroot;
        String base;
        Element axioms = null;
        String axiomsid = null;
        int cputime = 0;
        int wallclocktime = 0;
        Element nodes = null;
        try
        {
            omdocroot = omdocJDom.getRootElement(omdocTheory);
            indiroot = omdocJDom.getRootElement(indiTime);

            logger.debug("omdocTheory root: " + omdocroot);

            // Null when the root has no xml:base attribute.
            base = omdocroot.getAttributeValue("base",
                    Namespace.XML_NAMESPACE);
            logger.info("... parsing, took me " +
                    (System.currentTimeMillis() - start) + " msecs");

            // loop over children of omdocroot, if a child has RDF_ID
            // attribute, set that as axiomsid, break the loop then
            List kids = omdocroot.getChildren();
            // Scans direct children in order and keeps the first with a non-empty rdf:ID; for
            // example, base "B#" and ID "T1" give "B#T1".
            int i = 0;
            while (i < kids.size())
            {
                axioms = (Element) kids.get(i);
                axiomsid = omdocJDom.valueOf(omdocJDom.RDF_ID, axioms);
                // valueOf gives "" both when the attribute is missing and when the XPath fails. So
                // this test also rejects an empty value.
                if (axiomsid != null && axiomsid.length() > 0)
                {
                    axiomsid = base + axiomsid;
                    break;
                }
                i++;
            }
            // Also reached when the root has no children, since axiomsid then keeps its null start
            // value.
            if (axiomsid == null || axiomsid.length() == 0)
            {
                return omdocJDom.createFailure(base, start, timeout,
                        "Problem has to be of class " + acceptedConcept + "!");
            }

            logger.info("[MathsaidService] axioms ID: " + axiomsid);
            // Only a syntax check: a malformed ID throws IllegalArgumentException, which the catch
            // turns into a Failure.
            URI.create(axiomsid);

            // The XPath searches all descendants and returns the first match; with none, desc is
            // null and getText throws, ending in a Failure.
            Element desc = (Element)
                    OMDocJDom.OMDOC_THEORY_FORMAL_DESCRIPTIONS.selectSingleNode(omdocroot);
            // strip off xml tag.
            String formalDescription = desc.getText();
            // The stylesheet is loaded from disk on every call.
            Transformer transformer =
                    TransformerFactory.newInstance().newTransformer(
                            new StreamSource(xsltFileName));
            StringWriter sw = new StringWriter();
            // The description text is itself parsed as XML by the reader from newInputReader, with
            // external entities off, so text that is not well-formed XML fails the transform.
            transformer.transform(
                    new SAXSource(newInputReader(),
                            new InputSource(new StringReader(formalDescription))),
                    new StreamResult(sw));
            String mathsaidinput = sw.toString();

            logger.info("[MathsaidService] input: " + mathsaidinput);

            // hole die Zeit
            Double d = (Double) OMDocJDom.TIME_RESOURCE_WC.numberValueOf(indiroot);
            if (!d.isNaN())
                wallclocktime = d.intValue();

            logger.info("[MathsaidService] time: " + wallclocktime);

            return createResult(axiomsid, mathsaidinput, start, timeout);
        } catch (Exception e)
        {
            e.printStackTrace();
            return omdocJDom.createFailure(axiomsid, start, timeout,
                    "Error: " + e.getMessage());
        }
    }

    /**
     * Wraps result as the text of mw:formalDescription inside an element named by resultConcept,
     * under rdf:RDF with xml:base set to the mw namespace URI. Because result is added as text,
     * the outputter escapes markup characters such as <.
     */
    public String createResult(String axiomsid,
            String result, long start, long timeout)
    {
        try
        {
            Element root = new Element("RDF", omdocJDom.RDF_NS);
            // set Namespaces
            root.addNamespaceDeclaration(omdocJDom.MW_NS);
            // set RDF Base (xml:base)
            root.setAttribute("base", omdocJDom.MW_NS.getURI(),
                    Namespace.XML_NAMESPACE);
            // create result element
            Element theoryResult = new Element(resultConcept, omdocJDom.MW_NS);
            Element formalDescription = new Element("formalDescription",
                    omdocJDom.MW_NS);
            formalDescription.addContent(result);
            theoryResult.addContent(formalDescription);
            root.addContent(theoryResult);

            return omdocJDom.newXMLDocument(root);
        } catch (Exception e)
        {
            e.printStackTrace();
            return omdocJDom.createFailure(axiomsid, start, timeout,
                    e.getMessage());
        }
    }

    /**
     * Builds a namespace-aware SAX reader with external entities and external DTD loading turned
     * off. The third feature name is parser-specific; a parser without it throws here, and
     * generateTheorems reports that as a Failure.
     */
    private static XMLReader newInputReader() throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return spf.newSAXParser().getXMLReader();
    }

    /**
     * Opens fileName in overwrite mode (append false), so each class load truncates the log. Any
     * exception yields null.
     */
    public static FileAppender newAppender(String fileName)
    {
        FileAppender appender = null;
        // Append message to file
        try
        {
            appender = new FileAppender(new SimpleLayout(), fileName, false);
        } catch (Exception e)
        {
        }
        return appender;
    }

    /**
     * Manual run: wraps a file's content as a theory, pairs it with a 30/30 time resource and
     * prints the generated result.
     */
    public static void main(String[] args)
    {
        MathsaidService h = new MathsaidService();
        OMDocJDom omdocJDom = OMDocJDom.getInstance();

        int cputime = 30;
        int wallclocktime = 30;
        String indi = omdocJDom.createTimeIndi(cputime, wallclocktime);
        String thy = omdocJDom.createTheory(
                omdocJDom.readFile(
                        "/home/demo/mathsaid/demo2-init-natlist.omdoc"));

        String indi2 = h.generateTheorems(thy, indi);

        System.out.println(indi2);
    }
}
