/*
 * Wraps the KRHyper prover as an ATP subclass. The constructor resolves the home directories
 * through getSystemProperty, locates the SWI-Prolog and krh executables, and sets the concepts the
 * agent advertises. It also attaches a log4j file appender that all instances share. callProver
 * converts a TSTP problem to protein format and runs a shell pipeline that preprocesses the
 * problem with Prolog and feeds it to krhyper between before and after theory files. It then
 * parses the captured output into a status and a proof. main builds a sample TPTP problem and
 * proves it through proveProblem.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * A proof agent that calls the KRHyper theorem prover.
 *
 */
public class KRHyper extends ATP {
    public String KRHYPER_HOME;
    public String TPTP_HOME;
    public String SWI_HOME;

    public String swiExecutable;
    public String krhyperExecutable;  //path to krhyper
    /**
     * Environment for the prover process as NAME=value strings; TPTP_HOME is exported under both
     * TPTP_HOME and TPTPDirectory.
     */
    public String[] krhyper_envs;

    private static Logger logger = Logger.getLogger("KRHyper");

    private static String logFileName =
        getSystemProperty("krhyper.log.file", "KRHYPER_LOG_FILE");

    /**
     * The appender is created once when the class loads and is shared by every instance; the
     * constructor adds it only if the logger has no appenders yet, so creating several KRHyper
     * objects does not duplicate log lines.
     */
    private static FileAppender appender = newAppender(logFileName);

    private static final int defaultNice = 15;

    public KRHyper() {
        KRHYPER_HOME = getSystemProperty("krhyper.home", "KRHYPER_HOME");
        TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");
        SWI_HOME = getSystemProperty("tptp.swi.prolog", "TPTP_SWI_PROLOG");

        swiExecutable = findSystemExecutable(SWI_HOME + sep + "bin", "pl", "pl.exe");
        krhyper_envs = new String[] {
            "KRHYPER_HOME=" + KRHYPER_HOME,
            "TPTP_HOME=" + TPTP_HOME,
            "TPTPDirectory=" + TPTP_HOME,
            "SWI_HOME=" + SWI_HOME
        };
        krhyperExecutable = findSystemExecutable(KRHYPER_HOME, "krh", "KRH.exe");

        name = "KRHyper_2005_04_22";
        acceptedConcept = "TstpProblem";
        resultConcept = "FOBrFPResult";
        proofConcept = "TstpCnfBrFPRefutation";
        calculusConcept = "krhyper_calc";

        logger.setLevel(org.apache.log4j.Level.ALL);
        if (!logger.getAllAppenders().hasMoreElements())
            logger.addAppender(appender);
    }

    public String[] callProver(File problem,
                               String inputFormat,
                               String outputFormat,
                               int timeout,
                               String outputText) throws Exception {
        try {
            // The pipeline redirects both stdout and stderr into this temp file, which is read
            // back after the run.
            File outputFile = File.createTempFile("krhyper", ".out");
            String command;

            // convert TSTP input into protein format
            String inFormat = " ";

            // Only TSTP input is accepted; any other format string raises an exception, which the
            // catch block logs and rethrows.
            if (inputFormat.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
                problem = tstp2X.tstp2X(problem, "protein","none");
            } else {
                throw new Exception("Input format " + inputFormat + " not known or not supported.");
            }

            // preprocess the problem with SWI-Prolog and pipe it into krhyper
            command = swiExecutable
                    + " -s " + KRHYPER_HOME + "/scripts/pre.pl "
                    + problem.getAbsolutePath()
                    + " | "
                    + krhyperExecutable
                    + " " + KRHYPER_HOME + "/tptp_before.tme - "
                    + KRHYPER_HOME + "/tptp_after.tme"
                    + " > " + outputFile.getAbsolutePath()
                    + " 2>&1";
            logger.debug("[KRHYPER] command: " + command);
            String[] args = new String[] { "sh", "-c", command };

            logger.debug("[KRHYPER] starting prover...");
            // start runs the pipeline with the krhyper environment, nice level and timeout; the
            // output file is read only after it returns.
            start(command, krhyper_envs, defaultNice, timeout);

            String result = null;
            logger.debug("reading result..." + outputFile.getAbsolutePath());
            result = readFile(outputFile);
            // Output longer than 100000 characters is not parsed and reports Unknown with an empty
            // proof, returning two elements instead of three.
            if(result != null && result.length() > 100000) {
                return new String[] { "Unknown", "" };
            }
            logger.debug("[KRHYPER] output..." + result);

            // the status from the SZS line, the cnf lines of the refutation as the proof
            String status = "Unknown";
            StringBuffer proof = new StringBuffer();
            String[] lines = result.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // The status is the text after the 13-character prefix "% SZS status ", so "% SZS
                // status Unsatisfiable" yields Unsatisfiable. A later status line overwrites an
                // earlier one, and with no such line the status stays Unknown.
                if (lines[i].startsWith("% SZS status "))
                    status = lines[i].substring(13).trim();
                else if (lines[i].startsWith("cnf"))
                    proof.append(lines[i]).append("\n");
            }
            // Returns the status, the cnf lines joined with a trailing newline each, and the full
            // raw output.
            return new String[] { status, proof.toString(), result };
        } catch (Exception e) {
            logger.debug("[KRHyper] Exception " + e);
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        String zennoza = System.getProperty("mathserv.home");
        KRHyper krhyper = new KRHyper();
        OWLJDom owl = OWLJDom.getInstance();
        TSTPCreator tstp2X = new TSTPCreator();
        // Time individual with both values 20, passed as the second proveProblem argument.
        String owlTime = owl.createTimeIndi(20, 20);

         System.out.println("path: " + System.getProperty("java.library.path"));
         String plot01 = zennoza + "/examples/owl/fof2.owl";
         String plot01a = zennoza + "/examples/owl/cnf2.owl";
         plot01a = krhyper.readFile(plot01a);
         String problem2 = tstp2X.tstp2OWLProblem(zennoza + "/thirdParty/TPTPWorld/TPTP/Problems/ALG/ALG001-2.p");
         System.out.println(problem2);
         try {
            System.out.println(owlTime);
            String res = null;
            res = krhyper.proveProblem(problem2, owlTime);
            System.out.println(res);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e);
        }
    }
}
