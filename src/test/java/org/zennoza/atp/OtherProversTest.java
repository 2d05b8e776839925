/*
 * Runs each prover through check on the same three inputs: the TPTP example theorem, the example
 * that is no theorem, and an OMDoc problem, reading the answers as text only. The time individual
 * is built with the same seconds for both of its arguments. Apros has its own test because it
 * reads OMDoc problems and must refuse SMT.
 */
package org.zennoza.atp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.OmdocCreator;
import org.zennoza.util.SmtCreator;
import org.zennoza.util.TSTPCreator;

/** The provers whose programs hand on to E: a theorem, a problem that is none, and a problem in a language they do not read. */
public class OtherProversTest {

    private static final String HOME = System.getProperty("mathserv.home");

    private static String problem(String name) {
        return new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/" + name);
    }

    private static String time(int seconds) {
        return OWLJDom.getInstance().createTimeIndi(seconds, seconds);
    }

    /**
     * proofLine is text the prover's proof must contain; notProved is the status expected for
     * prove-sat.p.
     */
    private static void check(ATP prover, String notProved, String proofLine) {
        String proved = prover.proveProblem(problem("prove-ok.p"), time(10));
        // Matching the closing quote after the status name stops a longer status name with the
        // same start from passing.
        assertTrue(proved, proved.contains("status.owl#Theorem\"") && proved.contains(proofLine));
        String other = prover.proveProblem(problem("prove-sat.p"), time(10));
        assertTrue(other, other.contains("status.owl#" + notProved + "\""));
        String omdoc = prover.proveProblem(BasicService.readFile(HOME + "/examples/owl/omdoc1.owl"), time(10));
        assertTrue(omdoc, omdoc.contains("<mw:Failure") && omdoc.contains("zennoza.owl#OMDoc not known or not supported."));
    }

    @Test
    public void vampire() {
        check(new Vampire(), "CounterSatisfiable", "cnf(c_0_8, negated_conjecture, ($false)");
    }

    @Test
    public void otter() {
        check(new Otter(), "CounterSatisfiable", "% Output     : Refutation");
    }

    @Test
    public void dctp() {
        check(new DCTP(), "CounterSatisfiable", "PROOF found");
    }

    @Test
    public void zenon() {
        // Zenon answers Unknown where the others give CounterSatisfiable.
        check(new Zenon(), "Unknown", "(* BEGIN-PROOF *)");
    }

    @Test
    public void krhyperReadsTheStatusAndTheRefutationOfItsProgram() {
        check(new KRHyper(), "CounterSatisfiable", "<mw:formalProof>cnf(");
        // proveTPTPProblem takes the problem text and plain seconds, with no OWL wrapping; the CNF
        // example must come back Unsatisfiable.
        String cnf = new KRHyper().proveTPTPProblem(BasicService.readFile(HOME + "/examples/tptp/prove-cnf.p"), 10);
        assertTrue(cnf, cnf.contains("status.owl#Unsatisfiable\""));
    }

    @Test
    public void aprosProvesOmdocAndTptpProblems() {
        Apros apros = new Apros();
        String omdoc = apros.proveProblem(BasicService.readFile(HOME + "/examples/owl/omdoc1.owl"), time(10));
        assertTrue(omdoc, omdoc.contains("status.owl#Theorem\"") && omdoc.contains("&lt;proof for=\"conc\""));
        // OmdocCreator writes no language: the ontology gives an OmdocProvingProblem its OMDoc
        String created = apros.proveProblem(new OmdocCreator().omdocFile2OWLProblem(HOME + "/examples/omdoc/util-and-commutes.omdoc"), time(10));
        assertTrue(created, created.contains("status.owl#Theorem\"") && created.contains("&lt;proof for=\"conc\""));
        String tptp = apros.proveProblem(problem("prove-ok.p"), time(10));
        assertTrue(tptp, tptp.contains("status.owl#Theorem\"") && tptp.contains("&lt;proof for=\"socrates_mortal\""));
        // A one-second limit makes the answer Timeout rather than a status about the problem.
        String other = apros.proveProblem(problem("prove-sat.p"), time(1));
        assertTrue(other, other.contains("status.owl#Timeout\""));
        String smt = apros.proveProblem(new SmtCreator().smt2OWLProblem(HOME + "/examples/smt/dp-ne-sat.smt"), time(10));
        // The SMT problem is refused by its input format.
        assertTrue(smt, smt.contains("Input format SMT not known or not supported."));
    }
}
