/*
 * Runs four main methods of the broker package in the test JVM and checks what they print or
 * write. Output goes to a buffer either through BrokerJobsTest.output or by swapping System.out by
 * hand. The TuProlog case polls the buffer because the goal is solved on another thread. The
 * merger and planner cases take their files from under the mathserv.home system property. Each
 * deletes its output file first, so only what this run writes is checked. The planner case first
 * runs a Broker itself, computing plans and then the policy, so ServicePlanner.main has a policy
 * to print.
 */
package org.zennoza.broker;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.zennoza.core.BasicService;

/**
 * The broker's mains that need no service host: planning a query, the tuProlog interpreter, merging
 * plans and writing a policy.
 */
public class BrokerProgramsTest {

    @Test
    public void brokerMainFindsTheProversForResultQuery1() throws Exception {
        String last = BrokerJobsTest.output(() -> Broker.main(new String[0])).trim();
        // Keeps only the text after the last newline, which is the final line Broker.main printed.
        // With no newline, lastIndexOf gives -1, so the whole trimmed output is kept.
        last = last.substring(last.lastIndexOf('\n') + 1);
        assertTrue(last, last.contains("http://www.zennoza.org/services/EService.owl")
            && last.contains("http://www.zennoza.org/services/SpassService.owl"));
    }

    @Test
    public void tuPrologMainRunsCompThroughTheInterpreter() throws Exception {
        // Kept so the finally block can put the real stream back even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // main returns before the goal is solved. The loop below waits at most 100 sleeps of
            // 100 ms, about ten seconds, for the "sol: " line, and the checks then run on whatever
            // was captured.
            TuProlog.main(new String[0]);
            // main solves the goal in a thread of its own
            for (int i = 0; i < 100 && !bytes.toString().contains("sol: "); i++)
                Thread.sleep(100);
        } finally {
            // Restored before the assertions, so a failure message reaches the real console and
            // later tests print normally.
            System.setOut(out);
        }
        String printed = bytes.toString();
        assertTrue(printed, printed.contains("[java]: executing [http://www.zennoza.org/services/EService.owl, "));
        assertTrue(printed, printed.contains("info: true")
            && printed.contains("sol: run(comp('http://www.foo.org/owl/queries/ResultQuery1.owl#fof_problem12345','http://www.foo.org/service#result2'))"));
    }

    @Test
    public void serviceMergerMainWritesTheMergedPlanGraph() throws Exception {
        File dot = new File(System.getProperty("mathserv.home") + "/etc/data/graph/graph1.dot");
        // delete returns false quietly when no graph exists yet. Either way, the file read
        // afterwards can only be the one this run of main wrote.
        dot.delete();
        ServiceMerger.main(new String[0]);
        String graph = BasicService.readFile(dot.getPath());
        assertTrue(graph, graph.contains("\"nodeTrampCNF\" -> \"nodeChoice1\"")
            && graph.contains("\"nodeChoice1\" -> \"nodeEp\"") && graph.contains("\"nodeChoice1\" -> \"nodeOtter\""));
    }

    @Test
    public void servicePlannerMainPrintsThePolicyOfTheLastBrokerRun() throws Exception {
        String home = System.getProperty("mathserv.home");
        // Removes any earlier policy, so ServicePlanner.main can only print the one produced by
        // the steps below.
        new File(home + "/etc/data/broker/policy.xml").delete();
        Broker broker = new Broker(false);
        String query = BasicService.readFile(home + "/examples/queries/owls/1.1/result-query1.owl");
        // Plans are computed first, then the optimal policy is chosen from the same query text.
        broker.computePlans(query, -1);
        broker.computeOptimalPolicy(query);
        String printed = BrokerJobsTest.output(() -> ServicePlanner.main(new String[0]));
        assertTrue(printed, printed.contains("proc http://www.zennoza.org/queries/result-query1.owl(FOF_PROBLEM, TIME_RES, RESULT)\n http://www.zennoza.org/services/"));
    }
}
