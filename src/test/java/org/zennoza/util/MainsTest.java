/*
 * Runs each main in a fresh JVM with this JVM's java binary and class path, so its System.exit
 * cannot end the test run, and requires exit code 0.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Quoter and XslTrafo do their work in main, which ends with System.exit: run them as a program. */
public class MainsTest {

    private static String run(String... args) throws Exception {
        // Three slots precede the arguments: the java executable, -cp and the class path; args
        // gives the main class first, then its arguments.
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor so a full pipe cannot stall the child; ISO-8859-1
        // turns each byte into one char, and the output doubles as the failure message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void quoterPrintsTheFileEscapedInAQuotedElement() throws Exception {
        String out = run("org.zennoza.util.Quoter", "examples/tptp/util-SOC001+1.p");
        assertTrue(out, out.contains("<quoted xmlns=\"http://www.tptp.org#\">"));
        assertTrue(out, out.contains("! [X] : ( human(X) =&gt; mortal(X) ) )."));
    }

    @Test
    public void xslTrafoAppliesTheStylesheetToTheDocument() throws Exception {
        String out = run("org.zennoza.util.XslTrafo", "examples/xsl/owl-problem2tptp.xsl", "examples/xsl/util-SOC001+1.owl");
        assertTrue(out, out.startsWith("% TstpFOFProblem util_SOC001_1.p_fof\n"));
        assertTrue(out, out.contains("fof(socrates_is_mortal,conjecture,\n    mortal(socrates) )."));
    }
}
