/*
 * Checks the Jena-backed reasoner from getInstance. Two example proof individuals are read from
 * mathserv.home and told to it. It is then queried for a property value, a class membership and
 * the last individual of a class. It must report itself valid and derive no rule actions.
 */
package org.zennoza.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.core.BasicService;

public class JenaReasonerTest {

    @Test
    public void answersQueriesOnToldIndividuals() {
        JenaReasoner reasoner = JenaReasoner.getInstance();
        String home = System.getProperty("mathserv.home");
        assertTrue(reasoner.tellIndividual(BasicService.readFile(home + "/examples/owl/proof2.owl")));
        assertTrue(reasoner.tellIndividual(BasicService.readFile(home + "/examples/owl/proof1.owl")));
        // This reasoner returns the bare local name, TSTP, while PellReasoner returns the full
        // namespace URI for the same property.
        assertEquals("TSTP", reasoner.valueOf("language", "test_fof_problem123"));
        assertTrue(reasoner.hasClass("test_brfp_refutation2", "Proof"));
        assertEquals("test_fof_problem123", reasoner.nameOfLastIndividual("TstpProblem"));
        assertTrue(reasoner.isValid());
        assertTrue(reasoner.rulesToActions().isEmpty());
    }
}
