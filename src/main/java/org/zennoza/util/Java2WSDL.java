/*
 * Generates WSDL text for a Java class through the Axis Emitter, restricted to the listed methods,
 * with the service address on port 8080 of a chosen host; any failure prints a stack trace and
 * returns null.
 */
package org.zennoza.util;

import java.net.InetAddress;
import java.util.Vector;

import org.apache.axis.wsdl.fromJava.Emitter;

public class Java2WSDL {
	public String hostname;
	
	public Java2WSDL() {
		hostname = getHostname();
	}

	public String java2WSDL ( String serviceName, String clName, Vector methods) {
		try {
			String wsdl;
			Emitter em = new Emitter ();
			String loc = "http://"+hostname+":8080/axis/services/" + serviceName;
			em.setCls ( clName );
			em.setAllowedMethods ( methods );
			em.setLocationUrl ( loc );
			wsdl = em.emitToString( Emitter.MODE_ALL );
			return wsdl;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	public String java2WSDL (String hostname, String serviceName, String clName, Vector methods) {
		// Overwriting the field keeps this host in effect for later three-argument calls on the
		// same object.
		this.hostname = hostname;
		return java2WSDL ( serviceName, clName, methods);
	}

	public static String getHostname() {
		try {
			InetAddress a = InetAddress.getLocalHost();
			return a.getCanonicalHostName();
		}
		catch (Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		Java2WSDL j2wsdl = new Java2WSDL();
		Vector methods = new Vector();
		String wsdlString;
		methods.add ( "proveProblem" );
		wsdlString = j2wsdl.java2WSDL ( "OtterATP", "org.zennoza.atp.Otter" , methods);
		System.out.println ( wsdlString );
	}

}
