/*
 * Builds a theory from an OMDoc file and a time individual, then sends both as strings to the
 * generateTheorems operation of a SOAP service through Axis and prints the returned string. The
 * host defaults to localhost and can be given as the first argument.
 */
package org.zennoza.onto;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class MathsaidClient {
    
   /**
    * Each byte is cast straight to a char, so multi-byte characters are not decoded; any
    * IOException yields null instead of text.
    */
   public static String readFile( String fileName ){
       try{
           FileInputStream fi = 
               new FileInputStream(fileName);
           StringBuffer sb = 
               new StringBuffer();
           int c = 
               fi.read();
           while( c > -1 ){
               sb.append( (char) c);
               c = fi.read();
           }
           fi.close();
           return sb.toString();
       } catch ( IOException e ){
           return null;
       }
       
   }
  
    /**
     * Spins on the clock, keeping the CPU busy, until at least time milliseconds have passed.
     */
    public void waitMillis(long time){
        long t0 = System.currentTimeMillis();
        // busy wait
        while ((System.currentTimeMillis()-t0)<time) {
        }
    }

   public static void main(String[] args) {
       System.getProperty("mathserv.home");
       OMDocJDom jdom = OMDocJDom.getInstance();

       int time = 30;

       String timeIndiStr =
           jdom.createTimeIndi(time,time);
       
       try {
	   String hostname = "localhost";
	   //a non-empty first argument overrides the default host
	   if ((args.length > 0) && (!args[0].trim().equals("")))
	       hostname = args[0]; 
	   
	   // build endpoint address
	
	   String endpoint = "http://"+hostname+":8080/axis/services/MathsaidService";
       
	   String problemStr =
           jdom.createTheory(  readFile("/home/user/puz.omdoc")   );
       Call call = (Call) new Service().createCall();
       
       call.setTargetEndpointAddress(new URL(endpoint));
       call.setOperationName("generateTheorems");
       call.addParameter("in0",XMLType.XSD_STRING, ParameterMode.IN);
       call.addParameter("in1",XMLType.XSD_STRING, ParameterMode.IN);
       call.setReturnType(XMLType.XSD_STRING);
       // The call may take the time limit plus 120 seconds, in milliseconds: with time 30 that is
       // 150000.
       call.setTimeout(new Integer((time+120)*1000));
       
       // Arguments bind by position, so problemStr goes to in0 and timeIndiStr to in1, in
       // addParameter order.
       String result =
                    (String) call.invoke(new Object[] {problemStr,timeIndiStr});
       System.out.println(result);
	} catch (Exception e) {
	    System.err.println(e.toString());
	}
   }
}
