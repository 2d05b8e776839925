package org.zennoza.trans;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.mindswap.query.ValueMap;

/** Demonstrates communication with a service running on Mathserv.
 *  This is not an object per se, just a main method with auxiliary methods.
 */
public class TrampNDClient {

    /**
     * Each byte is cast straight to a char, so only single-byte encodings come out correctly; any
     * IOException yields null.
     */
    public String readFile(String file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            StringBuffer buffer = new StringBuffer();
            int newByte = stream.read();
            for (; newByte > -1; newByte = stream.read()) {
                buffer.append((char) newByte);
            }
            stream.close();
            return buffer.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Spins on the clock instead of sleeping, keeping a CPU busy for the whole wait.
     */
    public void waitMillis(long millis) {
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < millis) {

        }
    }

    public static void main(String Usage[]) {
        try {
            // the msHome variable holds an absolute path to the Mathserv home directory
            String msHome = System.getProperty("mathserv.home");
            OWLSParser parser = new OWLSParser();
            TrampNDClient invoker = new TrampNDClient();

            String fof_problem = invoker.readFile(msHome + "/examples/owl/fof3.owl");
            String atp_result = invoker.readFile(msHome + "/examples/owl/otter-proof2.owl");
            String delta_relation = "";

            // parse the service specification file
            ReasoningService parsedService = parser.parseServiceFile(msHome + "/etc/services/owls/1.1/TrampNDService.owl");
            System.out.println("Service " + parsedService);

            Hashtable hash = new Hashtable();
            hash.put("fof_problem", fof_problem);
            hash.put("atp_result", atp_result);
            hash.put("delta_relation", delta_relation);

            // invoke the service with some name/value pairs
            ValueMap extractedOutput = parsedService.invokeOWLS(hash);

            // print the result
            System.out.println("Sent problem and got '" + extractedOutput + "'");
        } catch (Exception e) {
            // Any failure is printed to stderr as a single line, without a stack trace.
            System.err.println(e.toString());
        }
    }
}
