package org.zennoza.broker;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.atp.X2TSTP;
import org.zennoza.core.BasicService;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.Query;
import org.zennoza.util.TSTPCreator;

/**
 * XML-RPC interface for the xml-rpc broker. It provides methods to query the xml-rpc broker.
 *
 * @see org.zennoza.broker.GologExecutor
 * 
 **/
public class SoapBroker extends Broker {
	
	private static Logger logger = Logger.getLogger("SoapBroker");
	
	/**
	 * Resolved once when the class loads; later changes to the property or environment variable do
	 * not move the log file.
	 */
	private static String logFileName = getSystemProperty("xmlrpcbroker.log.file", "XMLRPCBROKER_LOG_FILE");
	
	private static FileAppender appender = newAppender(logFileName);
	
	/** A random number generator */
	private Random rand = new Random();

    /** List of concept symbols */
    private List concepts;

	/** The parser for ontologies on services: OWL-S */
	private static OWLSParser owlsParser = new OWLSParser();

	/** The service registry */
	private ServiceRegistry serviceRegistry = new ServiceRegistry();

    /** The TSTPCreator */
    private TSTPCreator creator = new TSTPCreator();

	/** file separator */
	protected final static String sep = File.separator;

	/** the program loops through possible plans in a round robin fashion */
	private String choiceProgram = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "atpChoice");

	/** program that calls the ATPs and tries to split the problem */
	private String splitProgram = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "atpSplit");

	/** Slightly different version of the splitProgram */
	private String splitJoinProgram = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "atpSplitJoin");

	/** The optimized version */
	private String optProgram = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "atpOpt-300");
	
	/** Optimized version of using Zenon/Focal to compute solution */
	private String zenonProgram = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "zenonOpt");

	/* Server port */
	private int serverPort = 0;
	
	/** A X2TSTP instance */
	protected X2TSTP x2tstp = new X2TSTP();

	/**
	 * The registry is filled before any request method can run, so every query is matched against
	 * the default OWL-S services loaded through the shared static parser.
	 */
	public SoapBroker() {
		serviceRegistry.loadDefaultOwlsServices(owlsParser);
		logger.setLevel(Level.ALL);
		// The second call wins, so the logger ends up switched off; the ALL call has no lasting
		// effect.
		logger.setLevel(Level.OFF);
		// The logger is static and named, so it is shared by every broker instance; the check
		// keeps each new instance from attaching the file appender again and duplicating log
		// lines.
		if (!logger.getAllAppenders().hasMoreElements())
			logger.addAppender(appender);
		logger.info("new broker object!");
	}

	/**
	 * Method exported to the xml-rpc server. It is called by some service to test if the server is running.
	 */
	public String ping() {
		System.out.println("I'm being pinged!!!");
		return new String("pong");
	}
	
	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemXml(String tstp, Integer depth) {
		// Every prove method follows the same order: TSTP text to an OWL-S query string, parse it
		// to a Query, then run a Golog program against the registry. A null depth fails on
		// intValue before any work is done.
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		int intdepth = depth.intValue();
		Query query = owlsParser.parseQuery(owlsQuery);
		// This method reads msHome from the system property and reads its program file on every
		// call instead of at construction, so a changed atpOptXml is picked up without a new
		// broker.
		String msHome = System.getProperty("mathserv.home");
		String program = readFile(msHome + sep + "thirdParty" + sep + "golog" + sep + "dtgolog" + sep + "atpOptXml");
		GologExecutor executor = new GologExecutor();
		return executor.executeProgram(program, query, serviceRegistry, intdepth, false, null, false);
	}	

	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemChoice(String tstp, Integer depth) {
		int intdepth = depth.intValue();
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		GologExecutor executor = new GologExecutor();
		Query query = owlsParser.parseQuery(owlsQuery);
		return executor.executeProgram(choiceProgram, query, serviceRegistry, intdepth, false, null, false);
	}	

	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemSplit(String tstp, Integer depth) {
		int intdepth = depth.intValue();
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		GologExecutor executor = new GologExecutor();
		Query query = owlsParser.parseQuery(owlsQuery);
		return executor.executeProgram(splitProgram, query, serviceRegistry, intdepth, false, null, false);
	}
	
	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemSplitJoin(String tstp, Integer depth) {
		int intdepth = depth.intValue();
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		GologExecutor executor = new GologExecutor();
		Query query = owlsParser.parseQuery(owlsQuery);
		return executor.executeProgram(splitJoinProgram, query, serviceRegistry, intdepth, false, null, false);
	}
	
	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemOpt(String tstp, Integer depth) {
		int intdepth = depth.intValue();
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		Query query = owlsParser.parseQuery(owlsQuery);
        GologExecutor executor = new GologExecutor();
		return executor.executeProgram(optProgram, query, serviceRegistry, intdepth, false, null, false);
	}	
	
	/**
	 * Prove an OMDOC problem (given in OMDoc format)
	 * @param omdoc The problem in OMDoc format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveOmdocProblem(String omdoc, Integer depth) {
		int intdepth = depth.intValue();
		// first convert problem into TSTP
		String tstp = x2tstp.omdoc2TSTP(omdoc);
		System.out.println("tstp: " + tstp);
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		GologExecutor executor = new GologExecutor();
		Query query = owlsParser.parseQuery(owlsQuery);
		return executor.executeProgram(optProgram, query, serviceRegistry, intdepth, false, null, false);
	}
	
	/**
	 * Uses a fixed input file and a fixed depth of 20 instead of caller arguments.
	 */
	public String testProve() {
		String omdoc = readFile(msHome + "/examples/omdoc/test.omdoc");
		int intdepth = 20;
		// first convert problem into TSTP
		String tstp = x2tstp.omdoc2TSTP(omdoc);
		System.out.println("tstp: " + tstp);
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		GologExecutor executor = new GologExecutor();
		Query query = owlsParser.parseQuery(owlsQuery);
		return executor.executeProgram(optProgram, query, serviceRegistry, (int)intdepth, false, null, false);
	}
	
	/**
	 * Prove a problem (given in TSTP format)
	 * @param tstp The problem in TSTP format
	 * @param depth The max. depth to search
	 * @return the result of executing the Golog program
	 */
	public String proveProblemFocal(String tstp, Integer depth) {
		int intdepth = depth.intValue();
		String owlsQuery = creator.tstp2OWLSQuery(tstp);
		Query query = owlsParser.parseQuery(owlsQuery);
		String result = new GologExecutor().executeProgram(zenonProgram, query, serviceRegistry, intdepth, false, null, false);
		System.out.println("result: " + result);
		return result;
	}
	
    /**
     * Only reads and prints an example query file; no proof is attempted.
     */
    public static void main(String[] args) throws Exception {
		SoapBroker client = new SoapBroker();
		String xml = client.readFile(client.msHome + "/examples/queries/result-query1.xml");
		System.out.println("XML: " + xml);
	}

}
