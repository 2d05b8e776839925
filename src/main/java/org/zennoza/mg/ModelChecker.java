package org.zennoza.mg;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.zennoza.atp.TSTP2X;
import org.zennoza.atp.TimeoutException;
import org.zennoza.atp.X2TSTP;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.util.TSTPCreator;

/**
 * Common code for all model generator services.
 */
public class ModelChecker extends BasicService {
    
    public static final String tstpFixString="%----------\n";
    
    /**
     * Default timeout (if not specified otherwise).
     */
    private int defaultTime = 60;

    /**
     * TSTP2X handler.
     */
    protected TSTP2X tstp2X = new TSTP2X();

    /**
     * X2TSTP handler.
     */
    protected X2TSTP x2tstp = new X2TSTP();

    /**
     * OWLJDom handler.
     */
    protected OWLJDom owlJDom;

    /**
     * Ontology reasoner.
     */
    protected OntoReasoner reasoner;

    /**
     * Name of the service.
     */
    protected String name;

    /**
     * Registry for all MC instances.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * A generator of TSTP problem descriptions.
     */
    private static TSTPCreator tstpCreator = new TSTPCreator();

    /**
     * Random creator.
     */
    private Random random = new Random( System.currentTimeMillis() );

    /**
     * Name of the service accepted concept.
     */
    public String acceptedConcept = "TstpProblem";
    
    /**
     * Name of the service result concept.
     */
    public String resultConcept = "ModGenResult";

    /**
     * A Log4J logger to log what happens.
     */
    private static Logger logger = Logger.getLogger("MC");

    /**
     * A name for a log file.
     */
    private static String logFileName = getSystemProperty("mc.log.file", "MC_LOG_FILE");

    /**
     * A log appender using the configured name.
     */
    private static FileAppender appender = newAppender(logFileName);

    /**
     * Input length (in chars) above which the problem is parsed as a large document.
     */
    protected static int maxInputLength = 100000;

    /**
     * Maximum output length (in chars).
     */
    protected static int maxOutputLength = 1000000;

    /**
     * Maximum length (in chars) of the proof object.
     */
    protected static int maxProofObjLength = 80000;

    /**
     * Creates a model checker using the shared OWLJDom handler and a new reasoner.
     */
    public ModelChecker() {
        owlJDom = OWLJDom.getInstance();
        reasoner = PellReasoner.getNewReasoner();
        // logging stuff
        logger.setLevel( Level.ALL );
        logger.setLevel( Level.OFF );
        if( !logger.getAllAppenders().hasMoreElements() )
            logger.addAppender( appender );
    }

    /**
     * Calls the external model generator to check the given problem.
     * This is just a do-nothing method, you have to 'override' it.
     * @param inFile a certain problem file
     * @param inFormat the CPL definition of the input format
     * @param outFormat the desired output format
     * @param timelimit the timelimit
     * @param options MC specific options
     * @return a <TT>String[3]</TT> of the following format:<BR/>
     * <CODE>{ solution found or Unknown, proof object or null ,text message or null}</CODE>
     *
     * @throws Exception much can go wrong
     */
    public String[] callMC(
        File inFile,
        String inFormat,
        String outFormat,
        int timelimit,
        String options)
        throws Exception {
        return new String[] { "Failure", null, "Please override method ModelChecker.callMC()."};
    }

    /* *************************** ModGenService interface **************************************************** */

    /**
     * Parses the TSTP from the OWL description, writes it to a temp file,
     * calls TSTP, reads in the result and produces the OWL description.
     * See also the <CODE>Failure.rdf</CODE> file.
     *
     * @param problemDescription the XML description of an OWL individual of type TstpProvingProblem from this package of <CODE>/OWL/tstp.owl</CODE>
     * @param timeInd the XML description of an OWL individual of type TimeAssignment from <CODE>/OWL/entities.owl</CODE>
     * @return an XML description of an OWL individual of type <CODE>TheoremCheckResult</CODE> from the ZennoZa OWLS package
     * @see <CODE>Failure.rdf</CODE>
     */
    public String findModel(String problemDescription, String timeInd){
      return findModelWithOptions(problemDescription, timeInd, "");
    }

    /**
     * Converts the TPTP problem into TSTP format and forwards it to
     * {@link findModel}.
     *
     *
     * @param tptpProblem  the TPTP problem description
     * @param timelimit the timelimit
     * @return an XML description of an OWL individual of type <CODE>TheoremCheckResult</CODE> from the ZennoZa OWLS package
     */
    public String findModelTPTPProblem( String tptpProblem, Integer timelimit ) {
      return findModelTPTPProblemWithOptions(tptpProblem, timelimit, "");
    }

    /**
     * Converts the TPTP problem into TSTP format and forwards it to
     * {@link findModelWithOptions}.
     *
     *
     * @param tptpProblem  the TPTP problem description
     * @param timelimit the timelimit
     * @param options prover specific options
     * @return an XML description of an OWL individual of type <CODE>TheoremCheckResult</CODE> from the ZennoZa OWLS package
     */
      public String findModelTPTPProblemWithOptions( String tptpProblem, Integer timelimit, String options ) {
      String timeInd = owlJDom.createTimeIndi( timelimit.intValue(), timelimit.intValue() );
      String name = "TstpProblem_" + System.currentTimeMillis();
      String owlProblem = tstpCreator.tstpString2OWLProblem( tptpProblem , name );
      if( owlProblem !=  null ) {
        return findModelWithOptions( owlProblem, timeInd, options );
      }
      else {
        return owlJDom.createFailure( "Could not transform TPTP problem into an OWL-S individual of class TstpProvingProblem!" );
      }
    }


    /**
     * Parses the TSTP from the OWL description, writes it to a temp file,
     * calls a prover, reads in the result and produces the OWL description.
     * See also the <CODE>Failure.rdf</CODE> file.
     *
     * @param problemDescription the XML description of an OWL individual of type TstpProvingProblem from this package of <CODE>/OWL/fof.owl</CODE>
     * @param timeInd the XML description of an OWL individual of type TimeAssignment from <CODE>/OWL/entities.owl</CODE>
     * @param options prover specific options
     * @return an XML description of an OWL individual of type <CODE>TheoremCheckResult</CODE> from the ZennoZa OWLS package
     * @see <CODE>Failure.rdf</CODE>
     */
    public String findModelWithOptions(
        String problemDescription,
        String timeInd, String options) {
        long wallClockTime = System.currentTimeMillis();
        long cpuTime = JProf.getCurrentThreadCpuMillis();


        String problemName = null;
        File problemFile = null;
        int time = 0;
        Object[] proofObjects = null;
        boolean ok = false;
        try {
            // keep the document in memory
            Document problemDoc = null;
            Element root = null;
            if (      (problemDescription != null)
                    && (problemDescription.length() > maxInputLength)) {
                problemDoc = owlJDom.parseLargeDocument( problemDescription );
                StringWriter tmpWriter = new StringWriter();
                XMLOutputter outp = new XMLOutputter();
                outp.output( problemDoc, tmpWriter );
                problemDescription = tmpWriter.toString();
                System.out.println(tmpWriter.toString());
                root = problemDoc.getRootElement();
            } else {
                // we do not write the problem description to a file
                root = owlJDom.getRootElement( problemDescription );
            }
            String baseNS = root.getAttributeValue( "base", org.jdom.Namespace.XML_NAMESPACE );
            Element timeRoot = owlJDom.getRootElement( timeInd );
            logger.info( "... parsing, took me " + (System.currentTimeMillis() - wallClockTime)
                    + " msecs" );
            logger.debug("[mc] : " + root + " " + owlJDom );
            List childs = root.getChildren();
            Element probRoot = null;
            Element child = null;
            for (int j = 0; j < childs.size(); j++) {
                child = (Element) childs.get( j );
                String id = owlJDom.valueOf( owlJDom.RDF_ID, child );
                if( id != null && id.length() > 0 ) {
                    problemName = baseNS + id;
                    probRoot = child;
                    break;
                }
            }
            if( problemName == null) {
                return owlJDom.createFailure( baseNS, wallClockTime, cpuTime,
                        "Problem has to be of class " + acceptedConcept + "!" );
            }
            logger.info( "[MC] prob ID: " + problemName );
            // tell individual to pellet
            long tellStart = System.currentTimeMillis();
            ok = reasoner.tellIndividual( problemDescription );
            logger.info( "...telling individual took me "
                    + (System.currentTimeMillis() - tellStart) + " msecs" );
            if( ok) {
                URI problemURI = URI.create( problemName );
                Element formalDesc = (Element) owlJDom.PROVING_PROBLEM_FORMAL_DESCRIPTIONS.selectSingleNode( probRoot );
                logger.info( "formal: " + formalDesc );
                Attribute at = formalDesc.getAttribute( "resource", owlJDom.RDF_NS );
                if( at != null) {
                    problemFile = new File( new URI(at.getValue()) );
                    logger.info( "formal file: "  + problemFile.getAbsolutePath() );
                } else {
                    String probStr = tstpFixString + formalDesc.getText();
                    logger.info( "formal: " + probStr );
                    problemFile = File.createTempFile( "tstp", "");
                    logger.info( "file: " + problemFile.getAbsolutePath() );
                    writeFile( problemFile, probStr );
                }
                // calculus
                String lang = reasoner.valueOf( "language", problemURI );
                logger.info( "[MC] lang: " + lang );
                String format = reasoner.valueOf( "format", problemURI );
                logger.info( "[MC] format: " + format );
                Double timeD = null;
                // get the time info
                timeD = (Double) owlJDom.TIME_RESOURCE_WC.numberValueOf( timeRoot );
                time = 0;
                if( !timeD.isNaN()) {
                    time = timeD.intValue();
                }
                if( time == 0) {
                    // get CPU/wall clock
                    String timeRes = reasoner.valueOf( "timeRes", problemURI );
                    logger.debug(timeRes);
                    if( timeRes == null) {
                        time = defaultTime;
                    } else {
                        time = Integer.parseInt(
                                reasoner.valueOf( "wallClockTime", timeRes ));
                    }
                }
                logger.info( "[MC] time: " + time );
                String theory = reasoner.valueOf( "inLogic", problemURI );
                logger.info( "[MC] in logic: " + theory );
                // call the reasoner
                String[] output 	  = callMC( problemFile, lang, format, time, options );
                String   status        = output[0];
                if( status == null) {
                    status = "Unknown";
                }
                logger.info( "[MC] status : " + status );
                if( status.equals( "Unknown")
                        &&  (output[1] != null)
                        &&  (checkForTimeout(output[1], time))) {
                    status = "Timeout";
                }
                return createResult( problemName, status, output[1], wallClockTime, cpuTime);
            }
            else {
                // return failure
                return owlJDom.createFailure(problemName, wallClockTime, cpuTime,
                        "Problem has to be valid RDF description of an individual of OWL class " + acceptedConcept + "!" );
            }
        } catch( TimeoutException te ) {
            return createResult( problemName, "Timeout", null, wallClockTime, cpuTime);

        }
        catch( Exception e ) {
            e.printStackTrace();
            return owlJDom.createFailure(problemName, wallClockTime, cpuTime, "Error: " + e.getMessage() );
        } finally {
            if( ok && (problemName != null)) {
                long untellStart = System.currentTimeMillis();
                reasoner.untellIndividual( problemName );
                logger.info( "deleting individual took me "
                        + (System.currentTimeMillis() - untellStart) + " msecs" );
                System.gc();
            }
        }
    }

    /**
     * Checks wheter a timeout occured by looking at the TSTP output and the time limit used.
     *
     * @param mgResult mgResult string
     * @param timeLimit the time limit
     * @return true if the mgResult was a timeout,
     * false otherwise
     */
    protected boolean checkForTimeout( String mgResult, int timeLimit ) {
      float fTime = (float) timeLimit;
      String out[] = mgResult.split("\n");
      for(int i=0; i < out.length; i++){
        if( (out[i].length() > 12) && out[i].startsWith("FINAL WATCH:") ) {
          String[] watchParts = out[i].split(" ");
          Float machineTime = null;
          try {
            machineTime = new Float(watchParts[2].trim());
            Float userTime =  new Float(watchParts[4].trim() );
            // only the machine time is compared with the limit
            if( Math.abs( machineTime.floatValue() - fTime ) <= 0.2 ) {
              return true;
            }
            else {
              return false;
            }
          } catch( NumberFormatException nfe ) {
            nfe.printStackTrace();
          }
        }
      }
      return false;
    }

    /**
     * Extracts the status from the TSTP string.
     * It is <CODE>null</CODE>, when no reasoning result is contained in the TSTP.
     *
     * @param mgResult the TSTP mgResult string
     * @return the reasoning state, or <CODE>null</CODE>.
     */
    protected String extractStatusFromTSTP(String mgResult) {
        String[] out = mgResult.split("\n");

        for ( int i = 0; i < out.length; i++) {

            if (        (out[i].length() > 15)
                        && out[i].substring( 0, 15).equals( "% Result     : " )) {

                String res = out[i].substring(15).trim();

                String[] status = res.split(" ");
                if ( status.length > 1) {
                    return status[ 0];
                } else {
                    return res;
                }
            }
        }
        return null;

    }

    /**
     * Creates the result.
     * The result individual has the following properties:
     * <UL>
     *   <LI>base</LI>
     *   <LI>resultFor</LI>
     *   <LI>system</LI>
     *   <LI>status</LI>
     *   <LI>output</LI>
     *   <LI>time</LI>
     * </UL>
     *
     * @param baseNS the ontlogy for the refered problem should be used
     * @param status the model generator status, according to MPTP
     * @param mgResult the resulting output
     * @param wallClockTime time used
     * @param cpuTime time used
     * @return the compute mgResult
     */
    public String createResult( String baseNS, String status, String mgResult, long wallClockTime, long cpuTime) {
        try {
        Element out = new Element( "RDF", owlJDom.RDF_NS );
        out.addNamespaceDeclaration( owlJDom.MW_NS );
        out.setAttribute( "base", owlJDom.MW_NS.getURI(), Namespace.XML_NAMESPACE);
        Element result = new Element( resultConcept, owlJDom.MW_NS );
        result.setAttribute( "ID", name + "_" + System.currentTimeMillis(), owlJDom.RDF_NS);
        // resultFor
        Element resultFor = new Element( "resultFor", owlJDom.MW_NS );
        resultFor.setAttribute( "resource", baseNS, owlJDom.RDF_NS );
        result.addContent( resultFor );
        // status
        Element statusCont = new Element( "status", owlJDom.MW_NS );
        statusCont.setAttribute( "resource", "http://www.zennoza.org/owl/status.owl#" + status, owlJDom.RDF_NS );
        result.addContent( statusCont );
        // system name
        Element systemName = new Element( "system", owlJDom.MW_NS );
        systemName.addContent( name );
        result.addContent( systemName );
        // time
        Element timeCont = new Element( "time", owlJDom.MW_NS );
        Element timeRes = owlJDom.createTimeResource( wallClockTime, cpuTime);
        timeCont.addContent( timeRes );
        result.addContent( timeCont );
        // add result if given
        if( mgResult != null) {
            Element res = new Element ("output", owlJDom.MW_NS);
            res.addContent( mgResult);
            result.addContent( res);
        }
        // build and return the resulting XML document
        out.addContent( result );
        out.addContent( (Element) timeRes.clone());
        return owlJDom.newXMLDocument( out );
        } catch( Exception e ){
          e.printStackTrace();
          return owlJDom.createFailure(baseNS, wallClockTime, cpuTime, e.getMessage());
        }
    }

    /**
     * Does nothing.
     */
    public void shutdown() {
    }
}
