/*
 * Runs the Zenon prover on a first-order problem and sorts its output into a status, a proof and
 * the raw text. callProver accepts only the TSTP format URI. It converts the problem with tstp2X,
 * builds a shell command that sends Zenon's stdout and stderr to a temporary file, starts it with
 * a nice value and a time limit, then scans that file for timeout messages and proof markers. The
 * constructor fills the descriptive fields that name the prover and the concepts it accepts and
 * produces.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Zenon extends ATP {
  public String ZENON_HOME = getSystemProperty("zenon.home", "ZENON_HOME");

  public static String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  public String[] zenon_envs = { "ZENON_HOME=" + ZENON_HOME };

  public String zenonExecutable =
    findSystemExecutable(ZENON_HOME, "zenon", "Zenon.exe");

  private static Logger logger = Logger.getLogger("Zenon");

  private static String logFileName =
    getSystemProperty("zenon.log.file", "ZENON_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  private static String sep = File.separator;

  /**
   * Marker strings looked for line by line in the prover output. A line containing BEGIN_PROOF or
   * END_PROOF opens or closes the block that is copied into the proof.
   */
  private static String PROOF_FOUND = "(* PROOF-FOUND *)";

  private static String BEGIN_PROOF = "(* BEGIN-PROOF *)";

  private static String END_PROOF = "(* END-PROOF *)";

  private static String NO_PROOF = "(* NO-PROOF *)";

  /**
   * TIMEOUT1 counts on any line, TIMEOUT2 only on the first line.
   */
  private static String TIMEOUT1 = "time limit exceeded";

  private static String TIMEOUT2 = "FINAL WATCH";

  private static final int defaultNice = 15;

  /**
   * name and the concept fields are inherited from ATP.
   */
  public Zenon() {
    name = "Zenon_0_3_1";
    acceptedConcept = "TstpFOFProblem";
    resultConcept = "FOScriptResult";
    proofConcept = "CoqProofScript";
    calculusConcept = "zenon_calc";

    logger.setLevel(Level.ALL);
    // The static logger is shared by all instances, so the appender is added only once.
    if (!logger.getAllAppenders().hasMoreElements())
      logger.addAppender(appender);

  }

  /**
   * Returns {status, proof, output}. Status is "Theorem", "Timeout" or "Unknown", and proof is
   * null unless a proof block may have been found. Exceptions are logged and rethrown.
   */
  public String[] callProver(
    File problemFile,
    String format,
    String options,
    int maxTime,
    String problemName)
    throws Exception {
    File inputFile = null;
    File outputFile = null;
    String commandLine;
    try {

      inputFile = File.createTempFile("zenon", ".in");
      outputFile = File.createTempFile("zenon", ".out");
      int timeLimit = 0;
      File tstpFile;
      if (format.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
        tstpFile = tstp2X.tstp2X(problemFile, "oldtptp", "add_equality:r");
        // One second below maxTime, so maxTime 60 passes "-max-time 59s" to Zenon.
        timeLimit = maxTime - 1;
        commandLine =
          zenonExecutable
            + " "
            + " -p0 -ocoq -itptp -max-time"
            + " "
            + timeLimit
            + "s "
            + tstpFile.getAbsolutePath()
            + " > "
            + outputFile.getAbsolutePath()
            + " 2>&1";

        logger.debug("[ZENON] command: " + commandLine);
      } else {
        throw new Exception(
          "Input format "
            + format
            + " not known or not supported.");
      }

      String[] shellCommand = { "sh", "-c", commandLine };

      logger.debug("[ZENON] starting prover...");
      // The command string itself is passed here, together with zenon_envs, defaultNice and the
      // time limit.
      start(commandLine, zenon_envs, defaultNice, timeLimit);

      logger.debug("reading result..." + outputFile.getAbsolutePath());

      // An output longer than maxOutputLength is not read at all and yields "Unknown" with no
      // proof or output.
      if (outputFile.exists()
        && (outputFile.length() > maxOutputLength)) {
        System.out.println("length: " + outputFile.length());
        return new String[] { "Unknown", null, null };
      }

      String output = readFile(outputFile);

      // Stores a copy of the raw output under msHome/etc/data/zenon, with the temporary file's
      // absolute path appended to that directory.
      writeFile(msHome + "/etc/data/zenon" + outputFile.getAbsolutePath(), output);

      boolean inProof = false;
      StringBuffer proof = new StringBuffer();
      String status = "Unknown";

      String[] lines = output.split("\n");
      if (lines.length > 0 && lines[0].indexOf(TIMEOUT2) > -1) {
        return new String[] { "Timeout", null, output };
      }
      // A timeout line returns at once, even after proof lines have been seen. Marker lines are
      // not copied, so "(* BEGIN-PROOF *)", "A", "B", "(* END-PROOF *)" gives status "Theorem" and
      // proof "A\nB\n". Several blocks are joined together.
      for (int i = 0; i < lines.length; i++) {
        if (lines[i].indexOf(TIMEOUT1) > -1) {
          return new String[] { "Timeout", null, output };
        } else if (lines[i].indexOf(BEGIN_PROOF) > -1) {
          inProof = true;
          status = "Theorem";
        } else if (lines[i].indexOf(END_PROOF) > -1) {
          inProof = false;
        } else {
          if (inProof) {
            proof.append(lines[i]);
            proof.append("\n");
          }
        }
      }

      return new String[] { status, proof.toString(), output };
    } catch (Exception e) {
      logger.debug("[Zenon] Exception " + e);
      throw e;
    }
  }

  public static void main(String[] args) throws Exception {
    Zenon prover = new Zenon();

    OWLJDom jdom = OWLJDom.getInstance();
    TSTPCreator tstpCreator = new TSTPCreator();

    int timeLimit = 60;
    String problemURL = args[0];
    // Always builds the task from the fixed ALG017+1 problem file. The optional second argument
    // replaces the default 60-second limit, and that value is used for both arguments of
    // createTimeIndi.
    String taskBody =
      tstpCreator.tstp2OWLProblem(
        msHome + "/thirdParty/TPTPWorld/TPTP/Problems/ALG/ALG017+1.p");

    if (args.length > 1) {
      timeLimit = Integer.parseInt(args[1]);
    }

    String result = prover.proveProblem(taskBody, jdom.createTimeIndi(timeLimit, timeLimit));

    System.out.println("result: " + result);
  }
}
