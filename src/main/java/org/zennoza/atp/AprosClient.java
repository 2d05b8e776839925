package org.zennoza.atp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.zennoza.util.Java2WSDL;
import org.mindswap.query.ValueMap;

/**
 * ZennoZa Java client for the Apros system.
 * 
 */
public class AprosClient {
    // helper
    public String readFile(String filename) {
        String res = null;
        try {
            // Read input file
            FileInputStream in = new FileInputStream(filename);
            StringBuffer buf = new StringBuffer();
            // Reads one byte at a time and casts each byte to char, so multi-byte characters such
            // as UTF-8 are not decoded correctly.
            int c = in.read();
            while (c > -1) {
               	buf.append((char)c);
                c = in.read();
            }
            in.close();
            res = buf.toString();
    	} catch(IOException e) {
    	    // Any read failure gives null, not an exception.
    	    res = null;
	}
        return res;
    }//end readFile
    
    public static void main( String[] args ) {
	    String serv_home = System.getProperty("mathserv.home");
	    try {
	    	String endpoint = "localhost";
	    	// The endpoint defaults to localhost unless a non-blank first argument is given.
	    	if (args.length > 0 && !args[0].trim().equals(""))
	    		endpoint = args[0];	    	
	    	OWLSParser parser = new OWLSParser();
	    	EClient oc = new EClient();

	    	Vector meths = new Vector();
	    	meths.add("proveProblem");
	    	meths.add("proveProblemXml");
	    	Java2WSDL j2w = new Java2WSDL();
	    	// The WSDL is built for the Apros class with the two methods listed above, and that
	    	// WSDL is then used to bind the Apros OWL-S service description.
	    	String wsdl = j2w.java2WSDL(endpoint, "AprosService", "org.zennoza.atp.Apros",
	    			meths);
	    	System.out.println(" wsdl:  " + wsdl);

	    	ReasoningService 
		    	service = parser.parseServiceFile(serv_home + "/etc/services/owls/1.1/AprosService.owl",wsdl);
	    	System.out.println("Service "+service);
		    String problem = oc.readFile(serv_home + "/examples/owl/omdoc1.owl");
		    Hashtable input = new Hashtable();
		    // The problem read from the OWL file is sent under the input key "tstp_problem".
		    input.put("tstp_problem", problem);
		    // the service's description (and Apros.proveProblem) needs the time resource too
		    input.put("time_res", OWLJDom.getInstance().createTimeIndi(8, 8));
		    ValueMap result = service.invokeOWLS(input);

	    	System.out.println ("Sent problem and got '" + result + "'");
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	      System.err.println (e.toString());
	    }
	}  //end main
	
}
