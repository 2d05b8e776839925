/*
 * Runs a Lisp prover image as a child process and talks to it over XML-RPC in both directions. A
 * start method binds a Java WebServer with a TpsXmlRpcHandler on the first free port from 12345,
 * then launches Lisp with that server's URL. Lisp calls back initLispServer with its own URL,
 * which becomes lispServerConnection, and later calls ready. The public call methods launch Lisp
 * if needed, wait for ready, write their input into temp files and send Lisp commands naming those
 * files.
 */
package org.zennoza.atp;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.zennoza.core.BasicService;
import org.zennoza.core.CommandThread;

public class Tps extends BasicService {
  /**
   * Each setting here is looked up through the inherited getSystemProperty with a dotted key and
   * an upper-case key.
   */
  private String ACL_HOME = getSystemProperty ("acl.home", "ACL_HOME");
  /**
   * Environment given to every launched process so the Lisp runtime sees ACL_HOME.
   */
  private String[] acl_envs = new String[] { "ACL_HOME=" + ACL_HOME };
  private String aclExecutable = findSystemExecutable (ACL_HOME, "lisp", "alisp");
  private String tpsDump = getSystemProperty ("tps.dump", "TPS_DUMP");
  private String tpsExecutable = getSystemProperty ("tps.exec", "TPS_EXEC");
  private String tpsXtermExecutable = getSystemProperty ("tps.exec.xterm","TPS_EXEC_XTERM");
  private String tpsEmacs = getSystemProperty ("tps.emacs.exec", "TPS_EMACS_EXEC");
  private String tpsIlisp = getSystemProperty ("tps.ilisp", "TPS_ILISP");
  private String DISPLAY = getSystemProperty ("tps.display","TPS_DISPLAY");
  private String emacsGeometry = getSystemProperty ("tps.emacs.geometry", "TPS_EMACS_GEOMETRY");
  private String logFileName = getSystemProperty ("tps.log.file",        "TPS_LOG_FILE");
  private String lispLogFileName = getSystemProperty ("acl.log.file",        "ACL_LOG_FILE");
  private static Logger logger = Logger.getLogger ("Tps");
  private static TSTP2X tstp2X = new TSTP2X ();
  private static String sep = File.separator;
  /**
   * Holds the bound port; 0 after startXmlRpcServer gives up, which the start methods read as "do
   * not launch Lisp".
   */
  private int serverPort = 0;
  private int defaultPort = 12345;
  private CommandThread lispThread;
  private WebServer xmlRpcServer;
  private String lispServerURL = "";
  /**
   * Set only through the initLispServer callback; callLispCommand and shutdown depend on it.
   */
  private XmlRpcClient lispServerConnection;
  private final static int defaultNice = 15;
  private Throwable exception;
  private boolean started = false;
  /**
   * started stops a second launch; ready is set by the Lisp ready callback and polled in
   * startTpsAndWait.
   */
  private boolean ready = false;
  /**
   * Counters give each call its own file names, e.g. problem1.post then problem2.post, so files in
   * the temp dir are not overwritten.
   */
  private int cnfCounter = 1;
  private int ndCounter = 1;
  private String user = "foo";

  public Tps () {
    this ("foo");
  }

  /**
   * Creates the tps temp dir and opens a log named logFileName + user + ".log", truncated on each
   * construction; as logger is static, every instance adds another appender to it.
   */
  public Tps (String user) {
    mkTempDir ("tps");
    logger.setLevel (Level.ALL);
    FileAppender appender = null;
    try {
    appender = new FileAppender (new SimpleLayout (),
        		 logFileName + user + ".log", false);
    } catch (Exception e) {}
    logger.addAppender (appender);
    xmlRpcServer = null;
    lispServerConnection = null;
    started = false;
    ready = false;
    this.user = user;
  }
  
  // a service call starts the image when it is not started and waits until it is ready
  private synchronized void startTpsAndWait () throws InterruptedException {
    startTps ();
    // Polls every 100 ms for at most 20 s; wait releases the monitor meanwhile. On timeout it
    // returns quietly and the caller goes on with ready still false.
    for (long end = System.currentTimeMillis () + 20000; !ready && System.currentTimeMillis () < end;) wait (100);
  }

  /**
   * Writes the problem to problemN.post, sends read-problem with that path, then clausify with no
   * arguments, and returns the reply string. A null reply, which callLispCommand gives after I/O
   * failures, becomes an exception; XML-RPC faults are rethrown with their code.
   */
  public synchronized String callTpsClausifier (String fof) 
  throws Exception {    
    startTpsAndWait ();
		String result="";
		try {
			String dir = tempDir.getAbsolutePath ();
			String problemFileName = dir + sep + "problem" + cnfCounter + ".post";
			cnfCounter ++;
			writeFile (problemFileName, fof);
      Vector args = new Vector ();
      args.addElement (problemFileName);
      Object o1 = callLispCommand ("read-problem", args);
      args = new Vector ();
      Object o = callLispCommand ("clausify", args);
      if (o == null) throw new Exception("Tps error: no answer to clausify");
      result = (String)o;
      logger.debug("[Tps] result " + result);
		} catch (XmlRpcException xrpce) {
			logger.debug("Tps error " + xrpce.code + ":" + xrpce.getMessage());
			throw new Exception("Tps error (code " + xrpce.code + "): " + xrpce.getMessage());
		}
		return result;
	}

  /**
   * Problem and proof go to tpsN.post and tpststpN.tstp with the same N; read-problem loads the
   * problem before transform-tstp-proof-from-file converts the proof, and its reply string is
   * returned. Errors are handled as in callTpsClausifier.
   */
  public synchronized String callTpsFof2ND (String fof, String tstp) 
  throws Exception {    
    startTpsAndWait ();
	String result = "";
	try {
		String dir = tempDir.getAbsolutePath ();
		String problemFileName = dir + sep + "tps" + ndCounter + ".post";
		String proofFileName = dir + sep + "tpststp"+ ndCounter + ".tstp";
		String twegaFileName = dir + sep + "tps" + ndCounter + ".twega";
		ndCounter ++;
		writeFile (problemFileName, fof);
		writeFile (proofFileName, tstp);
		//first, read problem
		Vector args = new Vector ();
		args.addElement (problemFileName);
		Object o1 = callLispCommand ("read-problem", args);
		//now transform tstp proof
		args = new Vector ();
		args.addElement (proofFileName);
		Object o = callLispCommand ("transform-tstp-proof-from-file", args); 
      if (o == null) throw new Exception("Tps error: no answer to transform-tstp-proof-from-file");
      result = (String)o;
      logger.debug("Tps ND: " + result);
		} catch (XmlRpcException xrpce) {
			logger.debug("Tps error " + xrpce.code + ":" + xrpce.getMessage ());
			throw new Exception("Tps error (code " + xrpce.code + "): " + xrpce.getMessage());
		}
		return result;
	}
  
	/**
	 * Any exception moves on to the next port. The limit is checked after each try: once 12345
	 * through 12385 have all failed, serverPort is 12386, 41 over the default, so it becomes 0 and
	 * the method returns. On success the handler is registered so Lisp callbacks reach this
	 * instance.
	 */
	private void startXmlRpcServer () throws ClassNotFoundException {
    boolean bound = false;
    serverPort = defaultPort;
    while (!bound) {
      try {
    	xmlRpcServer = new WebServer (serverPort);
    	xmlRpcServer.start ();
        logger.debug ("Started Java XMLRPC server on port " + serverPort);
        xmlRpcServer.addHandler ("$default", new TpsXmlRpcHandler (this));
        bound = true;
      } catch (Exception e) {
    	serverPort ++;
      }
      if (serverPort - defaultPort > 40) {
        logger.debug ("More than 40 ports over " + defaultPort + " are bound. Giving up!");
        serverPort = 0;
        return;
      }      
    }
  }
  
  /**
   * Copies the ilisp file into tps.el plus a loui-program setting holding the Tps executable, Lisp
   * executable, dump and callback URL, then starts Emacs to load it and run loui. Without a bound
   * port it returns after writing tps.el, leaving started false.
   */
  public Tps startTpsEmacs () {
	if (started) return this;
	try {
      startXmlRpcServer ();
      String localhost = "http://localhost:";
      String serverURL = localhost + serverPort;
      String emacsIlisp = readFile (tpsIlisp);
      String dir = tempDir.getAbsolutePath ();
      String emacsFileName = dir + sep + "tps.el";
      writeFile (emacsFileName, 
    		  emacsIlisp
    		 + "\n"
    		 + "(setq loui-program "
    		 + "\"" + tpsExecutable + " "
    		 + aclExecutable
    		 + " " + tpsDump
    		 + " " + serverURL
    		 + "\") ");
      if (serverPort == 0) return this;
      String command = tpsEmacs + " "
                      + "-bg white -fg black " +
                      // Debug init may be helpful 
                      // in debugging ilisp. 
                      "-debug-init " +  
                      // Particular host 
                      "-display " + DISPLAY + " "
                      // Window's name
                      + "-name \"Tps Service (Emacs)\" "  
                      // In characters
                      + "-geometry " + emacsGeometry + " "
                      + "-font 8x13"
                      // An emacs option to load
                      // COMMAND-FILE. 
                      // Start up ilisp. 
                      + " -l " + emacsFileName
                      // An emacs option to 
                      // create a new, free-standing 
                      // frame and run COMMAND.
                      + " -f loui"; 
      logger.debug ("tps command: " + command);
      lispThread = runThreaded (command, acl_envs);
      logger.debug ("after execution");
      started = true;
      return this;
	} catch (ClassNotFoundException exc) {
      System.err.println ("Something went wrong when starting Tps:" + exc);
      logger.fatal ("Something went wrong when starting Tps:" + exc);
      return this;
	}
  }
  
  /**
   * Passes the Lisp executable, dump, callback URL and a fixed localhost:0.0 display to the xterm
   * script; started stays false if no port was bound.
   */
  public Tps startTpsXterm () {
		if (started) return this;
		try {
      startXmlRpcServer ();
      String localhost = "http://localhost:";
      String serverURL = localhost + serverPort;
      String dir = tempDir.getAbsolutePath ();
      if (serverPort == 0) return this;
      String command = tpsXtermExecutable + " "
                      + aclExecutable + " "
                      + tpsDump + " "
                      + serverURL + " "
                      + "localhost:0.0" + " ";
      logger.debug("tps command: " + command);
      lispThread = runThreaded (command, acl_envs);
      started = true;
      return this;
		} catch (ClassNotFoundException exc) {
		  System.err.println("Something went wrong when starting Tps:" + exc);
		  logger.fatal("Something went wrong when starting Tps:" + exc);
		  return this;
		}
	  }
  
  /**
   * Lisp loads the dump and evaluates a form that starts its RPC server with this server's URL,
   * the callback name initLispServer and the user, and sets its restart function; output goes to a
   * per-user log. Here started becomes true even without a port, so no later call retries.
   */
  public Tps startTps () {
	if (started) return this;
	try {
	  startXmlRpcServer ();
	  String localhost = "http://localhost:";
	  String serverURL = localhost + serverPort;
	  String dir = tempDir.getAbsolutePath ();
	  String fileName = dir + sep + "tps" + ".out";
	  if (serverPort != 0) {
	  String command = aclExecutable + " -I " + tpsDump +
	                    " -qq -e "
	                    + "\""
	                    + "(progn (auto::rpc~start-server '(\\\"" + serverURL
	                    + "\\\" \\\"initLispServer\\\" \\\"" + user + "\\\")) "
	                    + "(setf excl::*restart-app-function* (lambda () (core::secondary-top-main)))"
	                    + ")"
	                    + "\"" 
	                    + " > " + lispLogFileName
	                    + user
                      + ".log" + " "
	                    + "2>&1";
      logger.debug("tps command: " + command);
      lispThread = runThreaded (command, acl_envs);
	  }
      started = true;
      return this;
	} catch (Exception exc) {
	  System.err.println("Something went wrong when starting Tps:" + exc);
	  logger.fatal("Something went wrong when starting Tps:" + exc);
      return this;
	}
  }
  
  public boolean isStarted () {
	return started;
  }
  
  public boolean isReady () {
	return ready;
  }
  
  public void setReady () {
	  ready = true;
  }
  
  /**
   * If the URL is malformed, lispServerURL still changes but the previous connection is kept.
   */
  public void setLispServerConnection (String url) {
	try {
	  lispServerURL = url;
	  lispServerConnection = new XmlRpcClient (url);
	} catch (MalformedURLException mue) {
		logger.debug ("Trouble with RPC call " + mue.getStackTrace());
        mue.printStackTrace();
	}
  }
  
  /**
   * I/O and URL failures are logged and give null; XML-RPC faults propagate.
   */
  public Object callLispCommand (String command, Vector args) 
  throws XmlRpcException {
    Object result = null;
	try {
	  result = lispServerConnection.execute (command, args);
	} catch (MalformedURLException mue) {
		logger.debug ("Trouble with RPC call " + mue.getStackTrace());
	    mue.printStackTrace();
	} catch (IOException ioe) {
		logger.debug ("Trouble with RPC call " + ioe.getStackTrace());
	    ioe.printStackTrace();
	}
	return result;
  }
  
  /**
   * The temp dir is removed first. Lisp teardown runs only if Lisp connected: send shutdown, wait
   * 4 s, detach the handler, stop the server, then the process thread; a fault from shutdown skips
   * the rest.
   */
  public void shutdown () {
	  try {
		  removeTempDir ();
		  Vector args = new Vector ();
		  if (lispServerConnection != null) {
			  logger.debug ("shutting down lisp process!");
			  callLispCommand ("shutdown", args);
			  logger.debug ("waiting 4 secs!");
			  waitMillis (4000);
			  logger.debug ("waited 4 secs for lisp process!");
			  xmlRpcServer.removeHandler ("$default");
			  xmlRpcServer.shutdown ();
			  lispThread.shutdown ();
			  logger.debug ("lisp process terminated!");
		  }
	  } catch (XmlRpcException xmle) {
		logger.debug ("Trouble with RPC call " + xmle);
	    xmle.printStackTrace();
      }
  }
  
  /**
   * Spins on the clock instead of sleeping, keeping the thread busy for the whole interval.
   */
  public static void waitMillis (long millis) {
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < millis) {
      // busy wait
    }
  }
  
  public void test() {
    try {
        Tps.readFile(msHome + "/examples/owl/lisp-agatha.owl");
        Tps.readFile(msHome + "/examples/owl/lisp-agatha-otter.owl");
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
  
  
  /**
   * Starts Lisp for user test without waiting for ready.
   */
  public static void main (String[] args) throws Exception {
    Tps tps = new Tps ("test");
    tps.startTps ();
    tps.test();
  }
}
