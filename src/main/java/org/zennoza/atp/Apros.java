package org.zennoza.atp;

import edu.cmu.apros.generator.tieralgorithm.TierAlgorithm;
import edu.cmu.apros.proof.Proof;
import edu.cmu.apros.proof.rule.RuleException;
import edu.cmu.apros.theory.Assertion;
import edu.cmu.apros.translation.omdoc.OmdocRenderer;
import edu.cmu.apros.translation.omdoc.OmdocTranslator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.text.ParseException;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.zennoza.onto.OWLJDom;

/**
 * ZennoZa wrapper interface for the Apros system.
 * 
 */

public class Apros extends ATP {
	
	//bridge between OMDoc objects and Apros
	public OmdocTranslator omdocReader = new OmdocTranslator();
	public OmdocRenderer omdocWriter = new OmdocRenderer();
	/**
	 * Reads the log path from the named system property, with the environment variable as the
	 * second name checked.
	 */
	public String logFileName = getSystemProperty("apros.log.file", "APROS_LOG_FILE");
	public static Logger logger = Logger.getLogger("Apros");
	  
	public Apros (){
	    this.name = "Apros";
	    this.acceptedConcept = "FOProvingProblem";
	    this.resultConcept = "NDProverResult";
	    this.proofConcept = "NDProof";
	    this.calculusConcept = "AprosNDCalculus";
	    
	    // The logger is static, so the file appender is added to it only once, by the first
	    // Apros that creates it.
	    logger.setLevel(Level.ALL);
	    if (logger.getAppender("AprosFile") == null) {
	    FileAppender apWriter = null;
	    try{
	      // With append set to false, creating the appender truncates the log file.
	      apWriter = new FileAppender(new SimpleLayout(), logFileName, false);
	      apWriter.setName("AprosFile");
	    }catch (Exception e){
	    	System.out.println("exception creating logger: " +e);
	    }
	    // If the appender could not be created, apWriter is still null here when it is added.
	    logger.addAppender(apWriter);
	    }
	}  //end constructor
	
	/**
	 * The form ATP calls: proves the problem in the file, with the output as both proof and
	 * prover output.
	 */
	public String[] callProver(File file, String language, String format, int timeLimit,
			String options) throws Exception {
		String problem = readFile(file);
		// ATP writes a TPTP comment line before the problem text, which an OMDoc problem cannot hold
		if (problem.startsWith(tstpFixString))
			problem = problem.substring(tstpFixString.length());
		String[] result = callProver(problem, URI.create(language).getFragment(), format, timeLimit, options);
		return new String[] {result[0], result[1], result[1]};
	}

	/**
	 * (Overriding implementation in ATP.java.) This method 
	 * proves the passed-in FOF problem.  
	 * @param problem the problem in OMDoc or TSTP format
	 * @param inputFormat "OMDoc" or "TSTP"
	 * @param timeout the timeout in seconds
	 * @return result String[] of size 2 where result[0] is the 
	 * proof result (Theorem or Timeout) and result[1] is the OMDoc proof.
	 */
	
	public String[] callProver (String problem, String inputFormat,
			String outputFormat, int timeout, String logic) throws Exception {
	  try{
	    int i = 0;
	    Assertion theory = null;
	    if (inputFormat.equals("OMDoc")){
	      theory = getConjecture(problem);
	    } else if (inputFormat.equals("TSTP")){      
	      // A TSTP problem is first turned into OMDoc text, so both input formats reach
	      // getConjecture as OMDoc.
	      String omdFile = tstp2X.tstp2OMDoc(problem);
	      logger.debug("[Apros] omdoc "+omdFile);
	      String fileName = msHome + "/etc/data/omdoc/apros.omdoc";
	      // The converted OMDoc is written to a fixed path under msHome, so calls running at the
	      // same time overwrite each other's copy.
	      writeFile(fileName, omdFile);
	      theory = getConjecture(omdFile);
	    } else
	      throw new Exception("Input format "+inputFormat+" not known " +
	          "or not supported.");
	    
	    if (theory == null)
	      throw new Exception("Could not read omdoc problem.");
	    
	    boolean isTimeout = false;
	    TierAlgorithm provingAlgorithm = new TierAlgorithm(false);

	    logger.debug("OMDoc assertion: " + theory);
	    provingAlgorithm.initialize(theory);
	    // Start algorithm and extract proof
	    long startTime = System.currentTimeMillis();
	    provingAlgorithm.start();
	    // Busy-waits on the prover while checking the elapsed whole seconds; because integer
	    // division is used, the loop stops only once more than timeout seconds have passed, so a
	    // timeout of 0 runs for at least one second.
	    while (!provingAlgorithm.isProofFound() && isTimeout == false){
	      if ((System.currentTimeMillis() - startTime) / 1000 > timeout){
	        isTimeout = true;     
	      }
	    }  // end while
	    
	    // A timeout gives {"Timeout", ""} and does not throw.
	    if (isTimeout){
			provingAlgorithm.requestStop();
	        String[] result = new String[2];
	        result[0] = "Timeout";
	        result[1] = "";
	        return result;
	    }
	    // After the loop either a proof was found or isTimeout is set, so this throw can only run
	    // if no proof is found.
	    if (!provingAlgorithm.isProofFound())
	      throw new TimeoutException("Apros could not find a proof within "+timeout+" seconds.");
	    else {
	      String proofXML = writeProof(provingAlgorithm.getProof(), theory.getName());
	      String[] result = {"Theorem", proofXML};
	      return result;
	    }
	  } catch (Exception ex){
	    // Every failure is logged and then thrown again unchanged to the caller.
	    logger.debug("[Apros] Exception "+ex);
	    throw ex;
	  }
	  
	}  // end callProver
	
	
	/** Get the Apros Assertion object from an OMDoc file */

	public Assertion getConjecture(File file)
	{
	    String omd = readFile(file);
	    return getConjecture(omd);
	}


	/** Get the Apros Assertion object from a String representing an OMDoc file */

	public Assertion getConjecture(String omd)
	{
	    try {
	    	//new parser
	    	Element omdocElem = new Builder(false).build(new StringReader(omd)).getRootElement();
		    logger.debug("omd "+omdocElem);
	    	//use standard Apros translator
			Assertion assertion = omdocReader.parseAssertion(omdocElem);
			logger.debug("Ass "+assertion.getName());
			return assertion;
	    }catch (ParseException e) {
	      logger.debug("Parse error at line "+e);
	    }catch (nu.xom.ParsingException e) {
		      logger.debug("Parse error at line "+e.getLineNumber() +
		      		" column "+e.getColumnNumber());
		      logger.debug("\nCause: "+e.getCause());
	    }catch (IOException e) {
	      logger.debug("Could not load that file. Stack trace follows.");
	      e.printStackTrace();
	    }
	    // Returns null on any parse or I/O failure; callProver treats null as an unreadable
	    // problem.
	    return null;
	}
	
	
	// Write the XML OMDoc of a proof
	
	public String writeProof(Proof proof, String conjecture){
		try {
			// The proof is checked before it is rendered; a RuleException produces an empty string
			// instead of an exception.
			proof.check();
			Element proofNode = omdocWriter.getElement(proof);
			
			//change 'for' attribute of proof element to match the conjecture name
			Attribute forAtt = proofNode.getAttribute("for");
			// The attribute is removed and then added back after setValue, so the proof's "for"
			// names the conjecture.
			proofNode.removeAttribute(forAtt);
			forAtt.setValue(conjecture);
			proofNode.addAttribute(forAtt);
			
			//start serialization
			Element omdocElem = new Element("omdoc", "http://www.zennoza.org/omdoc");
			// The proof is placed as the first child of a new root element in the OMDoc namespace.
			omdocElem.insertChild(proofNode, 0);
			Document doc = new Document(omdocElem);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Serializer ser = new Serializer(output);
            ser.setLineSeparator("\n");
            ser.setIndent(2);
            ser.write(doc);
            // Converts the bytes with the platform default charset.
            String s = output.toString();
			return s;
		}catch (RuleException e) {
            logger.debug(("in rule exception"));
            e.printStackTrace();
            return "";
        }catch (IOException e) {
            logger.debug(("I/O exception"));
            e.printStackTrace();
            return "";
        }
	}
	
	public static void main(String[] args) {
	    String serv_home = System.getProperty("mathserv.home");
	    Apros server = new Apros();
	    try {
	    	System.out.println("Apros server!");
	    	String problem = readFile(serv_home + "/examples/owl/fof2.owl");
	    	// The two 8s are passed unchanged to createTimeIndi.
	    	String output = server.proveProblem(problem, OWLJDom.getInstance().createTimeIndi(8, 8));
	    	System.out.println("result "+output);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

}
