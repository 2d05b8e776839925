/*
 * Checks TSTPCreator on one problem file in CNF and in FOF form. A file becomes an OWL problem or
 * an OWL-S query input whose formalDescription holds the file's trimmed text, and an unreadable
 * file gives null.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

public class TSTPCreatorTest {

    private static final String FOF = "examples/tptp/util-SOC001+1.p";
    private static final String CNF = "examples/tptp/util-SOC001-1.p";

    @Test
    public void cnfFileBecomesOwlProblemHoldingIt() throws Exception {
        String owl = new TSTPCreator().tstp2OWLProblem(CNF);
        Element problem = (Element) new SAXBuilder().build(new StringReader(owl)).getRootElement().getChildren().get(0);
        assertEquals("TstpCNFProblem", problem.getName());
        // '-' and '+' become '_' and the form is appended: util-SOC001-1.p becomes
        // util_SOC001_1.p_cnf.
        assertEquals("util_SOC001_1.p_cnf", problem.getAttributeValue("ID", OWLJDom.RDF_NS));
        assertEquals(BasicService.readFile(CNF).trim(), problem.getChildTextTrim("formalDescription", OWLJDom.MW_NS));
    }

    @Test
    public void fofFileBecomesOwlsQueryWithTheProblemAsInputValue() throws Exception {
        String query = new TSTPCreator().tstpFile2OWLSQuery(FOF);
        Element root = new SAXBuilder().build(new StringReader(query)).getRootElement();
        Namespace process = Namespace.getNamespace("http://www.daml.org/services/owl-s/1.2/Process.owl#");
        Element problem = root.getChild("Input", process).getChild("parameterValue", process)
            .getChild("RDF", OWLJDom.RDF_NS).getChild("TstpFOFProblem", OWLJDom.MW_NS);
        // In the query's ID the '.' is replaced too and a further suffix follows, so only the
        // prefix is checked.
        assertTrue(problem.getAttributeValue("ID", OWLJDom.RDF_NS).startsWith("util_SOC001_1_p_fof_"));
        assertEquals(BasicService.readFile(FOF).trim(), problem.getChildTextTrim("formalDescription", OWLJDom.MW_NS));
    }

    @Test
    public void unreadableFileGivesNull() {
        assertNull(new TSTPCreator().tstp2OWLProblem("examples/tptp/no-such-problem.p"));
    }
}
