/*
 * Tells a configured DigReasoner the individuals of a proof document, then queries them back. The
 * queries cover the status of a result by URI, the language of a problem by name, the problem's
 * class, and the reasoner's validity.
 */
package org.zennoza.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;
import org.zennoza.core.BasicService;

public class DigReasonerTest {

    @Test
    public void answersQueriesOnAToldResult() {
        // The reasoner returned by config is the one told and queried below.
        DigReasoner reasoner = new DigReasoner().config();
        assertTrue(reasoner.tellIndividual(BasicService.readFile(System.getProperty("mathserv.home") + "/examples/owl/proof1.owl")));
        assertEquals("Theorem", reasoner.valueOf("status", URI.create("http://www.zennoza.org/owl/zennoza.owl#EP_1")));
        assertEquals("TSTP", reasoner.valueOf("language", "test_fof_problem123"));
        assertTrue(reasoner.hasClass("test_fof_problem123", "TstpProblem"));
        assertTrue(reasoner.isValid());
    }
}
