package org.zennoza.core;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class BasicServiceTest {

    @Test
    public void readsKeysOfThePlatformConfigFile() throws Exception {
        String home = new File(System.getProperty("mathserv.home")).getCanonicalPath();
        assertEquals(home + "/logs/e.log",
            new File(BasicService.getSystemProperty("e.log.file", "E_LOG_FILE")).getCanonicalPath());
        assertEquals("60", BasicService.getSystemProperty("prodigy.timeout", "PRODIGY_TIMEOUT"));
    }

    @Test(expected = IllegalStateException.class)
    public void anUnknownKeyIsAnError() {
        BasicService.getSystemProperty("no.such.key", "NO_SUCH_KEY");
    }
}
