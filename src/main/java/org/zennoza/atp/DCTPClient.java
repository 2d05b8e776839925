/*
 * Sends one example problem to the DCTP service: main builds a WSDL for two DCTP methods, parses
 * the OWL-S service description against it, and invokes the service with the problem and a time
 * individual under fixed parameter keys, printing the returned value map.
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
* Sends a small example problem to the DCTP service.
*/

public class DCTPClient{
  
  public String readFile(String file){
          try{
              // Reads one byte at a time and casts each to char, so bytes above 127 become Latin-1
              // characters rather than decoded UTF-8; any IOException makes the method return
              // null.
              FileInputStream stream=new FileInputStream(file);
              int x=stream.read();
              StringBuffer s=new StringBuffer();
              
              while (x>-1){
                  s.append((char)x);
                  x=stream.read();
              }
    
              stream.close();
              return s.toString();
          }
          catch(IOException ie){
              return null;
          }
      }
  public static void main(String[] args){
  	String mathservHome=System.getProperty("mathserv.home");
    OWLJDom ojd=OWLJDom.getInstance();
    TSTPCreator tc = new TSTPCreator();
    
    String timeIndi = ojd.createTimeIndi(8, 8);
    
    try{
      String url="";
      // A missing or blank first argument falls back to localhost.
      if ((args.length>0)&&(!args[0].trim().equals(""))){
        url=args[0];
      }else{
        url="localhost";
      }
      OWLSParser listener=new OWLSParser();
      DCTPClient dc = new DCTPClient();
      
      String qq=dc.readFile(mathservHome + "/examples/owl/fof2.owl");
      
      String ow = tc.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/PUZ/PUZ001+1.p");
      Object query= null;
      
      Vector methodNames=new Vector();
      
      methodNames.add("proveProblem");
      methodNames.add("proveProblemXml");

      Java2WSDL j2w=new Java2WSDL();
      
      // Only proveProblem and proveProblemXml are listed, so the generated WSDL describes just
      // these two DCTP methods.
      String wsdl=j2w.java2WSDL(url,"DctpService","org.zennoza.atp.DCTP",methodNames);
      
      ReasoningService input=listener.parseServiceFile(mathservHome + "/etc/services/owls/1.1/DctpService.owl",wsdl);
      Hashtable qt = new Hashtable();

      // The keys must match the parameter names the OWL-S description expects.
      qt.put("tstp_problem",ow);
      qt.put("time_res",timeIndi);
      ValueMap res = input.invokeOWLS(qt);
      System.out.println("Sent problem and got '"+res+"'");
    }
    catch(Exception e){
      e.printStackTrace();System.err.println(e.toString());
    }
  }
}
