/*
 * Runs one shared check against the Mace and Sem model finders. A TPTP problem wrapped as OWL must
 * yield Satisfiable with a model. A clause file passed as plain text with a limit of 10 must yield
 * Unknown. An OMDoc OWL document must yield a Failure naming OMDoc as unsupported.
 */
package org.zennoza.mg;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/** A problem with a model, one without, and one in a language the model finders do not read. */
public class ModelFindersTest {

    private static final String HOME = System.getProperty("mathserv.home");
    /**
     * Built once at class load and shared by both finders' checks.
     */
    private static final String TIME = OWLJDom.getInstance().createTimeIndi(10, 10);

    private static void check(ModelChecker finder) {
        String model = finder.findModel(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-sat.p"), TIME);
        assertTrue(model, model.contains("status.owl#Satisfiable\"") && model.contains("MODEL FOUND"));
        // findModelTPTPProblem takes the raw file text and a number, whereas findModel takes an
        // OWL problem and a time individual.
        String none = finder.findModelTPTPProblem(BasicService.readFile(HOME + "/examples/tptp/prove-cnf.p"), 10);
        assertTrue(none, none.contains("status.owl#Unknown\""));
        String omdoc = finder.findModel(BasicService.readFile(HOME + "/examples/owl/omdoc1.owl"), TIME);
        assertTrue(omdoc, omdoc.contains("<mw:Failure") && omdoc.contains("zennoza.owl#OMDoc not known or not supported."));
    }

    @Test
    public void mace() {
        check(new Mace());
    }

    @Test
    public void sem() {
        check(new Sem());
    }
}
