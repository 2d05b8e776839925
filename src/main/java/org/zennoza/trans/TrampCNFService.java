/*
 * Turns an OWL/XML proving problem into an OWL/XML answer holding its clausal normal form and a
 * delta relation. Each request loads the document into a fresh reasoner and reads the problem's
 * formal description, logic and time resource. It passes the Post-syntax text to the clausifier of
 * one shared static Tramp thread, which tstpFOF2CNF first converts from TSTP text. init must run
 * before either request method, because it starts that thread; shutdown and destroy stop it and
 * remove the temporary directory. Request errors come back as failure documents from createFailure
 * rather than as exceptions.
 */
package org.zennoza.trans;

import dk.almeren.tc.JProf;

import java.net.URI;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

import org.apache.axis.transport.http.ServletEndpointContextImpl;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.atp.TSTP2X;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.util.PostCreator;

/** A web service that wraps Tramp's clausifier.
 */
public class TrampCNFService extends BasicService implements ServiceLifecycle {

    private static Logger logger = Logger.getLogger("TrampCNFService");
    /**
     * The log file name comes from getSystemProperty with these two keys; the appender built from
     * it is attached to the logger by the constructor.
     */
    private static String logFileName = getSystemProperty("tramp.cnf.log.file", "TRAMP_CNF_LOG_FILE");
    private static FileAppender appender = newAppender(logFileName);
    private static TSTP2X tstp2X = new TSTP2X();
    private static OWLJDom owlJDom;
    private static OntoReasoner reasoner;
    /**
     * Static, so one Tramp thread serves every instance of this service; init and tstpFOF2CNF
     * replace it with a new thread when needed.
     */
    private static TrampThread theInstance = new TrampThread("CNF");
    private static String proofConcept = "TstpCnfBrFPRefutation";
    /**
     * Becomes the xml:base of every answer, so the bare IDs written by createResult resolve
     * against it.
     */
    private static String servXmlBase = "http://www.zennoza.org/trans/Tramp#";
    /**
     * Set by createResult for each answer and reused there as the target of relatesCNF.
     */
    private String cnfID;
    private boolean busy;
    public ServletEndpointContext endpointContext;
    /**
     * Seconds used when the problem names no time resource; createResult then writes 101 as wall
     * clock time.
     */
    private final static int defaultTime = 100;

    /**
     * Each construction makes the temp directory and reconfigures the shared static logger and
     * owlJDom.
     */
    public TrampCNFService() {
        mkTempDir("trampCNFService");
        owlJDom = OWLJDom.getInstance();
        logger.setLevel(Level.ALL);
        // Drops appenders attached elsewhere, so this logger writes only to the service's own log
        // file.
        logger.removeAllAppenders();
        logger.addAppender(appender);
        busy = false;
    }

    public void init(Object context) throws ServiceException {
        logger.debug("context : " + context.getClass().getName());
        // The context must be a ServletEndpointContext, or this cast throws ClassCastException.
        endpointContext = (ServletEndpointContext) context;
        // A terminated Java thread cannot be started again, so a fresh TrampThread is created
        // instead.
        if (theInstance == null || theInstance.getState() == Thread.State.TERMINATED) {
            theInstance = new TrampThread("CNF");
        }
        // The isAlive check keeps start from being called on a thread that is already running,
        // which would throw.
        if (!theInstance.isAlive()) {
            theInstance.start();
        }
    }

    /**
     * Container lifecycle hook; it stops the shared Tramp thread and deletes the temporary
     * directory.
     */
    public void destroy() {
        logger.debug("destroy() method being called!");
        shutdown();
    }

    /**
     * Synchronized so that writes to the flag go through this object's monitor.
     */
    synchronized private void busy(boolean b) {
        busy = b;
    }

    /**
     * Creates a clausal normal form (CNF) from a TstpFOFProblem.
     * @param owlDoc an OWL/XML document as a String
     * @return an OWL/XML document as a String
     */
    synchronized public String tstpFOF2CNF(String owlDoc) {
        // The whole method is synchronized on this, so calls on one instance run one at a time
        // except while it waits below.
        logger.debug("[trampCNF] : " + owlDoc);
        long startMillis = System.currentTimeMillis();
        long startCpuMillis = JProf.getCurrentThreadCpuMillis();

        // return failure message, if this service is already processing some problem
        if (busy) {
            // A busy service answers at once with a failure document carrying a null problem URI
            // instead of queuing the call.
            return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is too busy right now! Call again later.");
        }

        // wait to make sure the Tramp is up and running
        while (!theInstance.isReady()) {
            try {
                System.out.println("not ready");
                // if Tramp isn't online in 4 seconds, send error messaghe
                if (System.currentTimeMillis() - startMillis <= 4000) {
                    // Object.wait needs the caller to hold the monitor, which this block gives.
                    synchronized (this) {
                        this.wait(1000);
                    }
                } else {
                    theInstance.shutdown();
                    theInstance = new TrampThread("CNF");
                    theInstance.start();
                    return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is too busy right now! Call again later.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is too busy right now! Call again later.");
            }
        }
        // in case something else happened:
        if (!theInstance.isReady()) {
            return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is not ready yet! Call again later.");
        }

        // declare stuff
        String theFOProblem;
        String problemURI = null;
        // Stays true until tellIndividual succeeds, so the finally block only untells an
        // individual that was actually told.
        boolean manualExit = true;
        // This local shadows the static field, so each call works with its own new reasoner.
        OntoReasoner reasoner = null;

        try {
            // set this service to busy
            busy(true);
            // write the OWL problem into the reasoner
            reasoner = PellReasoner.getNewReasoner();
            reasoner.tellIndividual(owlDoc);
            manualExit = false;

            //get the problem ID and the URI of the FOF problem
            Element root = owlJDom.getRootElement(owlDoc);
            String baseURI = root.getAttributeValue("base", Namespace.XML_NAMESPACE);

            logger.debug("[trampCNF] : " + root);

            if (!(owlJDom.hasChild(root, "TstpFOFProblem", OWLJDom.MW_NS))) {
                return owlJDom.createFailure(problemURI, startMillis, startCpuMillis,
                        "The proving problem given to tstp2Cnf must be an individual of the concept TstpFOFProblem");
            } else {
                // get the TstpFOFProblem individual
                Element fofProb = (Element) owlJDom.TSTP_FOF_PROBLEM.selectSingleNode(root);
                if (fofProb != null) {
                    problemURI = baseURI + owlJDom.valueOf(owlJDom.RDF_ID, fofProb);
                    logger.debug("[trampCNF] prob ID: " + problemURI);
                } else {
                    return owlJDom.createFailure(problemURI, startMillis, startCpuMillis,
                        "The proving problem given to tstpFOF2CNF must be an individual of the concept TstpFOFProblem");
                }
                // URI.create throws IllegalArgumentException on a malformed URI; the catch below
                // turns that into a failure document.
                URI probURI = URI.create(problemURI);
                theFOProblem = reasoner.valueOf("formalDescription", probURI);
                logger.debug("[trampCNF] FOF: " + theFOProblem);

                // check if problem was found
                if (theFOProblem == null || theFOProblem.equals("")) {
                    // Thrown instead of returned so the catch builds the failure document with
                    // this message and the problem URI.
                    throw new Exception("FOF problem is of wrong type!");
                }
                // The clausifier takes Post syntax, so the TSTP formula text is converted first.
                String POSTProb = tstp2X.tstp2Post(theFOProblem);
                logger.debug("[trampCNF] POST: " + POSTProb);

                // get the logic of the problem
                String probTimeRes = reasoner.valueOf("inLogic", probURI);
                // call Tramp's clausifier with the problem
                String[] trampresults = theInstance.callTrampClausifier(POSTProb);
                // timeRes holds the URI of a time resource individual, whose wallClockTime is read
                // as an integer. A non-numeric value makes parseInt throw NumberFormatException,
                // which ends in a failure document.
                String probTime = reasoner.valueOf("timeRes", probURI);
                logger.debug("timeRes : " + probTime);
                int timeRestriction = 0;
                if (probTime == null) {
                    timeRestriction = defaultTime;
                } else {
                    timeRestriction = Integer.parseInt(reasoner.valueOf("wallClockTime", probTime));
                }

                // create the OWL/XML result
                String cnfResult = createResult(trampresults[0], trampresults[1], probURI, timeRestriction, startMillis, startCpuMillis, probTimeRes);
                logger.debug("final result : " + cnfResult);
                return  cnfResult;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("[trampCNF] " + e);
            return owlJDom.createFailure(problemURI, startMillis, startCpuMillis, "Some error occurred: " + e.getMessage());
        } finally {
            // Runs after every return and exception: it removes the told individual when one was
            // found, and always clears the busy flag.
            if (!manualExit && problemURI != null) {
                logger.debug("untelling indi");
                reasoner.untellIndividual(problemURI);
            }
            busy(false);
        }
    }

    /**
     * Creates a clausal normal form (CNF) from a Post_problem.
     * @param owlDoc an OWL/XML document as a String
     * @return an OWL/XML document as a String
     */
    synchronized public String post2CNF(String owlDoc) {
        logger.debug("[trampCNF] : " + owlDoc);
        long startMillis = System.currentTimeMillis();
        long startCpuMillis = JProf.getCurrentThreadCpuMillis();

        // return failure message, if this service is already processing some problem
        if (busy) {
            return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is too busy right now! Call again later.");
        }

        // wait to make sure the Tramp is up and running
        theInstance.startTramp();
        // A busy loop of up to 20 seconds with no sleep; the method's monitor stays held the whole
        // time.
        while (!theInstance.isReady() && System.currentTimeMillis() - startMillis <= 20000) {

        }

        // in case something else happened:
        if (!theInstance.isReady()) {
            return owlJDom.createFailure(null, startMillis, startCpuMillis, "Sorry, Tramp is not ready yet! Call again later.");
        }

        // declare stuff
        String problemURI = null;
        boolean manualExit = true;
        OntoReasoner reasoner = null;

        try {
            // set this service to busy
            busy(true);
            // write the OWL problem into the reasoner
            reasoner = PellReasoner.getNewReasoner();
            reasoner.tellIndividual(owlDoc);
            manualExit = false;

            //get the problem ID and the URI of the Post problem
            Element root = owlJDom.getRootElement(owlDoc);
            String baseURI = root.getAttributeValue("base", Namespace.XML_NAMESPACE);

            logger.debug("[trampCNF] : " + root);

            // Only a PostProvingProblem is accepted here.
            if (!(owlJDom.hasChild(root, "PostProvingProblem", OWLJDom.MW_NS))) {
                return owlJDom.createFailure(problemURI, startMillis, startCpuMillis,
                        "The proving problem given to tstp2Cnf must be an individual of the concept TstpFOFProblem");
            } else {
                // get the PostProvingProblem individual
                Element postProb = (Element) owlJDom.POST_PROBLEM.selectSingleNode(root);
                if (postProb != null) {
                    problemURI = baseURI + owlJDom.valueOf(owlJDom.RDF_ID, postProb);
                    logger.debug("[trampCNF] prob ID: " + problemURI);
                } else {
                    return owlJDom.createFailure(problemURI, startMillis, startCpuMillis,
                        "The proving problem given to post2CNF must be an individual of the concept PostProvingProblem");
                }
                URI probURI = URI.create(problemURI);
                // The formal description is already Post syntax, so it goes to the clausifier
                // without TSTP conversion.
                String POSTProb = reasoner.valueOf("formalDescription", probURI);
                logger.debug("[trampCNF] POST: " + POSTProb);

                // get the logic of the problem
                String probTimeRes = reasoner.valueOf("inLogic", probURI);
                // call Tramp's clausifier with the problem
                String[] trampresults = theInstance.callTrampClausifier(POSTProb);
                String probTime = reasoner.valueOf("timeRes", probURI);
                logger.debug("timeRes : " + probTime);
                int timeRestriction = 0;
                // Same time rule as tstpFOF2CNF: no timeRes means defaultTime, otherwise that
                // resource's wallClockTime.
                if (probTime == null) {
                    timeRestriction = defaultTime;
                } else {
                    timeRestriction = Integer.parseInt(reasoner.valueOf("wallClockTime", probTime));
                }

                // create the OWL/XML result
                String cnfResult = createResult(trampresults[0], trampresults[1], probURI, timeRestriction, startMillis, startCpuMillis, probTimeRes);
                logger.debug("final result : " + cnfResult);
                return  cnfResult;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("[trampCNF] " + e);
            return owlJDom.createFailure(problemURI, startMillis, startCpuMillis, "Some error occurred: " + e.getMessage());
        } finally {
            if (!manualExit && problemURI != null) {
                logger.debug("untelling indi");
                reasoner.untellIndividual(problemURI);
            }
            busy(false);
        }
    }

    /**
     * Builds the OWL/XML answer holding the CNF and its delta relation.
     */
    private String createResult(String trampCNF, String deltaRel, URI probURI, int timeRestriction, long startMillis, long startCpuMillis, String probTimeRes) {
        // The answer is one rdf:RDF element holding a TstpCNFProblem with the CNF text, logic,
        // source problem and time limits, then a DeltaRelation linking CNF and source, then the
        // service's own elapsed-time resource. Any exception here yields a plain-text message, not
        // XML.
        Element rdfRes;
        try {
            rdfRes = new Element("RDF", owlJDom.RDF_NS);
            rdfRes.setAttribute("base", servXmlBase, Namespace.XML_NAMESPACE);
            rdfRes.addNamespaceDeclaration(owlJDom.MW_NS);

            // CNF part
            Element tstpCNF = new Element("TstpCNFProblem", owlJDom.MW_NS);
            // The ID is the problem URI's fragment plus the current milliseconds, e.g. fragment
            // "prob1" at 12345 ms gives "tramp_CNF_for_prob112345".
            cnfID = "tramp_CNF_for_" + probURI.getFragment() + System.currentTimeMillis();
            tstpCNF.setAttribute("ID", cnfID, owlJDom.RDF_NS);
            // the format element is built but not added to the result
            Element formatElement = new Element("format", owlJDom.MW_NS);
            formatElement.setAttribute("resource", "http://www.zennoza.org/owl/zennoza.owl#TSTP", owlJDom.RDF_NS);
            Element formalDesc = new Element("formalDescription", owlJDom.MW_NS);
            formalDesc.addContent(trampCNF);
            Element inLogic = new Element("inLogic", owlJDom.MW_NS);
            // The value passed as probTimeRes is the problem's inLogic value, copied into the
            // answer as the logic resource.
            inLogic.setAttribute("resource", probTimeRes, owlJDom.RDF_NS);
            Element cnfFor = new Element("cnfFor", owlJDom.MW_NS);
            cnfFor.setAttribute("resource", probURI.toString(), owlJDom.RDF_NS);
            Element timeRes = new Element("timeRes", owlJDom.MW_NS);
            Element timeResource = new Element("TimeResource", owlJDom.MW_NS);
            Element wallClockTime = new Element("wallClockTime", owlJDom.MW_NS);
            Element cpuTime = new Element("cpuTime", owlJDom.MW_NS);
            // the integer timeRestriction is increased by 1 to prevent it from being zero
            Integer timeRest = new Integer(timeRestriction + 1);
            // the integer cputime is the wallClocktime - 1
            Integer cpuT = new Integer(timeRest.intValue() - 1);
            // Worked example: a time restriction of 100 gives wallClockTime 101 and cpuTime 100,
            // so cpuTime always equals the restriction passed in.
            wallClockTime.addContent(timeRest.toString());
            wallClockTime.setAttribute("datatype", "http://www.w3.org/2001/XMLSchema#integer", owlJDom.RDF_NS);
            cpuTime.addContent(cpuT.toString());
            cpuTime.setAttribute("datatype", "http://www.w3.org/2001/XMLSchema#integer", owlJDom.RDF_NS);
            timeResource.addContent(wallClockTime);
            timeResource.addContent(cpuTime);
            timeRes.addContent(timeResource);

            tstpCNF.addContent(formalDesc);
            tstpCNF.addContent(inLogic);
            tstpCNF.addContent(cnfFor);
            tstpCNF.addContent(timeRes);

            // Delta Relation
            Element delRel = new Element("DeltaRelation", owlJDom.MW_NS);
            // This reads the clock a second time, so the numeric suffix can differ from the one in
            // cnfID.
            delRel.setAttribute("ID", "tramp_DeltaRel_for_" + probURI.getFragment() + System.currentTimeMillis(), owlJDom.RDF_NS);
            Element toFOF = new Element("toFOF", owlJDom.MW_NS);
            toFOF.setAttribute("resource", probURI.toString(), owlJDom.RDF_NS);
            Element relatesCNF = new Element("relatesCNF", owlJDom.MW_NS);
            // The bare cnfID is relative and resolves against servXmlBase, set as xml:base above.
            relatesCNF.setAttribute("resource", cnfID, owlJDom.RDF_NS);
            Element relation = new Element("relation", owlJDom.MW_NS);
            relation.addContent(deltaRel);
            delRel.addContent(relatesCNF);
            delRel.addContent(toFOF);
            delRel.addContent(relation);

            rdfRes.addContent(tstpCNF);
            rdfRes.addContent(delRel);
            // Records the service's wall-clock and CPU time measured from the request's start
            // values.
            rdfRes.addContent(OWLJDom.createTimeResource(startMillis, startCpuMillis));
            return owlJDom.newXMLDocument(rdfRes);

        } catch (Exception e) {
            e.printStackTrace();
            // Callers return this string unchanged, so on error the service's reply is not an OWL
            // document.
            return "Some problem occured while creating the OWL answer: " + e.getMessage();
        }
    }

    /**
     * Shutdown this TrampCNFService, and remove any temporary directories.
     */
    public void shutdown() {
        // theInstance is static, so this stops the Tramp thread for every instance of the service.
        if (theInstance != null) {
            theInstance.shutdown();
        }
        removeTempDir();
    }

    /**
     * Test the TrampCNFService.
     */
    public void test() {
        PostCreator postMaker = new PostCreator();
        String post;
        try {
            // Example paths are built from msHome; test only logs the results and swallows
            // exceptions.
            String owl = readFile(msHome + "/examples/owl/fof2.owl");
            logger.debug("[Tramp]  " + owl);

            // first get an OWL problem from a Post file ...
            String postFile = msHome + "/examples/post/agathas-murderer.post";
            readFile(postFile);
            // The Post file is wrapped as an OWL problem so it can go through the same post2CNF
            // path a client would use.
            String postProblem = postMaker.postFile2OWLProblem(postFile);
            post = post2CNF(postProblem);
            logger.debug("[TrampCNFService] generated cnf: " + post);
        } // if something went wrong, print the stack trace
        catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public static void main(String Usage[]) throws Exception {
        TrampCNFService cnfService = new TrampCNFService();
        // The Axis ServletEndpointContextImpl satisfies the cast in init, which then starts the
        // Tramp thread.
        cnfService.init(new ServletEndpointContextImpl());
        // Gives the newly started thread a second before the test request is sent.
        waitMillis(1000);
        cnfService.test();
        cnfService.shutdown();
        // System.exit ends the JVM once shutdown has been called, even if other threads are still
        // running.
        System.exit(0);
    }
}
