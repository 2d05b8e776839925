/*
 * Parses a proof document with parseLargeDocument. It checks that the formal description of the
 * proving problem was moved into a file: the element is left empty, and its rdf:resource URI names
 * a file whose text is the TPTP problem.
 */
package org.zennoza.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;

import org.jdom.Element;
import org.junit.Test;
import org.zennoza.core.BasicService;

public class OWLJDomTest {

    private final OWLJDom owlJDom = OWLJDom.getInstance();

    @Test
    public void aLargeDocumentHasItsDescriptionInAFile() throws Exception {
        Element root = owlJDom.parseLargeDocument(
            BasicService.readFile(System.getProperty("mathserv.home") + "/examples/owl/proof1.owl")).getRootElement();
        Element formal = (Element) OWLJDom.PROVING_PROBLEM_FORMAL_DESCRIPTIONS.selectSingleNode(root);
        File file = new File(new URI(formal.getAttributeValue("resource", OWLJDom.RDF_NS)));
        String text = owlJDom.readFile(file);
        // Deleted before the assertions, so a failing check does not leave the file behind.
        file.delete();
        assertEquals("", formal.getText());
        assertTrue(text.startsWith("%----"));
        assertTrue(text.contains("fof(socrates_man,axiom, man(socrates) )."));
    }
}
