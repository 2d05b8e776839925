/*
 * Checks that Flotter turns a FOF problem, wrapped as an OWL problem by TSTPCreator, into an OWL
 * CNF problem holding its clauses, and that a non-FOF input is answered with a message.
 */
package org.zennoza.trans;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.util.TSTPCreator;

public class FlotterTest {

    private static final String HOME = System.getProperty("mathserv.home");

    @Test
    public void flotterClausifiesAFofProblemAndRefusesAClauseSet() {
        Flotter flotter = new Flotter();
        String cnf = flotter.tstpFOF2CNF(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-ok.p"));
        assertTrue(cnf, cnf.contains("<mw:TstpCNFProblem") && cnf.contains("( ~ man(U) | mortal(U) )")
            && cnf.contains("cnf(3,negated_conjecture,"));
        // The result here is returned text, not an exception, and it passes only if it names
        // TstpFOFProblem as the concept the input must belong to.
        String clauses = flotter.tstpFOF2CNF(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-cnf.p"));
        assertTrue(clauses, clauses.contains("must be an individual of the concept TstpFOFProblem"));
    }
}
