package org.zennoza.core;

import org.junit.Test;

public class BasicServiceTest {

    @Test(expected = IllegalStateException.class)
    public void anUnknownKeyIsAnError() {
        BasicService.getSystemProperty("no.such.key", "NO_SUCH_KEY");
    }
}
