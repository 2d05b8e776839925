/*
 * Runs the Yices solver as an external shell command on an SMT problem file and turns its text
 * output into a status. The constructor fills the inherited descriptive fields and attaches the
 * shared file appender to the class logger at most once. callDecProc checks the input format and
 * builds a command in which options and paths are single-quoted by quoteArguments and
 * quoteArgument. It sends stdout and stderr into a temporary file, hands the command to the
 * inherited start method with the time limit, then reads, classifies and deletes that file. main
 * builds a problem from an SMT file and passes it to the inherited decideProblem.
 */
package org.zennoza.dp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.SmtCreator;

public class Yices extends DecProc{

    // -------- start system dependencies --------
	
    // specify yices home here if not specified by parameter yices.home or set as env variable YICES_HOME
    public String YICES_HOME = this.getSystemProperty("yices.home","YICES_HOME");
    /**
     * Instance fields initialize in textual order, so YICES_HOME is already set here; this array
     * is the only environment entry given to the solver process.
     */
    public String[] Yices_envs = {"YICES_HOME=" + YICES_HOME };
    public String YicesExecutable = this.findSystemExecutable(YICES_HOME,"yices","Yices.exe");

    private static String axiomsUsed = "Formulae used in the proof :";
    private static String sep = File.separator;
    private static String YicesOptions = ""; //  list of STANDARD yices options
    /** priority for this proove call */
    private static final int defaultNice = 15;
    
    private static Logger logger = Logger.getLogger("Yices");
    private static String logFileName = getSystemProperty("yices.log.file","YICES_LOG_FILE");
    /**
     * Static fields also initialize in order, so logFileName is read before the appender is built
     * from it.
     */
    private static FileAppender appender = newAppender(logFileName);
    
    public Yices() {
        name = "Yices_1_0";
    	acceptedConcept = "SmtProblem";
    	resultConcept = "DecProcResult";
    	methodConcept = "Nelson-Oppen";
    	logger.setLevel(Level.ALL);
    	// Logger.getLogger returns the same logger for the same name, so without this check each
    	// new Yices would add the appender again and every message would be written once more.
    	if( !logger.getAllAppenders().hasMoreElements() ) {
    		logger.addAppender(appender);
    	}
    }
    
    // returns status, resultText
    public String[] callDecProc( File inFile, String inputFormat,
    							int timeLimit, String options ) throws Exception {
        String status;
    	// results
        File outFile = null;
        try{
        	outFile = File.createTempFile("Yices",".out");
        	String result;
        	if( !inputFormat.equals("http://www.zennoza.org/owl/zennoza.owl#SMT") ) {
        		throw new Exception("Input format " + inputFormat +
        						" not known or not supported.");
        	}
        	String problemText = readFile(inFile);
        	System.out.println(problemText);

            // Each option token and both paths are wrapped in single quotes so the shell does not
            // split or expand them; 2>&1 sends error text into the same output file, where it ends
            // up in the returned result.
            String command = YicesExecutable + " "
					+ quoteArguments(options) + " "
					+ YicesOptions + " "
					+ quoteArgument(inFile.getAbsolutePath())
            		+ " > " + quoteArgument(outFile.getAbsolutePath()) + " 2>&1";
            logger.debug("[YICES] command: " + command);
            
            String[] command2 = {"sh","-c",command};
            
            logger.debug("[YICES] starting prover...");
            start(command,Yices_envs,15,timeLimit);

            logger.debug("reading result..." + outFile.getAbsolutePath());
            // Output longer than the inherited maxOutputLength is never read and yields Unknown
            // with null text.
            if( outFile.exists() && outFile.length() > maxOutputLength ) { // check length
               	System.out.println("length: " + outFile.length());
                return new String[] { "Unknown", null, null };
            }
            result = readFile(outFile);
            
            System.out.println(result);
            // The unsat test must come first because "unsat" contains "sat"; if the two tests were
            // swapped, every unsat answer would be reported as Satisfiable.
            if( result.indexOf("unsat")>-1 ) {
        		status = "Unsatisfiable";
        	} else {
        		if( result.indexOf("sat")>-1 ) {
        			status = "Satisfiable";
        		} else {
        			// in all other cases we assume that the result is unknown
        			// we run in a timeout or had some error (reported as result text)
        			status = "Unknown";
        		}
        	}
        	return new String[] { status, result };
        }catch(Exception ex) {
            logger.debug("[Yices] Exception " + ex);
            throw(ex);
        }finally{
            try {
		if( outFile != null ) {
		    outFile.delete();
		}
            }catch(Exception ex) {
            	logger.debug("[Yices] Exception " + ex);
            }
        }
    }
    
    /**
     * An embedded quote becomes '\'' (close the quote, add an escaped quote, reopen), so it's
     * turns into 'it'\''s'.
     */
    private static String quoteArgument(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private static String quoteArguments(String args) {
        StringBuffer buff = new StringBuffer();
        if( args == null ) {
            return "";
        }
        // Splitting on whitespace runs after trim, so the only empty token comes from blank input,
        // giving [""], which the length check skips; "  -v  -e " becomes '-v' '-e'.
        String[] tokens = args.trim().split("\\s+");
        for( int i=0; i<tokens.length; i++ ) {
            if( tokens[i].length() > 0 ) {
                if( buff.length() > 0 ) {
                    buff.append(" ");
                }
                buff.append(quoteArgument(tokens[i]));
            }
        }
        return buff.toString();
    }

    public static void main(String[] args) throws Exception {
		String home = System.getProperty("mathserv.home");
    	Yices yices = new Yices();
    	
    	OWLJDom owlJDom = OWLJDom.getInstance();
    	SmtCreator creator = new SmtCreator();
    	String timeIndi = owlJDom.createTimeIndi(20,20);
    	String result;
    	result = yices.decideProblem(
    			creator.smt2OWLProblem(home + "/thirdParty/SMT/QF_UF/NEQ/NEQ016_size5.smt"),
    			timeIndi
    	);
    	System.out.println("result: " + result);
    }
}
