/*
 * Wraps TSTP problem text in XML in two ways. The query methods splice the quoted text between
 * head and tail template files from etc/tstp under msHome. The problem methods build an RDF tree
 * with JDOM and serialize it through the shared OWLJDom instance. Whether the input is cnf or fof
 * is decided by the text containing "cnf(" or, for files given to tstpFile2OWLSQuery, by a "+" in
 * the path. Every public conversion returns null instead of throwing.
 */
package org.zennoza.util;

import java.io.File;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

public class TSTPCreator extends BasicService {
  private Quoter quoter = new Quoter();
  /**
   * This is set as xml:base on each generated RDF root.
   */
  private static String xmlBase = "http://www.tptp.org/Problems#";
  private static OWLJDom owlJDom = OWLJDom.getInstance();
  private static String sep = File.separator;

public String tstpFOF2OWLSQuery (String tstpProblem) {
	return tstp2OWLSQuery(tstpProblem,"fof");
}

public String tstpCNF2OWLSQuery (String tstpProblem) {
	return tstp2OWLSQuery(tstpProblem,"cnf");
}

public String tstp2OWLSQuery (String tstpProblem) {
	// "cnf(" anywhere in the text selects cnf, otherwise fof is assumed.
	if (tstpProblem.indexOf("cnf(")>-1) return tstp2OWLSQuery(tstpProblem,"cnf");
	else return tstp2OWLSQuery(tstpProblem,"fof");
}

public String tstp2OWLSQuery (String tstpProblem, String logicType) {
	try {	
		String s="";
		// The millisecond timestamp makes names from separate calls differ.
		String xmlName = "generated_tstp_"+logicType+"_problem_"+ System.currentTimeMillis();
		String newLine="\n";
		String end = readFile(msHome+sep+"etc"+sep+"tstp"+sep+"tptp-"+logicType+"-tail.xml");
		String head = readFile(msHome+sep+"etc"+sep+"tstp"+sep+"tptp-"+logicType+"-head.xml");
		// The generated name is followed by a closing quote and bracket, so the head template is
		// expected to end inside an open attribute value, and the tail to close what follows the
		// description.
		s = head+xmlName+"\">"+newLine+"  <mw:formalDescription rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">"+newLine
			+quoter.quote(tstpProblem)+end;
		return s;
	} catch (Exception e) {
		return null;
	}
}


public String tstpFile2OWLSQuery (String fileName) {
	try {
		File file = new File(fileName);
		String xmlName = file.getName();
		xmlName = xmlName.replace('-','_');
		String tstpProblem = readFile(fileName);
		String s="", logic=null;
		String dot=null;
		// The "+" test looks at the whole path string. For example, "ABC001+1.p" becomes
		// "ABC001_1.p_fof", then "ABC001_1_p_fof", and finally gets "_" plus the millis appended.
		int pluspos = fileName.indexOf("+");
		if (pluspos > -1) {
			logic="fof";
			xmlName = xmlName.replace('+','_')+"_fof";
		} else logic="cnf";
		xmlName = xmlName.replace('.','_');
		xmlName = xmlName+"_"+System.currentTimeMillis();
		String newLine="\n";
		String end = readFile(msHome+sep+"etc"+sep+"tstp"+sep+"tptp-"+logic+"-tail.xml");
		String head = readFile(msHome+sep+"etc"+sep+"tstp"+sep+"tptp-"+logic+"-head.xml");
		s = head+xmlName+"\">"+newLine+"  <mw:formalDescription rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">"+newLine
			+quoter.quote(tstpProblem)+end;
		return s;
	} catch (Exception e) {
		return null;
	}
}

public String tstp2OWLProblem (String filename) {
	return tstpFile2OWLProblem(new File(filename));
}

public String tstpFile2OWLProblem (File file) {
	String xmlName = file.getName();
	// For example, "ABC001-1.p" becomes "ABC001_1.p"; dots stay here, unlike in
	// tstpFile2OWLSQuery.
	xmlName = xmlName.replace('-','_').trim().replace('+','_');
	try {
		String tstpProblem = readFile(file);
		return tstpString2OWLProblem(tstpProblem,xmlName);
	} catch (Exception e) {
		return null;
	}
}
public String tstpString2OWLProblem (String tstpProblem, String xmlName) {
	try {
		Element rdfMicroRoot = new Element("RDF",OWLJDom.RDF_NS);
    rdfMicroRoot.setAttribute("base",xmlBase,Namespace.XML_NAMESPACE);
    rdfMicroRoot.addNamespaceDeclaration(OWLJDom.MW_NS);
    String tstpTag, ID;
    
    // The ID gets a "_cnf" or "_fof" suffix matching the element type chosen.
    if (tstpProblem.indexOf("cnf(")>-1) {
    	tstpTag = "TstpCNFProblem";
    	ID = xmlName+"_cnf";
    } else  {
    	tstpTag = "TstpFOFProblem";
    	ID = xmlName+"_fof";
    }
    Element tstpProbElem = new Element(tstpTag, OWLJDom.MW_NS);
    tstpProbElem.setAttribute("ID",ID, OWLJDom.RDF_NS);
	Element mwFormat = new Element("format",OWLJDom.MW_NS);
	mwFormat.setAttribute("resource","http://www.zennoza.org/owl/zennoza.owl#TSTP",OWLJDom.RDF_NS);
	Element mwFDescription = new Element("formalDescription",OWLJDom.MW_NS);
	mwFDescription.addContent(tstpProblem);
	Element mwInLogic = new Element("inLogic",OWLJDom.MW_NS);
	mwInLogic.setAttribute("resource","fol_plus_equ",OWLJDom.RDF_NS);
	tstpProbElem.addContent(mwFDescription);
	tstpProbElem.addContent(mwInLogic);
	rdfMicroRoot.addContent(tstpProbElem);

	// Any failure while building or serializing the tree yields null.
	return owlJDom.newXMLDocument(rdfMicroRoot);
	} catch (Exception e) {
		return null;
	}
}

public static void main(String[] args) {
	TSTPCreator obj = new TSTPCreator();
	String s = obj.tstpFile2OWLSQuery(args[0]);
	s = obj.tstp2OWLProblem(args[0]);
	System.out.println(s);
	System.exit(0);
}
}
