/*
 * Starts one RestartServer for the class on port 12345, which has to be free, and checks
 * Restart.restart's result when the server's command exits with 0 and with 3.
 */
package org.zennoza.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hosts.RestartServer;

/**
 * Restart calls the restart server named by restart.server.host (localhost here) on port 12345; the
 * server's restart command exits with the code written to a file.
 */
public class RestartTest {

    private static File exitCode;
    private static RestartServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        exitCode = File.createTempFile("restart", ".code");
        exitCode.deleteOnExit();
        // The shell reads the file each time it runs, so each test sets the exit code by rewriting
        // the file just before calling restart.
        server = new RestartServer(12345, new String[] {"sh", "-c", "exit $(cat '" + exitCode + "')"});
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    private static boolean restartWithExitCode(String code) throws Exception {
        Files.write(exitCode.toPath(), code.getBytes("US-ASCII"));
        return Restart.restart();
    }

    @Test
    public void restartSucceedsWhenTheServerAnswersRestarted() throws Exception {
        assertTrue(restartWithExitCode("0"));
    }

    @Test
    public void restartFailsOnAnyOtherAnswer() throws Exception {
        assertFalse(restartWithExitCode("3"));
    }
}
