/*
 * Starts the service host before the class and stops it after, as EvalJobsTest does. It then
 * exercises two socket servers, a client and a translator. Each server runs in a child JVM with
 * the test's class path, mathserv.home and library path, with its output going to a log under
 * logs. talk connects to port 4445, retrying while the child starts, and reads one answer per line
 * sent. Only one process can hold the port, so each server test stops its own server in finally.
 * The first server test also starts a ProverBroker on the port given by the prover.broker.address
 * setting, while the client and translator run inside the test JVM.
 */
package org.zennoza.texmacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import hosts.ProverBroker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoza.broker.BrokerJobsTest;
import org.zennoza.core.BasicService;

/**
 * The TeXmacs faces: the two socket servers on port 4445 (each run as its own program, as they
 * hold the port and end the JVM when they cannot), the client of the broker on the service host
 * (as BrokerJobsTest starts it) and the AProS-to-TPTP translation.
 */
public class TexmacsJobsTest {

    private static final String HOME = System.getProperty("mathserv.home");

    @BeforeClass
    public static void startHost() throws Exception {
        BrokerJobsTest.startHost();
    }

    @AfterClass
    public static void stopHost() throws Exception {
        BrokerJobsTest.stopHost();
    }

    private static Process server(String name) throws Exception {
        // Binding a server socket and closing it at once shows the port is free before the child
        // tries it. A taken port fails here with a clear message instead of inside the child.
        try (ServerSocket free = new ServerSocket(4445)) {
        } catch (IOException taken) {
            fail("port 4445 is taken");
        }
        // The child runs the same java binary as the test JVM.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // stderr is merged into the log file, so one log per server name holds all of that
        // server's output.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dmathserv.home=" + HOME,
            "-Djava.library.path=" + System.getProperty("java.library.path"), "org.zennoza.texmacs." + name)
            .redirectErrorStream(true).redirectOutput(new File(HOME + "/logs/texmacs-test-" + name + ".log")).start();
    }

    /**
     * Sends each line to the server on port 4445 and gives its one-line answers. The first
     * connection is the one that talks: the servers serve one connection, then open the port anew.
     */
    private static String[] talk(String... lines) throws Exception {
        Socket socket = null;
        // Retries every 100 ms. Attempt 600, about a minute in, rethrows the last connection
        // error.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("localhost", 4445);
            } catch (IOException notYet) {
                if (i == 600) throw notYet;
                Thread.sleep(100);
            }
        }
        String[] answers = new String[lines.length];
        // The socket joins the try-with-resources, so it is closed along with the streams whatever
        // happens.
        try (Socket open = socket;
             PrintWriter out = new PrintWriter(open.getOutputStream(), true);
             BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream()))) {
            for (int i = 0; i < lines.length; i++) {
                // Autoflush sends each line at once, before the wait for its answer.
                out.println(lines[i]);
                // a brokered answer is an RDF document of many lines
                String line = answers[i] = in.readLine();
                // An answer starting with "<" is read on until the line </rdf:RDF>; any other
                // answer is a single line.
                while (answers[i].startsWith("<") && !line.equals("</rdf:RDF>")) {
                    line = in.readLine();
                    answers[i] += "\n" + line;
                }
            }
        }
        return answers;
    }

    private static void stop(Process server) throws InterruptedException {
        // waitFor after destroy makes sure the child has ended, and released port 4445, before
        // another test starts a server.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void testTexmacsServerProvesWithTheProverBrokersE() throws Exception {
        String address = BasicService.getSystemProperty("prover.broker.address", "PROVER_BROKER_ADDRESS");
        ProverBroker broker = null;
        try {
            // The address is taken as name:port, and everything after the first colon is parsed as
            // the port, so h:1234 gives 1234.
            broker = new ProverBroker(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        } catch (IOException taken) {
            fail("the prover broker's port is taken");
        }
        Process server = server("TestTexmacsServer");
        try {
            // Both lines travel over the one connection, and the answers come back in the same
            // order.
            String[] answers = talk("prove#{P(a), (A.x)(P(x) -> Q(x))} |= Q(a)", "compute#1+1");
            assertEquals("Prover E says: Theorem", answers[0]);
            // the broker has no Maple to give
            assertTrue(answers[1], answers[1].startsWith("XML-RPC exception while calling ZennoZa:") && answers[1].contains("no prover MAPLE here"));
        } finally {
            stop(server);
            // broker is not null here, because a failed start ends the test in fail before the try
            // block.
            broker.stop();
        }
    }

    @Test
    public void brokeringServerBrokersTheQueryOfAKnownReturnType() throws Exception {
        Process server = server("BrokeringServer");
        try {
            // NDProof is refused by its name, while FOATPResult is brokered and answered with a
            // multi-line RDF document.
            String[] answers = talk("NDProof#{P(a)} |= P(a)", "FOATPResult#{P(a)} |= P(a)");
            assertEquals("Return type NDProof not known!", answers[0]);
            assertTrue(answers[1], answers[1].contains("<mw:FoAtpResult") && answers[1].contains("status.owl#Theorem\""));
        } finally {
            stop(server);
        }
    }

    @Test
    public void mathserveClientProvesTheTexmacsBufferOnTheBroker() throws Exception {
        MathserveClient client = new MathserveClient();
        // callMathserve reads the buffer from the given file path, and the answer comes back as a
        // parenthesised form of the RDF, not as XML.
        String proof = client.callMathserve("localhost", HOME + "/examples/texmacs/socrates.xml", 20, null);
        assertTrue(proof, proof.startsWith("(RDF ") && proof.contains("(status (= \"resource\" \"http://www.zennoza.org/owl/status.owl#Theorem\") )"));
        File sum = File.createTempFile("texmacs", ".xml");
        // A temporary buffer whose msum element has no translation, which should give a Failure
        // form.
        Files.write(sum.toPath(), "<texmacs><conj><mappl name=\"p\"><msum/></mappl></conj></texmacs>".getBytes());
        String failure = client.callMathserve("localhost", sum.getPath(), 20, null);
        // Deleted before the assertion, so the file goes even when the check fails.
        sum.delete();
        assertEquals("(RDF (Failure (message \"Error: Don't know how to translate at application of msum\") ) )", failure);
    }

    @Test
    public void apros2TptpMainTranslatesItsAssertion() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped to capture what main prints and is restored in finally.
        System.setOut(new PrintStream(bytes, true));
        try {
            Apros2Tptp.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String tptp = bytes.toString();
        // Only a prefix of the formula is checked, including the translator's own line breaks and
        // spacing.
        assertTrue(tptp, tptp.contains("input_formula(conj, conjecture, (\n(! [X] : \n (group(X) => (member(identity(X),X) & (! [Y] : \n (member(Y,X) => "));
    }
}
