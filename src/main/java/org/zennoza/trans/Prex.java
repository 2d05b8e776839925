/*
 * Translates a TSTP refutation into a natural deduction proof by driving an external Lisp process
 * over XML-RPC in both directions. startPrex, or its Emacs or xterm variant, opens a local XML-RPC
 * server and launches the Lisp image with that server's URL; the inner DumbHandler stores the Lisp
 * server's address when Lisp calls initLispServer and sets ready on its ready call. nlForND then
 * waits for ready, pulls the formal problem and proof out of the OWL input, writes them to
 * numbered temp files, has Lisp translate them and wraps the reply as an OWL TwegaNDProof. The
 * started, ready and busy flags and the Lisp connection are shared across these paths.
 */
package org.zennoza.trans;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.jdom.Element;
import org.zennoza.atp.TSTP2X;
import org.zennoza.core.BasicService;
import org.zennoza.core.CommandThread;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;

/**
 * <p>Title: Prex service</p>
 */

public class Prex extends BasicService {
    static boolean verbose = true;

    /**
     * Each setting below is looked up through getSystemProperty with a property key and an
     * uppercase name; acl_envs passes ACL_HOME as the environment of the launched Lisp process.
     */
    public String ACL_HOME= getSystemProperty("acl.home","ACL_HOME");
    public String[] acl_envs = { "ACL_HOME=" + ACL_HOME};
    public String aclExecutable= findSystemExecutable(ACL_HOME,"lisp","alisp");
    public String prexDump =
	getSystemProperty("prex.dump","PREX_DUMP");

    public String prexExecutable=
	getSystemProperty("prex.exec","PREX_EXEC");
    public String prexXtermExecutable=
	getSystemProperty("prex.exec.xterm","PREX_EXEC_XTERM");

    public String prexEmacs=
	getSystemProperty("prex.emacs.exec", "PREX_EMACS_EXEC");

    public String prexIlisp=
	getSystemProperty("prex.ilisp", "PREX_ILISP");
    public String emacsGeometry=
      	getSystemProperty("prex.emacs.geometry", "PREX_EMACS_GEOMETRY");

    private static Logger logger = Logger.getLogger("Prex");

    private static TSTP2X tstp2X = new TSTP2X();
    private static OWLJDom owlJDom;
    private static OntoReasoner reasoner;

    private static String sep = File.separator;

    /**
     * Holds the bound port of the local XML-RPC server, or 0 when none could be bound; the start
     * methods check for 0 before launching Lisp.
     */
    private int serverPort = 0;
    private int defaultPort = 12345;
    private CommandThread lispThread;

    private WebServer xmlRpcServer;
    private String lispServerURL = "";
    /**
     * Set only by DumbHandler on initLispServer and cleared by shutdown; callLispCommand depends
     * on it.
     */
    private XmlRpcClient lispServerConnection;
    
    public final static int defaultNice = 15;
    public Throwable exception;

    public boolean started = false;
    public boolean ready = false;
    /**
     * busy lets only one translation run at a time, and ready is set when the Lisp side calls
     * ready.
     */
    public boolean busy = false;
    private int cnfCounter = 1;
    /**
     * Numbers the temp files of each translation so that consecutive calls do not overwrite each
     * other's files.
     */
    private int ndCounter = 1;

    public Prex() {
        mkTempDir("prex");
        owlJDom = OWLJDom.getInstance();
        reasoner = PellReasoner.getNewReasoner();
    }

    // accepts an OWL expression referencing the problem to prove and the proof object,
    // returns an OWL expression with a natural deduction proof of the input problem
    // in Twega format
    public String nlForND(String raw) {
	String problemId = null;
	boolean owner = false;
	long startTime = System.currentTimeMillis();
	long cpuStartTime = JProf.getCurrentThreadCpuMillis();
	try {
	    startPrex();
	    // Polls ready every 100 ms for at most 20 seconds, then carries on even if Lisp has not
	    // yet called ready.
	    for (long end = System.currentTimeMillis() + 20000; !ready && System.currentTimeMillis() < end;) Thread.sleep(100);
	    String problem = raw;
	    // Problem and proof object are the same string, so one OWL document must carry both the
	    // TstpFOFProblem and the FoAtpResult child.
	    String proofObject = raw;
	    reasoner.tellIndividual(problem);
	    Element problemOWL = owlJDom.getRootElement(problem);
	    Element otterOWL = owlJDom.getRootElement(proofObject);
	    System.out.println("[prexND] : "+problemOWL+
			       " "+otterOWL+
			       OWLJDom.MW_NS);

	    if (owlJDom.hasChild(problemOWL, "TstpFOFProblem", OWLJDom.MW_NS)
		&& owlJDom.hasChild(otterOWL, "FoAtpResult", OWLJDom.MW_NS)) {
                problemOWL = problemOWL.getChild("TstpFOFProblem", OWLJDom.MW_NS);
                otterOWL = otterOWL.getChild("FoAtpResult", OWLJDom.MW_NS);
                problemId = owlJDom.valueOf(OWLJDom.RDF_ID,problemOWL);
                String formal =
                    owlJDom.valueOf(OWLJDom.PROVING_PROBLEM_FORMAL_DESCRIPTION,
                                    problemOWL);
		// The TSTP problem text is converted with tstp2Post before it is written to the .post
		// file.
		formal = tstp2X.tstp2Post(formal);
                Element p =
                    (Element)owlJDom.getSingleNode(OWLJDom.FO_ATP_RESULT_PROOF,otterOWL);
                String otterProof =
                    owlJDom.valueOf(OWLJDom.PROOF_FORMAL_PROOFS, p);
		// owner is true only if busy was clear before the call, so only the call that may set busy
		// clears it again on each exit path.
		owner = !busy;
		// If busy was already set, this yields a short refusal message in place of a translation,
		// and that text is wrapped as the proof.
		String prexResult = callPrexFof2ND(formal, otterProof);

		if (owner) busy = false;
		return createNDProof(prexResult,problemId);

	    }
	    if (owner) busy = false;
	    // Reached when either child element is missing; problemId is still null here, so the
	    // failure carries no problem id.
	    return owlJDom.createFailure
		(problemId, startTime,cpuStartTime,
		 "The proving problem given "+
		 "must be an individual of the concept TstpFofProblem");
	} catch (Exception ex) {
            ex.printStackTrace();
	    if (owner) busy = false;
	    return owlJDom.createFailure(problemId,startTime,
					 cpuStartTime, ex.getMessage());
        } finally {
	    if (owner) busy = false;
	}
    }

    // writes the problem and the TSTP proof to temporary files and asks the Lisp
    // process for the natural deduction translation of the proof, coded in Twega
    private String callPrexFof2ND(String problem, String tstpProof) throws Exception {
	try {
            // Refuses at once rather than waiting when another translation holds the flag;
            // otherwise claims it.
            if(busy) {
                return("Sorry, Prex is too busy right now! Call again later.");
            } else busy = true;

	    String p = tempDir.getAbsolutePath();
	    // With ndCounter at 1 the files are prex1.post and prextstp1.tstp in the temp directory,
	    // and the counter moves to 2 for the next call.
	    String problemWritten = p+sep+"prex"+ndCounter+".post";
	    String proofWritten = p+sep+"prextstp"+ndCounter+".tstp";
	    String resultWritten = p+sep+"prex"+ndCounter+".twega";
	    ndCounter = ndCounter + 1;

	    writeFile(problemWritten,problem);
	    writeFile(proofWritten,tstpProof);
	    Vector prexArgs = new Vector();
	    prexArgs.addElement(problemWritten);
	    // The problem file goes to read-problem first, then the proof file to
	    // transform-tstp-proof-from-file, whose String reply is the Twega translation.
	    callLispCommand("read-problem", prexArgs);
	    prexArgs = new Vector();
	    prexArgs.addElement(proofWritten);
	    String prexRet =
		(String)callLispCommand("transform-tstp-proof-from-file",
				     prexArgs);
	    System.out.println("Prex ND: "+prexRet);
	    // callLispCommand returns null on URL or I/O errors, which becomes an exception here.
	    if (prexRet == null)
		throw new Exception("Prex error: no reply from the Lisp server");
	    busy = false;
	    return prexRet;
	} catch(XmlRpcException e) {
            System.out.println("Prex error " + e.code + ":" + e.getMessage());
            // XML-RPC faults are rethrown as plain exceptions carrying the fault code and message,
            // which nlForND turns into a failure document.
            throw new Exception("Prex error (code " + e.code + "): " +
				e.getMessage());
	}
    }

    // Returns the proof as an OWL ND proof
    private String createNDProof(String ndproof, String problemId) {
	try {
	    // Builds rdf:RDF around a TwegaNDProof whose proofOf, proofLogic and format children are
	    // rdf:resource references and whose formalProof holds the Lisp reply as text.
	    Element rdfTag = new Element
		("RDF", OWLJDom.RDF_NS);
	    Element ndProofTag = new Element
		("TwegaNDProof", OWLJDom.MW_NS);

	    Element formatTag = new Element
		("format", OWLJDom.MW_NS);
	    formatTag.setAttribute("resource","Twega",OWLJDom.RDF_NS);

	    Element problemIdTag = new Element
		("proofOf", OWLJDom.MW_NS);
	    problemIdTag.setAttribute
		("resource", problemId, OWLJDom.RDF_NS);
	    Element proofTag = new Element
		("formalProof", OWLJDom.MW_NS);
	    proofTag.addContent(ndproof);
	    Element proofLogicTag = new Element
		("proofLogic", OWLJDom.MW_NS);
	    proofLogicTag.setAttribute
		("resource", "fol_plus_equ", OWLJDom.RDF_NS);
	    ndProofTag.addContent(problemIdTag);
	    ndProofTag.addContent(proofLogicTag);
	    ndProofTag.addContent(formatTag);
	    ndProofTag.addContent(proofTag);

	    rdfTag.addContent(ndProofTag);
	    return owlJDom.newXMLDocument(rdfTag);
	} catch (Exception ex) {
	    // On failure a plain error message is returned instead of an OWL document.
	    ex.printStackTrace();
	    String problem = new String
		("Some problem occured while creating the OWL answer: "+
		 ex.getMessage());
	    return problem;
	}
    }

    private void startXmlRpcServer() throws ClassNotFoundException {
        boolean success = false;
        // Tries ports upward from 12345, one more per failed attempt; the check after each attempt
        // gives up once the port passes 12385, so at most 41 ports are tried. With 12345 and 12346
        // taken, the server ends up on 12347.
        serverPort = defaultPort;
        do {
            try {
                xmlRpcServer = new WebServer(serverPort,
                                             InetAddress.getByName("localhost"));
                xmlRpcServer.start();
                System.out.println("Started Java XMLRPC server on port " +
				   serverPort);
                // Registered as $default, so every method Lisp calls, whatever its name, reaches
                // DumbHandler.
                xmlRpcServer.addHandler("$default", new DumbHandler());
                success = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                serverPort++;
            }
	    if (serverPort - defaultPort > 40) {
		System.out.println
		    ("More than 40 ports over "+defaultPort+" are bound. Giving up!");
		// 0 tells the start methods not to launch the Lisp process.
		serverPort = 0;
		return;
	    }
        }
        while (!success);
    }

    public void startPrexEmacs() {
	if (started) return;
	try {
	    startXmlRpcServer();
	    String xmlRpcServer = "http://localhost:"+serverPort;
	    String ilispSrc = readFile(prexIlisp);
	    String p = tempDir.getAbsolutePath();
	    String prexElisp = p+sep+"prex.el";
	    // prex.el is the ilisp source plus a loui-program setting holding the Prex executable, the
	    // Lisp executable, the dump and this server's URL; emacs loads it with -l and runs loui.
	    writeFile
		(prexElisp,ilispSrc+"\n(setq loui-program "+"\""+
		 prexExecutable+" "+
		 aclExecutable+" "+
		 prexDump+" "+
		 xmlRpcServer+"\") ");
	    String command =
		prexEmacs + " " +
		"-bg white -fg black "+
		"-debug-init -display localhost:0.0 -name \"Prex Service (Emacs)\" "+
		"-geometry "+ emacsGeometry+" "+
		"-font 8x13 "+
		"-l "+prexElisp+" "+
		"-f loui";
	    // started is set only when a port was bound, so a failed start can be tried again.
	    if (serverPort != 0) {
		System.out.println("prex command: "+command);
		lispThread = runThreaded(command,acl_envs);
                started = true;
            }
        } catch (ClassNotFoundException ex) {
            System.err.println("Something went wrong when starting Prex:"+ex);
        }
    }

    public void startPrexXterm() {
	if (started) return;
	try {
	    startXmlRpcServer();
	    String xmlRpcServer = "http://localhost:"+serverPort;
	    String p = tempDir.getAbsolutePath();
	    String command =
		prexXtermExecutable + " "+
		aclExecutable + " "+
		prexDump + " "+
		xmlRpcServer + " "+
		"localhost:0.0" + " ";
	    if (serverPort != 0) {
		System.out.println("prex command: "+command);
		lispThread = runThreaded(command,acl_envs);
                started = true;
            }
        } catch (ClassNotFoundException ex) {
            System.err.println("Something went wrong when starting Prex:"+ex);
        }
    }

    public synchronized void startPrex() {
        if (!started) {
            // Set before starting so that a concurrent or later call cannot launch a second Lisp
            // process; unlike the Emacs and xterm variants, it stays set even when no port was
            // bound.
            started = true;
            try {
                startXmlRpcServer();
                String xmlRpcServer = "http://localhost:"+serverPort;
                String p = tempDir.getAbsolutePath();
                String output = p+sep+"prex"+".out";
		// the output of the Lisp process is redirected to a file
		// in the temporary directory of the prex service.
		
                String command =
                    aclExecutable+" -I "+prexDump+" -qq"+
		    " -e "+
		    "\"(progn"+
                    " (ags::rpc~start-server '(\\\""+xmlRpcServer+"\\\" \\\"initLispServer\\\" \\\"foo\\\"))"+
                    " (setf excl::*restart-app-function* (lambda () (omega::prex~top))))"+
		    "\" > "+output+" 2>&1";
            if (serverPort != 0) {
		System.out.println("prex command: "+command);
		lispThread = runThreaded(command,acl_envs);
                }
            } catch (ClassNotFoundException ex) {
                System.err.println("Something went wrong when starting Prex:"+ex);
            }
        }
    }

    public boolean ready() {return ready;}

    public Object callLispCommand(String whatToDo, Vector params)
	throws XmlRpcException
    {
        try {
            // XML-RPC faults reach the caller, while URL and I/O errors are printed and give a
            // null result.
            return lispServerConnection.execute(whatToDo,params);
        } catch (MalformedURLException e) {
            System.out.println("Trouble with RPC call "+e);
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("Trouble with RPC call "+e);
            e.printStackTrace();
        }
	return null;
    }

    public synchronized void shutdown() {
	try {
	    Vector params = new Vector();
            // Skipped entirely when no Lisp server ever registered, but the temp directory is
            // removed in every case.
            if (lispServerConnection != null) {
                logger.debug("shutting down lisp process!");
                callLispCommand("shutdown", params);
		lispServerConnection = null;
		logger.debug("waiting 3 secs for Lisp process to terminate...");
		// wait needs the monitor held by this synchronized method; it gives Lisp three seconds
		// before the server and thread are stopped.
		this.wait(3000);
		logger.debug("...done.");
                xmlRpcServer.removeHandler("$default");
                xmlRpcServer.shutdown();
                lispThread.shutdown();
		logger.debug("Lisp process terminated!");
            }
        } catch (XmlRpcException e) {
            logger.debug("Trouble with RPC call "+e);
            e.printStackTrace();
        } catch (InterruptedException e) {
            logger.debug("Trouble with RPC call "+e);
            e.printStackTrace();
	} finally {
            removeTempDir();
        }
    }

    private class DumbHandler implements XmlRpcHandler {
        public Object execute(String request, Vector params) {
            try {
                System.out.println("RPC call method: "+request);
                System.out.println("args: "+params);
                for (int i=0; i<params.size(); i++)
                    System.out.println("args "+params.get(i)+" "+params.get(i).getClass());

                if (request.equals("initLispServer")) {
                    // The Lisp server's URL arrives as the first parameter, and the client built
                    // from it is the one callLispCommand uses.
                    lispServerURL = (String) params.get(0);
                    System.out.println("lisp server: "+lispServerURL);
                    lispServerConnection = new XmlRpcClient(lispServerURL);
                    return "T";
                } else if (request.equals("ready")) {
                    System.out.println("lisp server says that it is ready!");
                    // Ends the wait loop in nlForND.
                    ready = true;
                    return "T";
                }
            } catch (MalformedURLException e) {
                System.out.println("Trouble with RPC call "+e);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other method name, or a failure, gets a null reply.
            return null;
        }
    }

    public void test() {
	try {
	    String r,a;
	    r = readFile(msHome+"/examples/owl/fof.owl");
	    a = readFile(msHome+"/examples/owl/otterresult.owl");
	}
	catch (Exception ex) {
	    ex.printStackTrace() ;
	}
    }

    public static void main(String args[]) throws Exception {
	Prex prex = new Prex();
	// Launches the Emacs-hosted Lisp, then reads the two example files in test.
	prex.startPrexEmacs();
	prex.test();
    }
}
