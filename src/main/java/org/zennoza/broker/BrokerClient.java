/*
 * Command-line SOAP client that sends a problem file to a remote broker's prove operation and
 * reduces its XML answer to a one-line status record. main reads host, port, operation, file and
 * time limit, optionally sets HTTP proxy properties, installs empty INT and TERM handlers, then
 * calls callMS. callMS reads the file, invokes the operation through Axis using a
 * client-config.wsdd under mathserv.home, and parses the reply with the shared OWLJDom instance.
 * For proof or model statuses it writes the formal proof text to etc/data/tstp, named by the
 * result id. It prints and returns the status line, or returns the raw reply when that reply holds
 * a Failure element.
 */
package org.zennoza.broker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.jdom.Element;
import org.zennoza.onto.OWLJDom;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class BrokerClient {

    private static int delay=0;
    /**
     * Single shared instance that parses the reply XML and evaluates the result paths read below.
     */
    private static OWLJDom owlJDom = OWLJDom.getInstance();
    /**
     * Root for the client config and the proof output folder; if the property is unset, string
     * concatenation makes these paths begin with null.
     */
    protected static String msHome = System.getProperty("mathserv.home");

    /**
     * Reads the whole file one byte at a time, each byte becoming the char of the same value;
     * returns null if the file cannot be opened or read.
     */
    public String readFile(String inputFile) {
      FileInputStream fileReader = null;
      try {
          fileReader = new FileInputStream(inputFile);
          StringBuffer strBuf = new StringBuffer();
          int i=fileReader.read();
          while (i>-1) {
              strBuf.append((char) i);
              i = fileReader.read();
          }
          fileReader.close();
          String result=strBuf.toString();
          return result;
      }
      catch (IOException ioe) { return null; }
      finally { if (fileReader!=null) { try {fileReader.close(); } catch (Exception ex) {/* ignore */} } }
    }

    /** Writes the given text to outputFile; returns false if an
     * I/O error occurs.
     */
    protected boolean writeFile(String outputFile, String result) {
      FileOutputStream fileWriter = null;
      try {
        fileWriter= new FileOutputStream(outputFile);
        fileWriter.write(result.getBytes());
        fileWriter.close();
        return true;
      } catch (IOException ioe) { return false; }
      finally { if (fileWriter!=null) { try {fileWriter.close(); } catch (Exception ex) {/* ignore */} } }
    }
    
    /**
     * Maps proofID to etc/data/tstp/<proofID>.tstp under msHome, comparing canonical paths so that
     * an id containing .. or separators that resolves outside that folder yields null instead of a
     * path.
     */
    private static String tstpFile(String proofID) throws IOException {
      File base = new File(msHome+"/etc/data/tstp").getCanonicalFile();
      File target = new File(base, proofID+".tstp").getCanonicalFile();
      if (!target.getPath().startsWith(base.getPath()+File.separator)) { return null; }
      return target.getPath();
    }

    /**
     * Keeps checking the clock until millis have passed, so the thread stays busy rather than
     * sleeping.
     */
    public void waitMillis (long millis){
      long startTime=System.currentTimeMillis();
      while ((System.currentTimeMillis()-startTime)<millis) {
          /* nothing */
      }
    }

    /**
     * Returns a tab-separated line of theorem name, CPU seconds, wall-clock seconds, proof id and
     * status; any exception leaves the default line with zeros and Unknown.
     */
    public String callMS(String url, String inputFile, String mname, int timeLimit) {
      // The theorem name is the last path segment, so problems/ABC001.p gives ABC001.p, while a
      // name with no slash stays unknown.
      String[] parts = inputFile.split("/");
      String theoremName="unknown";
      if (parts.length>1) {
        theoremName = parts[parts.length-1].trim();
      }
      String resultStatusForBroker= theoremName+" \t 0 \t 0 \t Unknown \n";
      try {
        // Only these five broker operations are accepted; any other name throws and falls through
        // to the default status line.
        if (!mname.equals("proveProblemOpt") &&
            !mname.equals("proveProblemSplit") &&
            !mname.equals("proveOmdocProblem") &&
            !mname.equals("proveProblemSplitJoin") &&
            !mname.equals("proveProblemChoice"))
        { throw new Exception ("The method "+mname+" is not valid!"); }
        String inputProblem = readFile(inputFile);
        if (inputProblem == null) throw new IOException("Cannot read problem file: " + inputFile);
        FileProvider fp = new FileProvider(msHome+"/conf/client-config.wsdd");
        Service  service = new org.apache.axis.client.Service(fp);
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(url));
        call.setOperationName(mname);
        // The operation takes the problem text as in0 and the time limit as in1.
        call.addParameter("in0", XMLType.SOAP_STRING, ParameterMode.IN);
        call.addParameter("in1", XMLType.SOAP_INT, ParameterMode.IN);
        call.setReturnType(XMLType.SOAP_STRING);
        // The socket timeout is fixed at 600000 ms, ten minutes, whatever timeLimit is.
        call.setTimeout(new Integer(600000));
        String result = (String) call.invoke( new Object[] {inputProblem,new Integer(timeLimit-delay)});
        System.out.println(result);
        Element resRoot=owlJDom.getRootElement(result);
        boolean failure = !resRoot.getChildren("Failure", OWLJDom.MW_NS).isEmpty();
        // A Failure element short-circuits: the raw XML is returned instead of a status line, and
        // no proof is written.
        if (failure) { return result; }
        // Both times are read as Doubles and truncated with intValue for the status line.
        Double wcTime=(Double)OWLJDom.TIME_RESOURCE_WC.numberValueOf(resRoot);
        Double cpuTime=(Double)OWLJDom.TIME_RESOURCE_CPU.numberValueOf(resRoot);
        String status=OWLJDom.STATUS.valueOf(resRoot);
        String proofID = OWLJDom.POTENTIAL_ID.valueOf(resRoot);
        
        if ((status==null) || (status.equals(""))) {
            status= "Unknown";  }
        else {  String[] statusParts=status.split("#");
            if (statusParts.length>1) {
                status=statusParts[1];
            }}  
            resultStatusForBroker=theoremName+" \t"+ cpuTime.intValue()+" \t"+
                wcTime.intValue()+" \t"+proofID+"  \t"+status+"\n";
        // Proof statuses and model statuses both store the formal proof text; errors while writing
        // are swallowed so the status line is still returned.
        if (status.equals("Unsatisfiable") || status.equals("Theorem")) {
            try {
             Element nextProof = (Element)OWLJDom.PROOF_FORMAL_PROOFS.selectSingleNode(resRoot);
             // A null path from tstpFile skips the write.
             String proofFile = tstpFile(proofID);
             if (nextProof!=null && proofFile!=null){
                 writeFile(proofFile,nextProof.getTextTrim()); }
            }
             catch (Exception e) { }
        } 
        else if (status.equals("CounterSatisfiable") ||
            status.equals("Satisfiable")){
            try{
              // this is done in order to write only if the status is Satisfiable or CounterSatisfiable
                 Element nextProof = (Element)OWLJDom.PROOF_FORMAL_PROOFS.selectSingleNode(resRoot);
                 String proofFile = tstpFile(proofID);
                 if (nextProof!=null && proofFile!=null){
                  writeFile(proofFile,nextProof.getTextTrim());
                 }
             } catch (Exception e){} } 
       } catch (Exception e)  {e.printStackTrace(); System.out.println("FAILURE"); }
      System.out.println(resultStatusForBroker);
     return resultStatusForBroker;
    }

    /**
     * Expects host, port, operation, problem file and time limit; the proxy is set only when a
     * sixth and seventh argument are both present and non-empty.
     */
    public static void main (String[] args)  {
         if (args.length<5) {
             System.out.println("Usage: BrokerClient <hostname> <port> <method> <TSTP input file> <time limit> [&proxy host &proxy port]");
             System.exit(1);
         } else {
             if (args.length>6) {
                 String proxyHost = args[5];
                 String proxyPort = args[6];
                 if (!proxyHost.equals("") && !proxyPort.equals("")) {
                     System.out.println("using proxy: "+proxyHost+":"+proxyPort);
                     System.setProperty("http.proxyHost",proxyHost);
                     System.setProperty("http.proxyPort",proxyPort);
                 }
            }
         }
         BrokerClient bc = new BrokerClient();
         // Empty handlers replace the default INT and TERM behaviour, so those signals no longer
         // stop the JVM while the call runs.
         Signal.handle(new Signal("INT"), new MyHandler());
         Signal.handle(new Signal("TERM"), new MyHandler());
         String inputFile = args[3];
         // The endpoint is always the Broker service under /axis/services on the given host and
         // port.
         String url = "http://"+args[0]+":"+args[1]+"/axis/services/Broker";
         String mname = args[2];
         // A non-numeric time limit throws NumberFormatException here, before any call is made.
         int timeLimit = (new Integer(args[4])).intValue();
         bc.callMS(url,inputFile,mname,timeLimit);
         // Exits with 0 whatever callMS returned.
         System.exit(0);
         
    }
    
    static class MyHandler implements SignalHandler{
        public void handle(Signal sig){ }
      }
    
}
