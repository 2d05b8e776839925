/*
 * Builds an OWL problem description from a TPTP example file under the mathserv.home directory and
 * a time individual with both values 30. It then sends the problem and that time individual as two
 * SOAP string parameters to the proveProblem operation of the EService endpoint through Apache
 * Axis, and prints the returned string. readFile is an instance helper that reads a whole file
 * into a string.
 */
package org.zennoza.atp;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.util.TSTPCreator;

/**
 * A simple client that sends a problem to the EService SOAP endpoint
 * and prints the answer.
 */
public class EClient {

    /**
     * Bytes are appended one at a time as chars until read returns -1 at end of file; a missing or
     * unreadable file yields null instead of an exception.
     */
    public String readFile(String fileName) {
        try {
            FileInputStream fis = new FileInputStream(fileName);
            StringBuffer res = new StringBuffer();
            int c = fis.read();
            while (c > -1) {
                res.append((char)c);
                c = fis.read();
            }
            fis.close();
            return res.toString();
        } catch(IOException e) {
            return null;
        }
    }

    public static void main(String[] args) {
        String zennoza = System.getProperty("mathserv.home");
        OWLJDom owl = OWLJDom.getInstance();
        TSTPCreator tstp2X = new TSTPCreator();
        int time = 30;
        String owlTime = owl.createTimeIndi(time, time);
        Integer tmp = new Integer(time);
        try {
            String host;
            // A first argument that is blank after trimming counts as absent, so the host falls
            // back to localhost.
            if(args.length > 0 && !args[0].trim().equals("")) {
                host = args[0];
            }
            else {
                host = "localhost";
            }
            // With no arguments this gives the EService path on localhost, port 8080, under the
            // axis services prefix.
            String endpoint = "http://" + host + ":8080/axis/services/EService";
            OWLSParser parser = new OWLSParser();
            EClient client = new EClient();
            Service service = new Service();
            String problem1 = tstp2X.tstp2OWLProblem(zennoza + "/thirdParty/TPTPWorld/TPTP/Problems/PUZ/PUZ001+1.p");
            String problem2 = tstp2X.tstp2OWLProblem(zennoza + "/examples/tptp/prove-ok.p");
            TSTPCreator.readFile(zennoza + "/examples/tptp/agatha-fof.tptp");
            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress(new java.net.URL(endpoint));
            call.addParameter("in0", XMLType.SOAP_STRING, javax.xml.rpc.ParameterMode.IN);
            call.addParameter("in1", XMLType.SOAP_STRING, javax.xml.rpc.ParameterMode.IN);
            call.setReturnType(XMLType.SOAP_STRING);
            // The timeout is in milliseconds and allows 120 seconds beyond the prover time: (30 +
            // 120) * 1000 = 150000.
            call.setTimeout(new Integer((time + 120) * 1000));
            call.setOperationName("proveProblem");
            // The second argument is the string built from the time individual, matching the
            // second declared parameter typed as a SOAP string.
            String res = (String)call.invoke(new Object[] { problem2, owlTime });
            System.out.println(res);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }
}
