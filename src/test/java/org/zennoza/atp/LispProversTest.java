/*
 * Tests the provers that run in Lisp images, end to end. The first test starts the SOAP host on a
 * free port. It converts a POST file and an OMDoc file of the same Socrates example into OWL
 * problems and sends each one to the LeoStdService endpoint with one time description. It then
 * checks that the returned OWL marks a theorem. The second test calls the Tps clausifier directly
 * and checks the negated conjecture in its clause form.
 */
package org.zennoza.atp;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.OmdocCreator;
import org.zennoza.util.PostCreator;

/** The provers hosted in Lisp images (the stand-in stubs/acl/lisp hands first-order work on to E). */
public class LispProversTest {

    /**
     * Example paths below are built from this property, so the tests can only find their files
     * when it is set.
     */
    private static final String HOME = System.getProperty("mathserv.home");

    @Test
    public void leoProvesOnTheHostAsLeoClientCallsIt() throws Exception {
        // Port 0 lets the operating system pick a free port, which is then read back to build the
        // endpoint URL.
        ServerSocket socket = new ServerSocket(0);
        SimpleAxisServer host = ProverServicesTest.startHost(socket);
        URL endpoint = new URL("http://localhost:" + socket.getLocalPort() + "/axis/services/LeoStdService");
        try {
            String time = OWLJDom.getInstance().createTimeIndi(30, 30);
            // One time individual with both values 30 is reused for the POST call and the OMDoc
            // call.
            String post = call(endpoint, "provePostProblem", new PostCreator().postFile2OWLProblem(HOME + "/examples/post/lisp-socrates.post"), time);
            assertTrue(post, post.contains("resultFor rdf:resource=\"http://www.tptp.org/Problems#lisp_socrates.post\""));
            assertTrue(post, post.contains("status.owl#Theorem\""));
            String omdoc = call(endpoint, "proveOmdocProblem", new OmdocCreator().omdocFile2OWLProblem(HOME + "/examples/omdoc/lisp-socrates.omdoc"), time);
            assertTrue(omdoc, omdoc.contains("status.owl#Theorem\""));
        } finally {
            // Sent while the host is still running, before stop, so the endpoint can still answer;
            // it runs even when an assertion above failed.
            call(endpoint, "shutdown");
            host.stop();
        }
    }

    /**
     * Builds a dynamic Axis call with one string parameter per argument, named in0, in1, and so on
     * in order. The number of arguments therefore sets the arity: shutdown gets no parameters, and
     * provePostProblem gets in0 (the problem) and in1 (the time). The reply is cast to String.
     */
    private static String call(URL endpoint, String operation, String... args) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(endpoint);
        for (int i = 0; i < args.length; i++) {
            call.addParameter("in" + i, XMLType.SOAP_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.SOAP_STRING);
        call.setOperationName(operation);
        return (String) call.invoke(args);
    }

    @Test
    public void tpsClausifiesAsAxisMakesIt() throws Exception {
        Tps tps = new Tps();
        try {
            String cnf = tps.callTpsClausifier(BasicService.readFile(HOME + "/examples/post/lisp-socrates.post"));
            assertTrue(cnf, cnf.contains("negated_conjecture, (~mortal(X1)|~mortal('mother-of'(X1)))"));
        } finally {
            // In finally, so Tps is shut down even if clausifying or the assertion fails.
            tps.shutdown();
        }
    }
}
