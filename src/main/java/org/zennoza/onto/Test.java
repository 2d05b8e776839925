/*
 * Loads the ontology file given by getSystemProperty into a Pellet-backed OWL DL model, prints its
 * validation reports, and then reports each class shown equivalent to owl:Nothing as
 * unsatisfiable.
 */
package org.zennoza.onto;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.util.Iterator;

import org.mindswap.pellet.jena.PelletReasoner;

public class Test {
  
  public static void main(String[] args) {
     String MW_NS_STR = "http://www.zennoza.org/owl/zennoza.owl#";
     String ontoURL = "file://" + org.zennoza.core.BasicService.getSystemProperty("mathserv.ontology.owl", "MATHSERV_ONTOLOGY_OWL") + "#";

        PelletReasoner owlReasoner = new PelletReasoner();
        OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_DL_MEM);
        spec.setReasoner(owlReasoner);

        OntModel model = (OntModel)ModelFactory.createOntologyModel(spec, null);
        model.read(ontoURL);

        // Validation
        printIterator(model.validate().getReports(), "Validation Results");

        // Satisfiability of OWLClass
        StmtIterator iter = model.listStatements(null, OWL.equivalentClass, OWL.Nothing);

        // Statements come from the inferred model, so classes the reasoner proves empty are
        // reported, not only asserted ones.
        while ( iter.hasNext() )
            System.out.println("Class "+iter.nextStatement().getSubject()+" is unsatisfiable");
    }

    /**
     * Underlines the header with one '=' per character, prints each item on its own line or
     * "<EMPTY>" if there are none, and ends with a blank line.
     */
    public static void printIterator(Iterator i, String header)
    {
        System.out.println(header);
        for(int c = 0; c < header.length(); c++)
            System.out.print("=");
        System.out.println();

        if(i.hasNext())
            while( i.hasNext() )
                System.out.println( i.next() );
        else
            System.out.println("<EMPTY>");

        System.out.println();
    }
}
