/*
 * Exercises the first-order prover services in three ways. The first is over SOAP, on an Axis host
 * configured from the deployment file. The second is through WSDL-grounded reasoning services from
 * both the serv and msdl packages. The third calls E and Spass directly. Problems are TPTP example
 * files turned into OWL by TSTPCreator and paired with a 20/20 time description. Results are
 * judged by substring checks on the status class. startHost is also used by LispProversTest, and
 * every test that starts a host stops it in finally.
 */
package org.zennoza.atp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.util.TSTPCreator;

public class ProverServicesTest {

    private static final String HOME = System.getProperty("mathserv.home");
    /**
     * The trailing quote makes the match end right at the class name, so a longer class name that
     * only starts with Theorem does not count.
     */
    private static final String THEOREM = "status.owl#Theorem\"";

    /**
     * The name is relative to examples/tptp, and the file is converted again on every call.
     */
    private static String owlProblem(String name) {
        return new TSTPCreator().tstp2OWLProblem(HOME + "/examples/tptp/" + name);
    }

    /**
     * Each call builds a fresh time individual with the same argument pair, 20 and 20, for every
     * test.
     */
    private static String time() {
        return OWLJDom.getInstance().createTimeIndi(20, 20);
    }

    /** starts the host with the project's deployment file on the given socket */
    static SimpleAxisServer startHost(ServerSocket socket) throws Exception {
        SimpleAxisServer host = new SimpleAxisServer();
        host.setMyConfig(new FileProvider(BasicService.getSystemProperty("mathserv.services.config", "MATHSERV_SERVICES_CONFIG")));
        host.setServerSocket(socket);
        host.start(true);
        return host;
    }

    @Test
    public void eProvesOnTheHostThroughTheDeploymentFile() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        SimpleAxisServer host = startHost(socket);
        try {
            Call call = (Call) new Service().createCall();
            call.setTargetEndpointAddress(new URL("http://localhost:" + socket.getLocalPort() + "/axis/services/EService"));
            call.setOperationName("proveProblem");
            call.addParameter("problem", XMLType.SOAP_STRING, ParameterMode.IN);
            call.addParameter("timeDescription", XMLType.SOAP_STRING, ParameterMode.IN);
            call.setReturnType(XMLType.SOAP_STRING);
            // Values are positional, so their order must match the addParameter order: problem
            // first, then timeDescription.
            String result = (String) call.invoke(new Object[] { owlProblem("prove-ok.p"), time() });
            // The result must hold both the Theorem status and at least one line starting with
            // cnf(c_, which shows that clause output comes back along with the status.
            assertTrue(result, result.contains(THEOREM) && result.contains("cnf(c_"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void serviceModelsCalledThroughTheWsdlGroundingReturnTheResult() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        SimpleAxisServer host = startHost(socket);
        // The WSDL is fetched from the live host's ?wsdl URL and saved to a temporary file,
        // because setWsdlGrounding is given a file path.
        File wsdl = File.createTempFile("EService", ".wsdl");
        try (InputStream in = new URL("http://localhost:" + socket.getLocalPort() + "/axis/services/EService?wsdl").openStream()) {
            Files.copy(in, wsdl.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The keys must equal the input names given to the Input objects below; the same table
            // feeds both services.
            Hashtable bindings = new Hashtable();
            bindings.put("problem", owlProblem("prove-ok.p"));
            bindings.put("timeDescription", time());
            org.zennoza.serv.ReasoningProblem problem = new org.zennoza.serv.ReasoningProblem();
            org.zennoza.msdl.ReasoningProblem msdlProblem = new org.zennoza.msdl.ReasoningProblem();
            // Both problem objects get identical inputs and output, so the serv and msdl services
            // are checked against the same description.
            for (String name : new String[] { "problem", "timeDescription" }) {
                problem.addInput(new Input(name, name));
                msdlProblem.addInput(new Input(name, name));
            }
            problem.addOutput(new Output("result", "http://www.zennoza.org/owl/zennoza.owl#FoAtpResult"));
            msdlProblem.addOutput(new Output("result", "http://www.zennoza.org/owl/zennoza.owl#FoAtpResult"));
            org.zennoza.serv.ReasoningService service = new org.zennoza.serv.ReasoningService();
            service.setWsdlGrounding(wsdl.getPath(), "proveProblem");
            service.setProblem(problem);
            // The result is read back under the local name FoAtpResult, which matches the output
            // type set above.
            String result = service.invoke(bindings).getStringValue("FoAtpResult");
            assertTrue(result, result.contains(THEOREM));
            org.zennoza.msdl.ReasoningService msdlService = new org.zennoza.msdl.ReasoningService();
            msdlService.setWsdlGrounding(wsdl.getPath(), "proveProblem");
            msdlService.setProblem(msdlProblem);
            result = msdlService.invoke(bindings).getStringValue("FoAtpResult");
            assertTrue(result, result.contains(THEOREM));
        } finally {
            wsdl.delete();
            host.stop();
        }
    }

    @Test
    public void eFindsACounterSatisfiableProblem() {
        // No host is needed here; the E object proves the problem in-process.
        String result = new E().proveProblem(owlProblem("prove-sat.p"), time());
        assertTrue(result, result.contains("status.owl#CounterSatisfiable\""));
    }

    @Test
    public void spassIsReachedThroughTheFileFormOfCallProver() {
        Spass spass = new Spass();
        String proved = spass.proveProblem(owlProblem("prove-ok.p"), time());
        assertTrue(proved, proved.contains(THEOREM));
        // This form takes raw TPTP text and a plain integer time limit instead of an OWL problem
        // and a time individual.
        String notProved = spass.proveTPTPProblem(BasicService.readFile(HOME + "/examples/tptp/prove-sat.p"), 20);
        assertTrue(notProved, notProved.contains("status.owl#CounterSatisfiable\""));
    }

    @Test
    public void spassProofLinesAreTptpThatERead() throws Exception {
        String proved = new Spass().proveProblem(owlProblem("prove-ancestor.p"), time());
        StringBuilder lines = new StringBuilder();
        // Matching starts at the output element, so cnf lines elsewhere in the result are skipped.
        // (?m) lets ^ and $ work per line, so each whole line that starts with cnf( is collected.
        Matcher cnf = Pattern.compile("(?m)^cnf\\(.*$").matcher(proved.substring(proved.indexOf("<mw:output>")));
        while (cnf.find())
            lines.append(cnf.group()).append('\n');
        File proof = File.createTempFile("spass", ".p");
        try {
            Files.write(proof.toPath(), lines.toString().getBytes());
            // eprover is taken from the PATH, and stderr is merged into stdout. readAllBytes
            // blocks until the process closes its output.
            Process e = new ProcessBuilder("eprover", "--auto", proof.getPath()).redirectErrorStream(true).start();
            String read = new String(e.getInputStream().readAllBytes());
            // Unsatisfiable shows that the cnf lines Spass printed parse as TPTP and still form a
            // refutation. The message carries both the lines and E's output.
            assertTrue(lines + read, read.contains("# SZS status Unsatisfiable"));
        } finally {
            proof.delete();
        }
    }

    @Test
    public void aCnfProblemIsUnsatisfiable() {
        // A CNF problem has no conjecture, so success is reported as Unsatisfiable rather than
        // Theorem.
        String result = new E().proveTPTPProblem(BasicService.readFile(HOME + "/examples/tptp/prove-cnf.p"), 20);
        assertTrue(result, result.contains("status.owl#Unsatisfiable\""));
    }

    @Test
    public void aProblemReferringToItsFileByResourceIsProvedAndTheFileKept() throws Exception {
        File input = File.createTempFile("prove-ok", ".p");
        try {
            Files.copy(new File(HOME + "/examples/tptp/prove-ok.p").toPath(), input.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // With (?s), .* spans newlines, and because it is greedy it runs from the first
            // opening tag to the last closing tag. That whole inline description is replaced by an
            // empty element that points at the temporary file's URI.
            String problem = owlProblem("prove-ok.p").replaceAll("(?s)<mw:formalDescription>.*</mw:formalDescription>",
                "<mw:formalDescription rdf:resource=\"" + input.toURI() + "\" />");
            String result = new E().proveProblemXml(problem, time());
            assertTrue(result, result.contains(THEOREM));
            // The referenced input file must survive proving.
            assertTrue(input.exists());
        } finally {
            input.delete();
        }
    }

    @Test
    public void aProblemThatIsNoRdfGetsAFailure() {
        // Input that is not RDF comes back as a Failure element in the returned text, not as an
        // exception.
        String result = new Spass().proveProblem("this is not rdf", time());
        assertTrue(result, result.contains("<mw:Failure"));
    }
}
