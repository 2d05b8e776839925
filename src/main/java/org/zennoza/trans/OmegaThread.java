/*
 * Runs one Lisp process per user and talks to it over XML-RPC in both directions. run first binds
 * a Java XML-RPC server on a free localhost port, then launches the Lisp image with a command that
 * starts a Lisp-side RPC server pointed back at that port. callLeo needs setLispServerConnection
 * to have stored a client first, else it fails with a NullPointerException; shutdown skips the
 * Lisp steps while none is stored.
 */
package org.zennoza.trans;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.zennoza.core.BasicService;
import org.zennoza.core.CommandThread;

/**
 * A thread that owns one Omega Lisp process for a user, started as in
 * {@link Omega}: the Lisp side calls back <tt>initLispServer</tt> and
 * <tt>ready</tt> on this thread's XMLRPC server, then takes commands, among
 * them the LEO prover.
 */
public class OmegaThread extends Thread {

	private static BasicService core = new BasicService();
	/**
	 * Shared by all instances: each constructor removes its appenders and adds a fresh one on the
	 * same log file.
	 */
	private static Logger logger = Logger.getLogger("OmegaThread");
	private static String logFileName = core.getSystemProperty("omega.log.file", "OMEGA_LOG_FILE");
	private static String lispLogFileName = core.getSystemProperty("acl.log.file", "ACL_LOG_FILE");
	private static String sep = File.separator;
	/**
	 * Static, so each Lisp launch in this JVM gets its own log file: for user u the first launch
	 * writes to the base name followed by u1.log, the next by u2.log.
	 */
	private static int lisplogfileCounter = 1;

	private String ACL_HOME = core.getSystemProperty("acl.home", "ACL_HOME");
	private String aclExecutable = core.findSystemExecutable(ACL_HOME, "lisp", "alisp");
	private String omegaDump = core.getSystemProperty("omega.dump", "OMEGA_DUMP");
	private String DISPLAY = core.getSystemProperty("omega.display", "OMEGA_DISPLAY");
	private String[] acl_envs = {"ACL_HOME=" + ACL_HOME, "DISPLAY=" + DISPLAY};

	private int serverPort = 0;
	private int defaultPort = 12345;
	private CommandThread lispThread;
	private WebServer xmlRpcServer;
	private XmlRpcClient lispServerConnection;
	private boolean ready = false;
	/**
	 * Numbers this instance's problem files, so successive callLeo calls write leo1.post,
	 * leo2.post and so on.
	 */
	private int problemCounter = 1;
	private String user;
	private BasicService tempCore = new BasicService();

	public OmegaThread(String user) {
		this.user = user;
		tempCore.mkTempDir("omega");
		logger.setLevel(Level.ALL);
		FileAppender appender = BasicService.newAppender(logFileName);
		logger.removeAllAppenders();
		logger.addAppender(appender);
	}

	public void run() {
		try {
			startXmlRpcServer();
			// A port of 0 means no free port was found, so no Lisp process is started.
			if (serverPort != 0) {
				// The inner quotes are escaped so the whole Lisp expression stays inside the one
				// double-quoted -e argument; it passes this server's URL, the callback name and
				// the user.
				String lispCommand = aclExecutable + " -I " + omegaDump + " -qq -e "
					+ "\"(progn (ags::rpc~start-server '(\\\"http://localhost:" + serverPort
					+ "\\\" \\\"initLispServer\\\" \\\"" + user + "\\\")) "
					+ "(setf excl::*restart-app-function* (lambda () (omega::omega~top))))\""
					+ " > " + lispLogFileName + user + (lisplogfileCounter++) + ".log 2>&1";
				logger.debug("omega command: " + lispCommand);
				lispThread = core.runThreaded(lispCommand, acl_envs);
			}
		} catch (Exception e) {
			logger.fatal("Something went wrong when starting Omega:" + e);
		}
	}

	private void startXmlRpcServer() {
		// try to start the server, by probing ports increasingly
		for (serverPort = defaultPort; serverPort - defaultPort <= 40; serverPort++) {
			// Probes ports 12345 to 12385, 41 in all; any exception moves on to the next port.
			try {
				new ServerSocket(serverPort, 50, InetAddress.getByName("localhost")).close(); // WebServer.start tries a bound port for 9 seconds
				xmlRpcServer = new WebServer(serverPort, InetAddress.getByName("localhost"));
				xmlRpcServer.start();
				xmlRpcServer.addHandler("$default", new OmegaThreadXmlRpcHandler(this));
				logger.debug("Started Java XMLRPC server on port " + serverPort);
				return;
			} catch (Exception e) { // tough luck
			}
		}
		logger.debug("More than 40 ports over " + defaultPort + " are bound. Giving up!");
		// Tells run that no server started.
		serverPort = 0;
	}

	/**
	 * Lets LEO prove the POST problem with the given strategy and time limit.
	 * @return LEO's answer, <tt>PROOF</tt> if it found one
	 */
	public String callLeo(String postProblem, String strategy, int timeSec) throws Exception {
		String problemFile = tempCore.tempDir.getAbsolutePath() + sep + "leo" + (problemCounter++) + ".post";
		try {
			core.writeFile(problemFile, postProblem);
			Vector args = new Vector();
			args.addElement(problemFile);
			// The problem must be read first, since the leo command gets only the strategy and the
			// time.
			callLispCommand("read-problem", args);
			args = new Vector();
			args.addElement(strategy);
			args.addElement(new Integer(timeSec));
			return (String) callLispCommand("leo", args);
		} catch (XmlRpcException e) {
			logger.debug("Omega error " + e.code + ":" + e.getMessage());
			// Keeps the XML-RPC fault code in the message; an IOException passes through
			// unchanged.
			throw new Exception("Omega error (code " + e.code + "): " + e.getMessage());
		} finally {
			// Runs on success and on failure, so each problem file lasts one call.
			new File(problemFile).delete();
		}
	}

	private Object callLispCommand(String command, Vector args) throws XmlRpcException, IOException {
		Object reply = lispServerConnection.execute(command, args);
		logger.debug("Result: " + reply);
		return reply;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady() {
		ready = true;
	}

	public void setLispServerConnection(String url) {
		try {
			lispServerConnection = new XmlRpcClient(url);
		} catch (IOException e) {
			logger.debug("Trouble with RPC call " + e);
		}
	}

	public XmlRpcClient getLispServerConnection() {
		return lispServerConnection;
	}

	/**
	 * Synchronized because wait needs this object's monitor. Clearing the connection makes a
	 * second call skip the Lisp steps, while the temporary directory is removed every time.
	 */
	public synchronized void shutdown() {
		try {
			if (lispServerConnection != null) {
				logger.debug("shutting down lisp process!");
				callLispCommand("shutdown", new Vector());
				lispServerConnection = null;
				wait(3000);
				xmlRpcServer.removeHandler("$default");
				xmlRpcServer.shutdown();
				lispThread.shutdown();
			}
		} catch (Exception e) {
			logger.debug("Trouble with RPC call " + e);
		} finally {
			tempCore.removeTempDir();
		}
	}
}
