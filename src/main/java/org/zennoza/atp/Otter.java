package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Otter extends ATP {

	/**
	 * The prover home and the TPTP directory come from system properties or environment names.
	 */
	public String OTTER_HOME = getSystemProperty("otter.home", "OTTER_HOME");

	public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

	/**
	 * Passed to the child process as its only environment variable.
	 */
	public String[] otter_envs = new String[] { "OTTER_HOME=" + OTTER_HOME };

	/** Full path of the OTTER executable -- automatically determined in $OTTER_HOME */
	public String otterExecutable = findSystemExecutable(OTTER_HOME, "otter", "Otter.exe");

	/**
	 * Looked up under TPTP_HOME/SystemExecution; no code shown here uses it.
	 */
	public String limitedRunExecutable =
		findSystemExecutable(TPTP_HOME + "/SystemExecution", "TreeLimitedRun", "TreeLimitedRun.exe");

	/**
	 * The logger is responsible for writing OTTER's output
	 */
	private static Logger logger = Logger.getLogger("Otter");
	/**
	 * Static: one log file and appender are shared across instances.
	 */
	private static String logFileName = getSystemProperty("otter.log.file", "OTTER_LOG_FILE");

	/**
	 * The appender writing OTTER's log file.
	 */
	private static FileAppender appender = newAppender(logFileName);

	// =============================================================
	// Constants for OTTER
	// =============================================================

	private static String sep = File.separator;
	/**
	 * Marker lines from Otter's output; they are not used in this class.
	 */
	private static String proofStart = "---------------- PROOF ----------------";
	private static String proofEnd = "------------ end of proof -------------";

	// =============================================================
	// Constants
	// =============================================================

	private static final int defaultNice = 15;

	// =============================================================
	// Constructor
	// =============================================================

	/**
	 * Constructor: set up the logger.
	 */
	public Otter() {
		name = "Otter_3_3";
		acceptedConcept = "TstpProblem";
		resultConcept = "FOBrFPResult";
		proofConcept = "TstpCnfBrFPRefutation";

		calculusConcept = "otter_calc";

        // The second call wins, so Otter logging stays off.
        logger.setLevel(Level.ALL);
        logger.setLevel(Level.OFF);

		// If we didn't already assign the Otter logger, do so!
		if (!logger.getAllAppenders().hasMoreElements()) {
			logger.addAppender(appender);
		}
	}

	// =============================================================
	// Methods
	// =============================================================

	/**
	 * The form ATP calls: proves the problem in the file, with the output as both proof and
	 * prover output.
	 */
	public String[] callProver(File file, String language, String format, int timeLimit,
			String options) throws Exception {
		String[] result = callProver(readFile(file), language, format, timeLimit, options);
		return new String[] {result[0], result[1], result[1]};
	}

	/**
	 * Starts the OTTER prover. In this method, TSTP file format is translated to
	 * the format accepted by Otter, then Otter is called on the written file, and
	 * Otter's output is then translated to TSTP format for parsing.
	 */
	public String[] callProver(
		String problem,
		String inputLanguage,
		String outputFormat,
		int timelimitinsec,
		String options)
		throws Exception {

		File infile = null;
		File outfile = null;

		try {

			// create temp files for input and output
			infile = File.createTempFile("otter", ".in");
			outfile = File.createTempFile("otter", ".out");

			// additional parameters
			options = " ";

			// decide input file
			if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {

				// Writes the problem as Otter input with auto mode on and given-clause printing
				// off.
				String ifs = "\"otter:hypothesis:set(auto),clear(print_given)\"";
				String tptpParams = "add_equality:r";
				// "add_equality:r" is passed through to the translator unchanged.
				String forottername = tstp2X.tstp2X(problem, ifs, tptpParams);

				writeFile(infile, forottername);

				logger.debug("Otter format: " + forottername);

			} else {
				throw new Exception(
					"Input format " + inputLanguage + " not known or not supported.");
			}

			// Add some options
			String tocall =
				otterExecutable
					+ " " + options + " " + "< "
					+ infile.getAbsolutePath()
					+ " > "
					+ outfile.getAbsolutePath()
					+ " 2>&1";
			logger.debug("[OTTER] command: " + tocall);

			// Not used; start() receives the raw command string.
			String[] cmd = new String[] { "sh", "-c", tocall };

			// start prover
			logger.debug("[OTTER] starting prover...");

			// Blocks until Otter exits or the time limit is reached.
			start(tocall, otter_envs, defaultNice, timelimitinsec);

			logger.debug("reading result..." + outfile.getAbsolutePath());
			String overallResult = readFile(outfile);

            // Output over 100,000 characters is reported as "Unknown" without translation, a tenth
            // of E's cap.
            if (overallResult != null && overallResult.length() > 100000) {
                return new String [] {"Unknown", ""};
            }

			// transform OTTER result to TSTP
			logger.debug("[OTTER] transforming to TSTP...");
			// Otter's raw output is converted to TSTP first, so the status comes from the TSTP
			// form.
			String otterFormat = x2tstp.x2tstp(overallResult, "Otter---3.3");

			// extract the status from the TSTP output
			String res = extractStatusFromTSTP(otterFormat);

			return new String[] { res, otterFormat + "\n" };

		} catch (Exception e) {
			logger.debug("[Otter] Exception " + e);
			throw e;

		} finally {
			// clean up temp files

			try {
				// The temp files are always deleted; a failure to delete is only logged.
				if (infile != null)
					infile.delete();
				if (outfile != null)
					outfile.delete();

			} catch (Exception e) {
				logger.debug("[Otter] Exception " + e);
			}
		}
	}

	// =============================================================
	// Main method (for testing)
	// =============================================================

	public static void main(String[] args) throws Exception {

		String msHome = System.getProperty("mathserv.home");

		Otter test = new Otter();
		OWLJDom jdom = OWLJDom.getInstance();
		TSTPCreator creator = new TSTPCreator();
		String time = jdom.createTimeIndi(20, 20);

		System.out.println("path: " + System.getProperty("java.library.path"));

		String filename = msHome + "/examples/owl/fof2.owl";
		// Reads cnf2.owl; filename is not used.
		String problem = test.readFile(msHome + "/examples/owl/cnf2.owl");

		System.out.println(problem);

		try {
			System.out.println(time);
			String res = test.proveProblem(problem, time);
			test.writeFile(msHome + "/examples/owl/otter-proof2.owl", res);
			System.out.println(res);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
	}
}
