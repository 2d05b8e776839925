package org.zennoza.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.util.FileManager;

import org.junit.Test;
import org.zennoza.core.BasicService;

public class JenaReasonerTest {

    @Test
    public void answersQueriesOnToldIndividuals() {
        JenaReasoner reasoner = JenaReasoner.getInstance();
        String home = System.getProperty("mathserv.home");
        assertTrue(reasoner.tellIndividual(BasicService.readFile(home + "/examples/owl/proof2.owl")));
        assertTrue(reasoner.tellIndividual(BasicService.readFile(home + "/examples/owl/proof1.owl")));
        assertEquals("TSTP", reasoner.valueOf("language", "test_fof_problem123"));
        assertTrue(reasoner.hasClass("test_brfp_refutation2", "Proof"));
        assertEquals("test_fof_problem123", reasoner.nameOfLastIndividual("TstpProblem"));
        assertTrue(reasoner.isValid());
    }

    @Test
    public void thePolicyMapsThePublicUriToTheOntologyFile() {
        JenaReasoner.getInstance();
        String alt = OntPolicyReader.theInstance.getMapper().altMapping("http://www.zennoza.org/owl/zennoza.owl");
        assertTrue(alt.startsWith("file:"));
        Model model = FileManager.get().loadModel(alt);
        assertTrue(model.containsResource(model.getResource("http://www.zennoza.org/owl/zennoza.owl#TstpProblem")));
    }
}
