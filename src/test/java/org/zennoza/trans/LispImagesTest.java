/*
 * Runs Tramp, Prex and Omega against their Lisp images and checks the text each returns for a
 * sample problem. Each test shuts its image down in a finally block, so a failing assertion still
 * ends the process. The last test serves examples/xml from a local Python HTTP server and checks
 * what org.zennoza.trans.Test prints after reading its response.
 */
package org.zennoza.trans;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zennoza.core.BasicService;

/**
 * The Lisp images started as the mains start them (the stand-in stubs/acl/lisp): each calls back
 * its handler (initLispServer, ready), then answers the commands the Java side sends.
 */
public class LispImagesTest {

    private static final String HOME = System.getProperty("mathserv.home");

    /**
     * Polls every 50 ms for up to 60 seconds and returns quietly on timeout, so a handshake that
     * never comes shows up as a failing call afterwards, not here.
     */
    private static void waitUntil(BooleanSupplier ready) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !ready.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
    }

    @Test
    public void trampClausifiesAfterItsHandshake() throws Exception {
        Tramp tramp = new Tramp("lisp");
        tramp.startTramp();
        try {
            // The clausifier is called only once isReady holds or the 60-second wait has run out.
            waitUntil(tramp::isReady);
            String[] cnf = tramp.callTrampClausifier(BasicService.readFile(HOME + "/examples/post/agathas-murderer.post"));
            assertTrue(cnf[0], cnf[0].contains("negated_conjecture, (~killed(agatha,agatha))"));
            assertTrue(cnf[1], cnf[1].contains(" 'agatha-killed-herself')"));
        } finally {
            tramp.shutdown();
        }
    }

    @Test
    public void prexRendersTheProofOfItsProblem() throws Exception {
        Prex prex = new Prex();
        try {
            String answer = prex.nlForND(BasicService.readFile(HOME + "/examples/owl/lisp-agatha-nl.owl"));
            assertTrue(answer, answer.contains("<mw:proofOf rdf:resource=\"lisp_agatha.p_fof\""));
            assertTrue(answer, answer.contains("(killed(esk1_0,agatha))"));
        } finally {
            prex.shutdown();
        }
    }

    @Test
    public void omegaStartsItsImageAsAxisMakesIt() throws Exception {
        Omega omega = new Omega();
        try {
            String answer = omega.callHoSetDefsElim(BasicService.readFile(HOME + "/examples/post/lisp-socrates.post"));
            assertTrue(answer, answer.startsWith("(th~defproblem lisp-socrates"));
        } finally {
            omega.shutdown();
        }
    }

    @Test
    public void testReadsTheFailResponseFromItsHost() throws Exception {
        // Port 0 lets the OS pick a free port, and -u keeps Python's output unbuffered so the
        // startup line carrying that port can be read at once.
        Process web = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
            "--directory", HOME + "/examples/xml").redirectErrorStream(true).start();
        PrintStream out = System.out;
        try {
            // Only the first output line is read; the number after "port " in it is taken as the
            // server's port and handed to Test.main through xml.response.address.
            Matcher serving = Pattern.compile("port (\\d+)").matcher(new BufferedReader(new InputStreamReader(web.getInputStream())).readLine());
            assertTrue(serving.find());
            System.setProperty("xml.response.address", "localhost:" + serving.group(1));
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Test.main prints to System.out, so that stream is captured here, restored before the
            // assertion and restored again in finally in case main throws.
            System.setOut(new PrintStream(printed, true));
            org.zennoza.trans.Test.main(new String[0]);
            System.setOut(out);
            assertTrue(printed.toString(), printed.toString().contains("Root is [Element: <methodResponse/>]"));
        } finally {
            System.setOut(out);
            System.clearProperty("xml.response.address");
            web.destroy();
        }
    }
}
