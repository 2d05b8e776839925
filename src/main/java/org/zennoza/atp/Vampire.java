/*
 * Runs the Vampire prover on a TSTP problem and reports its result in TSTP form. callProver
 * converts the problem with tstp2X, runs Vampire through a shell command with quoted user options
 * and a time limit, reads the redirected output, converts it with x2tstp and sets the status from
 * how the output begins. It returns three strings, status, TSTP text and raw output, and deletes
 * its temp files in every case.
 */
package org.zennoza.atp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Vampire extends ATP {
  
  public String VAMPIRE_HOME = getSystemProperty ("vampire.home", "VAMPIRE_HOME");
  public String vampire_envs[] = {"VAMPIRE_HOME=" + VAMPIRE_HOME};
  public String vampireExecutable = findSystemExecutable (VAMPIRE_HOME, "vampire", "Vampire.exe");
  
  private static String sep = java.io.File.separator;
  
  private final static int defaultNice = 15;
  
  private static Logger logger = Logger.getLogger ("Vampire");
  private static String logFileName = getSystemProperty ("vampire.log.file", "VAMPIRE_LOG_FILE");
  private static FileAppender appender = newAppender (logFileName);
   
  /**
   * The concept strings describe to the ATP framework what this prover accepts and yields. The
   * appender is added only while the logger has none, so repeated construction does not stack
   * appenders.
   */
  public Vampire () {
    super ();
    name = "Vampire_8_0";
    acceptedConcept = "TstpProblem";
    resultConcept = "FoAtpResult";
    proofConcept = "TstpCnfRefutation";
    calculusConcept = "vampire_res_calc";
    logger.setLevel (Level.ALL);
    logger.setLevel (Level.OFF);
    if (!logger.getAllAppenders ().hasMoreElements ())
      logger.addAppender (appender);
  }

  /**
   * Only the TSTP format URI is accepted; others throw. Returns {"Unknown", null, message} when
   * conversion fails and {"Unknown", null, null} when output exceeds ATP.maxOutputLength.
   */
  public String[] callProver (File problemFile, String format, String foformat, int timeout, 
		  String optionString) throws Exception {
    File tptpProblemFile = null;
    File outFile = null;
    try {
       outFile = File.createTempFile ("vampire", ".out");       
       if (format.equals ("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
         tptpProblemFile = tstp2X.tstp2X (problemFile, "oldtptp", "none");
         if (tptpProblemFile == null) {
           return new String[] { "Unknown", null , "The tptp2X utility could not generate a problem file for " + name + "."};           
         }
         String tPTP = readFile (tptpProblemFile);
         System.out.println ("new: " + tPTP);
         // A copy of the converted problem text is also written to etc/data/atp/problem under
         // msHome.
         writeFile (msHome + "/etc/data/atp/problem", tPTP);
         String cmd = vampireExecutable + " "
                     + shellQuoteWords (optionString) + " "
                     + "-t " + timeout + " " //time
                     + tptpProblemFile.getAbsolutePath ()
                     + " > "         // output 
                     + outFile.getAbsolutePath ()
                     + " 2>&1";  // merge error stream with output stream
         logger.debug ("[VAMPIRE] command: " + cmd);
         String[] awk = new String[] {"sh", "-c", cmd};    
         logger.debug ("[VAMPIRE] starting prover...");
         // Runs with nice level 15 and the same timeout given to Vampire by -t.
         start (cmd, vampire_envs, defaultNice, timeout); 
         logger.debug ("reading result..." + outFile.getAbsolutePath ());
         if (outFile.exists ()) {
           if (outFile.length () > ATP.maxOutputLength) {
             System.out.println ("length: " + outFile.length ());
             return  new String[] { "Unknown", null , null };
           }
         } 
         String out = "";
         String res = null;  
         if (outFile.exists () && outFile.length () > ATP.maxOutputLength) { 
           FileInputStream fr = null;
           StringBuffer str = new StringBuffer (); 
           try {
        	 fr = new FileInputStream (outFile);
        	 int c = fr.read ();
             while (c != '\n') {
               str.append ((char) c);
               c = fr.read ();
             }    
             fr.close ();
           } catch (IOException e) {
             return null;
           } finally {
             if (fr != null) try { fr.close (); } catch (Exception e) { /* ignore */ }
           }
           out = str.toString ();
         } else {
           out = readFile (outFile);
         }
         logger.debug ("[VAMPIRE] output..." + out);
         logger.debug ("[VAMPIRE] transforming to TPTP...");
         String tptpOut = x2tstp.x2tstp (out, "Vampire---8.0");
         logger.info ("[VAMPIRE] TPTP..." + tptpOut);
         String res1;
         // Only the start of the output counts, e.g. "Refutation found. ..." gives Unsatisfiable;
         // any other opening gives Unknown.
         if (out.startsWith ("Refutation found")) res1 = "Unsatisfiable"; 
         else if (out.startsWith ("Satisfiability detected")) res1 =  "Satisfiable";  
         else res1 = "Unknown";
         return new String[] { res1, tptpOut + "\n", out };
       }
	   else throw new Exception ("Input format " + format + " not known or not supported.");	
    } catch (Exception e) { 
      logger.debug ("[Vampire] Exception " + e);
      throw e;
    } finally {
      try {
        if (tptpProblemFile != null) tptpProblemFile.delete ();
        if (outFile != null) outFile.delete ();
      } catch (Exception e) { logger.debug ("[Vampire] Exception " + e); }
    }
  }
  
  /**
   * Splits on whitespace and wraps each word in single quotes, writing an inner quote as '\'' so
   * the shell keeps it. Example: "-m 300 it's" becomes '-m' '300' 'it'\''s'. Null or blank input
   * gives an empty string.
   */
  private static String shellQuoteWords (String s) {
    if (s == null) return "";
    StringBuffer sb = new StringBuffer ();
    String[] words = s.trim ().split ("\\s+");
    for (int i = 0; i < words.length; i++) {
      if (words[i].length () == 0) continue;
      if (sb.length () > 0) sb.append (' ');
      sb.append ('\'').append (words[i].replaceAll ("'", "'\\\\''")).append ('\'');
    }
    return sb.toString ();
  }

  /**
   * Converts a TPTP group-theory problem to an OWL problem and proves it with a time individual
   * made from 100 and 100.
   */
  public static void main (String[] args) throws Exception {
    String mathservHome = System.getProperty ("mathserv.home");
    Vampire vampire = new Vampire ();
    OWLJDom jdom = OWLJDom.getInstance ();
    TSTPCreator tstp = new TSTPCreator ();
    String timeIndi = jdom.createTimeIndi (100, 100);
    String owlproblem = readFile (mathservHome + "/examples/owl/fof3.owl");
    String res2 = vampire.proveProblem (
                      tstp.tstp2OWLProblem (mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/GRP/GRP123-1.005.p"), 
                      timeIndi);
    System.out.println ("result2: " + res2);
  }
}
