/*
 * Checks OWLSParser three ways: on a service description file, on a query file, and on a service
 * given together with its own WSDL text. One parser is built once for the class and reused by all
 * three tests. The expected strings show inputs and outputs as name:Type lists, and for the
 * service the time resource input comes last. Effects are read as condition trees, such as a
 * Disjunct or a Literal whose arguments can be Variables.
 */
package org.zennoza.owls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mindswap.owls.grounding.MessageMap;
import org.mindswap.owls.grounding.WSDLAtomicGrounding;
import org.zennoza.reasoning.logic.Disjunct;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.serv.Effect;
import org.zennoza.serv.Input;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningService;

public class OWLSParserTest {

    private static final String HOME = System.getProperty("mathserv.home");
    private static OWLSParser parser;

    @BeforeClass
    public static void createParser() {
        parser = new OWLSParser();
    }

    @Test
    public void parsesServiceDescriptionWithTimeInputLast() {
        ReasoningService otter = parser.parseServiceFile(HOME + "/etc/services/owls/1.1/OtterService.owl");
        assertEquals("Otter", otter.getName());
        assertEquals("http://www.zennoza.org/services/OtterService.owl", otter.getURI());
        assertEquals("[tstp_problem:TstpProblem, time_res:TimeResource]", otter.getProblem().getInputs().toString());
        assertEquals("[atp_result:FOBrFPResult]", otter.getProblem().getOutputs().toString());
        List effects = otter.getProblem().getEffects();
        // Two ordinary effects, the second with a Disjunct as its condition; the stochastic
        // effects are a separate list, also of two.
        assertEquals(2, effects.size());
        assertTrue(((Effect) effects.get(1)).getCondition() instanceof Disjunct);
        assertEquals(2, otter.getProblem().getStochasticEffects().size());
    }

    @Test
    public void parsesQueryWithItsInputValues() {
        Query query = parser.parseQueryFile(HOME + "/examples/queries/owls/1.1/result-query1.owl");
        List inputs = query.getProblem().getInputs();
        assertEquals("[fof_problem:TstpFOFProblem, time_res:TimeResource]", inputs.toString());
        // getContents holds the query's input value, here the problem text itself.
        assertTrue(((Input) inputs.get(0)).getContents().contains("mortal(socrates)"));
        assertEquals("[result:FoAtpResult]", query.getProblem().getOutputs().toString());
        Literal goal = (Literal) ((Effect) query.getProblem().getEffects().get(0)).getCondition();
        assertEquals("status", goal.getPredicate().getName());
        // The status literal's first argument is a Variable, not a constant.
        assertTrue(goal.getArgument(0) instanceof Variable);
    }

    @Test
    public void givenWsdlReplacesTheGroundingWsdlForTheOutputsToo() {
        String owls = parser.readFile(HOME + "/etc/services/owls/1.1/OtterService.owl");
        // parseService is given the OWL-S text and a WSDL document text. The assertions below show
        // the grounding then points at etc/services/wsdl/Otter.xml under the home directory.
        ReasoningService otter = parser.parseService(owls, "<definitions/>");
        String wsdl = "file:" + HOME + "/etc/services/wsdl/Otter.xml";
        WSDLAtomicGrounding grounding = (WSDLAtomicGrounding) otter.getOwlsService().getGrounding().getAtomicGroundings().get(0);
        assertEquals(wsdl, grounding.getWSDL().toString());
        MessageMap output = (MessageMap) grounding.getOutputMappings().get(0);
        // The output mapping's grounding parameter is that same WSDL location with a
        // #proveProblemReturn fragment, so outputs are re-pointed along with the grounding.
        assertEquals(wsdl + "#proveProblemReturn", output.getGroundingParameter());
    }
}
