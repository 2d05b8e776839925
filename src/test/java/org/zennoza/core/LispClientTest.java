/*
 * Starts a ProverBroker with port 0, reads the actual port back with getPort, and points a
 * LispClient at its /RPC2/Broker path. Three clause sets go through a prove call, and the returned
 * state is compared each time. The helper keeps the client's call order: createService first, then
 * prove and kill on the same service name with the same argument vector.
 */
package org.zennoza.core;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import hosts.ProverBroker;

import org.junit.Test;

/** LispClient's job against the prover broker's stand-in: a service from the broker, a proof from it. */
public class LispClientTest {

    private static String state(LispClient client, String problem) throws Exception {
        String service = client.createService("OTTER");
        // replyWith names the keys the reply carries; the expected replies hold only state, as in
        // {state=Unsatisfiable}.
        Hashtable replyWith = new Hashtable();
        replyWith.put("state", " ");
        Hashtable params = new Hashtable();
        params.put("1", problem);
        params.put("syntax", "otter");
        params.put("timeout", Integer.valueOf(20));
        params.put("replyWith", replyWith);
        Vector args = new Vector();
        args.addElement(params);
        Hashtable result = (Hashtable) client.call(service, "prove", args);
        // kill goes to the same service after prove and before the result is returned.
        client.call(service, "kill", args);
        return result.toString();
    }

    @Test
    public void otterFromTheBrokerRefutesTheClauses() throws Exception {
        ProverBroker broker = new ProverBroker(0);
        try {
            LispClient client = new LispClient("http://localhost:" + broker.getPort() + "/RPC2/Broker");
            assertEquals("{state=Unsatisfiable}", state(client, "set(auto). list(usable). a | b. -a | b. -a | -b. a | -b. end_of_list."));
            // in Otter's clause lists a name starting with u-z is a variable
            assertEquals("{state=Unsatisfiable}", state(client, "list(usable). p(x) | q(x). -p(c). -q(c). end_of_list."));
            // With only -p(c) against p(x) | q(x), making q(c) true gives a model, so the state is
            // Satisfiable.
            assertEquals("{state=Satisfiable}", state(client, "list(sos). p(x) | q(x). -p(c). end_of_list."));
        } finally {
            // Stopped in finally, so a failing assertion does not leave the broker running.
            broker.stop();
        }
    }
}
