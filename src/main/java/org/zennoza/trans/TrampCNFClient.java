/*
 * Command-line test that reads an OWL problem file and sends it as the "fof_problem" input to a
 * reasoning service parsed from an OWL-S description, printing the resulting value map. Both paths
 * come from the mathserv.home system property.
 */
package org.zennoza.trans;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.mindswap.query.ValueMap;

/**
 * Class to test Tramp CNF transformation.
 *
 */
public class TrampCNFClient {
    /**
     * Method readFile.
     * @param file
     * @return String
     */
    public String readFile(String file) {
	try {
	    FileInputStream stream = new FileInputStream(file);
	    StringBuffer buf = new StringBuffer();
	    // Reads one byte at a time and casts each byte straight to a char, so bytes map to
	    // characters 0–255 with no charset decoding.
	    int i = stream.read();
	    while (i > -1) {
		buf.append( (char)i);
		i = stream.read();
	    }
	    stream.close();
	    String result = buf.toString();
	    return result;
	} catch (IOException e) {
	    // Returns null on any read failure; the stream is then left unclosed.
	    return null;
	}
	
    }
    
    /**
     * Method waitMillis.
     * @param millis
     */
    public void waitMillis(long millis) {
	long t = System.currentTimeMillis();
	// Busy-waits and keeps a CPU core occupied for the whole interval.
	while ((System.currentTimeMillis() - t) < millis) {}
    }
    
    /**
     * Constructor for TrampCNFClient.
     */
    public TrampCNFClient() {
	super();
    }
    
    /**
     * Method main.
     * @param args
     */
    public static void main(String[] args) {
	// If the property is unset, both paths begin with "null/".
	String mat = System.getProperty("mathserv.home");
	try {
	    OWLSParser op = new OWLSParser();
	    TrampCNFClient tc = new TrampCNFClient();
	    String fof_problem = tc.readFile(mat + "/examples/owl/fof2.owl");
	    ReasoningService s = op.parseServiceFile(mat + "/etc/services/owls/1.1/TrampCNFService.owl");
	    System.out.println("Service " + s);
	    Hashtable input = new Hashtable();
	    input.put("fof_problem", fof_problem);
	    // The service receives the problem text under the key "fof_problem".
	    ValueMap output = s.invokeOWLS(input);
	    System.out.println("Sent problem and got '" + output + "'");
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println(e.toString());
	}
    }
    
}
