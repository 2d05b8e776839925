/*
 * Runs the E prover as an external process on a TSTP problem and turns its text output into a
 * status and a proof. callProver converts the problem with tstp2X, writes it to a temporary input
 * file, and runs E through a shell command that sends all output to a second temporary file. It
 * then reads that file and keeps the exit-status line and every line starting with "cnf". The
 * static logger and its appender are shared by all instances, so the constructor attaches the
 * appender only once.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * This ATP service calls the E prover.
 */
public class E extends ATP {
	// =============================================================
	// Fields
	// =============================================================

	protected boolean verbose = true;
    
	private String E_HOME = getSystemProperty("e.home", "E_HOME");

	/**
	 * Environment passed to start, so the prover process sees the same E_HOME used to locate the
	 * executable.
	 */
	private String[] e_envs = new String[] { "E_HOME=" + E_HOME };

	/** Full path of E -- automatically determined in $E_HOME */
	private String eExecutable = findSystemExecutable(E_HOME, "eproof", "EProof.exe");

	/**
	 * Niceness passed to start for each run, together with the caller's time limit.
	 */
	private static final int defaultNice = 15;

	/**
	 * The logger is responsible for writing E's log file.
	 */
	private static Logger logger = Logger.getLogger("Ep");
	private static String logFileName = getSystemProperty("e.log.file", "E_LOG_FILE");

	/**
	 * The appender writing E's log file.
	 */
	private static FileAppender appender = newAppender(logFileName);

	// =============================================================
	// Constructor
	// =============================================================

	/**
	 * Constructor: set up the logger.
	 */
	public E() {
		name = "Ep_0_82";
		acceptedConcept = "TstpProblem";
		resultConcept = "FoAtpResult";
		proofConcept = "TstpCnfRefutation";
		calculusConcept = "ep_res_calc";

        // The second call leaves the level at OFF, so the info and debug messages below are not
        // written unless the level is changed.
        logger.setLevel(Level.ALL);
        logger.setLevel(Level.OFF);

		// If we didn't already assign the E logger, do so!
		if (!logger.getAllAppenders().hasMoreElements()) {
			logger.addAppender(appender);
		}
	}

	// =============================================================
	// Methods
	// =============================================================

	/**
	 * Starts E prover and returns its TSTP exit status together with the
	 * cnf lines of its output.
	 */
	public String [] callProver (String problem, String inputLanguage,
								 String outputFormat, int timelimitinsec,
								 String options) throws Exception {
        File infile = null;
        File outfile = null;

        try {

            // create temp files for input and output
            infile = File.createTempFile("eprover", ".in");
            outfile = File.createTempFile("eprover", ".out");

            // Problems over 2,000,000 characters are answered with status Unknown and an empty
            // proof without running E; the finally block still deletes both temp files.
            if (problem != null && problem.length() > 2000000) {
                return new String [] {"Unknown", ""};
            }

            // decide input file
            if (!inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
                throw new Exception("Input language " + inputLanguage +
                                    " not known or not supported.");
            }

            // The problem is rewritten into TPTP form before being written to the input file.
            String tptpProblem = tstp2X.tstp2X(problem, "tptp", "none");
            logger.info("new problem: " + tptpProblem);
            writeFile(infile, tptpProblem);

            // Add some options
			String tocall =
                eExecutable  + " " +
                " --print-statistics -xAuto -tAuto --memory-limit=Auto " +
                "--tstp-in --tstp-out " +
                " " +
                infile.getAbsolutePath() + " > " +
                outfile.getAbsolutePath() + " 2>&1";

			logger.info("[E] command: " + tocall);

			String[] cmd = new String[] { "sh", "-c", tocall };

			// start prover
            logger.info("[E] starting prover...");

			// The output file is read right after start returns, so the prover's output must be
			// complete by then.
			start(tocall, e_envs, defaultNice, timelimitinsec);

            String overallResult = readFile(outfile);

            // Output over 1,000,000 characters is treated like an oversized problem and yields
            // Unknown with no proof.
            if (overallResult != null && overallResult.length() > 1000000) {
                System.out.println("length: " + overallResult.length());
                return new String [] {"Unknown", ""};
            }

            String res = "Unknown";

            StringBuffer resultBuffer = new StringBuffer();
            String[] tmp = overallResult.split("\n");

            // read the exit status and those lines that begin with "cnf"
            for (int i=0; i<tmp.length; i++) {

                // Lines shorter than 3 characters can be neither a status line nor a cnf line, so
                // they are skipped.
                if (tmp[i].length() < 3) {
                    continue;
                }

                if (tmp[i].startsWith("# TSTP exit status: ")) {
                    // 20 is the length of the status prefix, so "# TSTP exit status: Refutation"
                    // yields "Refutation"; if several status lines appear, the last one wins.
                    res = tmp[i].substring(20);
                }

                if (tmp[i].startsWith("cnf")) {
                    resultBuffer.append(tmp[i]);
                    resultBuffer.append("\n");
                }
            }

            if (res == null) {
                res = "Unknown";
            }
            // fix some names
            else if (res.equals("Saturation")) {
                res = "CounterSatisfiable";
            }
            else if (res.equals("Refutation")) {
                res = "Unsatisfiable";
            }

            // Element 0 is the status; element 1 holds the cnf lines, each ending in a newline, or
            // is empty if none were found.
            return new String [] {res, resultBuffer.toString()};
            


        } catch (Exception e) {
            logger.debug("[E] Exception " + e);
            throw e;

        } finally {
            // clean up temp files
            try {
                if (infile != null) {
                    // Runs on every path, including the early Unknown returns and thrown
                    // exceptions, so no temp file is left behind.
                    infile.delete();
                }
                if (outfile != null) {
                    outfile.delete();
                }
            } catch (Exception e) {
                logger.debug("[E] Exception " + e);
            }        
        }
    }


	// =============================================================
	// Main method (for testing)
	// =============================================================

	/** Test server */
	public static void main(String[] args) throws Exception {
		String msHome = System.getProperty("mathserv.home");

		E atp = new E();

		OWLJDom jdom = OWLJDom.getInstance();
		TSTPCreator creator = new TSTPCreator();

		int timelimit = 20;
		String time = jdom.createTimeIndi(timelimit, timelimit);

		String filename = msHome + "/examples/owl/fof3.owl";
		String owlproblem = atp.readFile(filename);

		// The test problem is a TPTP file from the directory named by mathserv.home, converted
		// into an OWL problem description.
		String problem = creator.tstp2OWLProblem(msHome + "/thirdParty/TPTPWorld/TPTP/Problems/ALG/ALG104+1.p");

		String res = "";

		try {

            // proveProblem takes the OWL problem and the 20-second time individual and returns a
            // result that is written to e-proof2.owl.
            res = atp.proveProblem(problem, time);

			atp.writeFile(msHome + "/examples/owl/e-proof2.owl", res);
			System.out.println("result: " + res);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
}
