/*
 * Runs a proof broker that turns a problem text into an OWL-S query, parses it into a Query and
 * executes a Golog program against a shared ServiceRegistry, returning the executor's string
 * result. Most Golog programs are read from files under the mathserv.home directory once, when a
 * broker is built. Each public prove method pairs one input translator (TSTP, POST or OMDoc) with
 * one of these programs. The main method either serves these methods over XML-RPC on a port found
 * by probing upward, or runs a fixed batch of POST problems through proveSetOpt and writes each
 * result to a file.
 */
package org.zennoza.broker;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.zennoza.atp.X2TSTP;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.Query;
import org.zennoza.util.PostCreator;
import org.zennoza.util.TSTPCreator;

/*******************************************************************
 * A service broker using xml rpc. Problems are translated into
 * OWL-S queries and solved by executing Golog programs.
 */
public class XmlRpcBroker extends BasicService {

	/**
	 * The logger is static and looked up by name, so every broker instance shares it and its
	 * appenders.
	 */
	private static Logger logger = Logger.getLogger("XmlRpcBroker");
	private static String logFileName =
		getSystemProperty("xmlrpcbroker.log.file", "XMLRPCBROKER_LOG_FILE");
	private static FileAppender appender = newAppender(logFileName);
	private Random rand = new Random();
	private List concepts;

	/**
	 * Static, so all brokers share one parser; it loads the default services in the constructor
	 * and parses every incoming query.
	 */
	private static OWLSParser owlsParser = new OWLSParser();
	/**
	 * Filled by the constructor and passed to every program execution, so it must be loaded before
	 * any prove method runs.
	 */
	private ServiceRegistry serviceRegistry = new ServiceRegistry();
	private TSTPCreator tstpCreator = new TSTPCreator();
	private PostCreator postCreator = new PostCreator();
	private OWLJDom owlJDom = OWLJDom.getInstance();

	protected static final String sep = File.separator;
	/**
	 * This field must stay above the program fields. Instance initializers run in textual order,
	 * so moving it lower would make those paths start from null. If mathserv.home is unset, every
	 * path below begins with the text "null".
	 */
	private String msHome = System.getProperty("mathserv.home");

	/**
	 * This program is read once per broker, so a change to the file only takes effect in a new
	 * broker.
	 */
	private String choiceProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "atpChoice");

	private String splitProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "atpSplit");


	private String splitJoinProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "atpSplitJoin");

	private String optProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "atpOpt-600");


	private String setAtpProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "set-atp");


	/**
	 * This program is run by proveProblemFocal.
	 */
	private String zenonProgram =
		readFile(
			msHome
				+ sep
				+ "thirdParty"
				+ sep
				+ "golog"
				+ sep
				+ "dtgolog"
				+ sep
				+ "zenonOpt");

	private WebServer xmlRpcServer;
	/**
	 * Holds 0 until a server starts, and is reset to 0 when port probing gives up.
	 */
	private int serverPort = 0;
	
	protected X2TSTP x2tstp = new X2TSTP();

	public XmlRpcBroker() {
		serviceRegistry.loadDefaultOwlsServices(owlsParser);
		logger.setLevel(Level.ALL);
		// The second call decides, so the logger ends at OFF and the info message below is
		// dropped.
		logger.setLevel(Level.OFF);

		// Because the logger is shared by name, this check keeps each new broker from attaching
		// the same appender again and duplicating log lines.
		if (!logger.getAllAppenders().hasMoreElements())
			logger.addAppender(appender);

		logger.info("new broker object!");
	}

	private void startXmlRpcServer(int serverPort) throws ClassNotFoundException {
		boolean serverStarted = false;
		this.serverPort = serverPort;
		// The starting port is kept to measure how far probing has moved.
		int initialPort = serverPort;
		do {
			// Start the webserver
			try {
				// A bind failure surfaces here as an exception, which advances to the next port.
				xmlRpcServer = new WebServer(this.serverPort);
				xmlRpcServer.start();

				// After start, this broker is added as the "$default" handler. Calls whose method
				// name has no handler prefix, such as the client's plain "proveSetOpt", then reach
				// this object's public method of that name.
				System.out.println(
					"Started Java XMLRPC server on port " + this.serverPort);
				// Register a handler

				xmlRpcServer.addHandler("$default", this);
				serverStarted = true;
			} catch (Exception ex) {
				this.serverPort++;
			}
			// For example, starting at 8000, failures on 8000 through 8040 leave serverPort at
			// 8041, a difference of 41, so 41 ports are tried before giving up. A success never
			// increments the port, so this test only fires after failures.
			if(this.serverPort - initialPort > 40) {
				System.out.println(
					"More than 40 ports over "+initialPort+" are bound. Giving up!");
				this.serverPort = 0;
				return;	
			}
		} while (!serverStarted);

	}
	
/**************************************************************
 * Check if broker is still alive.
 */
	public String ping() {
		System.out.println("I'm being pinged!!!");
		return new String("pong");
	}
	
	/**
	 * Unlike the other programs, atpOptXml is read again on every call, so edits to that file
	 * apply without restarting the broker.
	 */
	public String proveProblemXml(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		Query query = owlsParser.parseQuery(queryString);
		String mathservHome = System.getProperty("mathserv.home");
		String programText = 
			readFile(
				mathservHome
					+ sep
					+ "thirdParty"
					+ sep
					+ "golog"
					+ sep
					+ "dtgolog"
					+ sep
					+ "atpOptXml");
		GologExecutor executor = new GologExecutor();
		String ret = executor.executeProgram(programText, query, serviceRegistry, timeLimit, false, null, false);

		return ret;
	}
	

	/**
	 * This follows the same pipeline as the other TSTP methods: translate to an OWL-S query
	 * string, parse it, and run it with a fresh executor. Only the Golog program differs between
	 * them.
	 */
	public String proveProblemChoice(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		GologExecutor executor = new GologExecutor();

		Query query = owlsParser.parseQuery(queryString);
		String ret =
			executor.executeProgram(
				choiceProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);

		return ret;
	}

	public String proveProblemSplit(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		GologExecutor executor = new GologExecutor();

		Query query = owlsParser.parseQuery(queryString);
		String ret =
			executor.executeProgram(
				splitProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);

		return ret;
	}

	public String proveProblemSplitJoin(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		GologExecutor executor = new GologExecutor();

		Query query = owlsParser.parseQuery(queryString);
		String ret =
			executor.executeProgram(
				splitJoinProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);

		return ret;
	}

	public String proveProblemOpt(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		Query query = owlsParser.parseQuery(queryString);
		GologExecutor executor = new GologExecutor();
		String ret =
			executor.executeProgram(
				optProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);

		return ret;
	}


	public String proveSetOpt(String problem, int timeLimit) {
		// POST input goes through postCreator instead of the TSTP translator, and it is run with
		// the set-atp program.
		String queryString = postCreator.post2OWLSQuery(problem);
		Query query = owlsParser.parseQuery(queryString);
		GologExecutor executor = new GologExecutor();
		String ret =
			executor.executeProgram(
				setAtpProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);
		System.out.println("result: "+ret);
		return ret;
	}
	

	public String proveOmdocProblem(String problem, int timeLimit) {
		String tstp = x2tstp.omdoc2TSTP(problem);
		// A null translation is reported as a failure document right away.
		if(tstp != null) {
			// A "Line#" marker in the translator output is treated as an error report, which is
			// wrapped in a failure document instead of being proved.
			if(tstp.indexOf("Line#") > -1)
				return owlJDom.createFailure("Could not translate OMDoc to TPTP format:\n"+tstp);
			else {
				System.out.println("TPTP problem from OMDoc: "+tstp);
				String queryString = tstpCreator.tstp2OWLSQuery(tstp);
				GologExecutor executor = new GologExecutor();
				Query query = owlsParser.parseQuery(queryString);
				String ret =
							executor.executeProgram(
								optProgram,
								query,
								serviceRegistry,
								timeLimit,
								false,
								null,
								false);
				System.out.println("result: "+ret);
				return ret;
			}
		} else {
			return owlJDom.createFailure("Could not translate OMDoc to TPTP format:\n");
		}
	}
	
	/**
	 * Runs examples/omdoc/test.omdoc through the OMDoc translation and the atpOpt-600 program with
	 * a fixed limit of 20, without the checks that proveOmdocProblem applies.
	 */
	public String testProve() {
		String problem = "test.omdoc";
		String content = readFile(msHome + "/examples/omdoc/"+problem);
		int timeLimit = 20;
		String tstp = x2tstp.omdoc2TSTP(content);
		System.out.println("tstp: "+tstp);
		String queryString = tstpCreator.tstp2OWLSQuery(tstp);

		GologExecutor executor = new GologExecutor();

		Query query = owlsParser.parseQuery(queryString);
		String ret =
			executor.executeProgram(
				optProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);

		return ret;
	}

	
	/**
	 * This method takes TSTP input like the others but runs it with the zenonOpt program.
	 */
	public String proveProblemFocal(String problem, int timeLimit) {
		String queryString = tstpCreator.tstp2OWLSQuery(problem);
		Query query = owlsParser.parseQuery(queryString);
		GologExecutor executor = new GologExecutor();
		String ret =
			executor.executeProgram(
				zenonProgram,
				query,
				serviceRegistry,
				timeLimit,
				false,
				null,
				false);
		System.out.println("result: "+ret);
		return ret;
	}	
	
///////////////////////////////////////////////////////////////
// main 
//////////////////////////////////////////////////////////////

	public static void main(String[] args) throws Exception {
		XmlRpcBroker broker = new XmlRpcBroker();
		// With a port, serve the proof methods over XML-RPC (XmlRpcBrokerClient calls them).
		if (args.length > 0) {
			broker.startXmlRpcServer(Integer.parseInt(args[0]));
			return;
		}

		System.out.println("Hallo!");
		String mathservHome = System.getProperty("mathserv.home");
	
		String[] otherProblemIds = 
			{
				"SET-017+1-3", "SET-066+1-3", "SET-076+1-3", "SET-096+1-3", "SET-143+3-3",
				"SET-143+4-3", "SET-171+3-3", "SET-601+3-3", "SET-606+3-3", "SET-607+3-3",
				"SET-609+3-3", "SET-611+3-3", "SET-612+3-3", "SET-614+3-3", "SET-615+3-3",
				"SET-623+3-3", "SET-669+3-3", "SET-671+3-3", "SET-673+3-3", "SET-724+4-3",
				"SET-741+4-3", "SET-752+4-3", "SET-753+4-3", "SET-764+4-3", "SET-770+4-3"
			
			
			};
		// Each id names both the input file read below and the output file written for it.
		String[] problemIds = 
		{
			"SET-014+4-3", "SET-066+1-3", "SET-067+1-3", "SET-076+1-3",
			"SET-086+1-3", "SET-096+1-3", "SET-143+3-3", "SET-171+3-3",
			"SET-580+3-3", "SET-601+3-3", "SET-606+3-3", "SET-607+3-3",
			"SET-609+3-3", "SET-611+3-3", "SET-612+3-3", "SET-614+3-3",
			"SET-615+3-3", "SET-623+3-3", "SET-624+3-3", "SET-630+3-3",
			"SET-640+3-3", "SET-646+3-3", "SET-647+3-3", "SET-648+3-3",
			"SET-649+3-3", "SET-651+3-3", "SET-657+3-3", "SET-669+3-3",
			"SET-670+3-3", "SET-671+3-3", "SET-672+3-3", "SET-673+3-3",
			"SET-680+3-3", "SET-683+3-3", "SET-684+3-3", "SET-686+3-3",
			"SET-716+4-3", "SET-724+4-3", "SET-741+4-3", "SET-747+4-3",
			"SET-752+4-3", "SET-753+4-3", "SET-764+4-3", "SET-770+4-3"
		};

	
		String problemText;
		String startPort = null;

		String result = null;
			// Each id is read from examples/post/eval/<id>.post, proved with a limit of 100, and
			// written to etc/data/broker/<id>, so rerunning overwrites earlier results.
			for(int i = 0; i < problemIds.length; i++) {
				problemText = readFile(mathservHome + "/examples/post/eval/"+problemIds[i]+".post");
				System.out.println("POST prob: "+problemText);
				result = broker.proveSetOpt(problemText, 100);
				broker.writeFile(mathservHome + "/etc/data/broker/"+problemIds[i], result);
			}
	}
}
