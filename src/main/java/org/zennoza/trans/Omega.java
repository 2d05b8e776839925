/*
 * Starts a Lisp process and exchanges calls with it over XML-RPC in both directions. A local
 * XML-RPC server is started first, because its port goes into the Lisp command line as the
 * callback URL. The Lisp process's server URL arrives through setLispServerConnection, and its
 * readiness through setReady. callHoSetDefsElim then writes a problem to the temp dir and issues
 * read-problem and expand-set-ext over that connection. shutdown asks Lisp to stop, stops the
 * local server and the process thread, and always removes the temp dir.
 */
package org.zennoza.trans;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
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

/**
 *  OMEGA service; starts an Omega Lisp process and communicates with it
 * via XMLRPC; the class implements a main routine
 * in order to test the service.  
 */

public class Omega extends BasicService 
{

    // Necessary class variables
    // Property settings
    private String ACL_HOME = getSystemProperty("acl.home","ACL_HOME");
    private String aclExecutable=findSystemExecutable(ACL_HOME,"lisp","alisp");

    private String omegaDump = getSystemProperty("omega.dump", "OMEGA_DUMP");
    private String omegaExecutable = getSystemProperty("omega.exec", 
	    "OMEGA_EXEC");
    private String omegaXtermExecutable = getSystemProperty("omega.exec.xterm",
	    "OMEGA_EXEC_XTERM");
    private String omegaEmacs = getSystemProperty("omega.emacs.exec",
	    "OMEGA_EMACS_EXEC");
    
    private String omegaIlisp = getSystemProperty("omega.ilisp",
	    "OMEGA_ILISP");
    private String DISPLAY = getSystemProperty("omega.display",
	    "OMEGA_DISPLAY");
    private String emacsGeometry = getSystemProperty("omega.emacs.geometry",
	    "OMEGA_EMACS_GEOMETRY");

    /**
     * Environment handed to every spawned process; the values are fixed when the instance is
     * built.
     */
    private String[] acl_envs = {"ACL_HOME=" + ACL_HOME, "DISPLAY=" + DISPLAY};
    
    private static Logger   logger = Logger.getLogger("Omega");
    private static String   logFileName =
    getSystemProperty("omega.log.file", "OMEGA_LOG_FILE");
    private static String lispLogFileName =
    getSystemProperty("acl.log.file", "ACL_LOG_FILE");

    private static String   sep = File.separator;
    /**
     * Stays 0 when no free port was found; the start methods check for 0 before launching Lisp.
     */
    private int serverPort = 0;
    private int defaultPort = 12345;

    private CommandThread lispThread;
    private WebServer xmlRpcServer;
    private String lispServerURL = "";
    private XmlRpcClient lispServerConnection;

    // defaults
    private final static int defaultNice = 15;
    private Throwable exception;

    // process flags
    private boolean started=false;
    /**
     * Becomes true only through setReady; callHoSetDefsElim and test poll it while waiting.
     */
    private boolean ready=false;
    /**
     * Gives each problem file its own name, e.g. problem1.post and then problem2.post in the same
     * temp dir.
     */
    private int problemCounter=1;
    private int ndCounter = 1;
    private static int logfileCounter=1;
    /**
     * Static, so Lisp log names stay distinct across instances: with user "test" the first name
     * ends in test1.log and the next in test2.log.
     */
    private  static int lisplogfileCounter=1;
    
    private String user="foo"; // default user is "foo"
    
    public Omega()
    {
	this("foo");
    }

    public Omega(String u)
    {
	mkTempDir("omega");
	// remove all appenders from logfile first..
	logger.setLevel(Level.ALL);
	FileAppender appender=newAppender(logFileName);
	// Clearing the shared static logger before adding keeps repeated constructions from writing
	// each line more than once.
	logger.removeAllAppenders();
	logger.addAppender(appender);
	xmlRpcServer = null;
	lispServerConnection = null;
	started=false;
	ready=false;
	user=u;
    }
    
    public synchronized String callHoSetDefsElim(String prob) throws Exception
    {
	// Returns at once if a start already happened, so later calls reuse the running process.
	startOmega();
	// wait till Omega's ready
	for (long end = System.currentTimeMillis() + 20000; !ready && System.currentTimeMillis() < end;) wait(100);
    	String result = null;
	String problemFile=null;
	Vector args = new Vector();
	    try {
		System.out.println("POST prob: "+prob);
		String tempDirName = tempDir.getAbsolutePath();
		problemFile=tempDirName+sep+"problem"+problemCounter+".post";
		System.out.println("prob file: "+problemFile);
		++problemCounter;
		writeFile(new File(problemFile), prob);
		args.addElement(problemFile);
		Object answer = callLispCommand("read-problem",args);
		System.out.println("result of read-problem "+answer);
		args = new Vector();
		// Only the answer of this second call is returned, and it must be a String for the cast
		// below.
		answer = callLispCommand("expand-set-ext",args);
		// callLispCommand returns null when the RPC hit an I/O or URL error.
		if (answer == null)
		    throw new Exception("Omega error: no answer from Lisp server");
		System.out.println("result: "+ answer+answer.getClass().getName());
		return (String) answer;
	    }
	    catch (XmlRpcException e) { 
		logger.debug("Omega error "+e.code+":"+e.getMessage());
		throw new Exception("Omega error (code " +  e.code +
		"): " +
		e.getMessage()); 
	    }
    }

    private void startXmlRpcServer() throws ClassNotFoundException
    {
	// try to start the server, by probing ports increasingly
	boolean success=false;
	// Probes upward from 12345. After 41 failures in a row, serverPort reaches 12386, exceeds the
	// limit of 40 and is reset to 0.
	serverPort=defaultPort;
	while (!success){
	    try {
		xmlRpcServer = new WebServer(serverPort, InetAddress.getByName("localhost"));
		xmlRpcServer.start();
		logger.debug("Started Java XMLRPC server on port "+serverPort);
		// The handler is added only after start succeeded, so a failed port leaves no handler
		// behind.
		xmlRpcServer.addHandler("$default", 
		new OmegaXmlRpcHandler(this));
		success=true;
	    }
	    catch (Exception e) { // tough luck
		serverPort++;
	    }
		// if more than 40 ports in a row failed, give up
		if (serverPort-defaultPort>40) {
		    logger.debug("More than 40 ports over "+defaultPort+" are bound. Giving up!");
		    serverPort=0;
		    return;
		}
	}
    }

    public Omega startOmegaEmacs()
    {
	if (!started)
	{
	    try{
		startXmlRpcServer();
		    String server= "http://localhost:" + serverPort;
		
		    // The emacs init file is written before the port check, so it exists even when no
		    // launch follows.
		    String ilispProgram = 
		    readFile(omegaIlisp);
		    String tempDirName= tempDir.getAbsolutePath();

		    String ilispFile   =  tempDirName + sep + "omega.el";

		    // set the ilisp program for omega
		    writeFile(ilispFile, 
		    ilispProgram + "\n" +
		    "(setq loui-program "+ "\"" + omegaExecutable +
		    " " + aclExecutable + " " + omegaDump +
		    " "  + server +
		    "\") ");

		    if (serverPort==0) {
			// no port available for the XMLRPC server
			return this;
		    }
		    // Emacs loads the generated file and runs loui, which launches Lisp with the dump and
		    // the server URL.
		    String omegaCommand = omegaEmacs +
		    " " + "-bg white -fg black -debug-init -display " + DISPLAY + " -name \"Omega Service (Emacs)\" " +
		    "-geometry " + emacsGeometry + " -font 8x13" +
		    " -l " + ilispFile + " -f loui";
		    logger.debug("omega command: "+omegaCommand);

		    lispThread = runThreaded(omegaCommand,acl_envs);
		    logger.debug("after execution");
		    // Set only after a launch, so a failed attempt can be retried.
		    started=true;
		    return this;
	    }
	    catch (ClassNotFoundException e)
	    { 
		System.err.println("Something went wrong when starting Omega:"+ e);
		logger.fatal("Something went wrong when starting Omega:"+ e);
		return this;
	    }
	}
	return this;
    }

    public Omega startOmegaXterm()
    {
	if (!started)
	{
	    try{
		startXmlRpcServer();
		    String server= "http://localhost:" + serverPort;
		
		    String tempDirName= tempDir.getAbsolutePath();

		    if (serverPort==0) {
			// no port available for the XMLRPC server
			return this;
		    }
		    // The server URL is passed as an argument so the Lisp side can call back into this
		    // JVM.
		    String omegaCommand = omegaXtermExecutable +
		    " " + aclExecutable + " " + 
		    omegaDump + " " + server + " localhost:0.0 ";

		    logger.debug("omega command: "+omegaCommand);

		    lispThread = runThreaded(omegaCommand,acl_envs);
		    started=true;
		    return this;
	    }
	    catch (ClassNotFoundException e)
	    { 
		System.err.println("Something went wrong when starting Omega:"+ e);
		logger.fatal("Something went wrong when starting Omega:"+ e);
		return this;
	    }
	}
	return this;
    }

    // nongraphical start
    public Omega startOmega()
    {
	if (!started)
	{
	    try{
		startXmlRpcServer();
		    String server= "http://localhost:" + serverPort;
		    String tempDirName= tempDir.getAbsolutePath();
		    String aclFile   = tempDirName + sep + "omega" + ".out";
		    // With no free port, no Lisp is launched, yet started is still set true below, so
		    // later calls do not retry.
		    if (serverPort!=0) {
		    // The -e form starts the Lisp RPC server with this JVM's URL, the callback method name
		    // initLispServer and the user. It also sets the restart function; stdout and stderr go
		    // to a per-user, numbered log.
		    String lispCommand = 
		    aclExecutable + " -I " + omegaDump 
		    + " -qq"
		    + " -e "
		    + "\""
		    + "(progn (ags::rpc~start-server '(\\\"" + server + 
		    "\\\" \\\"initLispServer\\\" \\\""+ user+ "\\\")) "
		    + "(setf excl::*restart-app-function* (lambda () (omega::omega~top))))"
		    + "\""
		    +" > "+lispLogFileName+user+(lisplogfileCounter++)+".log 2>&1";
		      logger.debug("omega command: "+lispCommand);
		      lispThread = runThreaded(lispCommand, acl_envs);
		    }
		started=true;
		return this;
	    }
	    catch (Exception e)
	    { 
		System.err.println("Something went wrong when starting Omega:"+ e);
		logger.fatal("Something went wrong when starting Omega:"+ e);
		return this;
	    }
	}
	return this;
    }

    public boolean isStarted()
    {
	return started;
    }

    public boolean isReady()
    {
	return ready;
    }

    public void setReady()
    {
	ready=true;
    }

    public void setLispServerConnection(String url)
    {
	try {
	    lispServerURL = url;
	    // On a malformed URL the assignment below is skipped and the previous client is kept.
	    lispServerConnection = new XmlRpcClient(url);
	} 
	catch (MalformedURLException e) { 
	    logger.debug("Trouble with RPC call "+e.getStackTrace());
	    e.printStackTrace();
	}
    }

    public XmlRpcClient getLispServerConnection()
    {
	return lispServerConnection;
    }

    /**
     * XmlRpcException propagates to the caller, while URL and I/O failures are logged and yield
     * null.
     */
    public Object callLispCommand(String command,Vector args) throws XmlRpcException
    {
    	try {
	    Object reply = lispServerConnection.execute(command, args);
	    logger.debug("Result: "+reply+" "+reply.getClass());
	    return reply;
	} 
	catch (MalformedURLException e) { 
	    logger.debug("Trouble with RPC call "+e.getStackTrace());
	    e.printStackTrace();
	}
	catch (IOException e)
	{ 
	    logger.debug("Trouble with RPC call "+e.getStackTrace());
	    e.printStackTrace();
	}
	return null;
    }

    public synchronized void shutdown()
    {
	try {
	    Vector args = new Vector();
	    // Without a connection nothing is stopped, but the temp dir is still removed in finally.
	    if (lispServerConnection!=null)  {
		logger.debug("shutting down lisp process!");
		Object reply = callLispCommand("shutdown",args);
		lispServerConnection=null;
		logger.debug("waiting 3 secs for Lisp process to terminate...");
		// wait releases the monitor for three seconds, so handler calls that need this object can
		// still run.
		wait(3000);
		logger.debug("...done.");
		xmlRpcServer.removeHandler("$default");
		xmlRpcServer.shutdown();
		lispThread.shutdown();
		logger.debug("Lisp process terminated!");
	    }
	} 
	catch (XmlRpcException e)
	{ 
	    logger.debug("Trouble with RPC call "+e);
	    e.printStackTrace();
	}
	catch (InterruptedException e)
	{ 
	    logger.debug("Trouble with RPC call "+e);
	    e.printStackTrace();
	} finally {
	    removeTempDir();
	}
    }

    public synchronized void test()
    {
	// wait till Omega's ready
	while (!ready) {
	    try {
		System.out.println("not ready");
		wait(1000);
	    } catch (Exception e) { e.printStackTrace();}
	}
	// Wakes one thread that may be waiting on this object's monitor.
	notify();

	try {
	    String problem = readFile(msHome+"/thirdParty/omega/xmp/test-bool-prop-set88.post");
	    String parsed=null;
		String answer = callHoSetDefsElim(problem); 
	    System.out.println(answer);
	}
	catch (Exception e) {e.printStackTrace();}
    }

    public static void main (String[] args) throws Exception
    {
	// The user name "test" becomes part of the Lisp start call and of the Lisp log file name.
	Omega omega = new Omega("test");
	omega.startOmega();
	omega.test();
	omega.shutdown();
	System.exit(0);
    }
}
