/*
 * Smaller SOAP client that sends a problem file to the broker's proveProblemOpt operation on port
 * 8080 and prints the raw XML reply. main parses host, file and time limit, optionally sets HTTP
 * proxy properties, then calls callMS. callMS reads the file, builds an Axis call with default
 * client settings and returns the reply unchanged. Errors from reading or calling propagate to
 * main, which prints the stack trace.
 */
package org.zennoza.broker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class BrokerClientLight {
    
/**
 * Reads the file byte by byte, each byte becoming one char; returns null on any I/O error.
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
     *  I/O error occurs.
     */
    protected boolean writeFile(String outputFile, String result) {
 	// true is reached only after the write and close succeed; an IOException returns false first.
 	FileOutputStream fileWriter = null;
        try {
        fileWriter= new FileOutputStream(outputFile);
        fileWriter.write(result.getBytes());
        fileWriter.close();
      } catch (IOException ioe) { return false; }
      finally { if (fileWriter!=null) { try {fileWriter.close(); } catch (Exception ex) {/* ignore */} } }
      return true;
    }

    
    /**
     * Sends the problem text and timeLimit to the broker and returns its reply string as is.
     */
    public String callMS(String host, String inputProblem, int timeLimit) throws Exception 
      {
      String url = "http://"+host+":8080/axis/services/Broker"; // adjust this to the given context the broker is located in
      String[] parts = inputProblem.split("/");
      String theoremName="unknown";
      if (parts.length>1) {
        theoremName = parts[parts.length-1].trim();
      }
      String mname = "proveProblemOpt";
      // Here inputProblem holds the path and inputFile the file contents; a failed read becomes an
      // IOException.
      String inputFile = readFile(inputProblem);
      if (inputFile == null) {
        throw new IOException("Cannot read problem file: " + inputProblem);
      }
    
      // No config file is given, so Axis uses its default client configuration.
      Service  service = new org.apache.axis.client.Service();
      Call call = (Call) service.createCall();
      call.setTargetEndpointAddress( new URL(url) );
      call.setOperationName(mname);
      call.addParameter("in0", XMLType.SOAP_STRING, ParameterMode.IN);
      call.addParameter("in1", XMLType.SOAP_INT, ParameterMode.IN);
      call.setReturnType( XMLType.SOAP_STRING);
      // The timeout allows ten seconds beyond the time limit, in milliseconds: a limit of 60 gives
      // 70000.
      call.setTimeout(new Integer((timeLimit+10)*1000));
      String result= (String) call.invoke( new Object[] {inputFile,new Integer(timeLimit)});
      return result;
    }
  
    public static void main (String[] args)  {
         // Needs host, problem file and time limit; the proxy host and port, the fourth and fifth
         // arguments, apply only when both are given and non-empty.
         if (args.length<3) {
             System.out.println("Usage: BrokerClientLight <hostname> <TSTP input file> <time limit> [<proxy host> <proxy port>]");
             System.exit(1);
         } else {
             if (args.length>4) {
                 String proxyHost = args[3];
                 String proxyPort = args[4];
                 if (!proxyHost.equals("") && !proxyPort.equals("")) {
                     System.out.println("using proxy: "+proxyHost+":"+proxyPort);
                     System.setProperty("http.proxyHost",proxyHost);
                     System.setProperty("http.proxyPort",proxyPort);
                 }
             }
         }
         BrokerClientLight bc = new BrokerClientLight();

         // A non-numeric limit throws here, outside the try, so main ends with that exception.
         int timeLimit = (new Integer(args[2])).intValue();
         String inputFile = args[1];
         try {
             String result=bc.callMS(args[0],inputFile,timeLimit);
             System.out.println(result);
         } catch (Exception e) {e.printStackTrace();}
         // Exits with 0 even after a printed exception.
         System.exit(0);
    }
}
