/*
 * Runs a single proof request. main converts a TPTP problem file into an OWL problem string,
 * builds a WSDL string for the Vampire class and its two method names, and parses an OWL-S service
 * file against that WSDL. It then invokes the service with the problem and a time value and prints
 * the returned ValueMap. All paths are relative to the mathserv.home system property.
 */
package org.zennoza.atp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.zennoza.util.Java2WSDL;
import org.zennoza.util.TSTPCreator;
import org.mindswap.query.ValueMap;

/**
 * Test client calling the Vampire service through its OWL-S description.
 */
public class VampireClient {


    /**
     * Reads one byte at a time and casts each to a char, so every byte becomes one char in 0–255.
     * Any IOException yields null instead of throwing.
     */
    public String readFile(String filename) {
	try {
	    FileInputStream is = new FileInputStream(filename);
	    StringBuffer sb = new StringBuffer();
	    int c = is.read();
	    while (c>-1) {
		sb.append((char)c);
		c = is.read();
	    }
	    is.close();
	    return sb.toString();
	} catch (IOException e) {
	    return null;
	}
    }

    /**
     * Busy-waits while checking the clock, so it keeps the CPU busy until at least millis have
     * passed. Zero or a negative value returns at once.
     */
    public void waitMillis(long millis) {
	long t0 = System.currentTimeMillis();
	while (System.currentTimeMillis() - t0 < millis)
	    {    }
    }


    //##################################
    //# test function
    //##################################

    // Entry point of application.

    public static void main(String args[]) { 

	// If the property is unset, home is null and every path below starts with "null/".
	String home = System.getProperty("mathserv.home");
	
	OWLJDom owlJDom=OWLJDom.getInstance();

	TSTPCreator tc = new TSTPCreator();

	String metaVar =
	    owlJDom.createTimeIndi(
		8,
		8);
	
	
	
	
	try {
	    String host="localhost";
	    
	    // An empty or whitespace-only first argument also falls back to localhost.
	    if(args.length>0 && !args[0].trim().equals("")) 
		host=args[0];

	    OWLSParser parser=new OWLSParser();		

	    VampireClient vampire = new VampireClient();

	    String owl =
		vampire.readFile(home+"/examples/owl/fof2.owl");

	    String owlProblem = tc.tstp2OWLProblem(home+"/thirdParty/TPTPWorld/TPTP/Problems/GRP/GRP001-1.p");


	    Vector methods=new Vector();
	    methods.add("proveProblem");
			methods.add("proveProblemXml");
			

	    Java2WSDL java2wsdl=new Java2WSDL();
	    String wsdl=java2wsdl.java2WSDL(host,"VampireService","org.zennoza.atp.Vampire",methods);

	    System.out.println(" wsdl:  "+wsdl);
	    
		    ReasoningService service=parser.parseServiceFile(home+"/etc/services/owls/1.1/VampireXmlService.owl",wsdl);
		    
		    System.out.println("Service "+service);

		    System.out.println("time "+metaVar);
		    
		    Hashtable bind=new Hashtable();
		    bind.put("tstp_problem",owlProblem);
		    bind.put("time_res",metaVar);
		    
		    ValueMap vm=service.invokeOWLS(bind);
							
									System.out.println("Sent problem and got '"+vm+"'");
							

	} catch(Exception e) {

	    e.printStackTrace();
	    System.err.println(e.toString());
	    
	}
    }  //// End   ==>   public static void main(String args[])
    
}
