/*
 * Sample command-line client that calls the Otter prover as a remote reasoning service. It
 * generates a WSDL for the Otter class on the chosen server and parses the OWL-S description of
 * OtterService against it. It then invokes the service with a TPTP problem converted to OWL and an
 * 8-second time individual, and prints the result.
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
 * Sample client doing a remote reasoning service call. This class is used for
 * testing. It can be run from the commandline. First arg is the address where
 * to find the reasoning service, defaulting to localhost.
 */
public class OtterClient {
  /**
   * Reads the file one byte at a time and casts each byte to a char, so no character-set decoding
   * is done; returns null on any IOException.
   */
  public String readFile(String filename) {
    try {
      FileInputStream fin = new FileInputStream(filename);
      StringBuffer sb = new StringBuffer();
      int ch = fin.read();
      while (ch > -1) {
        sb.append((char) ch);
        ch = fin.read();
      }
      fin.close();
      return sb.toString();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Busy-waits by polling the clock until at least millis milliseconds have passed, keeping the
   * thread running the whole time.
   */
  public void waitMillis(long millis) {
    long starttime = System.currentTimeMillis();
    while (System.currentTimeMillis() - starttime < millis)
      ;
  }

  public static void main(String[] args) {
    String msHome = System.getProperty("mathserv.home");

    OWLJDom jDom = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String time = jDom.createTimeIndi(8, 8);

    try {
      String cserver = null;
      // The first argument selects the server host; a missing or blank argument falls back to
      // localhost.
      if (args.length > 0 && !args[0].trim().equals("")) {
        cserver = args[0];
      } else {
        cserver = "localhost";
      }
      OWLSParser parser = new OWLSParser();
      OtterClient orclient = new OtterClient();
      String problem1 = orclient.readFile(msHome + "/examples/owl/fof2.owl");
	  String prob = "PUZ001+1";
      String problem = creator
          .tstp2OWLProblem(msHome + "/thirdParty/TPTPWorld/TPTP/Problems/PUZ/" + prob + ".p");

      ReasoningService service = null;

      // Names of the Otter methods to be exposed in the generated WSDL.
      Vector vec = new java.util.Vector();
      vec.add("proveProblem");
      vec.add("proveProblemXml");
      String wsdlURL = new Java2WSDL().java2WSDL(cserver, "OtterService",
          "org.zennoza.atp.Otter", vec);
      System.out.println(" wsdl:  " + wsdlURL);

      // 1.2. parse a new service
      service = parser.parseServiceFile(msHome
          + "/etc/services/owls/1.1/OtterService.owl", wsdlURL);

      // 2. send prover problem to prover service
      System.out.println("Service " + service);

      System.out.println("time " + time);

      Hashtable table = new java.util.Hashtable();

      // The problem and time limit are passed by name as the service inputs.
      table.put("tstp_problem", problem);
      table.put("time_res", time);

      ValueMap output = service.invokeOWLS(table);
      System.out.println("Sent problem and got '" + output + "'");

    } catch (Exception e) {
      e.printStackTrace();
      System.err.println(e.toString());
    }
  }
}
