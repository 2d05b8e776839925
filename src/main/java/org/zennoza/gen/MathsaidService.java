package org.zennoza.gen;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;

/**
 * This is the class implementing the interface of the Mathsaid service to MathServe.
 */
public class MathsaidService extends BasicService {

    /* Default time, if no timeIndi given */
    private int defaultTime            = 60;

    /** The OMDocJDom used by the service. */
    protected OMDocJDom omdocJDom;

    /** The name of the service. */
    protected String name;

    /** The concept the service accepts. */
    public String acceptedConcept = "OmdocTheory";

    /** The concept the service produces. */
    public String resultConcept = "OmdocTheory";

    /** The logger for the log4j logs. */
    private static Logger logger = Logger.getLogger("MathsaidService");

    /** The name of the log file for log4j. */
    private static String logFileName = msHome + "/logs/Mathsaid.log";

    /** The appender for the log4j log files. */
    private static FileAppender appender = newAppender(logFileName);

    /**
     * Stylesheet applied to the formal description before it is written out as service input.
     */
    private static String xsltFileName = msHome + "/etc/xsl/omdoc/omdoc2mathsaid.xsl";

    /**
     * These limits are not read anywhere in this class.
     */
    private static int maxInputLength = 100000;
    private static int maxOutputLength = 80000;

    public MathsaidService () {
        this.omdocJDom = OMDocJDom.getInstance();
        // The logger is shared and static, so the appender is attached only if none exists yet;
        // otherwise every new instance would add another copy and each line would be logged once
        // per instance.
        this.logger.setLevel(Level.ALL);
        if (!this.logger.getAllAppenders().hasMoreElements()) {
            this.logger.addAppender(this.appender);
        }
    }


    /**
     * Generate theorems.
     * @param omdocTheoryXml - an omdoc:theory of concept acceptedConcept represented as an RDF/XML
     *                         string
     * @param timeIndiXml - how long the service is allowed to run (given in secs) as
     *                      an RDF/XML string containing a mw:TimeResource
     */
    public String generateTheorems(String omdocTheoryXml, String timeIndiXml) {
        // Both timestamps are taken at entry and never updated, so failure documents always report
        // an elapsed wall-clock time of roughly zero at the stop time.
        long startTimeMathServe = System.currentTimeMillis(); long stopTimeMathServe  = System.currentTimeMillis();
        String axiomsUriStr = null;
        StringWriter result = null;

        String input=null, output=null;

        try {

            Element omdocTheory =  omdocJDom.getRootElement(omdocTheoryXml);
            Element timeIndi    =  omdocJDom.getRootElement(timeIndiXml);

            String baseUri = omdocTheory.getAttributeValue("base", Namespace.XML_NAMESPACE);
            long endTime = System.currentTimeMillis();
            this.logger.info("... parsing, took me " + (endTime - startTimeMathServe) + " msecs");

            List children = omdocTheory.getChildren();
            Element axioms = null;
            // Only the first child that carries an rdf:ID counts, and the axioms URI is the
            // xml:base of the theory followed by that ID.
            for (int i = 0; i < children.size(); i++) {
                Element child = (Element)children.get(i);
                String rdfId  = omdocJDom.valueOf(OMDocJDom.RDF_ID, child);

                // valueOf returns the empty string rather than null for a child without an
                // rdf:ID, so an empty value is no match either.
                if (rdfId != null && rdfId.length() > 0) {
                    axiomsUriStr = baseUri + rdfId;
                    axioms = child;
                    break;
                }
            }

            // Without a child that has an rdf:ID, the input is rejected as not being an accepted
            // theory.
            if (axiomsUriStr == null)
                return omdocJDom.createFailure(baseUri, startTimeMathServe, stopTimeMathServe, "Problem has to be of class " + this.acceptedConcept + "!");

            this.logger.info("[MathsaidService] axioms ID: " + axiomsUriStr);

            URI axiomsUri = URI.create(axiomsUriStr);

            // Takes the first mw:formalDescription found at any depth; if there is none, getText
            // throws and the catch block returns a failure document.
            Element formalDescriptionElementProp = (Element)OMDocJDom.OMDOC_THEORY_FORMAL_DESCRIPTIONS.selectSingleNode(omdocTheory);
            String omdocTheoryAtts = formalDescriptionElementProp.getText();

            this.logger.debug("omdocTheory: "+omdocTheoryAtts);

            //read XSL file
            String xslFilestr = xsltFileName;
            javax.xml.transform.Source xslt = new javax.xml.transform.stream.StreamSource(xslFilestr);

            //create a transformer factory
            javax.xml.transform.TransformerFactory xformFactory = javax.xml.transform.TransformerFactory.newInstance();
            //instantiate a transformer with the template
            javax.xml.transform.Transformer transformer = xformFactory.newTransformer(xslt);

            StringReader stringReader = new StringReader(omdocTheoryAtts);
            StringWriter stringWriter = new StringWriter();

            // pipe input to output using xslt, output is in stringWriter (not stringReader)
            javax.xml.parsers.SAXParserFactory parserFactory = javax.xml.parsers.SAXParserFactory.newInstance();
            // Namespace awareness is needed so the stylesheet can match elements by namespace URI.
            parserFactory.setNamespaceAware(true);
            org.xml.sax.XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // Every external entity or DTD reference resolves to empty content, so the stylesheet
            // input never causes files or URLs to be fetched.
            xmlReader.setEntityResolver(new org.xml.sax.EntityResolver() {
                public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
                    return new org.xml.sax.InputSource(new StringReader(""));
                }
            });
            javax.xml.transform.Source src = new javax.xml.transform.sax.SAXSource(xmlReader, new org.xml.sax.InputSource(stringReader));
            javax.xml.transform.Result res = new javax.xml.transform.stream.StreamResult(stringWriter);
            transformer.transform(src, res);  // writes output of trafo into stringWriter (not stringReader!)

            // output transformed string
            String newInput = new String(stringWriter.toString().getBytes(),"UTF-8");
            this.logger.info("[MathsaidService] input: \n" + newInput);

            int timeOut = 0;

            // A missing wallClockTime evaluates to NaN, which leaves the timeout at 0.
            Double timeResource = (Double)OMDocJDom.TIME_RESOURCE_WC.numberValueOf(timeIndi);
            if (!timeResource.isNaN())
                timeOut = timeResource.intValue();

            // Changing user.dir affects the whole JVM, not just this call.
            System.setProperty("user.dir", msHome+sep+"thirdParty"+sep+"mathsaid");
            String fileName = msHome + "/etc/data/gen/fail.dat";
            writeFile(fileName,newInput);

            output="foo";

            return "foo";

        } catch (Exception e) {
            e.printStackTrace();
            // axiomsUriStr is still null if the failure happened before the axioms child was
            // found.
            return this.omdocJDom.createFailure(axiomsUriStr, startTimeMathServe, stopTimeMathServe, "Error: " + e.getMessage());
        }
    }

    /**
     * Wraps a theory string as text inside mw:formalDescription in a result document, so any
     * markup in it is escaped rather than nested; on error it returns a failure document instead.
     */
    public String createResult(String resultUri, String omdocTheory, long startTime, long endTime) {
        try {
            Element rdf = new Element("RDF", OMDocJDom.RDF_NS);

            rdf.addNamespaceDeclaration(OMDocJDom.MW_NS);
            rdf.setAttribute("base", OMDocJDom.MW_NS.getURI(), Namespace.XML_NAMESPACE);

            Element theorem = new Element(this.resultConcept, OMDocJDom.MW_NS);

            Element formalDescription = new Element("formalDescription", OMDocJDom.MW_NS);
            formalDescription.addContent(omdocTheory);

            theorem.addContent(formalDescription);

            rdf.addContent(theorem);

            return omdocJDom.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            return omdocJDom.createFailure(resultUri, startTime, endTime, e.getMessage());
        }
    }

    /**
     * Creates a new FileAppender.
     *
     * @param filename The filename of the file for the FileAppender.
     * @return A new FileAppender for filename filename,
     * null if such an appender could not be created.
     */
    public static FileAppender newAppender(String filename) {
        FileAppender app = null;
        try {
            // The false argument truncates the log file each time an appender is created rather
            // than appending to it.
            app = new FileAppender(new SimpleLayout(), filename, false);
        } catch (Exception e) {
            app = null;
        }

        return app;
    }

    public static void main(String [] args) {
        // Set after JVM startup, this property may not change the default charset that
        // String.getBytes already uses.
        System.setProperty("file.encoding","ISO-8859-1");
        MathsaidService service = new MathsaidService();
        OMDocJDom omdocJDom = OMDocJDom.getInstance();

        int timeInSecs = 30;
        String timeIndiXml = omdocJDom.createTimeIndi(timeInSecs, timeInSecs);

        String omdocTheoryXml = omdocJDom.createTheory(omdocJDom.readFile(msHome + "/examples/omdoc/util-and-commutes.omdoc"));

        String ret =
            service.generateTheorems(omdocTheoryXml, timeIndiXml);
        System.out.println(ret);
    }


}
