/*
 * Parses each creator's OWL output with JDOM and checks the first child of the root element. Its
 * element name gives the problem class, rdf:ID the derived name, and formalDescription the trimmed
 * file text. Paths here are relative to the working directory, unlike the other tests, which build
 * them from mathserv.home. A missing input gives null.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

/** PostCreator, OmdocCreator and SmtCreator: each wraps a problem file into an OWL problem. */
public class CreatorsTest {

    private static Element problem(String owl) throws Exception {
        // The problem is expected to be the first child of the RDF root; if the root has no child,
        // get(0) throws.
        return (Element) new SAXBuilder().build(new StringReader(owl)).getRootElement().getChildren().get(0);
    }

    @Test
    public void postFileBecomesPostProvingProblem() throws Exception {
        String file = "examples/post/util-and-commutes.post";
        Element p = problem(new PostCreator().postFile2OWLProblem(file));
        assertEquals("PostProvingProblem", p.getName());
        // The ID turns hyphens into underscores and keeps the suffix: util-and-commutes.post gives
        // util_and_commutes.post.
        assertEquals("util_and_commutes.post", p.getAttributeValue("ID", OWLJDom.RDF_NS));
        // Both sides are trimmed, because getChildTextTrim trims the element text.
        assertEquals(BasicService.readFile(file).trim(), p.getChildTextTrim("formalDescription", OWLJDom.MW_NS));
        assertEquals("SimplyTypedLambdaCalc", p.getChild("inLogic", OWLJDom.MW_NS).getAttributeValue("resource", OWLJDom.RDF_NS));
    }

    @Test
    public void omdocFileBecomesOmdocProvingProblemNamedWithoutSuffix() throws Exception {
        String file = "examples/omdoc/util-and-commutes.omdoc";
        Element p = problem(new OmdocCreator().omdocFile2OWLProblem(file));
        assertEquals("OmdocProvingProblem", p.getName());
        // For OMDoc the suffix is dropped: util-and-commutes.omdoc gives util_and_commutes.
        assertEquals("util_and_commutes", p.getAttributeValue("ID", OWLJDom.RDF_NS));
        assertEquals(BasicService.readFile(file).trim(), p.getChildTextTrim("formalDescription", OWLJDom.MW_NS));
    }

    @Test
    public void smtFileBecomesSmtProblem() throws Exception {
        SmtCreator creator = new SmtCreator();
        String content = creator.readFile(new File("examples/smt/util-eq-chain.smt"));
        // The name passed in, foo, becomes the ID as given.
        Element p = problem(creator.smtString2OWLProblem(content, "foo"));
        assertEquals("SmtProblem", p.getName());
        assertEquals("foo", p.getAttributeValue("ID", OWLJDom.RDF_NS));
        assertEquals(content.trim(), p.getChildTextTrim("formalDescription", OWLJDom.MW_NS));
    }

    @Test
    public void aMissingFileOrTemplateGivesNoProblemOrQuery() {
        // A missing file gives null, not an exception.
        assertNull(new PostCreator().postFile2OWLProblem("examples/post/missing.post"));
        assertNull(new OmdocCreator().omdocFile2OWLProblem("examples/omdoc/missing.omdoc"));
        // The OMDoc file exists here, yet the query form is still expected to return null.
        assertNull(new OmdocCreator().omdocFile2OWLSQuery("examples/omdoc/util-and-commutes.omdoc"));
    }
}
