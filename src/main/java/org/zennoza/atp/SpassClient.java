/*
 * Sends a TSTP example problem to a SPASS service described in OWL-S and prints the answer. main
 * takes the install root from the mathserv.home property, makes a time individual, turns the
 * example file into an OWL problem, builds a web-service call for two Spass methods on the chosen
 * host, parses the service file with that call, and invokes the service with the problem and time
 * inputs. Any exception is printed and ends the run.
 */
package org.zennoza.atp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.zennoza.util.Java2WSDL;
import org.zennoza.util.TSTPCreator;
import org.mindswap.query.ValueMap;

/**
 * Sends a TSTP problem together with a time resource to the SPASS service
 * described by its OWL-S file and prints the answer.
 */

public class SpassClient {
    public SpassClient() {

    }

    /**
     * Reads one byte at a time and casts each to a char, so each byte becomes one character; any
     * IOException gives null instead of partial text.
     */
    public String readFile(String name) {
        try {
            FileInputStream instream = new FileInputStream(name);
            StringBuffer sb = new StringBuffer();
            int c = instream.read();
            while (c > -1) {
                sb.append((char) c);
                c = instream.read();
            }
            instream.close();
            return sb.toString();
        } catch (IOException ex) {
            return null;
        }
    }

    public static void main(String args[]) {
        // If the property is unset, string concatenation puts "null" at the start of every path
        // built below.
        String mathwebhome = System.getProperty("mathserv.home");
        OWLJDom od = OWLJDom.getInstance();

        TSTPCreator tc = new TSTPCreator();

        String id;
        id = od.createTimeIndi(8, 8);

        try {
            String serverdomain;
            // A missing, empty or whitespace-only first argument falls back to localhost; a
            // non-blank argument is used untrimmed.
            if (args.length > 0 && !args[0].trim().equals("")) {
                serverdomain = args[0];
            }
            else {
                serverdomain = "localhost";
            }
            OWLSParser parser = new OWLSParser();

            SpassClient client = new SpassClient();
            client.readFile(mathwebhome + "/examples/owl/fof2.owl");

            String problem = tc.tstp2OWLProblem(mathwebhome + "/examples/tptp/prove-ok.p");
            Object owl = null;

            Vector methodnames = new Vector();
            methodnames.add("proveProblem");
            methodnames.add("proveProblemXml");

            Java2WSDL j2w = new Java2WSDL();
            // The host, service name, class name and method list set the call that the OWL-S file
            // below is bound to.
            String webervicecall = j2w.java2WSDL(serverdomain,
                                                 "SpassService",
                                                 "org.zennoza.atp.Spass",
                                                 methodnames);
            ReasoningService serv = parser.parseServiceFile(
                    mathwebhome
                            + "/etc/services/owls/1.1/SpassService.owl",
                    webervicecall);

            Hashtable inputs = new Hashtable();
            // The keys name the two inputs: the OWL problem text and the id of the time individual
            // made above.
            inputs.put("tstp_problem", problem);
            inputs.put("time_res", id);

            ValueMap answers = serv.invokeOWLS(inputs);

            System.out.println("Sent problem and got '" + answers + "'");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(ex.toString());
        }
    }
}
