package org.zennoza.texmacs;

import edu.cmu.apros.theory.Assertion;
import edu.cmu.apros.translation.firstorder.FirstOrderTranslator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.zennoza.core.BasicService;

/**
 * A very simple test server for ZennoZa.
 * It listens on port 4445 for commands, one per line,
 * of the form "prove#formula" or "compute#expression".
 * A line without "#" is treated as a formula to prove.
 * The required service ("EPROVER" or "MAPLE") is requested
 * from the ZennoZa broker via XML-RPC and then invoked.
 * This is rather crude and only serves as a first starting point.
 * 
 * Usage:

 - To get the server running: java TestTexmacsServer

 - Then use telnet to talk with it, e.g. via

   telnet localhost 4445

   Under Emacs in shell mode this is an alternative
   M-x make-comint
   C-u return
   localhost
   4445
 
 */


public class TestTexmacsServer {

 private String tString=new String();
 private String id="";
 
 /**
  * The broker host comes from BasicService.getSystemProperty under these two keys; the path
  * /RPC2/Broker is fixed.
  */
 public static String defaultURL = "http://" + BasicService.getSystemProperty("prover.broker.address", "PROVER_BROKER_ADDRESS") + "/RPC2/Broker";

 public XmlRpcClient broker_connection;

 FirstOrderTranslator translator= new FirstOrderTranslator();
 Apros2Tptp tptpTranslator= new Apros2Tptp();
 
 /**
 Creates the server and connects to the ZennoZa broker.
 */
 public TestTexmacsServer(String id) {
   this.id=id;

   initXmlRpcClient();
 }
 
 public void testServer() {
    try {
      ServerSocket serverSocket = null;
      // Each pass binds port 4445, serves one client until it disconnects, then closes both
      // sockets. Only one client is served at a time, and the port must be released at the end of
      // the pass or the next bind fails.
      while (true) {
        try {
          serverSocket = new ServerSocket(4445);
        } catch (IOException e) {
          System.err.println("Could not listen on port: 4445.");
          System.exit(1);
        }
      
        Socket clientSocket = null;
        try {
          clientSocket = serverSocket.accept();
        } catch (IOException e) {
          System.err.println("Accept failed.");
          System.exit(1);
        }
      
        PrintWriter out = new PrintWriter(
            clientSocket.getOutputStream(), true);
        BufferedReader in = new BufferedReader(
            new InputStreamReader(
            clientSocket.getInputStream()));
        
        String inputLine;
        
        // Each input line gets exactly one reply line. An exception is only logged, and the
        // connection keeps reading.
        while ((inputLine = in.readLine()) != null) {
          String output="",input="";
         try{
          tString="";
          String parsestring=null;
          input = inputLine;
          System.out.println("inputline is: "+input);

          output=processInput(input);

          System.out.println(output);	 
          
          out.println(output);
          out.flush();
          System.out.println("after outprinting");
         }catch(Exception e){System.out.println("error "+e);}
        }
        
        System.out.println("OUT");
        
        out.close();
        in.close();
        clientSocket.close();
        serverSocket.close();
      }
    }catch(IOException e) {
        System.out.println("Trouble in main server loop... "+e);
    }
    return;
  } 
 
 /**
 This method analyses the input
 */
 private String processInput(String input){
	 // Only the first two "#"-separated parts are used: "prove#a#b" proves "a". split drops
	 // trailing empty parts, so "prove#" has one part and is proved as the whole string "prove#".
	 // "#x" yields an empty command and is rejected.
	 String help[]= input.split("#");
	 String cmd="";
	 String problemIn="";
	 System.out.println("split: "+help.length+" "+help[0]+(help.length>1 ? " "+help[1] : ""));
	 if(help.length>1) {
		 cmd=help[0];
		 problemIn=help[1];
	 } else {
		 cmd="prove";
		 problemIn=input;
	 }
	 if(cmd.equals("prove")) {
		 //Call the E prover
		 return callProver(problemIn);
	 } else if(cmd.equals("compute")){
		 //Call Maple
		 return callCAS(problemIn);
	 } else {
		 //Anything else: Oooops
		 return "Command "+input+" not known!";
	 }
 }
	private String callCAS(String problem)
	{
		try {
		    // request a Maple instance from the ZennoZa broker
		    String maple = createService("MAPLE");
		    System.out.println("Maple URL: "+maple);
            java.util.Vector params = new java.util.Vector();
		    params.addElement(problem);
		    Object result = call(maple,"eval",params);
		    // The same params vector is reused to release the Maple instance after eval.
		    call(maple,"kill",params);
	
		    String solution= (String) result;
		    return "Maple returned: " + solution;
		} catch (IOException excep) {
		    System.out.println("Trouble with ZennoZa service invocation... " + excep);
		    return "IO exception while calling ZennoZa: " +excep;
		} catch (XmlRpcException excep) {
		    System.out.println("Trouble with ZennoZa service invocation... " + excep);
		    return "XML-RPC exception while calling ZennoZa: " +excep;
		}
	}
	/**
	This method calls the E prover via XML-RPC.
	The TPTP problem to be proved is sent to
	an E prover server instance. The state reported
	by the prover is returned.
	*/
	private String callProver(String problem)  
	{
        //parse the formula input
        Assertion assertion = parseAssertion(problem);
        // parseAssertion returns null when the translator throws ParseException.
        if (assertion == null) return "SYNTAX ERROR";
        
        String tptpproblem = tptpTranslator.apros2Tptp(assertion);
        
        System.out.println("TPTP problem is: \n" + tptpproblem);
        try {
		    // request an E prover instance from the ZennoZa broker
		    String eprover = createService("EPROVER");
		    System.out.println("E URL: "+eprover);
		    
		    Hashtable h = new Hashtable();
		    Hashtable replyWith = new Hashtable();
		    
		    // The prover is asked for state, output and time, but only state is passed back to the
		    // client.
		    replyWith.put("state", " ");
		    replyWith.put("output", "all");
		    replyWith.put("time", "all");
		    
		    // The problem goes under key "1", alongside the syntax name and a timeout of 20.
		    h.put("1", tptpproblem);
		    h.put("syntax", "tptp");
		    h.put("timeout", new Integer(20));
		    h.put("replyWith", replyWith);

	        Vector params = new Vector();
		    params.addElement(h);
		    Object result = call(eprover,"prove",params);
		    					
		    System.out.println("Result: "+result);
		    Hashtable hsol= (Hashtable) result;
		    // Releases the prover instance, reusing the same params vector as the prove call.
		    call(eprover,"kill",params);
		    
			String solution= (String) hsol.get("state");
		    return "Prover E says: " + solution;
		} catch (IOException excep) {
		    System.out.println("Trouble with ZennoZa service invocation... " + excep);
		    return "IO exception while calling ZennoZa: " +excep;
		} catch (XmlRpcException excep) {
		    System.out.println("Trouble with ZennoZa service invocation... " + excep);
		    return "XML-RPC exception while calling ZennoZa: " +excep;
		}
	}
	
    private Assertion parseAssertion(String in) {
            Assertion assertion = null;
            
            try{          
            	assertion = translator.parseAssertion(in);
            }catch(ParseException e){
            	
            	e.printStackTrace();
            	
            }
            
            return assertion;
        }
  /**
   This method initializes the connection to ZennoZa,
   so that service instances can be requested.
  */
  public void initXmlRpcClient(){
      try{
  	      broker_connection = new XmlRpcClient(defaultURL);
      }catch(MalformedURLException e){
        // A malformed broker URL ends the whole process; no server can run without the broker.
        System.exit(1);
      }
  }
  
  /**
 This method executes the given function with the given
 parameters on the XML-RPC server at url.
 */
  public Object call(String url, String function, Vector params) throws IOException,XmlRpcException {
	try {
      // A fresh client for the service instance URL, separate from broker_connection.
      XmlRpcClient client = new XmlRpcClient(url);
      Object result = client.execute(function,params);
      return result;
	} catch (IOException excep) {
	  System.out.println("Trouble with RPC call " + excep);
	  throw excep;
	} catch (XmlRpcException excep) {
	  System.out.println("Trouble with RPC call " + excep);
	  throw excep;
	}
  }
  
  /**
 This method requests a service instance of the given type
 from the ZennoZa broker and returns its URL.
 */
  public String createService(String type)  throws IOException,XmlRpcException 
  {
	try {
        Vector params = new Vector();
        params.addElement(type);
        
        System.out.println("Sending xml-rpc request: getService with one parameter: \"" + type + '"');

        String url = "";
        
        Object result = broker_connection.execute("getService",params);
    
        url= (String) result;
        return url;
	} catch (IOException excep) {
	  System.out.println("Trouble on  invoking createService " + excep);
	  // The broker client is recreated before rethrowing, so the next request starts with a new
	  // connection object.
	  initXmlRpcClient();
	  throw excep;
	} catch (XmlRpcException excep) {
	  System.out.println("Trouble on  invoking createService " + excep);
	  initXmlRpcClient();
	  throw excep;
	}
  }

  
  
  public static void main(String[] args) {
    System.out.println("Texmacs server running on port 4445!");
    TestTexmacsServer server=new TestTexmacsServer("tts");
    server.testServer();
  }  
}
