package org.zennoza.broker;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The broker's mains that need no service host: planning a query, and the tuProlog interpreter. */
public class BrokerProgramsTest {

    @Test
    public void brokerMainFindsTheProversForResultQuery1() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Broker.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String last = bytes.toString().trim();
        last = last.substring(last.lastIndexOf('\n') + 1);
        assertTrue(last, last.contains("http://www.zennoza.org/services/EService.owl")
            && last.contains("http://www.zennoza.org/services/SpassService.owl"));
    }

    @Test
    public void tuPrologMainRunsCompThroughTheInterpreter() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            TuProlog.main(new String[0]);
            // main solves the goal in a thread of its own
            for (int i = 0; i < 100 && !bytes.toString().contains("sol: "); i++)
                Thread.sleep(100);
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString();
        assertTrue(printed, printed.contains("[java]: executing [http://www.zennoza.org/services/EService.owl, "));
        assertTrue(printed, printed.contains("info: true")
            && printed.contains("sol: run(comp('http://www.foo.org/owl/queries/ResultQuery1.owl#fof_problem12345','http://www.foo.org/service#result2'))"));
    }
}
