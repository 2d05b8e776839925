/*
 * Checks PellReasoner queries. A shared reasoner is filled once with three example OWL files, then
 * asked for property values, subclass and class membership, a time limit reached through a blank
 * node, validity and rule actions. Tests that tell or untell use a fresh reasoner of their own, so
 * the shared one keeps only the example facts.
 */
package org.zennoza.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.util.TSTPCreator;

public class PellReasonerTest {

    private static final String MW = "http://www.zennoza.org/owl/zennoza.owl#";
    private static PellReasoner reasoner;

    @BeforeClass
    public static void tellTheExamples() {
        reasoner = PellReasoner.getNewReasoner();
        String home = System.getProperty("mathserv.home");
        // Every tell must succeed, or no test in the class runs.
        for (String name : new String[] {"omdoc1", "proof1", "proof2"})
            assertTrue(reasoner.tellIndividual(BasicService.readFile(home + "/examples/owl/" + name + ".owl")));
    }

    @Test
    public void answersTheQueriesOfItsMain() {
        // Values come back as full URIs, so the expected value carries the MW prefix.
        assertEquals(MW + "OMDoc", reasoner.valueOf("language", "test_omdoc_problem"));
        assertTrue(reasoner.valueOf("formalDescription", "test_fof_problem123").contains("fof(socrates_mortal"));
        assertTrue(reasoner.subClassOf("TstpCNFRefutation", "Proof"));
        assertTrue(reasoner.isValid());
        assertTrue(reasoner.rulesToActions().isEmpty());
    }

    @Test
    public void subclassesAndTypesFollowTheHierarchy() {
        assertTrue(reasoner.subClassOf("TstpFOFProblem", "TstpProblem"));
        assertFalse(reasoner.subClassOf("TstpProblem", "TstpFOFProblem"));
        assertTrue(reasoner.hasClass("test_brfp_refutation2", "Proof"));
        assertFalse(reasoner.hasClass("test_fof_problem123", "Proof"));
    }

    @Test
    public void readsTheTimeLimitThroughItsBlankNode() {
        // This takes two steps: timeRes on the problem URI gives the blank node, which is then the
        // subject for wallClockTime. For example, test_fof_problem123 leads to the string 30.
        String timeRes = reasoner.valueOf("timeRes", URI.create(MW + "test_fof_problem123"));
        assertEquals("30", reasoner.valueOf("wallClockTime", timeRes));
    }

    @Test
    public void aCreatedTstpProblemIsInTheLanguageTstpUntilUntold() {
        PellReasoner own = PellReasoner.getNewReasoner();
        String owl = new TSTPCreator().tstpString2OWLProblem("cnf(a,axiom,p).\ncnf(b,negated_conjecture,~p).", "t1");
        assertTrue(own.tellIndividual(owl));
        // The individual's URI is the TPTP problems namespace plus the given name t1 and the
        // suffix _cnf.
        URI problem = URI.create("http://www.tptp.org/Problems#t1_cnf");
        assertEquals("t1_cnf", own.nameOfLastIndividual("TstpProblem"));
        assertEquals(MW + "TSTP", own.valueOf("language", problem));
        assertTrue(own.untellIndividual(problem.toString()));
        // After untelling, a lookup on the removed individual yields null.
        assertNull(own.valueOf("inLogic", problem));
    }

    @Test
    public void aBrokenDocumentIsNotTold() {
        // Truncated RDF makes tellIndividual return false rather than throw.
        assertFalse(PellReasoner.getNewReasoner().tellIndividual("<rdf:RDF"));
    }
}
