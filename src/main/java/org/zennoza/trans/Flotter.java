package org.zennoza.trans;

import dk.almeren.tc.JProf;

import java.io.File;
import java.net.URI;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.atp.TSTP2X;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;

/**
 *  Class to call the Flotter prover in order to compute a FOL problem in CNF
 * from a FOL problem in FOF. Communication is done via OWL/RDF and the class 
 * implements the tstpFOF2CNF operation.
 */
public class Flotter extends BasicService {

    //PROPERTY for the Flotter prover
    public String FLOTTER_HOME = getSystemProperty("flotter.home", "FLOTTER_HOME");
    /**
     * Built once from FLOTTER_HOME when the instance is created, so FLOTTER_HOME must stay
     * declared above this line. This array is passed as the environment to both shell commands.
     */
    public String[] flotter_envs = {"FLOTTER_HOME=" + FLOTTER_HOME};
    public String flotterExecutable = findSystemExecutable(FLOTTER_HOME, "spass", "SPASS.exe");
    public String dfg2tptpExecutable = findSystemExecutable(FLOTTER_HOME, "dfg2tptp", "DFG2TPTP.exe");
    private String logFileName = getSystemProperty("flotter.log.file", "FLOTTER_LOG_FILE");
    // Necessary Class variable
    protected TSTP2X tstp2X;
    /**
     * Static, yet reassigned by every constructor from OWLJDom.getInstance().
     */
    private static OWLJDom owlJDom;
    private OntoReasoner reasoner;
    private static String sep = File.separator;

    private final static int defaultTime = 100;

    private static Logger logger = Logger.getLogger("Flotter");
    /** 
     * The regular and only constructor
     */
    public Flotter() {

        tstp2X = new TSTP2X();
        owlJDom = OWLJDom.getInstance();
        reasoner = PellReasoner.getNewReasoner();
        logger.setLevel(Level.ALL);
        FileAppender appender = null;
        // Logger.getLogger("Flotter") returns the same logger for every instance. Without this
        // check, each new Flotter would add one more appender and every log line would be written
        // again.
        if (!logger.getAllAppenders().hasMoreElements()) {
        // The false flag makes the log file be overwritten rather than appended to.
        try { appender = new FileAppender(new SimpleLayout(), logFileName, false); } catch (Exception e) {}
        logger.addAppender(appender);
        }
    }

    /**
     * wrapper method that does the conversion of FOL(FOF) proving problems into
     * CNF problems, using the Flotter and dfg2tptp executables
     * 
     * @param owlDoc RDF/OWL document describing an ontology and a proving problem
     * @return RDF/OWL doc describing the transfromed problem, i.e. informations about
     * the CNF problem or a failure document describing some error.
     */

    public String tstpFOF2CNF(String owlDoc) {
        // Both start times go into the success document and the failure document alike.
        long startTimeMillis = System.currentTimeMillis();
		long startCPUMillis = JProf.getCurrentThreadCpuMillis();

        File inFile = null;
        File outFile = null;
        File tptpFile = null;
        // Stays null until the problem element is found, so an early failure reports a null
        // problem id.
        String probId = null;
        URI probURI = null;
        int timeSpan = 0;
        try {
          	// read the input document into the reasoner
            reasoner.tellIndividual(owlDoc);
            
            // Number of problemInstance extracted
            int cnt = 1;

            // Get RootElement of Document
            Element rootElement = owlJDom.getRootElement(owlDoc);
            String baseURI = rootElement.getAttributeValue("base",Namespace.XML_NAMESPACE);
            logger.debug("[flotter] : " + rootElement);

            // Descend XMLTree to selected Elements
            Element tstpCNFProblem = (Element) (owlJDom.TSTP_FOF_PROBLEM.selectSingleNode(rootElement));
            if( tstpCNFProblem == null) {
                return owlJDom.createFailure(probId,startTimeMillis,startCPUMillis,"The proving problem given to tstpCNF2CNF must be an individual of the concept TstpFOFProblem");
            }
            probId = baseURI + owlJDom.valueOf(owlJDom.RDF_ID, tstpCNFProblem);
            // A malformed id makes URI.create throw, and the catch below turns that into a failure
            // document.
            probURI = URI.create(probId);

            // Extract the TSTP FOF code
            logger.debug("[flotter] prob ID: "+probId);
            
            String fof = reasoner.valueOf("formalDescription", probURI);

            logger.debug("[flotter] FOF: "+fof);
            
            // A missing or empty formal description ends in the failure document, not in a call to
            // Flotter.
            if (fof == null || fof.equals("")) throw new Exception("FOF problem is of wrong type!");
            
            // make the input for Flotter out of it, using tstp2X of MathServ
            
            String dfgInput = tstp2X.tstp2X(fof,"dfg","rm_equality:rstfp");

            String inLogic = reasoner.valueOf("inLogic", probURI);
        
            // create the temporary files
            inFile = File.createTempFile("flotter",".in");
            outFile = File.createTempFile("flotter",".out");
            tptpFile = File.createTempFile("flotter",".tptp");

            writeFile(inFile, dfgInput);

            //command to Execute Flotter and create an output
            String execCommand = flotterExecutable + " -PGiven=0 -PProblem=0 -Flotter " + inFile.getAbsolutePath() + " > "  + outFile.getAbsolutePath();
            logger.debug("[flotter] command: "+ execCommand);
            String[] command = {"sh",
					    	      "-c",
							    	  execCommand};
        
            // Execute Flotter to create an output
            logger.debug("[flotter] starting translation...");
            // Flotter must have finished writing outFile before dfg2tptp reads it. Keep these two
            // runs in this order.
            exec(command,flotter_envs,false,true);

            //command to convert the Flotter output into TPTP
            execCommand = dfg2tptpExecutable + " " + outFile.getAbsolutePath() + " " + tptpFile.getAbsolutePath();
            logger.debug("[flotter] command: "+ execCommand);
            String[] command1 = {"sh",
					    	      "-c",
							    	  execCommand};
        
            // Execute dfg2tptp on the Flotter output
            logger.debug("[flotter] starting translation...");
            exec(command1,flotter_envs,false,true);

            logger.debug("reading result..." + tptpFile.getAbsolutePath());
            String cnfClauses = readFile(tptpFile);
          
            // timeRes names a time resource whose wallClockTime holds the limit. Without timeRes,
            // defaultTime (100) is used. A non-numeric value makes parseInt throw, which yields a
            // failure document.
            String maxTime = reasoner.valueOf("timeRes", probURI);
            logger.debug(maxTime);
            if (maxTime == null) {
                timeSpan = defaultTime;
            } else {
                timeSpan = Integer.parseInt(reasoner.valueOf("wallClockTime", maxTime));
            }

            // Create the final document and return it
            String result = createCNFProblem(cnfClauses, probURI, timeSpan, startTimeMillis, startCPUMillis, inLogic);
            return result;
        } catch (Exception e) {
        	// Every exception becomes a failure document. The method never throws.
        	logger.debug("[flotter] Exception " + e);
            return owlJDom.createFailure(probId,startTimeMillis,startCPUMillis,"A problem occured during the Flotter tstpFOF2CNF transformation\n" + e);

        } finally {
        	// This also runs on the early return for a missing problem element, when all three
        	// files are still null. A failed delete is only logged.
        	try {
        		if (inFile != null)inFile.delete();
        		if (outFile != null)outFile.delete();
        		if (tptpFile != null)tptpFile.delete();
        	} catch (Exception e) {
        		logger.debug("[flotter] Exception " + e);
        	}
        }
    }

    /**
     * Builds the RDF answer for the CNF problem. On error it returns a plain message string, not
     * RDF.
     */
    private String createCNFProblem(String response, URI prob, int timeSpan, long startTimeMillis, long startCPUMillis,  String inLogic) {
        // create an OWL  document which  describes the transformation output problem

        try {
            // create basic structure of answer document
            Element rdf = new Element("RDF", owlJDom.RDF_NS);
            // The answer always uses this fixed base, whatever the base of the input.
            rdf.setAttribute("base", "http://www.zennoza.org/owl/zennoza.owl#", Namespace.XML_NAMESPACE);
            rdf.addNamespaceDeclaration(owlJDom.MW_NS);

            //create TstpCNFProblem individual
            Element tstpCNFProblem = new Element("TstpCNFProblem",owlJDom.MW_NS);
            // The ID has no separator before the time. Fragment "p1" at time 1000 gives
            // "flotter_CNF_for_p11000". A URI without a fragment puts "null" in its place.
            tstpCNFProblem.setAttribute("ID", "flotter_CNF_for_" + prob.getFragment() + System.currentTimeMillis(), owlJDom.RDF_NS);
            // format
            Element format = new Element("format", owlJDom.MW_NS);
            format.setAttribute("resource", "http://www.zennoza.org/owl/zennoza.owl#TSTP", owlJDom.RDF_NS);
            // response
            Element responseElem = new Element("formalDescription", owlJDom.MW_NS);
            responseElem.addContent(response);
            //inLogic
            Element inLogicElem = new Element("inLogic", owlJDom.MW_NS);
            inLogicElem.setAttribute("resource", inLogic, owlJDom.RDF_NS);
            // original problem
            Element original = new Element("cnfFor", owlJDom.MW_NS);
            original.setAttribute("resource", prob.toString(), owlJDom.RDF_NS);
            // time resource
            Element tRes = new Element("timeRes", owlJDom.MW_NS);
            Element tResRes = new Element("TimeResource", owlJDom.MW_NS);
            Element wallClockTime = new Element("wallClockTime", owlJDom.MW_NS);
            wallClockTime.addContent((new Integer(timeSpan)).toString());
            wallClockTime.setAttribute("datatype", "http://www.w3.org/2001/XMLSchema#positiveInteger", owlJDom.RDF_NS);
            tResRes.addContent(wallClockTime);
            tRes.addContent(tResRes);
            // The time resource is added as a sibling of the problem, not inside it.
            Element tResource = owlJDom.createTimeResource(startTimeMillis, startCPUMillis);

            // put together
            tstpCNFProblem.addContent(responseElem);
            tstpCNFProblem.addContent(inLogicElem);
            tstpCNFProblem.addContent(original);
            tstpCNFProblem.addContent(tRes);
            rdf.addContent(tstpCNFProblem);
            rdf.addContent(tResource);

            return owlJDom.newXMLDocument(rdf);
        } catch (Exception e) {
            e.printStackTrace();
            return "Some problem occured while creating the OWL answer: " + e.getMessage();
        }

    }
    public static void main(String[] args) throws Exception {
    	String msHome = System.getProperty("mathserv.home");
        Flotter flotter = new Flotter();
		String problem = readFile(msHome + "/examples/owl/fof2.owl");
    			System.out.println("problem: "+problem);
		try {
		    String result2 = flotter.tstpFOF2CNF(problem);
		    logger.info("result2: "+ result2);
		}catch(Exception e) {
		    e.printStackTrace();
		}
    }
}
