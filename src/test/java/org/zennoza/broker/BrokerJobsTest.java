/*
 * Runs the broker jobs against a SOAP host started once per class as a child JVM on port 8080, and
 * against brokers built in this JVM that call that host's services. callBroker sends a SOAP call
 * to the host's broker, output captures what a job prints, and broker builds a local broker with a
 * smaller planning depth. Some tests write or delete files under the home directory; the host is
 * stopped after all tests.
 */
package org.zennoza.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.xmlrpc.XmlRpcClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoza.core.BasicService;
import org.zennoza.serv.ReasoningService;

/**
 * The broker's jobs on the service host. The services' OWL-S groundings name port 8080, so the
 * host is started there; the tests fail when the port is taken.
 */
public class BrokerJobsTest {

    private static final String HOME = System.getProperty("mathserv.home");
    private static final String BROKER = "http://localhost:8080/axis/services/Broker";
    private static final String NOT_ANSWERED = "Query not answered successfully";
    private static Process host;

    @BeforeClass
    public static void startHost() throws Exception {
        // Binding and closing at once checks only that 8080 is free before the host starts.
        try (ServerSocket free = new ServerSocket(8080)) {
        } catch (IOException taken) {
            fail("port 8080 is taken");
        }
        // the host runs as its own program (as the README starts it), so the services it holds
        // share no state with the other tests of this JVM
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child gets this JVM's class path and library path, the same home and the services
        // config as its Axis config; all its output goes to a log file.
        host = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dmathserv.home=" + HOME,
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Daxis.ServerConfigFile=" + BasicService.getSystemProperty("mathserv.services.config", "MATHSERV_SERVICES_CONFIG"),
            "org.apache.axis.transport.http.SimpleAxisServer", "-p", "8080", "-t", "20", "-t")
            .redirectErrorStream(true).redirectOutput(new File(HOME + "/logs/broker-test-host.log")).start();
        // Waits up to 200 tries of 100 ms, about 20 seconds, for a connection; if none succeeds
        // the method returns anyway and the tests fail on their calls.
        for (int i = 0; i < 200; i++) {
            try (Socket up = new Socket("localhost", 8080)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopHost() throws Exception {
        if (host != null) {
            host.destroy();
            // Returns only once the host process has ended.
            host.waitFor();
        }
    }

    private static String path(String name) {
        return HOME + "/" + name;
    }

    private static String text(String name) {
        return BasicService.readFile(path(name));
    }

    /**
     * Each argument becomes parameter in0, in1 and so on, typed SOAP int for an Integer and string
     * otherwise; the reply is read as a string.
     */
    private static String callBroker(String method, Object... args) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(new URL(BROKER));
        call.setOperationName(new QName("http://broker.zennoza.org", method));
        for (int i = 0; i < args.length; i++)
            call.addParameter("in" + i, args[i] instanceof Integer ? XMLType.SOAP_INT : XMLType.SOAP_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.SOAP_STRING);
        return (String) call.invoke(args);
    }

    interface Job {
        void run() throws Exception;
    }

    static String output(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush, so all printed text is in the buffer when it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            // Restored in finally, so a failing job leaves System.out as it was for later tests.
            System.setOut(out);
        }
        return bytes.toString();
    }

    /**
     * A broker in this JVM, calling the services of the host. Its planner reads the depth bound
     * from a system property before the config: plans of two steps (16) do for these queries and
     * keep PRODIGY quick.
     */
    private static Broker broker() {
        // Cleared in finally, so brokers built later, like the GUI test's, read the bound from the
        // config again.
        System.setProperty("prodigy.depth.bound", "16");
        try {
            return new Broker(false);
        } finally {
            System.clearProperty("prodigy.depth.bound");
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port; the socket is closed before the number is
            // handed to a server.
            return s.getLocalPort();
        }
    }

    @Test
    public void brokerRegistersFindsAndRecommendsServices() throws Exception {
        assertTrue(callBroker("registerService", text("etc/services/owls/1.1/EService.owl")).contains("Registration succeeded!"));
        String found = callBroker("findAtomicServices", text("examples/queries/owls/1.1/result-query1.owl"));
        assertTrue(found, found.contains("http://www.zennoza.org/services/EService.owl"));
        String none = callBroker("findAtomicServices", text("examples/queries/owls/1.1/broker-no-service.owl"));
        assertTrue(none, none.contains("<mw:Failure"));
        String advice = callBroker("recommendAtomicService", text("examples/queries/result-query1.xml"), "atp");
        assertTrue(advice, advice.contains("recommends using service http://www.zennoza.org/services/"));
    }

    @Test
    public void aDeregisteredServiceIsNeitherFoundNorPlannedWith() throws Exception {
        // a broker of its own: the other tests prove with E on the host's broker
        Broker broker = broker();
        String query = text("examples/queries/owls/1.1/result-query1.owl");
        assertTrue(broker.findAtomicServices(query).contains("/EService.owl"));
        // Deregistering E on this broker only; afterwards the query finds Spass but not E, and the
        // composed answer names no E system.
        assertTrue(broker.deregisterService("E").contains("De-registration succeeded!"));
        String found = broker.findAtomicServices(query);
        assertTrue(found, found.contains("/SpassService.owl") && !found.contains("/EService.owl"));
        String answer = broker.brokerService(text("examples/queries/broker-classify-prove.xml"), -1);
        assertTrue(answer, answer.contains("status.owl#Theorem\"") && !answer.contains("<mw:system>EP_"));
    }

    @Test
    public void brokerClientProvesWithChoiceSplitAndJoin() {
        BrokerClient client = new BrokerClient();
        String ok = path("examples/tptp/prove-ok.p");
        // Each method's line must start with the file name and a tab and end with the status
        // Theorem.
        for (String method : new String[] { "proveProblemChoice", "proveProblemSplit", "proveProblemSplitJoin" }) {
            String line = client.callMS(BROKER, ok, method, 20);
            assertTrue(method + ": " + line, line.startsWith("prove-ok.p \t") && line.endsWith("\tTheorem\n"));
        }
        String omdoc = client.callMS(BROKER, path("examples/omdoc/util-and-commutes.omdoc"), "proveOmdocProblem", 20);
        assertTrue(omdoc, omdoc.endsWith("\tTheorem\n"));
        String notProved = client.callMS(BROKER, path("examples/tptp/prove-sat.p"), "proveProblemOpt", 20);
        assertTrue(notProved, notProved.contains(NOT_ANSWERED));
    }

    @Test
    public void brokerClientLightProvesWithTheOptimisedProgram() throws Exception {
        String result = new BrokerClientLight().callMS("localhost", path("examples/tptp/prove-cnf.p"), 20);
        assertTrue(result, result.contains("status.owl#Unsatisfiable\""));
    }

    @Test
    public void soapBrokerAnswersPingAndProvesWithVampireXmlAndZenonAndItsTestProblem() throws Exception {
        assertEquals("pong", callBroker("ping"));
        assertTrue(callBroker("testProve").contains("status.owl#Theorem\""));
        String xml = callBroker("proveProblemXml", text("examples/tptp/prove-ok.p"), 20);
        assertTrue(xml, xml.contains("<mw:system>Vampire_8_0</mw:system>") && xml.contains("status.owl#Theorem\""));
        String focal = callBroker("proveProblemFocal", text("examples/tptp/prove-ok.p"), 20);
        assertTrue(focal, focal.contains("<mw:system>Zenon_") && focal.contains("status.owl#Theorem\""));
    }

    @Test
    public void atpBrokerClientSendsItsFileToRegisterService() throws Exception {
        String out = output(() -> org.zennoza.atp.BrokerClient.main(new String[0]));
        assertTrue(out, out.contains("Sent problem and got") && out.contains("Registration succeeded!"));
    }

    @Test
    public void xmlRpcBrokerProvesSetProblemsForItsClient() throws Exception {
        String port = String.valueOf(freePort());
        // main returns with its server listening on the given port, so the client calls below
        // reach it.
        XmlRpcBroker.main(new String[] { port });
        String proved = output(() -> XmlRpcBrokerClient.main(new String[] { "localhost", port, path("examples/post/broker-subset-trans.post"), "30" }));
        assertTrue(proved, proved.contains("status.owl#Theorem\""));
        String notProved = output(() -> XmlRpcBrokerClient.main(new String[] { "localhost", port, path("examples/post/broker-subset-converse.post"), "30" }));
        assertTrue(notProved, notProved.contains(NOT_ANSWERED));
    }

    @Test
    public void xmlRpcBrokerMainProvesTheShippedSetProblemsOfItsBatch() throws Exception {
        // Deleting the result files first makes the checks read what this run wrote, not an
        // earlier run's files.
        new File(path("etc/data/broker/SET-630+3-3")).delete();
        new File(path("etc/data/broker/SET-014+4-3")).delete();
        output(() -> XmlRpcBroker.main(new String[0]));
        assertTrue(text("etc/data/broker/SET-630+3-3").contains("status.owl#Theorem\""));
        // a problem not shipped
        assertTrue(text("etc/data/broker/SET-014+4-3").contains(NOT_ANSWERED));
    }

    @Test
    public void evalXmlRpcBrokerProvesProblems() throws Exception {
        int port = freePort();
        org.zennoza.eval.XmlRpcBroker.main(new String[] { String.valueOf(port) });
        Vector params = new Vector();
        params.add(text("examples/tptp/prove-cnf.p"));
        params.add(Integer.valueOf(20));
        // The XML-RPC parameters are the problem text and an Integer time limit of 20.
        String result = (String) new XmlRpcClient("http://localhost:" + port).execute("proveProblem", params);
        assertTrue(result, result.contains("status.owl#Unsatisfiable\""));
    }

    @Test
    public void brokerServiceComposesClassifierAndProverAndRunsThePolicy() throws Exception {
        Broker broker = broker();
        String answer = broker.brokerService(text("examples/queries/broker-classify-prove.xml"), -1);
        assertTrue(answer, answer.contains("zennoza.owl#FOF_THM_EPR\"") && answer.contains("status.owl#Theorem\""));
        // A query with no plan yields a message naming the query.
        String none = broker.brokerService(text("examples/queries/broker-no-plan.xml"), -1);
        assertTrue(none, none.contains("Could not broker any atomic service for query http://www.zennoza.org/queries/broker-no-plan"));
    }

    @Test
    public void brokerGuiEventsPlanComputeThePolicyAndExecuteTheNdCompositionOfQuery2() throws Exception {
        // the plans of four steps need the config's depth bound (32)
        Broker broker = new Broker(false);
        // Before any plans are generated, executing the current graph reports a problem instead of
        // a result.
        String noPlan = broker.executeCurrentGraph();
        assertTrue(noPlan, noPlan.contains("Broker encountered a problem!"));
        // the events the buttons Generate Plans, Compute Policy, Next and Previous Plan send, with
        // the query the button Query 2 loads; Execute Plan runs executeCurrentGraph
        int[] buttons = { Broker.COMP_PLANS, Broker.COMP_POLICY, Broker.NEXT_PLAN, Broker.NEXT_PLAN, Broker.NEXT_PLAN,
            Broker.NEXT_PLAN, Broker.NEXT_PLAN, Broker.NEXT_PLAN, Broker.PREV_PLAN };
        // Plans, policy, six Next and one Previous leave the current plan five steps past the
        // first, the sixth; each event carries the same query text.
        for (int type : buttons) {
            GuiEvent event = new GuiEvent(this, type);
            event.addParameter(text("examples/queries/owls/1.1/nd-query1.owl"));
            broker.onGuiEvent(event);
        }
        // The policy is read back from golog.out under the broker data directory.
        String policy = text("etc/data/broker/golog.out");
        assertTrue(policy, policy.contains("policy 'http://www.zennoza.org/services/PrexService.owl'("));
        // the sixth plan: TPTPClassifier, Otter and TrampCNF, then TrampND, whose three inputs
        // come from three services
        String result = broker.executeCurrentGraph();
        assertTrue(result, result.contains("<mw:TwegaNDProof") && result.contains("<mw:proofOf rdf:resource=\"http://www.zennoza.org/queries/nd-query1.owl#fof_problem1\" />"));
    }

    @Test
    public void evaluationBrokersAQueryAmongRandomServices() throws Exception {
        Evaluation evaluation = new Evaluation();
        evaluation.config();
        List all = evaluation.createRandomServices(4);
        // The list for an argument of 4 must hold 10 services, each registered on a fresh local
        // broker before the query.
        assertEquals(10, all.size());
        Broker broker = broker();
        for (Object service : all)
            broker.registerService((ReasoningService) service);
        String answer = broker.brokerService(text("examples/queries/broker-classify-prove.xml"), -1);
        assertTrue(answer, answer.contains("status.owl#Theorem\""));
    }

    @Test
    public void gologExecutorMainRunsAtpChoiceOnResultQuery2() throws Exception {
        String out = output(() -> GologExecutor.main(new String[0]));
        // With no result line indexOf gives -1 and substring throws, so the test errors rather
        // than failing an assertion.
        String result = out.substring(out.indexOf("result: "));
        assertTrue(result, result.contains("status.owl#Unsatisfiable\""));
    }
}
