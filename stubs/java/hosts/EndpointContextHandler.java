// Part of the service host: a servlet container hands each service that has a life cycle
// (javax.xml.rpc.server.ServiceLifecycle) an endpoint context when it creates it; Axis's standalone
// server has none. This request handler, set in conf/server-config.wsdd, gives the message the
// context the container would, so that such services (Leo, TrampCNFService, TrampNDService) start.
package hosts;

import org.apache.axis.Constants;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.ServletEndpointContextImpl;

public class EndpointContextHandler extends BasicHandler {

    public void invoke(MessageContext msgContext) {
        msgContext.setProperty(Constants.MC_SERVLET_ENDPOINT_CONTEXT, new ServletEndpointContextImpl());
    }
}
