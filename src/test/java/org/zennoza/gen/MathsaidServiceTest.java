/*
 * Gives MathsaidService.generateTheorems an OMDoc theory that OMDocJDom builds from an example
 * file, expecting no Failure. It then gives a bare RDF root, expecting the refusal that asks for
 * an OmdocTheory.
 */
package org.zennoza.gen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathsaidServiceTest {

    @Test
    public void aTheoryIsTakenAndAnInputWithoutOneIsRefused() {
        OMDocJDom omdocJDom = OMDocJDom.getInstance();
        String time = omdocJDom.createTimeIndi(10, 10);
        // createTheory wraps the file's text, as read by readFile, into the theory input.
        String theory = omdocJDom.createTheory(omdocJDom.readFile(System.getProperty("mathserv.home") + "/examples/omdoc/util-and-commutes.omdoc"));
        String taken = new MathsaidService().generateTheorems(theory, time);
        assertFalse(taken, taken.contains("Failure"));
        String refused = new MathsaidService().generateTheorems("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>", time);
        assertTrue(refused, refused.contains("Problem has to be of class OmdocTheory!"));
    }
}
