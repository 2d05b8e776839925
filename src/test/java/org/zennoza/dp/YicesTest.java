/*
 * Runs the Yices class's decideProblem on three problems, each with a time individual built by
 * OWLJDom. Two are SMT problems turned into OWL by SmtCreator, and the checks expect Satisfiable
 * and Unsatisfiable status in the returned documents. The third is a TPTP problem turned into OWL
 * by TSTPCreator, and the check expects a Failure naming TSTP as unsupported.
 */
package org.zennoza.dp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.SmtCreator;
import org.zennoza.util.TSTPCreator;

public class YicesTest {

    /**
     * Read once at class load; if the property is unset, every path built from it starts with
     * "null".
     */
    private static final String HOME = System.getProperty("mathserv.home");

    @Test
    public void decidesSmtProblemsAndRejectsOtherLanguages() {
        Yices yices = new Yices();
        String time = OWLJDom.getInstance().createTimeIndi(10, 10);
        String sat = yices.decideProblem(new SmtCreator().smt2OWLProblem(HOME + "/examples/smt/dp-ne-sat.smt"), time);
        assertTrue(sat, sat.contains("<mw:DecProcResult") && sat.contains("status.owl#Satisfiable\""));
        String unsat = yices.decideProblem(new SmtCreator().smt2OWLProblem(HOME + "/examples/smt/util-eq-chain.smt"), time);
        assertTrue(unsat, unsat.contains("status.owl#Unsatisfiable\""));
        String tptp = yices.decideProblem(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-ok.p"), time);
        assertTrue(tptp, tptp.contains("<mw:Failure") && tptp.contains("zennoza.owl#TSTP not known or not supported."));
    }
}
