/*
 * Each test points the static BasicService.msHome at a temporary folder and writes report files
 * there, restoring the old home afterwards. It then checks the OWL that Performance makes from one
 * report, or the HTML and TeX tables that CompareATPs builds from all six provers' reports.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zennoza.core.BasicService;

/** Performance and CompareATPs read TPTP performance reports under thirdParty/TPTPWorld/performance/2006. */
public class PerformanceTest {

    /**
     * Report files are named by these names plus "-600", and reports takes its costs in this
     * order.
     */
    private static final String[] PROVERS = {"dctp", "e", "paradox", "spass", "vampire", "waldmeister"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;
    private File dir;

    @Before
    public void scratchHome() {
        home = BasicService.msHome;
        BasicService.msHome = tmp.getRoot().getPath();
        dir = new File(tmp.getRoot(), "thirdParty/TPTPWorld/performance/2006");
        dir.mkdirs();
    }

    @After
    public void restoreHome() {
        BasicService.msHome = home;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("ISO-8859-1"));
    }

    /** Every prover solves every SPC of CompareATPs' table at rate 0.5, at the given costs. */
    private void reports(int... costs) throws Exception {
        for (int p = 0; p < PROVERS.length; p++) {
            // A report starts with a service URL line, then one "SPC rate cost" line per SPC.
            StringBuilder sb = new StringBuilder("http://www.zennoza.org/services/owls/X.owl\n");
            for (String spc : "FOF_CSA_EPR FOF_CSA_RFO FOF_SAT_EPR FOF_SAT_RFO FOF_NKC_EPR FOF_NKC_RFO_EQU FOF_NKC_RFO_NEQ FOF_NKS_NUN_EPR FOF_NKS_NUN_RFO_NEQ FOF_NKS_NUN_RFO_EQU CNF_NKS_EPR CNF_NKS_RFO_NEQ_NHN CNF_SAT_EPR CNF_SAT_RFO_NEQ CNF_SAT_RFO_EQU_NUE CNF_SAT_RFO_PEQ_UEQ CNF_NKS_RFO_NEQ_HRN CNF_NKS_RFO_SEQ_HRN CNF_NKS_RFO_SEQ_NHN CNF_NKS_RFO_PEQ_NUE CNF_NKS_RFO_PEQ_UEQ".split(" ")) {
                sb.append(spc).append(" 0.5 ").append(costs[p]).append("\n");
            }
            write(PROVERS[p] + "-600", sb.toString());
        }
    }

    @Test
    public void reportBecomesReactionsWithStatusFromTheSpcName() throws Exception {
        // Two lines give five condition classes: FOF_CSA_EPR, then CNF_SAT_RFO_EQU_NUE followed by
        // three CNF_NKS classes that Performance adds for it; the first effect must be
        // CounterSatisfiable and the fifth Satisfiable.
        write("e-600", "http://www.zennoza.org/services/owls/EService.owl\nFOF_CSA_EPR 0.25 3\nCNF_SAT_RFO_EQU_NUE 0.5 12.9\n");
        Element perf = new SAXBuilder().build(new StringReader(new Performance().performance("e-600"))).getRootElement();
        List<String> classes = new ArrayList<String>();
        for (Object a : XPath.newInstance("//perf:Condition//swrlx:argument2/@rdf:resource").selectNodes(perf)) {
            classes.add(((org.jdom.Attribute) a).getValue().replace("http://www.zennoza.org/owl/zennoza.owl#", ""));
        }
        assertEquals("[FOF_CSA_EPR, CNF_SAT_RFO_EQU_NUE, CNF_NKS_RFO_EQU_NUE, CNF_NKS_RFO_SEQ_NHN, CNF_NKS_RFO_PEQ_NUE]", classes.toString());
        List statuses = XPath.newInstance("//perf:Effect//swrlx:argument2/@rdf:resource").selectNodes(perf);
        assertEquals("http://www.zennoza.org/owl/status.owl#CounterSatisfiable", ((org.jdom.Attribute) statuses.get(0)).getValue());
        assertEquals("http://www.zennoza.org/owl/status.owl#Satisfiable", ((org.jdom.Attribute) statuses.get(4)).getValue());
        // The cost 12.9 of the second line is expected as AverageCost 12, so it is truncated, not
        // rounded.
        assertEquals("12", XPath.newInstance("string(//perf:Perform[2]/perf:AverageCost)").valueOf(perf));
    }

    @Test
    public void nonNumericProbabilityFailsTheWholeReport() throws Exception {
        // One unparsable rate makes performance return null for the whole file, although the line
        // before it is valid.
        write("e-600", "http://x/EService.owl\nFOF_CSA_EPR 0.25 3\nFOF_SAT_EPR high 3\n");
        assertNull(new Performance().performance("e-600"));
    }

    @Test
    public void texTableBoldsTheBestProverAndPrintsFofNksNunRfoNeqAsZero() throws Exception {
        // All rates are 0.5, so each cell reads 50.0, and dctp, at cost 100 the cheapest, is bold.
        // FOF_NKS_NUN_RFO_NEQ shows 0.0 everywhere despite its rate, and the counts 321 and 1 come
        // from CompareATPs, not from the reports.
        reports(100, 200, 300, 300, 300, 300);
        String tex = new CompareATPs().compareTex();
        assertTrue(tex, tex.contains("FOF\\_CSA\\_EPR\t\t\t & 321\t & {\\bf 50.0}\t &50.0\t &50.0\t &50.0\t &50.0\t &50.0\\\\\\hline\n"));
        assertTrue(tex, tex.contains("FOF\\_NKS\\_NUN\\_RFO\\_NEQ\t\t & 1\t & 0.0\t &0.0\t &0.0\t &0.0\t &0.0\t &0.0\\\\"));
    }

    @Test
    public void htmlTableBreaksATieByTheLowerCost() throws Exception {
        // With all six rates equal, e at cost 100 is the cheapest, so its cell is marked "(cost)".
        reports(300, 100, 300, 300, 300, 300);
        assertTrue(new CompareATPs().compare().contains("<td>e (cost)</td>"));
    }

    @Test
    public void proverReportMissingAnSpcGivesNoTable() throws Exception {
        reports(1, 1, 1, 1, 1, 1);
        // Overwriting spass's report with just one SPC makes compare return null for the whole
        // table.
        write("spass-600", "http://x/SpassService.owl\nFOF_CSA_EPR 0.5 1\n");
        assertNull(new CompareATPs().compare());
    }
}
