/*
 * Wraps SMT problem text in an RDF/XML document that holds one SmtProblem element. A file is read
 * with the inherited readFile, its name is cleaned into an rdf:ID, and the text is placed in
 * formalDescription. The shared OWLJDom instance then serialises the tree. smtFile2OWLProblem and
 * smtString2OWLProblem return null on failure instead of throwing.
 */
package org.zennoza.util;

import java.io.File;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;


public class SmtCreator extends BasicService {
		
	
	private static String xmlBase = "http://www.tptp.org/Problems#" ;
	private static OWLJDom owlJDom = OWLJDom.getInstance() ;
		
	
	public String smt2OWLProblem(String fileName) {
		
		File fileObject = new File(fileName);
		return smtFile2OWLProblem(fileObject);
		
	}
	
	public String smtFile2OWLProblem(File fileObject) {
    	   
        String id;
        try {
        	// For example, "QF-LIA+x.smt" becomes "QF_LIA_x.smt", which is used as the rdf:ID.
        	id = fileObject.getName().replace('-','_').trim().replace('+','_');
        	String content = readFile(fileObject);
        	return smtString2OWLProblem(content, id);
        } catch (Exception e) {
            return null;
        }      
    }

	public String smtString2OWLProblem(String content, String id) {
	    
         try {
             Element rdf = new Element("RDF", OWLJDom.RDF_NS); 
			// xml:base makes the relative rdf:ID resolve against the TPTP Problems namespace.
			rdf.setAttribute("base", xmlBase, Namespace.XML_NAMESPACE) ;
			rdf.addNamespaceDeclaration(OWLJDom.MW_NS);
             
             Element problem = new Element("SmtProblem", OWLJDom.MW_NS); 
             problem.setAttribute("ID", id, OWLJDom.RDF_NS);
             
             Element formalDescription = new Element("formalDescription", OWLJDom.MW_NS);
             // JDOM escapes markup in this text when the document is written.
             formalDescription.addContent(content);
             
             problem.addContent(formalDescription);
             
             rdf.addContent(problem);
             return owlJDom.newXMLDocument(rdf); 
         }
         catch (Exception e) {
        	 return null;
         }
	}
    
    
    
    public static void main(String[] args) {
    	SmtCreator m = new SmtCreator();
    	String content = m.readFile(new File(args[0]));
    	// The command-line run uses the fixed id "foo" instead of an id derived from the file
    	// name.
    	String answer = m.smtString2OWLProblem(content, "foo");
    	System.out.println(answer);
    	System.exit(0);
    }

}
