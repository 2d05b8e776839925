package org.zennoza.broker;

import org.zennoza.core.OMUtils;

class ServiceMatcher {

    private OMUtils omUtils;

    /**
     * Initializes a new instance of the ServiceMatcher class.
     */
    public ServiceMatcher() {
        // Each matcher creates its own OMUtils instance.
        this.omUtils = new OMUtils();
    }

    public static void main(String[] args) throws Exception {

    }
}
