/*
 * Checks the TPTP conversion tools. TPTPClassifier names the TPTP class of an OWL-wrapped problem
 * and reports parse errors. TSTP2X turns TPTP into old TPTP syntax and into OMDoc. X2TSTP turns
 * OMDoc back into TPTP. Inputs are example files under mathserv.home, plus short inline strings
 * that drive the error paths.
 */
package org.zennoza.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.util.TSTPCreator;

public class TptpToolsTest {

    private static final String HOME = System.getProperty("mathserv.home");

    /**
     * The name is relative to the examples directory.
     */
    private static String read(String name) {
        return BasicService.readFile(HOME + "/examples/" + name);
    }

    @Test
    public void theClassifierNamesTheClassOfAProblemAndReportsWhatItCannotRead() {
        TPTPClassifier classifier = new TPTPClassifier();
        String fof = classifier.analyseProblem(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-ok.p"));
        assertTrue(fof, fof.contains("rdf:about=\"http://www.zennoza.org/owl/zennoza.owl#FOF_THM_EPR\""));
        String cnf = classifier.analyseProblem(new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/prove-cnf.p"));
        assertTrue(cnf, cnf.contains("zennoza.owl#CNF_UNS_RFO_SEQ_HRN\""));
        // The formula ends in an operator with no right operand, so parsing fails. The classifier
        // must return a Failure with ERROR, followed by the problem text after "in problem:".
        String broken = classifier.analyseProblem(new TSTPCreator().tstpString2OWLProblem("fof(broken, axiom, p(a) & ).", "broken"));
        assertTrue(broken, broken.contains("<mw:Failure") && broken.contains("ERROR") && broken.contains("in problem:"));
        // The inline placeholder x is swapped for a resource link to a POST file. The classifier
        // must still report an error, but without echoing any problem text.
        String resource = new TSTPCreator().tstpString2OWLProblem("x", "resource").replaceAll("(?s)<mw:formalDescription>.*</mw:formalDescription>",
            "<mw:formalDescription rdf:resource=\"" + new java.io.File(HOME + "/examples/post/util-and-commutes.post").toURI() + "\" />");
        String notEchoed = classifier.analyseProblem(resource);
        assertTrue(notEchoed, notEchoed.contains("ERROR") && !notEchoed.contains("in problem:"));
    }

    @Test
    public void tstp2XConvertsProblemsAndFormulaTrees() throws Exception {
        TSTP2X tstp2X = new TSTP2X();
        String agatha = read("tptp/agatha-fof.tptp");
        String old = tstp2X.tstp2X(agatha, "oldtptp", "none");
        assertTrue(old, old.contains("input_formula(someone_hates_agatha,conjecture,("));
        String omdoc = tstp2X.tstp2OMDoc(agatha);
        assertTrue(omdoc, omdoc.contains("<assertion xml:id=\"someone_hates_agatha\" type=\"theorem\">")
            && omdoc.contains("<om:OMS cd=\"quant1\" name=\"exists\"/>"));
        // On a parse failure tstp2X returns null, unlike the classifier, which returns an error
        // document.
        assertNull(tstp2X.tstp2X("fof(broken, axiom, p(a) & ).", "oldtptp", "none"));
    }

    @Test
    public void omdocBecomesTptpAndAMalformedDocumentGivesTheTransformerMessage() {
        X2TSTP x2tstp = new X2TSTP();
        // The comparison is exact, down to the spacing, brackets and trailing newline, so any
        // change in output formatting breaks it.
        assertEquals("fof(conc, conjecture, ((p & q) => (q & p))).\n", x2tstp.omdoc2TSTP(read("omdoc/util-and-commutes.omdoc")));
        String broken = x2tstp.omdoc2TSTP("<omdoc><theory></omdoc>");
        // The theory element is never closed, and the XML parser's message is passed through in
        // the result.
        assertTrue(broken, broken.contains("must be terminated by the matching end-tag"));
    }
}
