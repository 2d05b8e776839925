/*
 * Stand-in for Jena's DIG reasoner, which talked to an external DIG reasoner server and which the
 * Jena version used here no longer holds. This one hands all reasoning on to Pellet, in process.
 */
package com.hp.hpl.jena.reasoner.dig;

import org.mindswap.pellet.jena.PelletReasoner;

import com.hp.hpl.jena.rdf.model.Resource;

public class DIGReasoner extends PelletReasoner {

    /** @param configuration the reasoner's settings; the DIG server's URL in them is not used. */
    public DIGReasoner(Resource configuration) {
    }
}
