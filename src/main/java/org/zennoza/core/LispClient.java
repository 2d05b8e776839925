/*
 * Talks XML-RPC to a broker that hands out prover services. The constructor fixes the broker URL,
 * using defaultURL when given null, and opens a broker connection. createService sends getService
 * with a service name and returns the location string the broker replies with. call then opens a
 * fresh connection to that location and invokes an operation there. A failed createService
 * rebuilds the broker connection before rethrowing, so the same client can be retried; main shows
 * the sequence of create service, prove, kill.
 */
package org.zennoza.core;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

/**
 * A Java client for automated theorem provers running various XML-RPC servers.
 */
public class LispClient {

	/**
	 * Final, so initXmlRpcClient always reconnects to the same broker address.
	 */
	public final String url;

	/**
	 * @uml.property name="broker_connection"
	 * @uml.associationEnd
	 */
	public org.apache.xmlrpc.XmlRpcClient broker_connection;

	/**
	 * @uml.property name="defaultURL"
	 */
	public static String defaultURL = "http://default-broker.example:12345/RPC2/Broker";

	/** constructor taking a url indicating the rpc broker;
	  * the default url is used if it is null
	  */
	public LispClient(String url) throws MalformedURLException {
		if(url == null) {
		  this.url= defaultURL;
		} else {
		  this.url= url;
		}
		initXmlRpcClient();
	}

	/** (re)creates the rpc client for the broker, e.g. after a rpc call failed
	  */
	public void initXmlRpcClient() throws MalformedURLException {
	    // Replaces the previous connection object; a malformed URL surfaces as
	    // MalformedURLException from here and from the constructor.
	    broker_connection = new org.apache.xmlrpc.XmlRpcClient(url); 
	}

	/** spawn the rpc call to the prover. result is whatever the respective
	  * prover returns; failures are reported and rethrown
	  */
	public Object call(String serviceUrl, String op,Vector args)
	throws IOException, XmlRpcException
	 {
	    // A new client is built for every call, so nothing about a service connection is kept
	    // between calls; errors are printed and rethrown unchanged.
	    try {
	    org.apache.xmlrpc.XmlRpcClient service_connection
		  = new org.apache.xmlrpc.XmlRpcClient(serviceUrl);
      
		return service_connection.execute(op, args); 
		} catch (IOException e) {
		  System.out.println("Trouble with RPC call " + e);
		  throw e;
		} catch (XmlRpcException e) {
		  System.out.println("Trouble with RPC call " + e);
		  throw e;
		}
	}


	/** spawn the rpc call to broker for a service. result is a String containg
	  * the location of the new service
	  */
	public String createService(String service)
	throws IOException, XmlRpcException {
	  try {
            Vector params = new Vector();
            params.addElement(service);
            System.out.println(
              "Sending xml-rpc request: getService with one parameter: \"" +
              service  + '"');
            String result = "";
            // The reply is cast to String, so a broker answer of any other type raises
            // ClassCastException, which neither catch block handles.
            result= (String)broker_connection.execute("getService", params);
            return result;
	  } catch (IOException e) {
	    System.out.println("Trouble on  invoking createService " + e);
	    // Recreates the broker connection before rethrowing, leaving this client ready for a
	    // retry.
	    initXmlRpcClient();          
            throw e;
          } catch (XmlRpcException e){
	    System.out.println("Trouble on  invoking createService " + e);
	    initXmlRpcClient();
            throw e;
          }
	}


	public static void main(String [] argv) {
	  try {
	    LispClient client
	     = new LispClient("http://" + BasicService.getSystemProperty("prover.broker.address", "PROVER_BROKER_ADDRESS") + "/RPC2/Broker");
	    String otter_problem =
	    "set(auto). list(usable). a | b. -a | b. -a | -b. a | -b. end_of_list.";
	    String spass_problem =
	     "begin_problem(Pelletier54).\n"
	    + "list_of_descriptions.\n"
	    + "name({*Pelletiers Problem No. 54*}).\n"
	    + "author({*Sam Sample*}).\n"
	    + "status(unsatisfiable).\n"
	    + "description({*Problem taken in revised form from\n"
	    + "              the \"Pelletier Collection\",\n"
	    + "              Journal of Automated Reasoning, Vol. 2, No. 2, pages 191-216*}).\n"
	    + "end_of_list.\n"
	    + "list_of_symbols.\n"
	    + "  predicates[(F,2)].\n"
	    + "end_of_list.\n"
	    + "list_of_formulae(axioms).\n"
	    + "  formula(forall([U],exists([V],forall([W],equiv(F(W,V),equal(W,U)))))).\n"
	    + "end_of_list.\n"
	    + "list_of_formulae(conjectures).\n"
	    + "  formula(not(exists([U],forall([V],equiv(F(V,U),forall([W],implies(F(V,W),exists([X],and(F(X,W),not(exists([Y],and(F(Y,W),F(Y,X))))))))))))).\n"
	    + "end_of_list.\n"
	    + "end_problem.";

    String xsb_problem =
       "% BEGIN_AXIOMS\n"
  	 + "% NAME: transitive(p)\n"
  	 + "p(X, Z) :- p(X, Y), p(Y, Z)."
  	 + "% NAME: transitive(q)"
  	 + "q(X, Z) :- q(X, Y), q(Y, Z)."
  	 + "% NAME: symmetric(q)"
  	 + "q(Y, X) :- q(X, Y)."
  	 + "% NAME: all_related(p,q)"
  	 + "p(X, Y); q(X, Y)."
  	 + "% NAME: not_total(p)"
  	 + "- p(a, b)."
  	 + "% NAME: goal "
  	 + "?- q(c, d)." 
  	 + "% END_AXIOMS" ;
	    
	    /* STEP 1 use OTTER */
	    String service_url = client.createService("OTTER");
	    System.out.println("Otter URL: " + service_url);

	    // The prove request is one Hashtable argument: key "1" holds the problem text and "syntax"
	    // names its format, alongside a timeout and a nested replyWith table.
	    Hashtable params = new Hashtable();
	    Hashtable replyWith = new Hashtable();
	    replyWith.put("state"," ");
	    replyWith.put("output","all");
	    replyWith.put("time", "all");
	    params.put("1",otter_problem);
	    params.put("syntax", "otter");
	    params.put("timeout", new Integer(20));
	    params.put("replyWith",replyWith);
	    Vector args = new Vector();
	    args.addElement(params);

	    Object result = client.call(service_url, "prove", args);
	    System.out.println("Result: " + result);
	    // The same argument vector is sent with kill to the same location.
	    client.call(service_url, "kill", args);

	    /* STEP 2 use SPASS */
	    service_url = client.createService("SPASS");
	    System.out.println("\nSpass URL: " + service_url);
	    // clear also drops timeout and replyWith, so the SPASS request carries only the problem
	    // and syntax "dfg".
	    params.clear();
	    params.put("1",spass_problem);
	    params.put("syntax", "dfg");
	    args.clear();
	    args.addElement(params);
	    result = client.call(service_url, "prove", args);
	    System.out.println("Result: " + result);
	    client.call(service_url, "kill", args);
	  } catch (IOException e) {
	    System.out.println("Trouble with maple invokation... " + e);
	  } catch (XmlRpcException e) {
	    System.out.println("Trouble with maple invokation... " + e);
	  }
	  // Exits whether or not the calls failed, since errors are only printed.
	  System.exit(0);
	}
}
