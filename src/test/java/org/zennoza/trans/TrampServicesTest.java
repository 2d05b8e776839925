/*
 * Starts one Axis SimpleAxisServer for the whole class, configured from the services config and
 * listening on a free port. Tramp's CNF and ND services are then invoked through the OWL-S parser
 * after their descriptions are pointed at that port. After all tests, each service's shutdown
 * operation is called over SOAP before the server stops.
 */
package org.zennoza.trans;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;

/**
 * Tramp's services on the host, reached as their clients (TrampCNFClient, TrampNDClient) reach
 * them: through their OWL-S descriptions, whose grounding is moved to this host's port. Tramp is
 * the Lisp stand-in; its clauses come from E.
 */
public class TrampServicesTest {

    private static final String HOME = System.getProperty("mathserv.home");
    private static SimpleAxisServer host;
    /**
     * Set once in startHost; invoke rewrites descriptions to it and stopHost addresses the
     * services on it.
     */
    private static int port;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new SimpleAxisServer();
        host.setMyConfig(new FileProvider(BasicService.getSystemProperty("mathserv.services.config", "MATHSERV_SERVICES_CONFIG")));
        // Binding port 0 picks a free port, and handing this socket to the host makes the port
        // read here the one it listens on.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        host.setServerSocket(socket);
        host.start(true);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        try {
            // Each shutdown call takes no arguments; host.stop in finally runs even if a call
            // fails, though a failing first call skips the second.
            for (String service : new String[] { "TrampCNFService", "TrampNDService" }) {
                Call call = (Call) new Service().createCall();
                call.setTargetEndpointAddress(new URL("http://localhost:" + port + "/axis/services/" + service));
                call.setOperationName("shutdown");
                call.invoke(new Object[0]);
            }
        } finally {
            host.stop();
        }
    }

    private static String invoke(String description, String[] inputs) throws Exception {
        // Only ":8080/" is rewritten, so a description must name that port for its grounding to
        // reach this host; the edited copy goes to a temp file because parseServiceFile takes a
        // path.
        String owls = BasicService.readFile(HOME + "/etc/services/owls/1.1/" + description).replace(":8080/", ":" + port + "/");
        File file = File.createTempFile("owls", ".owl");
        try {
            new BasicService().writeFile(file, owls);
            ReasoningService service = new OWLSParser().parseServiceFile(file.getAbsolutePath());
            Hashtable input = new Hashtable();
            // inputs alternates parameter name and file path relative to the mathserv home; an
            // empty path, as for delta_relation, sends an empty string.
            for (int i = 0; i < inputs.length; i += 2) {
                input.put(inputs[i], inputs[i + 1].isEmpty() ? "" : BasicService.readFile(HOME + "/" + inputs[i + 1]));
            }
            return String.valueOf(service.invokeOWLS(input));
        } finally {
            file.delete();
        }
    }

    @Test
    public void theClausesComeFromE() throws Exception {
        String result = invoke("TrampCNFService.owl", new String[] { "fof_problem", "examples/owl/lisp-agatha.owl" });
        assertTrue(result, result.contains("negated_conjecture, (~killed(agatha,agatha))"));
        assertTrue(result, result.contains("(~hates(X1,esk2_1(X1)))"));
        assertTrue(result, result.matches("(?s).*<mw:relation>.*\\(c_0_\\d+ no_one_hates_all\\).*"));
    }

    @Test
    public void theNdProofFollowsTheAtpProof() throws Exception {
        String result = invoke("TrampNDService.owl", new String[] { "fof_problem", "examples/owl/lisp-agatha.owl",
            "atp_result", "examples/owl/lisp-agatha-otter.owl", "delta_relation", "" });
        assertTrue(result, result.contains("<mw:TwegaNDProof"));
        assertTrue(result, result.contains("proofOf rdf:resource=\"http://www.tptp.org/Problems#lisp_agatha.p_fof\""));
        assertTrue(result, result.contains("($false)   [sr, rw from "));
    }
}
