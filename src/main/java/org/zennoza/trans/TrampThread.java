/*
 * Starts a Lisp process from a dump image and talks to it over XML-RPC in both directions.
 * startXmlRpcServer opens a Java server on a port from 12345 upward with a
 * TrampThreadXmlRpcHandler, and a start method launches Lisp with that server's URL. Lisp then
 * calls back initLispServer, which builds the client connection, and ready, which sets the ready
 * flag. callTrampClausifier and callTrampFof2ND write their input into this instance's temp
 * directory and pass the file names to Lisp commands through callLispCommand, so they need that
 * connection first. shutdown stops Lisp, the server and the process thread, then removes the temp
 * directory.
 */
package org.zennoza.trans;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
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

public class TrampThread extends Thread {

	private static BasicService core = new BasicService();

	/**
	 * Prefix of this class's log file; the constructor appends the user, a counter and ".log".
	 */
	private static String logFileName = core.getSystemProperty("tramp.log.file", "TRAMP_LOG_FILE");
	
	/**
	 * Prefix of the file that receives the Lisp process's stdout and stderr in startTramp.
	 */
	private static String lispLogFileName = core.getSystemProperty("acl.log.file", "ACL_LOG_FILE");
	
	private static Logger logger = Logger.getLogger("TrampThread");

	private String ACL_HOME;
	private String aclExecutable;
	private String trampDump;
	private String trampExecutable;
	private String trampXtermExecutable;
	private String trampEmacs;
	private String trampIlisp;
	private String DISPLAY;
	private String emacsGeometry;
	/**
	 * Environment handed to every launched process.
	 */
	private String[] acl_envs;

	/**
	 * Port of the Java XML-RPC server; 0 means no free port was found, and the start methods check
	 * for that.
	 */
	private int serverPort;
	private int defaultPort;
	
	private CommandThread lispThread;
	private BasicService tempCore = new BasicService();
	private WebServer xmlRpcServer;
	private String lispServerURL = "";
	private XmlRpcClient lispServerConnection;

	private static final int defaultNice = 15;

	private Throwable exception;

	/**
	 * Makes each start method act at most once per instance.
	 */
	private boolean started;

	/**
	 * Set only through setReady, which the handler calls when Lisp reports ready.
	 */
	private boolean ready;

	/**
	 * Numbers the clausifier problem files so calls on this instance use distinct file names.
	 */
	private int cnfCounter;

	private int ndCounter;
	
	private static String sep = File.separator;
	
	private String user;

	/**
	 * Static, so every instance gets its own log file name.
	 */
	private static int logfileCounter = 1;
	
	private static int lisplogfileCounter = 1;

	public TrampThread(String user) {
		serverPort = 0;
		defaultPort = 12345;
		ACL_HOME = core.getSystemProperty("acl.home", "ACL_HOME");
		aclExecutable = core.findSystemExecutable(ACL_HOME, "lisp", "alisp");
		trampDump = core.getSystemProperty("tramp.dump", "TRAMP_DUMP");
		trampExecutable = core.getSystemProperty("tramp.exec", "TRAMP_EXEC");
		trampXtermExecutable = core.getSystemProperty("tramp.exec.xterm", "TRAMP_EXEC_XTERM");
		trampEmacs = core.getSystemProperty("tramp.emacs.exec", "TRAMP_EMACS_EXEC");
		trampIlisp = core.getSystemProperty("tramp.ilisp", "TRAMP_ILISP");
		DISPLAY = core.getSystemProperty("tramp.display", "TRAMP_DISPLAY");
		emacsGeometry = core.getSystemProperty("tramp.emacs.geometry", "TRAMP_EMACS_GEOMETRY");
		// Built before DISPLAY is rewritten below, so the child environment keeps any double
		// quotes while the command lines get single quotes.
		acl_envs = new String[] {
				"ACL_HOME=" + ACL_HOME,
				"DISPLAY=" + DISPLAY 
		};

		lispServerURL = "";
		started = false;
		ready = false;
		cnfCounter = 1;
		ndCounter = 1;
		
		this.user = "foo";
		
		// Holds the problem files and tramp.el; shutdown removes it.
		tempCore.mkTempDir("tramp");

		// replace double quotes by single quotes such that emacs doesnt get confused
		DISPLAY = DISPLAY.replace('\"', '\'');

		logger.setLevel(Level.ALL);
		// For example, the first instance created for user "test" logs to the prefix followed by
		// "test1.log".
		FileAppender curAppender = BasicService.newAppender(logFileName + user + (logfileCounter++)  + ".log");
		// The logger is static and shared by name, so each new instance moves all TrampThread
		// logging to its own file.
		logger.removeAllAppenders();
		logger.addAppender(curAppender);
		
		xmlRpcServer = null;
		lispServerConnection = null;
		started = false;
		ready = false;
		
		this.user = user;
	}

	/**
	 * Only launches the process; readiness arrives later through the handler callbacks.
	 */
	public void run() {
		startTramp();
	}

	public String[] callTrampClausifier(String problemText)
		throws Exception {
		String result = null;
		File problemFile = null;
		try {

			/* write problem to file */
			String problemDirName = tempCore.tempDir.getAbsolutePath();
			// With cnfCounter at 3 this is problem3.post, and the counter moves on to 4.
			String problemFileName =
				problemDirName + sep + "problem" + cnfCounter + ".post";
				cnfCounter++;

				problemFile = new File(problemFileName);
				core.writeFile(problemFile, problemText);

			Vector lispParams = new Vector();
			lispParams.addElement(problemFileName);
			// clausify takes no arguments and works on the problem loaded by this read-problem
			// call, so the order matters.
			callLispCommand("read-problem", lispParams);
			
			
			
			Object res = callLispCommand("clausify", new Vector());
			// callLispCommand returns null when the RPC failed with an I/O error.
			if (res == null)
			    throw new Exception("Tramp error: no answer from Lisp server");
			
			System.out.println("result: " + res + res.getClass().getName());
			// Lisp must answer with a two-element vector: clause text at index 0 and a comment at
			// index 1.
			Vector resV = (Vector) res;
			String otterInp = (String) resV.get(0);
			String comment = (String) resV.get(1);
			
			logger.debug("[TrampThread] result " + otterInp);
			
			String[] result2 = {otterInp, comment};
			
			return result2;
		} catch (XmlRpcException e) {
			logger.debug("TrampThread error " + e.code + ":" + e.getMessage());
			throw new Exception("Tramp error (code " + e.code + "): " + e.getMessage());
		} finally {
			/* remove problem file */
			try {
				if (problemFile != null)
					problemFile.delete();
			} catch (Exception e) {
				logger
					.debug(
					"[Otter] Exception " + e);
			}
		}
	}

	public String callTrampFof2ND(String problemText, String tstpProof)
		throws Exception {
		

		String result = null;
		XmlRpcClient client = null;
		File problemFile = null;
		File tstpFile = null;
		File twegaFile = null;
		try {

			/* write problem to file */
			String problemDirName = tempCore.tempDir.getAbsolutePath();
			// All three names share ndCounter; at 3 they are tramp3.post, tramptstp3.tstp and
			// tramp3.twega.
			String problemFileName =
				problemDirName + sep + "tramp" + ndCounter + ".post";
				
			String tstpFileName =
					problemDirName + sep + "tramptstp" + ndCounter + ".tstp";
			
			String twegaFileName =
					problemDirName + sep + "tramp" + ndCounter + ".twega";
			
			ndCounter++;

				problemFile = new File(problemFileName);
				tstpFile = new File(tstpFileName);
				twegaFile = new File(twegaFileName);
				core.writeFile(problemFileName, problemText);
				core.writeFile(tstpFileName, tstpProof);
				
				
				Vector lispParams = new Vector();
				lispParams.addElement(problemFileName);
				callLispCommand("read-problem", lispParams);
				
				Vector lispParams2 = new Vector();
				lispParams2.addElement(tstpFileName);				
				// The converted proof comes back as one string; show-pds is then called with the
				// same tstp file name and its result is ignored.
				Object res = callLispCommand("transform-tstp-proof-from-file", lispParams2);
				
				if (res == null)
				    throw new Exception("Tramp error: no answer from Lisp server");
				String proofText = (String) res;
				
				logger.debug("Tramp ND: " + proofText);
				
				/* now, send the dpds of this proof */
				callLispCommand("show-pds", lispParams2);

				return proofText;
		} catch (XmlRpcException e) {
			logger.debug("Tramp error " + e.code + ":" + e.getMessage());
			throw new Exception("Tramp error (code " + e.code + "): " + e.getMessage());
		} finally {
			/* remove twega file */
			try {
				// Only the .twega path is deleted here; the .post and .tstp files remain in the
				// temp directory.
				if (twegaFile != null)
					twegaFile.delete();
			} catch (Exception e) {
				logger
					.debug(
					"[Otter] Exception " + e);
			}
		}
	}
	
	
	/**
	 * On return, serverPort holds either the port of a running server with the handler attached or
	 * 0.
	 */
	private void startXmlRpcServer() throws ClassNotFoundException {
		/* start the internal xmlrpc server, trying successive ports on failure */
		boolean ok = false;
		serverPort = defaultPort;
		do {
			try {
				// Probing with a plain socket first makes a taken port fail fast and move on to
				// the next one.
				new ServerSocket(serverPort).close(); // WebServer.start tries a bound port for 9 seconds
				xmlRpcServer = new WebServer(serverPort);
				xmlRpcServer.start();
				logger.debug(
					"Started Java XMLRPC server on port " + serverPort);
				xmlRpcServer.addHandler(
					"$default",
					new TrampThreadXmlRpcHandler(this));
				ok = true;
			} catch (Exception e) {
				// Any failure, including one after the server started, moves on to the next port.
				serverPort++;
			}
			// Failures on 12345 through 12385 leave serverPort at 12386, 41 above the default, so
			// 41 ports are tried before giving up.
			if (serverPort - defaultPort > 40) {
				String errMsg = "More than 40 ports over " + defaultPort + " are bound. Giving up!";
				logger.debug(errMsg);
				// 0 tells the start methods not to launch Lisp.
				serverPort = 0;
				break;
			}
		} while (!ok);

	}
	
	public TrampThread startTrampEmacs() {
		if (!started) {
			try {
				startXmlRpcServer();
				String serverPortURL = "http://localhost:" + serverPort;
				String ilispText = core.readFile(trampIlisp);
				
				String tmpDir = tempCore.tempDir.getAbsolutePath();
				String ilispFileName = tmpDir + sep + "tramp.el";
				
				// Appends a setq that gives Emacs the full Lisp command line: script, Lisp
				// executable, dump and the Java server URL.
				String ilisp = ilispText 
					+ "\n"
					+ "(setq loui-program "
					+ "\"" 
					+ trampExecutable
					+ " "
					+ aclExecutable
					+ " "
					+ trampDump
					+ " "
					+ serverPortURL
					+ "\") ";
				core.writeFile(ilispFileName, ilisp);
				
				// tramp.el is already written when no port was found; started stays false in that
				// case.
				if (serverPort == 0)
					return this;
				
				// Emacs loads the generated tramp.el and runs loui, which starts Lisp through the
				// command set above.
				String tramp = 
					trampEmacs
					+ " "
					+ "-bg white -fg black -debug-init -display " + DISPLAY + " -name \"Tramp Service (Emacs)\" "
					+ "-geometry " + emacsGeometry + " -font 8x13"
					+ " -l " 
					+ ilispFileName 
					+ " -f loui";
				
				logger.debug("tramp command: " + tramp);
				lispThread = core.runThreaded(tramp, acl_envs);
				logger.debug("after execution " + lispThread);
				
				started = true;
				return this;
			} catch (ClassNotFoundException e) {
				System.err.println("Something went wrong when starting Tramp:" + e);
				
				logger.fatal("Something went wrong when starting Tramp:" + e);
				return this;
			}
		} else
			return this;
	}
	
	public TrampThread startTrampXterm() {
		if (!started) {
			try {
				startXmlRpcServer();
				String serverPortURL = "http://localhost:" + serverPort;
				
				String tmpDir = tempCore.tempDir.getAbsolutePath();
				if (serverPort == 0)
					return this;
				
				String tramp =
					trampXtermExecutable
					+ " "
					+ aclExecutable
					+ " "
					+ trampDump
					+ " "
					+ serverPortURL
					+ " "
					+ DISPLAY;
				
				System.out.println("tramp xterm command: " + tramp);
				// Runs through /bin/sh -c, so the shell splits the command string, DISPLAY
				// included.
				String[] tramp2 = {
					"/bin/sh",
					"-c",
					tramp
				};
				core.exec(tramp2, acl_envs, false,true);
				System.out.println("after execution " + lispThread);
				
				started = true;
				
				return this;
			} catch (ClassNotFoundException e) {
				System.err.println("Something went wrong when starting Tramp:" + e);
				logger.fatal("Something went wrong when starting Tramp:" + e);
				return this;
			}
		} else
			return this;
	}
	
	public TrampThread startTramp() {
		if (!started) {
			try {
				startXmlRpcServer();
				String serverPortURL = "http://localhost:" + serverPort;
				String tmpDir = tempCore.tempDir.getAbsolutePath();
				String traceFileName =
					tmpDir + sep + "tramp" + ".out";
				
				if (serverPort != 0) {
					// The -e form starts Lisp's RPC server with the Java URL, the callback name
					// initLispServer and the escaped user, and sets a restart function; the shell
					// redirects output to a numbered log file.
					String tramp =
						aclExecutable
						+ " -I "
						+ trampDump
						+ " -qq"
						+ " -e "
						+ "\"(progn (ags::rpc~start-server '(\\\""
						+ serverPortURL
						+ "\\\" \\\"initLispServer\\\" " +
								"\\\"" + lispStringInShellQuotes(user) + "\\\"" + ")) "
						+ 	"(setf excl::*restart-app-function*"
						+ " (lambda () (omega::tramp~top))))\""
						+ " > " + lispLogFileName+shellSingleQuote(user)+lisplogfileCounter++ + ".log" +" 2>&1";
					
					logger.debug("tramp command: " + tramp);
					lispThread =
						core.runThreaded(tramp, acl_envs);
				}
				// Set even when no port was found, so later start calls do nothing.
				started = true;
				return this;
			} catch (Exception e) {
				System.err.println("Something went wrong when starting Tramp:" + e);
				logger.fatal("Something went wrong when starting Tramp:" + e);
				return this;
			}
		} else
			return this;
	}

	/**
	 * Escapes twice: first for a Lisp string, then for a shell double-quoted string. For a"b the
	 * Lisp step gives a\"b, the shell step gives a\\\"b, the shell reduces it to a\"b and Lisp
	 * reads a"b.
	 */
	private static String lispStringInShellQuotes(String s) {
		String lisp = s.replace("\\", "\\\\").replace("\"", "\\\"");
		return lisp.replace("\\", "\\\\").replace("\"", "\\\"")
			.replace("$", "\\$").replace("`", "\\`");
	}

	/**
	 * Each quote becomes '\'' (close, escaped quote, reopen); o'k becomes 'o'\''k', which the
	 * shell reads as o'k.
	 */
	private static String shellSingleQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isReady() {
			return ready;
		}
	
	public void setReady() {
		this.ready = true;
	}

	/**
	 * Called by the handler on initLispServer; on a malformed URL the URL is still stored but the
	 * connection is left as it was.
	 */
	public void setLispServerConnection(String url) {
		XmlRpcClient client;
		try {
			lispServerURL = url;
			
			client = new XmlRpcClient(url);
			lispServerConnection = client;
		} catch (MalformedURLException e) {
			logger.debug("Trouble with RPC call " + e.getStackTrace());
			e.printStackTrace();
		}
	}

	public XmlRpcClient getLispServerConnection() {
		return lispServerConnection;
	}
	
	
	
	/**
	 * Needs a connection set by setLispServerConnection. Fault answers from Lisp come out as
	 * XmlRpcException, and I/O failures as null.
	 */
	public Object callLispCommand(String commandName, Vector parameters)
		throws XmlRpcException {
		try {
				return lispServerConnection.execute(commandName, parameters);
		} catch (MalformedURLException e) {
			logger.debug("Trouble with RPC call " + e.getStackTrace());
			e.printStackTrace();
		} catch (IOException e) {
			logger.debug("Trouble with RPC call " + e.getStackTrace());
			e.printStackTrace();
		}
		return null;
	}

	public void shutdown() {
		try {
			Vector parameters = new Vector();
			
			// Without a connection nothing is sent or stopped, but the temp directory is still
			// removed.
			if (lispServerConnection != null) {
				logger.debug("shutting down lisp process!");
				callLispCommand("shutdown", parameters);
				lispServerConnection = null;
				
				/* wait a little until shutdown */
				logger.debug("waiting 3 secs for Lisp process to terminate...");
				// Nothing here notifies, so this waits the full three seconds unless interrupted.
				synchronized (this) {
					wait (3000);
				}
				logger.debug("...done.");
				xmlRpcServer.removeHandler("$default");
				xmlRpcServer.shutdown();
				if (lispThread != null) lispThread.shutdown();
				logger.debug("Lisp process terminated!");
			}
		} catch (XmlRpcException e) {
			logger.debug("Trouble with RPC call " + e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			logger.debug("Trouble with RPC call " + e);
			e.printStackTrace();
		} finally {
			// Runs on every path, including RPC faults and interruption.
			tempCore.removeTempDir();
		}
	}

	public void test() {
		// Polls once per second until the handler's ready callback sets the flag.
		while(!ready) {
			try {
				System.out.println("not ready");
				synchronized (this) {
					 wait(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			String problem = core.readFile(core.msHome + "/examples/post/agathas-murderer.post");
			
			// Runs the same example problem 20 times, each through a new problem file.
			for(int i = 0; i < 20; i++) {
				String[] result = callTrampClausifier(problem);
				logger.debug("[Tramp] generated cnf: " + result);
			}
		} catch(Exception e)
		{ 
			e.printStackTrace();
		}

	}
	/**
	 * Runs the full cycle: launch, wait for ready, clausify, shutdown.
	 */
	public static void main(String[] args) throws Exception {
		String userID = "test";
		TrampThread tramp = new TrampThread(userID);
		tramp.startTramp();
		tramp.test();
		tramp.shutdown();
		System.exit(0);
	}
}
