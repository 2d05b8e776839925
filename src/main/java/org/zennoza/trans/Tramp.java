/*
 * Runs an external Lisp translation process and talks to it over XML-RPC in both directions. Each
 * start method binds a Java XML-RPC server with a TrampXmlRpcHandler on a free port, then launches
 * the Lisp side with that server's URL, either directly, under Emacs or in an xterm. Before any
 * request, setLispServerConnection must supply the Lisp server's URL, because callLispCommand
 * sends every request through that client. callTrampClausifier and callTrampFof2ND write their
 * inputs to numbered files in the temp directory, load the problem with "read-problem", run the
 * transformation and delete the files afterwards. shutdown stops the Lisp process and the Java
 * server and removes the temp directory.
 */
package org.zennoza.trans;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.zennoza.core.BasicService;
import org.zennoza.core.CommandThread;

public class Tramp extends BasicService {

    private String ACL_HOME = getSystemProperty("acl.home" , "ACL_HOME");
    private String aclExecutable = findSystemExecutable(ACL_HOME , "lisp" , "alisp");

    private String trampDump = getSystemProperty("tramp.dump" , "TRAMP_DUMP");
    private String TRAMP_HOME = getSystemProperty("TRAMP_HOME" , "TRAMP_HOME");
    private String trampExecutable = getSystemProperty("tramp.exec" , "TRAMP_EXEC");
    private String trampXtermExecutable = getSystemProperty("tramp.exec.xterm" , "TRAMP_EXEC_XTERM");
    private String trampEmacs = getSystemProperty("tramp.emacs.exec" , "TRAMP_EMACS_EXEC");
    private String trampIlisp = getSystemProperty("tramp.ilisp" , "TRAMP_ILISP");
    private String DISPLAY = getSystemProperty("tramp.display" , "TRAMP_DISPLAY");
    private String emacsGeometry = getSystemProperty("tramp.emacs.geometry" , "TRAMP_EMACS_GEOMETRY");
    /**
     * Field initializers run before the constructor body, so these entries capture DISPLAY before
     * its double quotes are replaced.
     */
    private String[] acl_envs = { "ACL_HOME="+ACL_HOME , "TRAMP_HOME="+TRAMP_HOME , "DISPLAY="+DISPLAY };

    /**
     * One static logger serves every instance, so each new Tramp redirects all Tramp logging to
     * its own file.
     */
    private static Logger     logger = Logger.getLogger("Tramp");
    private static String     logFileName = getSystemProperty("tramp.log.file" , "TRAMP_LOG_FILE");
    private static String     lispLogFileName = getSystemProperty("acl.log.file" , "ACL_LOG_FILE");
    private static String sep = File.separator;

    private int serverPort = 0;
    private int defaultPort = 12345;

    private CommandThread lispThread;
    private WebServer xmlRpcServer;
    private String lispServerURL = "";
    private XmlRpcClient lispServerConnection;
    private static final int defaultNice = 15;
    private Throwable exception;

    private boolean started = false;
    private boolean ready = false;
    private int cnfCounter = 1;
    private int ndCounter = 1;
    /**
     * Static counters keep log file names distinct across instances in one JVM: the first instance
     * for user "test" logs to logFileName + "test1.log", the next to "test2.log".
     */
    private static int logfileCounter = 1;
    private static int lisplogfileCounter = 1;
    private String user = "foo";

    /**
     * Constructor for Tramp.
     * The XmlRpcClient (for the Lisp server) has to be set in a later step
     */

    public Tramp(String user) {
        super();
        this.mkTempDir("tramp");
	// DISPLAY is spliced into double-quoted shell command strings, so a double quote in it is
	// turned into a single quote.
	DISPLAY = DISPLAY.replace('"','\'');

	logger.setLevel(Level.ALL);
        FileAppender fa = this.newAppender(logFileName + user + logfileCounter++ + ".log");
	// Drops whatever appender an earlier instance attached to the shared logger.
	logger.removeAllAppenders();
	logger.addAppender(fa);
        xmlRpcServer = null;
        lispServerConnection = null;
        this.started = false;
        this.ready = false;
        this.user = user;
    }
    
    /**
     * Method callTrampClausifier.
     * @param fof_problem the FOF problem
     * @return String[] an array of two strings (cnf and nManifest)
     * @throws Exception
     */
    public String[] callTrampClausifier(String fof_problem) throws Exception {

        Object cnf = null;
	File post_file = null;
        try {         
	    String dirPathName = tempDir.getAbsolutePath();
	    // Names run problem1.post, problem2.post and so on per instance, so repeated calls never
	    // reuse a file.
	    String filePath = dirPathName + sep + "problem" + cnfCounter + ".post"; 
	    cnfCounter++;

	    post_file = new File(filePath);	    
	    writeFile(post_file, fof_problem);

	    Vector readProblemArgs = new Vector();
	    readProblemArgs.addElement(filePath);
	    // Loads the problem into the Lisp server; "clausify" takes no arguments and works on
	    // whatever was loaded last, so this call must come first.
	    callLispCommand("read-problem", readProblemArgs);

            // callLispCommand returns null after an I/O failure; the getClass call below then
            // throws a NullPointerException, which is not wrapped like an XmlRpcException.
            Object result = callLispCommand("clausify", new Vector());

	    System.out.println("result: " + result + result.getClass().getName());

	    // The reply must be a Vector whose first element is the CNF string and whose second is the
	    // manifest string.
	    Vector allresults = (Vector)result;
	    cnf = (String)allresults.get(0);
	    String nManifest = (String)allresults.get(1);
	    logger.debug("[Tramp] result " + cnf);
	    return new String[]{(String)cnf, nManifest};

	} catch (XmlRpcException e) {
	    logger.debug("Tramp error " + e.code + ":" + e.getMessage());
	    throw new Exception("Tramp error (code " + e.code + "): " + e.getMessage());
        } finally {
	    // Runs on success and failure, so the problem file never outlives the call.
	    try {
		if (post_file != null) post_file.delete();
	    } catch (Exception f) {
		logger.debug("[Otter] Exception " + f );
	    } 
	}

    }
    
    /**
     * Method callTrampFof2ND.
     * @param fof_problem the FOF problem
     * @param tstp_source the TSTP proof
     * @return String the natural deduction proof
     * @throws Exception
     */
    public String callTrampFof2ND(String fof_problem, String tstp_source) 
	throws Exception 
    {
	File post_file = null, out_file = null;
	File tstp_file = null;
        try {         
	    String dirPathName = tempDir.getAbsolutePath();
	    // All three names share one counter value, so files from the same call belong together,
	    // e.g. tramp1.post, tramptstp1.tstp and tramp1.twega.
	    String filePath = dirPathName + sep + "tramp" + ndCounter + ".post"; 
	    String tstpPath = dirPathName + sep + "tramptstp" + ndCounter + ".tstp"; 
	    String outPath = dirPathName + sep + "tramp" + ndCounter + ".twega"; 
	    ndCounter++;

	    post_file = new File(filePath);	    
	    tstp_file = new File(tstpPath);
	    out_file = new File(outPath);
	    writeFile(filePath, fof_problem);
	    writeFile(tstpPath, tstp_source);

	    Vector readProblemArgs = new Vector();
	    readProblemArgs.addElement(filePath);
	    callLispCommand("read-problem", readProblemArgs);

	    Vector tstpProofArgs = new Vector();
	    tstpProofArgs.addElement(tstpPath); 
            // The proof path is only a file name, so the Lisp process must see the same filesystem
            // as this JVM.
            String result = (String)callLispCommand("transform-tstp-proof-from-file", tstpProofArgs);
	    if (result == null)
		throw new Exception("Tramp error: no answer from Lisp server");

	     logger.debug("Tramp ND: " + result);

	     // Reuses the argument vector holding the TSTP path.
	     callLispCommand("show-pds", tstpProofArgs);

	     return result;

	} catch (XmlRpcException e) {
	    logger.debug("Tramp error " + e.code + ":" + e.getMessage());
	    throw new Exception("Tramp error (code " + e.code + "): " + e.getMessage());
        } finally {
	    try {
		if (post_file != null) post_file.delete();
		if (tstp_file != null) tstp_file.delete();
		if (out_file != null) out_file.delete();
	    } catch (Exception f) {
		logger.debug("[Otter] Exception " + f );
	    } 
	}
    }

    /**
     * Method startXmlRpcServer.
     * Tries the ports from defaultPort upwards; sets serverPort to 0 if none could be bound.
     * @throws ClassNotFoundException
     */
    private void startXmlRpcServer() throws ClassNotFoundException {
	serverPort = defaultPort;		
	// Each failed bind moves to the next port. After 12385 fails, serverPort is 12386, 41 above
	// the default, so the search stops with serverPort 0 after trying 41 ports.
	for (boolean bound = false; bound == false;) {
	    try {
		xmlRpcServer = new WebServer(serverPort);
		xmlRpcServer.start();
		logger.debug("Started Java XMLRPC server on port " + serverPort);
		// The handler goes in only after start succeeds; "$default" is the name that shutdown
		// removes later.
		xmlRpcServer.addHandler("$default", new TrampXmlRpcHandler(this));
		bound = true;
	    } catch (Exception e) {
		serverPort = serverPort + 1;
	    }
	    if (serverPort - defaultPort > 40) {
		logger.debug("More than 40 ports over " + defaultPort + " are bound. Giving up!");
		serverPort = 0;
		return;
	    }
	}
    }

    /**
     * Method startTrampEmacs.
     * @return Tramp
     */
    public Tramp startTrampEmacs() {
	if (!this.started) {
	    try {  
		startXmlRpcServer();
		String url = "http://localhost:" + serverPort;
		String sourceString = readFile(trampIlisp);
		String dirPathName = tempDir.getAbsolutePath();
		String trampEl = dirPathName + sep + "tramp.el";
		// Appends a setq of loui-program to the ilisp source, giving Emacs the command line that
		// starts the Lisp side with the dump and the callback URL.
		writeFile(trampEl , sourceString
			        + "\n" 
				+ "(setq loui-program " + "\"" 
				+ trampExecutable + " " + aclExecutable + " " 
				+ trampDump + " " + url
				+ "\") ");

		// If no port was bound, started stays false, so a later start call tries again.
		if (serverPort != 0 ) { // do this only if we are still operational
		    
		    String trampServiceCommand = trampEmacs + " " 
			+ "-bg white -fg black -debug-init -display " + DISPLAY + " "
			+ "-name \"Tramp Service (Emacs)\" "
			+ "-geometry " + emacsGeometry + " "
			+ "-font 8x13 "
			+ "-l " + trampEl
			+ " -f loui";

		    logger.debug("tramp command: " + trampServiceCommand);
		    lispThread = runThreaded(trampServiceCommand, acl_envs);
		    logger.debug("after execution " + lispThread);

		    this.started = true;
		}

	    } catch (ClassNotFoundException e) {
		System.err.println("Something went wrong when starting Tramp:" + e);
		logger.fatal("Something went wrong when starting Tramp:" + e);
	    }
	}
	return this;
    }

    /**
     * Method startTrampXterm.
     * @return Tramp
     */
    public Tramp startTrampXterm() {
	if (!this.started) {
	    try {  
		startXmlRpcServer();
		String url = "http://localhost:" + serverPort;
		String dirPathName = tempDir.getAbsolutePath();
		if (serverPort != 0 ) { // do this only if we are still operational
		    
		    String trampServiceCommand = trampXtermExecutable + " " + aclExecutable + " " + trampDump + " " + url + " " +  DISPLAY;
		    System.out.println("tramp xterm command: " + trampServiceCommand);
		    
		    // Runs through /bin/sh -c so the command string is split and expanded by the shell.
		    exec(new String[] {"/bin/sh" , "-c" , trampServiceCommand} , 
				     acl_envs , false , true);
		    
		    System.out.println("after execution " + lispThread);

		    this.started = true;
		}
	    } catch (ClassNotFoundException e) {
		System.err.println("Something went wrong when starting Tramp:" + e);
		logger.fatal("Something went wrong when starting Tramp:" + e);
	    }
	}
	return this;
    }

    /**
     * Method startTramp.
     * @return Tramp
     */
    public Tramp startTramp() {
	if (!this.started) {
	    try {  
		startXmlRpcServer();
		String url = "http://localhost:" + serverPort;
		String dirPathName = tempDir.getAbsolutePath();
		String trampServiceOut = dirPathName + sep + "tramp" + ".out";
		if (serverPort != 0 ) { // do this only if we are still operational

		    // Escaping happens twice: once for a Lisp string, then for a shell double-quoted
		    // string. For the user a"b the first pass gives a\"b and the second gives a\\\"b. The
		    // shell turns that back into a\"b, which Lisp reads as a"b.
		    String lispUser = escapeChars(escapeChars(this.user, "\\\""), "\\\"$`");
		    // Starts the Lisp image with the dump. It starts its RPC server and passes the Java
		    // URL, "initLispServer" and the user name, and it sends stdout and stderr to a
		    // per-user, per-start log file.
		    String trampServiceCommand = aclExecutable + " -I " + trampDump 
			+ " -qq -e " + "\"(progn (ags::rpc~start-server " + "'(\\\"" 
			+ url + "\\\" \\\"initLispServer\\\" " + "\\\"" + lispUser + "\\\"" + "))" 
			+ " (setf excl::*restart-app-function* (lambda () (omega::tramp~top))))" + "\"" + " > " 
			+ lispLogFileName + shellSingleQuoted(this.user) + lisplogfileCounter++ + ".log 2>&1";
		    logger.debug("tramp command: " + trampServiceCommand);
		    lispThread = runThreaded(trampServiceCommand, acl_envs);

		}
		// Unlike the Emacs and xterm variants, started becomes true here even when no port was
		// bound, so a second call does not retry.
		this.started = true;
	    } catch (Exception e) {
		System.err.println("Something went wrong when starting Tramp:" + e);
		logger.fatal("Something went wrong when starting Tramp:" + e);
	    }
	}
	return this;
    }

    /**
     * Puts a backslash before each character of s that appears in specials and copies every other
     * character unchanged.
     */
    private static String escapeChars(String s, String specials) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (specials.indexOf(c) >= 0) buf.append('\\');
	    buf.append(c);
	}
	return buf.toString();
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so it's becomes 'it'\''s'.
     */
    private static String shellSingleQuoted(String s) {
	StringBuffer buf = new StringBuffer("'");
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '\'') buf.append("'\\''");
	    else buf.append(c);
	}
	return buf.append('\'').toString();
    }

    /**
     * Method isStarted.
     * @return boolean
     */
    public boolean isStarted() {
	return this.started;
    }


    /**
     * Method isReady.
     * @return boolean
     */
    public boolean isReady() {
	return this.ready;
    }

    /**
     * Method setReady.
     */
    public void setReady() {
	// Not synchronized and sends no notify; test() still sees the change because it polls with a
	// one-second wait timeout.
	this.ready = true;
    }

    /**
     * Method setLispServerConnection.
     * @param url
     */
    public void setLispServerConnection(String url) {
	try {
	    this.lispServerURL = url;
	    // If the URL is malformed, only a log entry results and the previous client, initially
	    // null, stays in place.
	    lispServerConnection = new XmlRpcClient(url);
	} catch (MalformedURLException e) {
	    logger.debug("Trouble with RPC call " + e.getStackTrace());
	    e.printStackTrace();
	}

    }
    
    /**
     * Method getLispServerConnection.
     * @return XmlRpcClient
     */
    public XmlRpcClient getLispServerConnection() {
	return this.lispServerConnection;
    }

    /**
     * Method callLispCommand.
     * @param command
     * @param args
     * @return Object
     * @throws XmlRpcException
     */
    public Object callLispCommand(String command, Vector args) 
	throws XmlRpcException 
    {
	try {
	    // A NullPointerException results if setLispServerConnection has not yet set a client.
	    return lispServerConnection.execute(command, args);
	} catch (MalformedURLException e) {
	    logger.debug("Trouble with RPC call " + e.getStackTrace());
	    e.printStackTrace();
	} catch (IOException e) {
	    logger.debug("Trouble with RPC call " + e.getStackTrace());
	    e.printStackTrace();
	}
	// Reached only after a malformed URL or an I/O failure, so callers must treat null as "no
	// answer"; XmlRpcException propagates to them.
	return null;
    }

    /**
     * Method shutdown.
     */
    public synchronized void shutdown() {
	try { 
	    Vector shutdown = new Vector();
	    
	    // With no Lisp connection, neither the Java server nor the Lisp thread is stopped here,
	    // though the temp directory is still removed.
	    if (this.lispServerConnection != null) {
		logger.debug("shutting down lisp process!");
		callLispCommand("shutdown", shutdown);
		logger.debug("waiting 3 secs for Lisp process to terminate...");
		// wait releases this object's monitor and can return early if another thread calls notify
		// on it.
		this.wait(3000);
		logger.debug("...done.");
		xmlRpcServer.removeHandler("$default"); // shutdown of the java server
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
	    // Runs even if the shutdown request or the wait fails.
	    this.removeTempDir();
	}
    }
    
    /**
     * Method test.
     */
    public synchronized void test() {
	// Polls once a second until setReady is called.
	while (this.ready == false) {
	    try {
		System.out.println("not ready");
		this.wait(1000);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	// Wakes one other thread waiting on this object's monitor, if any.
	this.notify();

	try {

	    String problem = readFile(msHome + "/examples/post/agathas-murderer.post");
	    // Repeats the same clausification 20 times, each with a new numbered problem file.
	    for (int i = 0 ; i < 20 ; i++) {
		String[] cnf = callTrampClausifier(problem);
		logger.debug("[Tramp] generated cnf: " + cnf);
	    }
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Method main.
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // Starts the plain Lisp variant, waits in test() until the Lisp side is ready, then shuts
        // everything down and exits.
        Tramp tramp = new Tramp("test");
        tramp.startTramp();
	tramp.test();
	tramp.shutdown();
	System.exit(0);
    }
}
