/*
 * Runs the E prover as an ATP subclass: callProver converts a TSTP problem with tptp2X into TPTP
 * syntax, builds a command from the quoted user options plus fixed E options, runs it through the
 * inherited start method with output redirected into a temp file, then scans that output. The scan
 * takes the first status line as the SZS status, maps two E-specific words onto SZS names, and
 * gathers cnf lines as the proof. The logger, its level and its appender are shared by the class.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/** 
 * Class to call E
 */
public class E extends ATP{  
    
    protected boolean verbose = true;
    
    private String E_HOME = getSystemProperty("e.home", "E_HOME");
    
    /**
     * Declared after E_HOME because initializers run in textual order.
     */
    private String[] e_envs=new String[]{"E_HOME="+E_HOME};
    private String eExecutable = findSystemExecutable(E_HOME, "eproof", "EProof.exe"); 
    private final static int defaultNice = 15;    
    private static Logger logger = Logger.getLogger("Ep");
    private static String logFileName = getSystemProperty("e.log.file", "E_LOG_FILE");
    /**
     * Created once per class; the constructor adds it only to a logger that has no appender yet.
     */
    private static FileAppender appender = newAppender(logFileName);
    
    public E(){
	super();
	name="EP_0_91";
	this.acceptedConcept = "TstpProblem"; 
    this.resultConcept = "FoAtpResult";
    this.proofConcept = "TstpCnfRefutation";
    this.calculusConcept = "ep_res_calc";
    
    this.logger.setLevel(Level.ALL);
    // This call overrides the previous one, leaving the logger OFF.
    this.logger.setLevel(Level.OFF);
    if (!this.logger.getAllAppenders().hasMoreElements()) logger.addAppender(appender);
    }    
    /**
     * Runs E on the given problem file.
     * @param problemFile the problem file (in TSTP format)
     * @param inputLanguage the language of the problem, only TSTP is supported
     * @param format the format of the expected result (not used)
     * @param timeLimit the time limit for the ATP
     * @param options the additional options used for the ATP
     * @return the SZS status, the cnf lines of the proof and the output of the prover
     */
    public  String[] callProver(File problemFile, String inputLanguage, String format, int timeLimit, String options) throws Exception{
		
		Object[] killer=null;
        File tptpFile=null;
        File outputFile=null;
		try{
			
			
			outputFile = File.createTempFile("eprover", ".out");
			
			
			
			if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")){
				//call tptp2X to translate the problem to the tptp-format
				System.out.println("probfile: "+problemFile);
				System.out.println("probfile: "+readFile(problemFile));
				// Target format tptp with no transform; a null result returns Unknown with an
				// explanatory message instead of running the prover.
				tptpFile = tstp2X.tstp2X(problemFile, "tptp", "none");
				if (tptpFile==null){
					return new String[] {"Unknown",null, "The tptp2X utility could not generate a problem file for "+this.name+"."};
				}
				logger.info("new problem file: "+tptpFile);
				String ne=readFile(tptpFile);
				System.out.println("new problem: "+ne);
				
				// The CPU limit passed to E equals the time limit also passed to start, and memory
				// is fixed at 100.
				String problemOptions = " -s --print-statistics -xAuto -tAuto --tstp-in --tstp-out -l4 --memory-limit=100 --cpu-limit="+timeLimit+" ";
				
				String command = eExecutable+" "+quoteOptions(options)+" "+problemOptions+" "+tptpFile.getAbsolutePath()+" > " +outputFile.getAbsolutePath()+" 2>&1";
				logger.info("[E] command: "+command);
				String[] commandArgs = new String[] {"sh", "-c",command};
				
				
				logger.info("[E] starting prover...");
				start(command, e_envs, defaultNice, timeLimit);
				
				// Output longer than the inherited maxOutputLength is not parsed; the status is
				// Unknown and no output is returned.
				if (outputFile.exists() && outputFile.length() > this.maxOutputLength) {
					System.out.println("length: "+outputFile.length());
		          return new String[] {"Unknown", null, null};
				}
		          
				String outputS = readFile(outputFile);		      
				logger.info("[E] output: "+outputS);
				
				String[] output=outputS.split("\n");
				StringBuffer proof = new StringBuffer();
				String tstpSZSLine=null;			
				for (int i=0;i<output.length;i++){
					// Lines of 18 characters or fewer are skipped entirely, which also keeps the
					// fixed-length substring calls below in range.
					if (output[i].length()>18){
					
						// Only the first status line counts: "# SZS status: Theorem" yields
						// Theorem, a TSTP exit status line yields the text after its 20-character
						// prefix, and a termination-by-signal line yields Timeout.
						if (tstpSZSLine==null){
							if (output[i].startsWith("# TSTP exit status: ")){
								tstpSZSLine=output[i].substring(20);
							}else{
								if (output[i].substring(0,14).equals("# SZS status: ")){  
									tstpSZSLine=output[i].substring(14);	          
								}else{
									//without a status line, a termination by signal counts as timeout
									if(output[i].startsWith("# Cannot determine problem status: Terminated by signal.")){
										tstpSZSLine="Timeout";
									}
								}
							} 
						}
						/* collect the cnf lines as the proof */
						if (output[i].substring(0,3).equals("cnf")){
							proof.append(output[i]);
							proof.append("\n");
						} 	
						
					}
				}

				// Without any status line the result is Unknown; Saturation becomes
				// CounterSatisfiable and Refutation becomes Unsatisfiable, while other statuses
				// pass through unchanged.
				if (tstpSZSLine==null) 
					tstpSZSLine="Unknown";
				else 
							if(tstpSZSLine.equals("Saturation"))
								tstpSZSLine="CounterSatisfiable";
							else
								if(tstpSZSLine.equals("Refutation"))
									tstpSZSLine="Unsatisfiable";	


				return new String[] {tstpSZSLine,proof.toString(),outputS};
			}else{
				throw new Exception("Input language "+inputLanguage+" not known or not supported.");
			}  
			
		} catch(Exception e) {
			logger.debug("[E] Exception "+e);
			throw e;
		}

	}

	/**
	 * Same quoting as the DCTP wrapper: each whitespace-separated word is single-quoted with inner
	 * quotes escaped, and blank input gives an empty string.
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
	 * Converts a TPTP problem under mathserv.home to OWL and prints what the inherited
	 * proveProblem returns for it with a 20, 20 time individual.
	 */
	public static void main(String[] args) throws Exception{
    String mathservHome = System.getProperty("mathserv.home");

		E e = new E();
		
		OWLJDom ojd=OWLJDom.getInstance();
		TSTPCreator tc = new TSTPCreator();
		
		String time = ojd.createTimeIndi(20, 20);

		String probString = readFile(mathservHome + "/examples/owl/fof3.owl");
		

		String ow = tc.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/LCL/LCL181-3.p");
		String prob = readFile(mathservHome + "/examples/tptp/prove-cnf.p");
		String prob2 = readFile(mathservHome + "/examples/tptp/prove-ok.p");

		
		
		String res = e.proveProblem(ow,time);
		System.out.println(res);
		
	}
	
}
