/*
 * Exposes a proof broker over XML-RPC. main starts a server only when given a positive port. Each
 * proveProblem call converts a TSTP problem into an OWL-S query, parses it, and runs it through
 * the Golog executor against the registry of default OWL-S services that the constructor loads.
 * The server registers this object as its default handler only after it has started.
 */
package org.zennoza.eval;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.zennoza.broker.GologExecutor;
import org.zennoza.broker.ServiceRegistry;
import org.zennoza.core.BasicService;
import org.zennoza.serv.Query;
import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.util.TSTPCreator;

public class XmlRpcBroker extends BasicService{

	private static Logger logger = Logger.getLogger("XmlRpcBroker");

	private static String logFileName = getSystemProperty("xmlrpcbroker.log.file","XMLRPCBROKER_LOG_FILE");
	
	private static FileAppender appender = newAppender(logFileName);

	private Random rand = new Random();

	private List concepts;

	private Query query;

	private OWLJDom owlJDom;

	private OWLSParser owlsParser = new OWLSParser();

	private ServiceRegistry serviceRegistry = new ServiceRegistry();

	private GologExecutor executor = new GologExecutor();
	
	private TSTPCreator creator = new TSTPCreator();

	private WebServer xmlRpcServer;

	private int serverPort = 0;

	public XmlRpcBroker() {
		super();
		owlJDom = OWLJDom.getInstance();
		serviceRegistry.loadDefaultOwlsServices(owlsParser);
		logger.setLevel(Level.ALL);
		// The static appender is shared, so it is attached only when the logger has none; a second
		// broker instance therefore does not duplicate log lines.
		if (!logger.getAllAppenders().hasMoreElements()) {
			logger.addAppender(appender);
		}
	}

	private void startXmlRpcServer(int port) throws ClassNotFoundException {
		this.serverPort = port;
		boolean okay = false;
		int origPort = serverPort;
		// Any failure to create or start the server moves to the next port. Starting from 8000,
		// ports 8000 through 8040 are tried; if 8040 also fails, the difference reaches 41,
		// serverPort is reset to 0 and no server runs.
		do {
			try {
				xmlRpcServer = new WebServer(this.serverPort);
				xmlRpcServer.start();
				System.out.println(
						"Started Java XMLRPC server on port " + serverPort);
				xmlRpcServer.addHandler("$default", this);
				okay = true;
			} catch (Exception e) {
				serverPort++;
			}
			if (serverPort - origPort > 40) {
				System.out.println("More than 40 ports over " + origPort +
						" are bound. Giving up!");
				serverPort = 0;
				return;
			}
		} while (!okay);
	}

	//the method the XMLRPC server listens to
	public String proveProblem(String problem, int timeout){
		//convert problem from TSTP to OWLS
		String oProblem = creator.tstp2OWLSQuery(problem);
		//parse the problem
		Query proofq;
		proofq = owlsParser.parseQuery(oProblem);
		//execute the problem
		String result = executor.executeProgram(readFile(msHome + "/thirdParty/golog/dtgolog/atpOptXml"), proofq, serviceRegistry, timeout, false, null, false);
		System.out.println("result: " + result);
		return result;
	}
	
	public static void main(String[] args) throws Exception {
		int port = 0;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}
		// A missing, zero or negative port leaves main doing nothing; a non-numeric argument makes
		// parseInt throw out of main.
		if (port > 0) {
			XmlRpcBroker broker = new XmlRpcBroker();
			broker.startXmlRpcServer(port);
		}

	}
}
