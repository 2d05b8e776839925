/*
 * Sends one problem to a running broker over XML-RPC and prints the reply. main reads host, port,
 * problem file and time limit from its arguments, and test calls the broker's proveSetOpt with the
 * file's text and the limit. The reply is parsed as an XML document, and timing, status and
 * problem id are read from it before the raw reply is printed. Errors from connecting, calling or
 * parsing are printed rather than thrown.
 */
package org.zennoza.broker;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcClient;
import org.jdom.Element;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

/*******************************************************************
 * A client for the xml rpc service broker.
 */
public class XmlRpcBrokerClient extends BasicService {

	private static Logger logger = Logger.getLogger("XmlRpcBrokerClient");
	private static String logFileName =
		getSystemProperty("xmlrpcbroker.log.file", "XMLRPCBROKER_LOG_FILE");
	private static FileAppender appender = newAppender(logFileName);
	/**
	 * A new connection replaces this one on every test call.
	 */
	private XmlRpcClient brokerConnection;

	public XmlRpcBrokerClient() {
		logger.setLevel(Level.ALL);
		logger.setLevel(Level.OFF);

		// This guard keeps repeated clients from attaching the shared logger's appender more than
		// once.
		if (!logger.getAllAppenders().hasMoreElements())
			logger.addAppender(appender);
	}

	private void test(String host, int port, String problemText, int timeLimit) {
		OWLJDom owlJDom = OWLJDom.getInstance();
		String serviceURL = "http://"+host+":"+port;
		String procedureName = "proveSetOpt";
		String result;
		
		try {
			brokerConnection = new XmlRpcClient(serviceURL);
			/* Create parameter object for the XML-RPC call */
			Vector params = new Vector();
			// The order must match proveSetOpt(String, int), and the limit is boxed as an Integer
			// so it is sent as an XML-RPC int.
			params.addElement(problemText);
			params.addElement(new Integer(timeLimit));
			try {
				result =
					(String) brokerConnection.execute(procedureName, params);
				// Parsing happens before printing, so a reply that cannot be parsed is reported as
				// a broker error and the raw reply is never printed.
				Element root = owlJDom.getRootElement(result);
				Double wallClockTime = (Double)OWLJDom.TIME_RESOURCE_WC.numberValueOf(root);
				Double cpuTime = (Double)OWLJDom.TIME_RESOURCE_CPU.numberValueOf(root);
				String status = OWLJDom.STATUS.valueOf(root);
				String problem = OWLJDom.POTENTIAL_ID.valueOf(root);
				
				System.out.println(result);
				
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("broker error " + ex.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("broker error " + ex.getMessage());
		}		
	}
	
///////////////////////////////////////////////////////////////
// main 
//////////////////////////////////////////////////////////////

	public static void main(String[] args) throws Exception {
		XmlRpcBrokerClient client = new XmlRpcBrokerClient();
	
		String problemText;
		String host;
		int port;
		int timeLimit;
		// At least four arguments are needed, and any extra ones are ignored.
		if(args.length > 3) {
			host = args[0];
			port = Integer.parseInt(args[1]);
			String problemFile = args[2]; 
			timeLimit = Integer.parseInt(args[3]);
			problemText = readFile(problemFile);
			client.test(host, port, problemText, timeLimit);
		} else {
			System.out.println("Usage: bin/runt org.zennoza.broker.XmlRpcBrokerClient <hostname> <port> <problem file> <time>");
		}
	}
}
