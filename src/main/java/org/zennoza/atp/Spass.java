/*
 * Wraps the SPASS prover as an ATP by converting a TSTP problem to DFG text, running the SPASS
 * executable on it in a shell with a nice value and time limit, and converting the output back to
 * TSTP. The install directory, executable and log file come from system properties or environment
 * variables, and a static logger and appender are shared by all instances. Each call to callProver
 * uses its own temporary input and output files, which it deletes afterwards.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Spass extends ATP {

    //path to the spass component

    

    public String SPASS_HOME = getSystemProperty("spass.home","SPASS_HOME");
    /**
     * Environment handed to the prover process, so SPASS sees the same home directory that was
     * used to find its executable.
     */
    public String spass_envs[] = {
	"SPASS_HOME="+SPASS_HOME
    };
    /**
     * Resolved once per instance from SPASS_HOME, with "spass" and "Spass.exe" as the candidate
     * names.
     */
    public String spassExecutable = findSystemExecutable(SPASS_HOME,"spass",
							 "Spass.exe");
     
    
    private static String startProof = "Here is a proof";
    private static String endProof = "Formulae used";
    private static String sep = File.separator; //just for reference....
    //Spass options, the time limit is appended
    private static String spassOptions = " -PGiven=0 -PProblem=0 "
	+ "-DocProof  -TimeLimit=";

    
    //unix nice value (0 normal, -20 highest)
    private static final int defaultNice = 15;


    //loggging


    private static Logger logger =
        Logger.getLogger("Spass");

    private static String logFileName = getSystemProperty("spass.log.file",
							  "SPASS_LOG_FILE");
    /**
     * Static, so every instance writes to the same appender for the log file named by the property
     * or variable.
     */
    private static FileAppender appender = newAppender(logFileName);

   
   
    
    /**
     * Constructor, which is filling some fields from the super class
     *
     */
    
    public Spass() {
	super();

	name="Spass_2_1";
	acceptedConcept = "TstpProblem";
	resultConcept = "FoAtpResult";
	proofConcept = "TstpCnfRefutation";
        calculusConcept = "spass_res_calc";

	logger.setLevel(Level.ALL);
	// This second call overrides the first, so the level ends as OFF and the debug and info calls
	// below log nothing.
	logger.setLevel(Level.OFF);
	// The logger is static, so this check keeps each new instance from adding the same appender
	// again.
	if(!logger.getAllAppenders().hasMoreElements())
	    {
		logger.addAppender(appender);
	    }
    }
   
    /**
     * The form ATP calls: proves the problem in the file, with the output as both proof and
     * prover output.
     */
    public String[] callProver(File file, String language, String format, int timeLimit,
            String options) throws Exception {
        // The options string is passed as the remoteAddr argument, and the converted output fills
        // both the proof and prover-output slots.
        String[] result = callProver(readFile(file), language, format, timeLimit, options);
        return new String[] {result[0], result[1], result[1]};
    }

    public String [] callProver(String problemString, String inFormat,
                        String outFormat, int timeout, String remoteAddr)
        throws Exception {

        File tempIn = null;
        File tempOut = null;
	
	
        try {

	    // Both files are created before the format check, so the finally block deletes them even
	    // when the check throws.
	    tempIn= File.createTempFile("spass",".in");
	    tempOut=  File.createTempFile("spass",".out");
	    
	    
	
	
            //check if prob is in the right format
            if(!inFormat.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP"))
                throw new Exception("Input format "+inFormat+" not known or not supported." );

                
	    String spassFormat = tstp2X.tstp2X(problemString, "dfg", "rm_equality:rstfp"); 
	    writeFile(tempIn, spassFormat);
	    logger.debug("Spass format: "+spassFormat);
	    //run the prover
	    String spassCommand = spassExecutable + " " + spassOptions 
		+ timeout + " " + tempIn.getAbsolutePath() + " > "
		+ tempOut.getAbsolutePath() + " 2>&1";
	    logger.debug("[SPASS] command: " +spassCommand);
	    String[] calls = {"sh", "-c", spassCommand};
	    logger.debug("[SPASS] starting prover...");
	    // Runs with the environment above at nice 15.
	    start(spassCommand, spass_envs, defaultNice,timeout);
	    //read the result file
	    logger.debug("reading result..."+tempOut.getAbsolutePath());
	    String spassResult = readFile(tempOut);

	    //check if result is not too big
	    if((spassResult != null) && (spassResult.length() > 100000))
		{
		    return new  String []{"Unknown",""};
		}
            
	    //convert result to tstp
	    logger.debug("[SPASS] transforming to TSTP...");
	    String result = x2tstp.x2tstp(spassResult, "SPASS---2.1");
            
	    logger.info("[SPASS] TSTP..." + result);
	    String status = extractStatusFromTSTP(result);     
             
            
            return new String[]{status, result+"\n"};
             
        } catch (Exception e) {
            logger.debug("[Spass] Exception "+e);
            // Rethrown after logging so the caller still sees the failure, while the finally block
            // still removes the temporary files.
            throw(e);
        }  finally {
	    //delete created files as necessary
	    try {
		// A null here means creating the file failed, so there is nothing to delete.
		if(tempIn != null)
		    tempIn.delete();
		if(tempOut != null)
		    tempOut.delete();
		
	    } catch (Exception f) {
		logger.debug("[Spass] Exception "+f);

	    }
	}
    }
    
    
    
    /**
     * Demo run that needs mathserv.home set and proves a TPTP problem with a time individual built
     * from 20 and 20.
     */
    public static void main (String args []) throws Exception {
	String home = System.getProperty("mathserv.home");
	
	Spass spass = new Spass();
	
	OWLJDom owlJDom = OWLJDom.getInstance();
	TSTPCreator creator = new TSTPCreator();
	String timeout = owlJDom.createTimeIndi(20,20);
	spass.readFile(home+"/examples/owl/fof3.owl");
	String result = spass.proveProblem(
	    creator.tstp2OWLProblem(home+"/thirdParty/TPTPWorld/TPTP/Problems/NLP/NLP043+1.p"),    timeout);
	System.out.println("result2: "+result);


    }
}
