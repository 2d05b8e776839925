package org.zennoza.eval;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Merge's main reads E's results from a results list. */
public class MergeTest {

    @Test
    public void checkEReadsEsResultForEachProblem() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // Prints each problem with E's result from the list. Earlier output is allowed, so the
            // check below only looks at the end.
            Merge.main(new String[] { System.getProperty("mathserv.home") + "/examples/eval/merge-e-results.txt", "0.99", "FOF_THM_RFO_NEQ" });
        } finally {
            System.setOut(out);
        }
        // SYN002+1 has no row of E: its result stays empty
        assertTrue(bytes.toString(), bytes.toString().endsWith("PUZ001+1\tTheorem\nGRP001-1\tUnsatisfiable\nSYN002+1\t\n"));
    }
}
