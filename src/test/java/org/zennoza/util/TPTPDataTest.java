/*
 * Each test writes input under a temporary folder, runs one tool, and compares its output file
 * exactly, reading and writing ISO-8859-1. Crop finds its home through BasicService.msHome and
 * Shuffle through the mathserv.home property; each is set for the call and restored in finally.
 */
package org.zennoza.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zennoza.core.BasicService;

/** TPTPCrop, TPTPAnalyser and TPTPShuffle on TPTP run data under a scratch mathserv home. */
public class TPTPDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes missing parent folders, so input can sit at nested paths under the temp root.
     */
    private File write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    public void cropExtractsCpuAndWallClockMillisOfNonTimeoutResults() throws Exception {
        write("thirdParty/TPTPWorld/rawdata/runs",
              "Problem A being prepared\n"
            + "RESULT: SOC001+1 - E---0.99 says Theorem - CPU = 0.020000 WC = 0.031250\n"
            + "RESULT: GRP001-1 - E---0.99 says Timeout - CPU = 600.0100 WC = 600.2500\n"
            + "RESULT: GRP123-1 - E---0.99 says Unsatisfiable - CPU = 1.250000 WC = 1.500000\n");
        new File(tmp.getRoot(), "etc/data/eval").mkdirs();
        String home = BasicService.msHome;
        BasicService.msHome = tmp.getRoot().getPath();
        try {
            new TPTPCrop().extractRunTimes("runs");
        } finally {
            BasicService.msHome = home;
        }
        // Seconds become whole milliseconds: 0.020000 gives 20, 0.031250 gives 31 and 1.25 gives
        // 1250; the Timeout result and the line without RESULT yield no row.
        assertEquals("20\t31\n1250\t1500\n", read(new File(tmp.getRoot(), "etc/data/eval/runs")));
    }

    @Test
    public void analyserRatesEverySecondLineAndAveragesSolvedTimes() throws Exception {
        File raw = write("raw", "A Theorem 0.5 x\n% A\nB Timeout 600 x\n% B\nC Unsatisfiable 1.5 x\n% C\nD GaveUp 3 x\n");
        File perf = new File(tmp.getRoot(), "perf");
        new TPTPAnalyser().extractResults(raw.getPath(), perf.getPath());
        // Only the result lines are rated, not the "%" lines: two of four (Theorem, Unsatisfiable)
        // count as solved, giving rate 0.5, and the mean of their times, 0.5 and 1.5 s, is written
        // as 1000.0.
        assertEquals("0.5 1000.0\n", read(perf));
    }

    @Test
    public void analyserRaisesANoneSolvedRateTo0001() throws Exception {
        File raw = write("raw", "B Timeout 600 x\n");
        File perf = new File(tmp.getRoot(), "perf");
        new TPTPAnalyser().extractResults(raw.getPath(), perf.getPath());
        // With nothing solved the rate 0 is raised to 0.001 and the average time is 0.0.
        assertEquals("0.001 0.0\n", read(perf));
    }

    @Test
    public void shufflePicksTruncatedSharesByWeightFromEachList() throws Exception {
        write("thirdParty/TPTPWorld/NewSPCLists/probNumbers", "A 1\nB 2\n");
        write("thirdParty/TPTPWorld/NewSPCLists/A", "a1\n");
        write("thirdParty/TPTPWorld/NewSPCLists/B", "b1\nb2\n");
        String home = System.getProperty("mathserv.home");
        System.setProperty("mathserv.home", tmp.getRoot().getPath());
        try {
            new TPTPShuffle().shuffleSPCs(10);
        } finally {
            System.setProperty("mathserv.home", home);
        }
        // Only the name's start and its "-10" end, the requested count, are checked.
        File[] out = new File(tmp.getRoot(), "thirdParty/TPTPWorld/NewSPCLists").listFiles((d, n) -> n.startsWith("RandomCollection-") && n.endsWith("-10"));
        assertEquals(1, out.length);
        List<String> picked = Arrays.asList(read(out[0]).split("\n"));
        // Weights 1 and 2 of 3 give shares 10/3 and 20/3, truncated to 3 and 6, so 9 lines, not
        // 10; A's single problem is picked three times.
        assertEquals(9, picked.size());
        assertEquals(3, Collections.frequency(picked, "a1"));
        assertEquals(6, Collections.frequency(picked, "b1") + Collections.frequency(picked, "b2"));
    }
}
