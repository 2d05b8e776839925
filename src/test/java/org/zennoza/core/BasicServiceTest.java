/*
 * Checks BasicService helpers: getSystemProperty throws IllegalStateException for an unknown key,
 * exec and runThreaded finish on commands that write 200,000 bytes, and exec returns false on a
 * nonzero exit.
 */
package org.zennoza.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BasicServiceTest {

    @Test(expected = IllegalStateException.class)
    public void anUnknownKeyIsAnError() {
        BasicService.getSystemProperty("no.such.key", "NO_SUCH_KEY");
    }

    @Test(timeout = 30000)
    public void commandsWithLongOutputEndAndAFailingCommandIsReported() throws Exception {
        // Each stream gets 200,000 bytes, and the 30 second timeout turns a hang into a failure.
        assertTrue(BasicService.exec(new String[] { "/bin/sh", "-c", "yes | head -c 200000; yes | head -c 200000 >&2" }, null, false, true));
        assertFalse(BasicService.exec(new String[] { "/bin/sh", "-c", "echo failing; exit 3" }, null, true, true));
        CommandThread thread = new BasicService().runThreaded("yes | head -c 200000", null);
        // join gives up after 20 s either way, so isFinished is what tells whether the command
        // ended.
        thread.join(20000);
        assertTrue(thread.isFinished());
    }
}
