/*
 * Loads a Jena ontology policy file into a LocationMapper that maps public ontology URIs to
 * alternative URLs. The static instance parses the file through the shared OWLJDom parser when the
 * class loads, and getMapper hands out the resulting mapper.
 */
package org.zennoza.onto;

import com.hp.hpl.jena.util.LocationMapper;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;

public class OntPolicyReader extends BasicService {

    // --------------------- begin constants --------------------------
    /** RDF namespace URI */
    public static final String RDF_NS_STR = 
    "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String RDFS_NS_STR = 
    "http://www.w3.org/2001/XMLSchema#";
    /** Jena namespace URI */
    public static final String JENA_NS_STR = 
    "http://jena.hpl.hp.com/schemas/2003/03/ont-manager#";

    public static final Namespace RDF_NS  = 
        Namespace.getNamespace("rdf", RDF_NS_STR);
    public static final Namespace JENA_NS  = 
        Namespace.getNamespace("jena", JENA_NS_STR);
    // ------------------- end contants ---------------------------------

    // instance variables
    private String policyConfigFile = getSystemProperty(
            "mathserv.ontology.policy", "MATHSERV_ONTOLOGY_POLICY");
    
    // singleton
    public static OntPolicyReader theInstance = new OntPolicyReader().readConfig();

    private LocationMapper locMap;

    /**
     * Replaces any earlier mapper, so each call starts empty. Only direct jena:OntologySpec
     * children of the root count, and a spec lacking publicURI or altURL is skipped. For a
     * publicURI resource A and an altURL resource B, the mapper sends requests for A to B. An
     * error is printed, and the entries added before it are kept.
     */
    public OntPolicyReader readConfig() {
        locMap = new LocationMapper();
        OWLJDom owlJDom = OWLJDom.getInstance();
        String data = readFile(policyConfigFile);
        try {
            Element root = owlJDom.getRootElement(data);
            List ontSpecs = root.getChildren("OntologySpec", JENA_NS);
            for (int i=0; i<ontSpecs.size(); i++) {
                Element ontSpecElem = (Element) ontSpecs.get(i);
                Element publicURIElem = ontSpecElem.getChild("publicURI", JENA_NS);
                Element altURLElem = ontSpecElem.getChild("altURL", JENA_NS);
                if (publicURIElem != null && altURLElem != null) {
                    String publicURI = publicURIElem.getAttributeValue("resource", RDF_NS);
                    String altURL = altURLElem.getAttributeValue("resource", RDF_NS);
                    locMap.addAltEntry(publicURI, altURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public LocationMapper getMapper() { return locMap; }
    
}
