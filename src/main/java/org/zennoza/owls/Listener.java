/*
 * Receives OWL reading events and errors as an OWLErrorHandler and prints each one to standard
 * output, prefixed with the event or its severity.
 */
package org.zennoza.owls;

import org.mindswap.owl.OWLErrorHandler;

public class Listener implements OWLErrorHandler{
	
	public void startService(String uri) {
		System.out.println("Start reading service: "+uri);
	}

	public void finishService(String uri) {
		System.out.println("Finished reading service: "+uri);
	}

	public void warning(Exception message) {
		System.out.println("WARNING: "+message);
	}

	public void error(Exception message) {
		System.out.println("ERROR: "+message);
	}

	public void fatal(Exception message) {
		System.out.println("FATAL: "+message);
	}

}
