/*
 * Drives TPTPEval and TPTPEval2 against the Broker endpoint of the host that BrokerJobsTest starts
 * before the class and stops after it. The test then reads the report files the drivers write
 * under etc/eval. report rebuilds a report's name from the list name, the method and today's date,
 * so it must run on the same day as the evaluation. errors captures System.err around a job, which
 * is how the message for a rejected method is seen. The expected rows fix the order of the
 * problems, the tab-separated columns and the final status.
 */
package org.zennoza.eval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoza.broker.BrokerJobsTest;
import org.zennoza.core.BasicService;

/** The evaluation drivers send a problem list to the broker of the service host (as BrokerJobsTest starts it). */
public class EvalJobsTest {

    private static final String HOME = System.getProperty("mathserv.home");
    private static final String BROKER = "http://localhost:8080/axis/services/Broker";
    private static final String PROBLEMS = HOME + "/thirdParty/TPTPWorld/TPTP/Problems";

    @BeforeClass
    public static void startHost() throws Exception {
        BrokerJobsTest.startHost();
    }

    @AfterClass
    public static void stopHost() throws Exception {
        BrokerJobsTest.stopHost();
    }

    private static File report(String list, String method) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. For list eval-broker and method
        // proveProblemOpt on day 5 of month index 2 in year Y, the name is
        // eval-broker-remote-proveProblemOpt-20sec-5-3-Y.dat.
        return new File(HOME + "/etc/eval/" + list + "-remote-" + method + "-20sec-" + cal.get(Calendar.DAY_OF_MONTH) + "-"
            + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR) + ".dat");
    }

    private static String errors(Runnable job) {
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so each line printed by the job lands in the buffer at once.
        System.setErr(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            // Restored in finally, so a job that throws does not leave System.err pointing at the
            // buffer.
            System.setErr(err);
        }
        return bytes.toString();
    }

    @Test
    public void tptpEvalProvesTheProblemListAndRejectsAnotherMethod() {
        TPTPEval eval = new TPTPEval();
        eval.evalRemote(BROKER, "eval-broker", PROBLEMS, "proveProblemOpt", 20);
        String rows = BasicService.readFile(report("eval-broker", "proveProblemOpt").getPath());
        // matches covers the whole text. The file must therefore hold exactly these two rows, each
        // with two numeric columns, a name column and a status, and nothing after them.
        assertTrue(rows, rows.matches("PUZ001\\+1 \t\\d+ \t\\d+ \tEP_0_91_\\d+    \tTheorem\nGRP001-1 \t\\d+ \t\\d+ \tEP_0_91_\\d+    \tUnsatisfiable\n"));
        String error = errors(() -> eval.evalRemote(BROKER, "eval-broker", PROBLEMS, "proveProblemXml", 20));
        assertTrue(error, error.contains("The method proveProblemXml is not valid!"));
        // An invalid method is reported on System.err, and no report file is written under its
        // name.
        assertFalse(report("eval-broker", "proveProblemXml").exists());
    }

    @Test
    public void tptpEval2ProvesTheProblemFiles() {
        // Here the problem list is a file of names that carry .p, and the report rows keep that
        // suffix.
        new TPTPEval2().evalRemote(BROKER, HOME + "/examples/eval/tptpeval2-problems.txt", PROBLEMS, "proveProblemSplit", 20);
        String rows = BasicService.readFile(report("tptpeval2-problems.txt", "proveProblemSplit").getPath());
        assertTrue(rows, rows.matches("PUZ001\\+1.p \t\\d+ \t\\d+ \t\\S+ *\tTheorem\nGRP001-1.p \t\\d+ \t\\d+ \t\\S+ *\tUnsatisfiable\n"));
    }
}
