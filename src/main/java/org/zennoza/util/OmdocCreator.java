/*
 * Turns an OMDoc proving problem into OWL/RDF text in one of two ways. The query path reads head
 * and tail templates from etc/omdoc under the mathserv.home system property, passes the problem
 * through Quoter and splices it between them under a timestamp-based name. The problem path builds
 * an RDF element tree with JDOM, names the problem after its file and serialises it through the
 * shared OWLJDom instance. Both return null when a file cannot be read or any exception occurs.
 */
package org.zennoza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.onto.OWLJDom;

public class OmdocCreator {
	private Quoter quoter = new Quoter();
	private static String xmlBase = "http://www.zennoza.org/omdoc/Problems#";
	private static OWLJDom owlJDom = OWLJDom.getInstance();
	private static String sep = File.separator;

	public String omdoc2OWLSQuery ( String omdoc ) {
		String MATHSERV_HOME = System.getProperty ( "mathserv.home" );
		try {
			String problemName = "generated_omdoc_problem_"+System.currentTimeMillis(); // timestamp-based problemName
			System.out.println ( problemName );
			String fileName;
			fileName = MATHSERV_HOME + sep+"etc"+sep+"omdoc"+sep+"omdoc-tail.xml" ;
			String tail = readFile ( fileName );
			fileName = MATHSERV_HOME + sep+"etc"+sep+"omdoc"+sep+"omdoc-head.xml" ;
			String head = readFile ( fileName );
			// a missing template or problem gives null, not a query with "null" in it
			if ( head == null || tail == null || omdoc == null ) return null;
			String quotedOmdoc = quoter.quote ( omdoc );
			// The name follows the head directly and is closed by a quote and angle bracket, so
			// the head template must end inside an open attribute value.
			String owl = head+problemName +"\">\n"+
				"  <mw:formalDescription rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">\n"+
				quotedOmdoc +
				tail;

			return owl;
		}
		catch ( Exception e ) {
			return null;
		}
	}

	public String omdocFile2OWLSQuery ( String fileName ) {
		String omdoc = readFile ( fileName );
		return ( omdoc2OWLSQuery ( omdoc ) );
	}

	public String omdocFile2OWLProblem ( String fileName ) {
		try {
			String omdoc;

			// create the name of the problem: take part of the file name, replace each - and +
			String name = new File ( fileName ).getName().replace ( '-', '_' ).trim().replace ( '+', '_' );

			// separate the .omdoc from the name
			int dotLocation = name.indexOf ( ".omdoc" );
			// For /x/a-b+c.omdoc the name becomes a_b_c; a name without .omdoc is kept whole.
			if ( dotLocation > -1 ) {
				name = name.substring ( 0, dotLocation );
			}
			System.out.println ( "new name: " + name );

			// read the file
			omdoc = readFile ( fileName );
			if ( omdoc == null ) return null;


			Element rdf = new Element ( "RDF", OWLJDom.RDF_NS );
			rdf.setAttribute ( "base", xmlBase, Namespace.XML_NAMESPACE );
			rdf.addNamespaceDeclaration ( OWLJDom.MW_NS );

			Element omdocPP = new Element ( "OmdocProvingProblem", OWLJDom.MW_NS );
			omdocPP.setAttribute ( "ID", name, OWLJDom.RDF_NS );

			Element description = new Element ( "formalDescription", OWLJDom.MW_NS );
			// The OMDoc is added as text, so JDOM escapes its markup on output instead of nesting
			// it as elements.
			description.addContent ( omdoc );

			Element logic = new Element ( "inLogic", OWLJDom.MW_NS );
			logic.setAttribute ( "resource", "typed_lambda_calc", OWLJDom.RDF_NS );

			omdocPP.addContent ( description ) ;
			omdocPP.addContent ( logic );

			rdf.addContent ( omdocPP );

			String result = owlJDom.newXMLDocument ( rdf );

			return result;
		}
		catch ( Exception exc ) {
			return null;
		}
	}

	public String readFile ( String fileName ) { // utility
		try {
			FileInputStream fis = new FileInputStream ( fileName );
			InputStreamReader reader = new InputStreamReader ( fis, "UTF-8" );
			StringBuffer sb = new StringBuffer();
			// Reading goes one character at a time until read returns -1 at end of stream.
			int ch = reader.read();
			while ( ch > -1 ) {
				// The bytes are decoded as UTF-8, so multi-byte characters come out whole.
				sb.append ( ( char ) ch );
				ch = reader.read();
			}
			fis.close();
			return sb.toString();
		}
		catch ( IOException ioe ) {
			return null;
		}
	}



	/**
	 * Prints the OWL problem built from the file named by the first argument, or null if it could
	 * not be built.
	 */
	public static void main ( String[] args ) {
		OmdocCreator oc = new OmdocCreator();
		String owl = oc.omdocFile2OWLProblem ( args[0] );
		System.out.println ( owl );
		System.exit ( 0 );
	}
}
