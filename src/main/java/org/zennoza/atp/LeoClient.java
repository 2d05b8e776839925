/*
 * Sends PosT problems to the provePostProblem operation of a remote LeoStdService over SOAP and
 * prints each answer. main builds the endpoint from an optional host argument, makes one time
 * individual, then for each chosen file converts it with PostCreator and invokes the call with the
 * problem and time strings.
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
import org.zennoza.util.PostCreator;

public class LeoClient {

  
  /**
   * Reads one byte at a time and casts each to char, so only single-byte encodings come back as
   * the right text; returns null on IOException.
   */
  public String readFile(String in) {
    String file=null;
    try {
      FileInputStream in2 = new FileInputStream(in);
      StringBuffer obj = new StringBuffer();
      int j = in2.read();
      while(j > -1) {
          obj.append( (char) j);
          j = in2.read();
      }
      in2.close();
      file=obj.toString();
    } catch(IOException ex) {
      file=null;
    }
    return file;
  }
  
    public static void main(String[] args) {
        
      // Base directory of the example PosT files.
      String mathservHome=System.getProperty("mathserv.home");
      OWLJDom jdom=OWLJDom.getInstance();
      
      int time=30;
      // Time individual built by passing the same 30 seconds twice, as the service's time
      // argument.
      String omtime=jdom.createTimeIndi(time,time);   
      Integer optime = new Integer(time);
      try {
          String endpoint;
          // A missing or blank first argument falls back to localhost; the port and path stay
          // fixed.
          if (args.length>0&&!(args[0].trim().equals("")))  endpoint
          =     "http://"+args[0]+":8080/axis/services/LeoStdService";
          else endpoint
          =     "http://localhost:8080/axis/services/LeoStdService";    

          LeoClient client=new LeoClient();
          
          System.out.println("endpoint: "+endpoint);    
          
          String[] filesOld={"SET-014+4-3",
  				"SET-067+1-3",
  				"SET-086+1-3",
  				"SET-580+3-3",
  				"SET-624+3-3",
  				"SET-630+3-3",
  				"SET-640+3-3",
  				"SET-646+3-3",
  				"SET-647+3-3",
  				"SET-648+3-3",
  				"SET-649+3-3",
  				"SET-651+3-3",
  				"SET-657+3-3",
  				"SET-670+3-3",
  				"SET-672+3-3",
  				"SET-680+3-3",
  				"SET-683+3-3",
  				"SET-684+3-3",
  				"SET-686+3-3",
  				"SET-716+4-3",
  				"SET-747+4-3"};	
          
          String[] files={"SET-014+4-3",
			"SET-067+1-3",
			"SET-086+1-3",
			"SET-143+3-3",
			"SET-143+4-3",
			"SET-171+3-3",
			"SET-580+3-3",
			"SET-601+3-3",
			"SET-606+3-3",
			"SET-607+3-3",
			"SET-609+3-3",
			"SET-611+3-3",
			"SET-612+3-3",
			"SET-614+3-3",
			"SET-615+3-3",
			"SET-623+3-3",
			"SET-624+3-3",
			"SET-630+3-3",
			"SET-640+3-3",
			"SET-646+3-3",
			"SET-647+3-3",
			"SET-648+3-3",
			"SET-649+3-3",
			"SET-651+3-3",
			"SET-657+3-3",
			"SET-669+3-3",
			"SET-670+3-3",
			"SET-671+3-3",
			"SET-672+3-3",
			"SET-673+3-3",
			"SET-680+3-3",
			"SET-683+3-3",
			"SET-684+3-3",
			"SET-686+3-3",
			"SET-716+4-3",
			"SET-741+4-3",
			"SET-747+4-3",
			"SET-764+4-3"};
          
          String[] files2={"SET-672+3-3"};

          String[] toDo;
          toDo=files2;
          String problem;
          PostCreator creator=new PostCreator();
          
          javax.xml.rpc.Service  service = new Service();  
          Call                    call = (Call) service.createCall();
          call.setTargetEndpointAddress( new URL(endpoint) );
          // The two string parameters map in order onto the problem and time arguments of
          // provePostProblem.
          call.addParameter( "in0", XMLType.SOAP_STRING, ParameterMode.IN );
          call.addParameter("in1", XMLType.SOAP_STRING, ParameterMode.IN);
          call.setReturnType( XMLType.SOAP_STRING);
          // Timeout in milliseconds: 1000*(30+120) = 150000, so the client waits longer than the
          // prove time it asked for.
          call.setTimeout(new Integer(1000*(time+120))); // wait time+2min
          call.setOperationName( "provePostProblem" );
          Object result=null;
    
        	for(int i=0; i<toDo.length; i++) { 
            problem=creator.postFile2OWLProblem(mathservHome+"/examples/post/eval/"+toDo[i]+".post");
            result = (String) call.invoke( new Object[] 
                                                     {
                                                     problem,
                                                     omtime
                                                     } );
          System.out.println(result);
          }

          } 
        catch ( Exception e ) {
            // Any exception ends the whole loop, and only its toString is printed.
            System.err.println( e.toString() );
        }

    }
}
