/*
 * Runs the DCTP prover as an ATP subclass: callProver converts a TSTP problem with tptp2X into the
 * older TPTP syntax, runs a shell-style command through the inherited start method with all output
 * redirected into a temp file, and maps the first recognised output line to an SZS status. Install
 * paths are read when each instance is built, the log4j logger is shared by the class, and a
 * finally block removes both temp files.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.Level;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/** 
 * Class to call dctp
 */
public class DCTP extends ATP{
    
     public String DCTP_HOME = getSystemProperty("dctp.home", "DCTP_HOME");
     public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");
    

    /**
     * Declared after DCTP_HOME because field initializers run in textual order; moved above it,
     * this would hold "DCTP_HOME=null".
     */
    public String[] dctp_envs=new String[]{"DCTP_HOME="+DCTP_HOME};
    public String dctpExecutable = findSystemExecutable(DCTP_HOME, "dctp-10.21p", "Dctp-10.21p.exe"); 
    public String limitedRunExecutable= findSystemExecutable(TPTP_HOME+"/SystemExecution", "TreeLimitedRun", "TreeLimitedRun.exe"); 
    
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("DCTP");
    private static String logFileName = getSystemProperty("dctp.log.file", "DCTP_LOG_FILE");
    /**
     * Created once per class; the constructor attaches it only when the logger has no appender, so
     * building many instances does not add it again.
     */
    private static org.apache.log4j.FileAppender appender = newAppender(logFileName);
    private static String sep=File.separator;
    private static final int defaultNice = 15;
    
   
  public DCTP(){
	super();
	name="DCTP_10_21p";
	this.acceptedConcept = "TstpProblem"; 
    this.resultConcept = "FOBrFPResult";
    this.proofConcept = "TstpCnfRefutation";
    this.calculusConcept = "dctp_calc";
   
    this.logger.setLevel(Level.ALL);
    // This call overrides the previous one, so the logger ends at OFF and the info and debug calls
    // below print nothing unless the level is changed later.
    this.logger.setLevel(Level.OFF);
    if (!this.logger.getAllAppenders().hasMoreElements()) logger.addAppender(appender);
  }  
    
 /**
 * Runs DCTP on the given problem file.
 * @param problemFile the problem file (in TSTP format)
 * @param inputLanguage the language of the problem, only TSTP is supported
 * @param format the format of the expected result (not used)
 * @param timeLimit the time limit for the ATP
 * @param options the additional options used for the ATP
 * @return the SZS status, the proof (always null) and the output of the prover
 */
  public String[] callProver(File problemFile, String inputLanguage, String format, int timeLimit, String options) throws Exception {
    String[] commandArgs;
    File tptpFile=null;
    File outputFile=null;
    
	try{
	    outputFile = File.createTempFile("dctp", ".out");
		
	    // Any other language throws; the catch logs and rethrows, and the finally block still
	    // deletes the temp files.
	    if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")){
	        //call tptp2X to translate the problem to the oldtptp-format
      tptpFile = tstp2X.tstp2X(problemFile, "oldtptp", "add_equality");
      if (tptpFile==null){
	        return new String[] {"Unknown",null, "The tptp2X utility could not generate a problem file for "+this.name+"."};
	        }
	      }
    else{
	      throw new Exception("Input language "+inputLanguage+" not known or not supported.");
	    }
    
    // With options "-a b" and limit 60 this reads: executable, '-a' 'b', converted file path, 60,
    // then a redirection of stdout and stderr into the temp file, which needs a shell to interpret
    // it.
    String command = dctpExecutable+" "+quoteOptions(options)+" "+tptpFile.getAbsolutePath()+" "+timeLimit+" > " +outputFile.getAbsolutePath()+" 2>&1";
      logger.info("[DCTP] command: "+command);
      commandArgs = new String[] {"sh", "-c",command};
      
      // run the prover
      logger.info("[DCTP] starting prover...");
      start(command, dctp_envs, defaultNice, timeLimit);
	        
      // Oversized output is not parsed: the status is Unknown and no output text is returned.
      if (outputFile.exists() && outputFile.length() > maxOutputLength) {
		System.out.println("length: "+outputFile.length());
	          return new String[] {"Unknown", null, null};
      	}
	      //get the result from the output-file into a String
	      String outputS = readFile(outputFile);
	      String[] output=outputS.split("\n");
	      
	      StringBuffer proof = new StringBuffer();
	      String SZSStatus = "Unknown";;
	      
	      // Only lines over 10 characters are tested, and setting i to output.length ends the
	      // loop, so the first line with PROOF found, MODEL found or has status FAIL decides; with
	      // none the status stays Unknown.
	      for (int i=0;i<output.length;i++) {
      logger.info("[line] "+output[i]);
          if (output[i].length()>10){
	            if (output[i].indexOf("PROOF found") > -1) {
		            SZSStatus = "Unsatisfiable";
                    i = output.length;
            	  }
            else {
		      if (output[i].indexOf("MODEL found") > -1) {
		          SZSStatus = "Satisfiable";
                  i = output.length;
            	}
              else {
		        if (output[i].indexOf("has status FAIL") > -1) {
		            SZSStatus = "GaveUp";
                    i = output.length;
	              }
                 }
	           }
	        }
      }
      return new String[] {SZSStatus,null,outputS};
	} catch (Exception e){
	  logger.debug("[DCTP] Exception "+e);
      throw e;
	}
    finally {
	  // Deletion errors are only logged, so they cannot replace the returned result or the
	  // exception in flight.
	  try{
	     if (tptpFile!=null) tptpFile.delete();
	     if (outputFile!=null) outputFile.delete();
	  } catch (Exception e) {
	    logger.debug("[DCTP] Exception "+e);
      }
    }
  }

  /**
   * Splits on whitespace and single-quotes each word, turning an inner quote into '\''; a b's
   * becomes 'a' 'b'\''s'. Blank input yields one empty word, which is skipped, giving an empty
   * string.
   */
  private static String quoteOptions(String options) {
    StringBuffer quoted = new StringBuffer();
    String[] parts = String.valueOf(options).trim().split("\\s+");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() == 0) continue;
      if (quoted.length() > 0) quoted.append(' ');
      quoted.append('\'').append(parts[i].replace("'", "'\\''")).append('\'');
    }
    return quoted.toString();
  }

  /**
   * Turns a TPTP problem under mathserv.home into an OWL problem, builds a time individual and
   * prints what the inherited proveProblem returns.
   */
  public static void main(String[] args) throws Exception{
    String mathservHome = System.getProperty("mathserv.home");
      
    DCTP d = new DCTP();
    OWLJDom ojd=OWLJDom.getInstance();
    TSTPCreator tc = new TSTPCreator();
    
    String time = ojd.createTimeIndi(20, 20);
    
    System.out.println("path: "+System.getProperty("java.library.path"));
    String ow = tc.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/SYN/SYN455+1.p");
    System.out.println(ow);
    try{
      System.out.println(time);
      Object query=null;
      String res = d.proveProblem(ow,time);
      System.out.println(res);
    }
    catch(Exception e){
    e.printStackTrace();
      System.out.println(e);
    }
  }
}
