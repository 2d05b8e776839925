/*
 * Stand-in for Jena's factory of DIG reasoners (see DIGReasoner): it makes reasoners that hand
 * the reasoning on to Pellet.
 */
package com.hp.hpl.jena.reasoner.dig;

import org.mindswap.pellet.jena.PelletReasonerFactory;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerFactory;

public class DIGReasonerFactory implements ReasonerFactory {

    public static final String URI = "http://jena.hpl.hp.com/2003/DIGReasoner";

    private static final DIGReasonerFactory theInstance = new DIGReasonerFactory();

    public static DIGReasonerFactory theInstance() {
        return theInstance;
    }

    public Reasoner create(Resource configuration) {
        return new DIGReasoner(configuration);
    }

    public Model getCapabilities() {
        return PelletReasonerFactory.theInstance().getCapabilities();
    }

    public String getURI() {
        return URI;
    }
}
