/*
 * Checks that Java2WSDL emits WSDL only for the listed methods of a class, with the SOAP address
 * built from host and service name and port 8080, and returns null for a class it cannot find.
 */
package org.zennoza.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class Java2WSDLTest {

    private static Vector<String> methods(String name) {
        Vector<String> methods = new Vector<String>();
        methods.add(name);
        return methods;
    }

    @Test
    public void emitsWsdlOfTheAllowedMethodAtTheServiceLocation() {
        String wsdl = new Java2WSDL().java2WSDL("localhost", "SmtCreator", "org.zennoza.util.SmtCreator", methods("smtString2OWLProblem"));
        assertTrue(wsdl, wsdl.contains("<wsdlsoap:address location=\"http://localhost:8080/axis/services/SmtCreator\"/>"));
        assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"smtString2OWLProblem\" parameterOrder=\"content id\">"));
        // smt2OWLProblem must not appear, since the list passed allows only smtString2OWLProblem.
        assertTrue(wsdl, !wsdl.contains("smt2OWLProblem"));
    }

    @Test
    public void unknownClassGivesNull() {
        assertNull(new Java2WSDL().java2WSDL("localhost", "Missing", "org.zennoza.util.NoSuchService", methods("prove")));
    }
}
