/*
 * Sends an OWL-S service description read from disk to the registerService operation of a local
 * Axis broker and prints the reply. main builds a dynamic Axis call to a fixed endpoint, loads the
 * file as one string with readFile, and passes that string as the call's single argument.
 */
package org.zennoza.atp;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * ZennoZa Java client for the broker.
 * 
 */
public class BrokerClient {
    // helper
    public String readFile(String filename) {
        String res = null;
        // Any IOException makes readFile return null instead of throwing, so main would print
        // "null" and send null as the argument.
        try {
            // Read input file
            FileInputStream in = new FileInputStream(filename);
            StringBuffer buf = new StringBuffer();
            int c = in.read();
            while (c > -1) {
               	buf.append((char)c);
                c = in.read();
            }
            in.close();
            res = buf.toString();
    	} catch(IOException e) {
    	    res = null;
	}
        return res;
    }//end readFile
    
    /**
     * Busy-waits on the wall clock, keeping a CPU busy until ms milliseconds have passed; zero or
     * negative ms returns at once.
     */
    public void waitMillis (long ms){
    	long stop = System.currentTimeMillis()+ms;
    	while (System.currentTimeMillis() < stop) ;
    }
    public static void main( String[] args ) {
		try {
			String endpoint = "http://localhost:8080/axis/services/Broker";
			
			Service service		= new Service();
			Call call			= (Call) service.createCall();
			call.setTargetEndpointAddress( new URL(endpoint) );
			
			call.setOperationName(
					new QName("http://broker.zennoza.org", 
					"registerService"));
			
		    BrokerClient assisClient = new BrokerClient ();

		    String problem = assisClient.readFile(System.getProperty("mathserv.home") + "/etc/services/owls/1.1/EService.owl");
		    
		    System.out.println("Calling " + endpoint + "\n" + "with " + problem);
		    		    

		    // The reply is cast to String, so a reply of another type throws ClassCastException,
		    // which the catch below prints.
		    String ret= (String) call.invoke(new Object[] {problem});
		    		    			
	    	System.out.println ("Sent problem and got '" + ret + "'");
		}
		catch (Exception e) {
	      System.err.println (e.toString());
		}
    }  //end main
	
}
