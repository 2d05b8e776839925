/*
 * Turns theorem-proving problems into RDF/XML text. post2OWLSQuery places an escaped query between
 * a head and a tail template read from etc/post under msHome. postFile2OWLProblem reads a problem
 * file and builds a PostProvingProblem element tree with JDOM, which the shared OWLJDom instance
 * serialises. Both methods return null instead of throwing when something fails.
 */
package org.zennoza.util;

import java.io.File;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;


public class PostCreator extends BasicService {

		
	/**
	 * Escapes the query text so it can sit inside the formalDescription element.
	 */
	private Quoter quoter = new Quoter();
	
	private static String xmlBase = "http://www.tptp.org/Problems#" ;
	private static OWLJDom owlJDom = OWLJDom.getInstance() ;
	
	private static String sep = java.io.File.separator;
		
	public String post2OWLSQuery(String queryTerm) {

	    // The id is a millisecond timestamp, so two calls in the same millisecond get the same id.
	    String id = "generated_post_problem_" + System.currentTimeMillis();
	    
	    	try {
		    
   	        String tail = readFile(msHome + sep + "etc" + sep + "post" + sep + "post-tail.xml");
	        String head = readFile(msHome + sep + "etc" + sep + "post" + sep + "post-head.xml");
	        
	        // The id goes straight after the head text and is closed with a quote and a bracket,
	        // so the head file must end inside an open attribute value. The tail must close the
	        // elements opened here.
	        String answer = head + id + "\">" + "\n";
	        answer += "  <mw:formalDescription rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">" + "\n";
	        answer += quoter.quote(queryTerm);
	        answer += tail;
	        
	        return answer;
	        
		} catch (Exception e) {
			return null;
		}
	}

    
    public String postFile2OWLProblem(String fileName) {
    	   
        String id;
        try {
        	File fileObject = new File(fileName);
        	// For example, "PUZ-001+1.p" becomes "PUZ_001_1.p", which is then used as the rdf:ID.
        	id = fileObject.getName().replace('-','_').trim().replace('+','_');
        	System.out.println(id);
        	String content = readFile(fileName);
        	if (content == null) return null;
        	System.out.println(content);
            Element rdf = new Element("RDF", OWLJDom.RDF_NS); 
			rdf.setAttribute("base", xmlBase, Namespace.XML_NAMESPACE) ;
			rdf.addNamespaceDeclaration(OWLJDom.MW_NS);
            
            Element problem = new Element("PostProvingProblem", OWLJDom.MW_NS); 
            problem.setAttribute("ID", id, OWLJDom.RDF_NS);
            
            Element format = new Element("format", OWLJDom.MW_NS);
            format.setAttribute("resource", "http://www.zennoza.org/owl/zennoza.owl#POST", OWLJDom.RDF_NS);
            
            Element formalDescription = new Element("formalDescription", OWLJDom.MW_NS);
            // The raw text is added here, and JDOM escapes markup characters when the document is
            // written.
            formalDescription.addContent(content);
            
            Element logic = new Element("inLogic", OWLJDom.MW_NS);
            logic.setAttribute("resource", "SimplyTypedLambdaCalc", OWLJDom.RDF_NS);
            
            // The children are written in this order: format, formalDescription, inLogic.
            problem.addContent(format);
            problem.addContent(formalDescription);
            problem.addContent(logic);
            
            rdf.addContent(problem);
            return owlJDom.newXMLDocument(rdf);            	      	
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }      
    }
    
    
    
    public static void main(String[] args) {
    	PostCreator m = new PostCreator();
    	String answer = m.postFile2OWLProblem(args[0]);
    	System.out.println(answer);
    	System.exit(0);
    }

}
