/*
 * Command-line client that reads an example OMDoc file under the mathserv.home directory, wraps it
 * as an OmdocTheory RDF document, and sends it with a time indicator to the generateTheorems
 * operation of a SOAP service through Axis. The reply string is printed, or the exception text on
 * any failure.
 */
package org.zennoza.gen;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class MathsaidClient {
    /**
     * Each byte read becomes one char, and any IOException yields null.
     */
    public static String readFile(String filename) {
        StringBuffer sb = null;
        FileInputStream fis = null;
        int bite;
        try {
            fis = new FileInputStream(filename);
            sb = new StringBuffer();
                bite = fis.read();
                while(bite>-1) {
                sb.append((char)bite);
                    bite = fis.read();
                }
            fis.close();
            return sb.toString();
            }
        catch(IOException ioe) {
                return null;
            }
    }

    public static void main(String [] args) {
        String msHome = System.getProperty("mathserv.home");
        OMDocJDom omdocJDom = OMDocJDom.getInstance();

        int timeInSecs = 30;
        // The same value is used for both the CPU and the wall-clock time.
        String timeIndiXml = omdocJDom.createTimeIndi(timeInSecs, timeInSecs);

        try {
            String host="localhost";
            // A missing or blank first argument keeps localhost as the host.
            if ((args.length > 0) && !args[0].trim().equals("")) {
                host = args[0];
            }
            String urlStr = "http://"+host+":8080/axis/services/MathsaidService";

            String omdocTheoryXml = omdocJDom.createTheory(readFile(msHome + "/examples/omdoc/util-and-commutes.omdoc"));
            Service  service = new Service();
            Call     call    = (Call) service.createCall();

            call.setTargetEndpointAddress( new URL(urlStr) );
            call.setOperationName("generateTheorems");
            // The order of in0 and in1 must match the invoke array, with the theory first and the
            // time indicator second.
            call.addParameter( "in0", XMLType.XSD_STRING, ParameterMode.IN );
            call.addParameter( "in1", XMLType.XSD_STRING, ParameterMode.IN );
            call.setReturnType( XMLType.XSD_STRING );
            // The timeout is in milliseconds: (30 + 120) × 1000 = 150000, which is the time budget
            // plus 120 seconds of slack.
            call.setTimeout(new Integer(1000 * (timeInSecs + 120)) );

            String ret = (String) call.invoke( new Object[] { omdocTheoryXml, timeIndiXml } );
            System.out.println(ret);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }
}
