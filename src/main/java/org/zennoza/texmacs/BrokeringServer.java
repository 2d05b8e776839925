/*
 * Runs a line-based socket server that passes requests on to a broker. The constructor reads four
 * service description files from under the mathserv.home system property and registers each one
 * with the broker. testServer then accepts one client at a time on a fixed port and handles each
 * line it receives. processInput splits the line into a command and a query, and broker picks a
 * query file based on the command and returns the broker's answer, which is sent back as one line.
 */
package org.zennoza.texmacs;

import edu.cmu.apros.theory.Assertion;
import edu.cmu.apros.translation.firstorder.FirstOrderTranslator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;

import org.zennoza.broker.Broker;
import org.zennoza.owls.OWLSParser;

public class BrokeringServer {

    private String tString = new String();
    private String id = "";

    public static String defaultURL = "http://localhost:8080/axis/services/Broker";
    /**
     * If the property is unset, string concatenation turns the paths below into "null/etc/...", so
     * readFile returns null for each of them.
     */
    private String msHome = System.getProperty("mathserv.home");
    
    FirstOrderTranslator translator = new FirstOrderTranslator();
    Apros2Tptp tptpTranslator = new Apros2Tptp();

    Broker broker;

    public BrokeringServer(String servid) {
	
	id = servid;

	broker = new Broker(false);

	// read Service files

	new OWLSParser();
		
	
	// The array has room for five specs but only four are filled; serv counts the filled slots,
	// and the loop registers only those.
	String [] serviceSpecs = new String [5];
	
	int serv = 0;
	System.out.println("service cnf");
	serviceSpecs[serv++] = readFile(msHome + "/etc/services/owls/1.1/TrampCNFService.owl");
	System.out.println("service nd");
	serviceSpecs[serv++] = readFile(msHome + "/etc/services/owls/1.1/TrampNDService.owl");
	System.out.println("service e");
	serviceSpecs[serv++] = readFile(msHome + "/etc/services/owls/1.1/EService.owl");
	System.out.println("service otterf");
	serviceSpecs[serv++] = readFile(msHome + "/etc/services/owls/1.1/OtterfierService.owl");
	
	for(int s=0; s < serv; s++){
	    broker.registerService(serviceSpecs[s]);
	}
    }

    /**
     * Returns the whole file as a String, or null on any IOException; a null result is still
     * passed on to registerService.
     */
    public String readFile(String filename){

	FileInputStream istream;
	int mychar;
	StringBuffer strBuf = new StringBuffer();

	try{
	    istream= new FileInputStream(filename);
	    mychar = istream.read();
	    while(mychar > -1){
		// Each byte is cast straight to a char, with no charset decoding, so multi-byte characters
		// come through as separate chars.
		strBuf.append((char) mychar);
		mychar = istream.read();
	    }
	    istream.close();

	    return strBuf.toString();
	}
	catch( IOException e){
	    return null;
	}
    }


    /**
     * Each pass of the outer loop binds the port, serves one client until it disconnects, then
     * closes both sockets and binds again, so clients are handled one after another.
     */
    public void testServer (){
	while (true){
	    try {

		// open new Server Socket
		ServerSocket s = null;
		try{
		    s = new ServerSocket(4445);
		}
		catch(IOException e){
		    System.err.println("Could not listen on port: 4445.");
		    // A failure to bind or to accept ends the whole JVM, not just this method.
		    System.exit(1);
		}

		Socket incoming = null;
		try{
		    incoming = s.accept();
		}
		catch (IOException e){
		    System.err.println("Accept failed.");
		    System.exit(1);
		}

		// Autoflush is on, so each println reaches the client as soon as it is written.
		PrintWriter toUser = new PrintWriter(incoming.getOutputStream(), true);
		// from user
		BufferedReader fromUser = new BufferedReader(
							     new InputStreamReader(
										   incoming.getInputStream()));
		String inputLine;

		while((inputLine = fromUser.readLine()) != null){

		    try {

			String outputLine="";
			tString = "";
			Object objOrig = null;

			System.out.println("inputline is: "+inputLine);

			outputLine = processInput(inputLine);

			System.out.println(outputLine);

			toUser.println(outputLine);
			toUser.flush();
			System.out.println("after outprinting");


		    }
		    catch (Exception e) {
			System.out.println("error "+e);
		    }

		}

		System.out.println("OUT");
		toUser.close();
		fromUser.close();
		incoming.close();
		s.close();

	    }
	    catch (IOException e) {
		System.out.println("Trouble in main server loop... "+e);
		return; // terminate program gracefully otherwise
	    }

	}
    }


    /**
     * "FOATPResult#x" gives command FOATPResult. Text with no '#', or "FOATPResult#" (split drops
     * trailing empty strings), falls back to command NDProof with the whole message as the query.
     * A leading '#' gives an empty command, and anything after a second '#' is dropped.
     */
    private String processInput(String msg){

	String proc = "";
	String incmd;
	String query;

	// extract cmd name and argument out of strings
	// the string is of the form <cmdName>#<args>
	String[] splits= msg.split("#");

	if (splits.length > 1) {

		incmd = splits[0];
		query = splits[1];
	}

	else{
		incmd = "NDProof";
		query = msg;
	}


	System.out.println("split: "+splits.length+" "+splits[0]+" "+query);

	proc=broker(incmd, query);

	return proc;
    }



    /**
     * The client's query text is replaced by a fixed example file chosen by the command, so only
     * the command name shapes the request. Any other command, including the NDProof default, gets
     * a "not known" reply.
     */
    private String broker( String incmd, String query){

	try{

	    // read the query

	    if (incmd.equals("TwegaNDProof"))
		query = readFile(msHome + "/examples/queries/nd-query1.xml");
	    else if (incmd.equals("FOATPResult"))
		query = readFile(msHome + "/examples/queries/result-query1.xml");
	    else
		return "Return type "+incmd+" not known!";

	    return broker.brokerService(query, -1);
	}

	catch (Exception e) {
		System.out.println("Trouble with ZennoZa service invocation... "+e);
		// Exceptions come back to the client as reply text, so the connection stays open.
		return "Exception while calling broker: "+e;
	}
    }


    private Assertion parseAssertion(String s){
	Assertion assertion = null;
	try { assertion = translator.parseAssertion(s); }
	catch (ParseException pe){ pe.printStackTrace(); }
	return assertion;
    }


    /**
     * Blocks inside testServer until the server loop ends.
     */
    public static void main(String [] args){

	    System.out.println("Texmacs brokering server running on port 4445!");
	    BrokeringServer bs1 = new BrokeringServer("tts");
	    bs1.testServer();

    }

}
