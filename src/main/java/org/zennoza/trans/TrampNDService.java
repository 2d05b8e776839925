package org.zennoza.trans;

import dk.almeren.tc.JProf;

import java.net.URI;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.transform.TransformerException;

import org.apache.axis.transport.http.ServletEndpointContextImpl;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.zennoza.atp.TSTP2X;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;

/**
 * The Tramp web service implementation class.
 */
public class TrampNDService extends BasicService implements ServiceLifecycle {

	// logging stuff, log file taken from the "tramp.nd.log.file" property
	private static Logger logger = Logger.getLogger("TrampNDService");

	private static String logFileName =
		getSystemProperty("tramp.nd.log.file", "TRAMP_ND_LOG_FILE");

	private static FileAppender appender = newAppender(logFileName);

	/** Translator for TSTP and POST format */
	private static TSTP2X tstp2X = new TSTP2X();

	/** The singleton OWLJDom instance. */
	private static OWLJDom owlJDom;

	/** The reasoner. */
	private static OntoReasoner reasoner;

	/**
	 * The instance of the thread running Tramp.
	 * 
	 * @see org.zennoza.trans.TrampNDService#init(Object)
	 */
	private static TrampThread theInstance = new TrampThread("ND");

	private static String proofConcept = "TstpCnfBrFPRefutation";

	/** The xml:base of our created OWL document. */
	private static String servXmlBase =
		"http://www.zennoza.org/trans/Tramp#";

	/**
	 * Set while any instance is using the shared Tramp thread and reasoner; like them, the busy
	 * flag is a shared static.
	 */
	private static boolean busy;

	/**
	 * Default niceness of Tramp process.
	 */
	public static final int defaultNice = 15;

	/**
	 * The ServletEndpointContext specified via the init(Object) method.
	 * 
	 * @see org.zennoza.trans.TrampNDService#init(Object)
	 * @see javax.xml.rpc.server.ServletEndpointContext
	 */
	private ServletEndpointContext endpointContext;

	/**
	 * Creates a new instance of this web service.
	 * 
	 * @see org.zennoza.trans.TrampNDService#init(Object)
	 */
	public TrampNDService() {
		// The first construction creates the shared reasoner used by every instance.
		mkTempDir("trampNDService");

		owlJDom = OWLJDom.getInstance();

		synchronized (TrampNDService.class) {
			if (reasoner == null)
				reasoner = PellReasoner.getNewReasoner();
		}

		//logging stuff
		logger.setLevel(Level.ALL);
		logger.setLevel(Level.OFF);
		logger.removeAllAppenders();
		logger.addAppender(appender);
	}

	public void init(Object context) throws ServiceException {
		logger.debug("context : " + context.getClass().getName());
		// keep track of ServletEndpointContext
		endpointContext = (ServletEndpointContext) context;

		// There is one Tramp thread for all instances. It is created again only if missing or
		// terminated, and started only if not already alive.
		if (theInstance == null || theInstance.getState() == Thread.State.TERMINATED) {
			theInstance = new TrampThread("ND");
		}
		if (!theInstance.isAlive()) {
			theInstance.start();
		}

	}

	public void destroy() {
		logger.debug("destroy() method being called!");
		if (theInstance != null)
			theInstance.shutdown();
	}

	private static synchronized void busy(boolean b) {
		busy = b;

	}

	private static synchronized boolean claimTramp() {
		if (busy)
			return false;
		busy = true;
		return true;
	}

	public String ndForFOF(String problem, String proof, String extra) {
		logger.debug(problem);
		logger.debug(proof);
		long startMillis = System.currentTimeMillis();
		long startCpuMillis = JProf.getCurrentThreadCpuMillis();

		// for later use
		String problemId, resultId;
		// Both ids stay null until the FOF branch is reached, so earlier failures report a null
		// problem id.
		problemId = resultId = null;
		boolean toldProblem, toldResult;
		toldProblem = toldResult = false;

		// A call that finds the flag set gets a failure document at once instead of waiting.
		if (!claimTramp()) {
			return owlJDom
					.createFailure(
							null,
							startMillis,
							startCpuMillis,
							"Sorry, Tramp is too busy right now! Call again later.");
		}

		//wait until the Tramp is ready:
		while (!theInstance.isReady()) {
			try {
				System.out.println("not ready");
				// Polls for at most about four seconds, one second per wait. After that, the
				// shared Tramp thread is shut down and replaced, and the call fails. The wait must sit inside
				// synchronized (this), or it throws IllegalMonitorStateException.
				if ((System.currentTimeMillis() - startMillis) <= 4000L)
					synchronized (this) {
						wait(1000);
					}
				else {
					theInstance.shutdown();
					theInstance = new TrampThread("ND");
					theInstance.start();
					busy(false);
					return owlJDom
							.createFailure(
									null,
									startMillis,
									startCpuMillis,
									"Sorry, Tramp is too busy right now! Call again later.");
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				busy(false);
				return owlJDom
						.createFailure(
								null,
								startMillis,
								startCpuMillis,
								"Sorry, Tramp is too busy right now! Call again later.");
			}
		}

		try {
			busy(true);
			/*
			 * Tell reasoner about the proof and proving problem.
			 */
			reasoner.tellIndividual(problem);
			toldProblem = true;
			reasoner.tellIndividual(proof);
			toldResult = true;
			String problemBase = null;
			String proofBase = null;
			Element problemRoot = owlJDom.getRootElement(problem);
			Element proofRoot = owlJDom.getRootElement(proof);

			// Get base
			problemBase = problemRoot.getAttributeValue("base", Namespace.XML_NAMESPACE);
			proofBase = proofRoot.getAttributeValue("base", Namespace.XML_NAMESPACE);

			logger.debug("[trampND] : " + problemRoot + " " + proofRoot
					+ OWLJDom.MW_NS);
			// check whether the problem is TSTPFOFProblem and the result FOBrFPResult
			if (owlJDom.hasChild(problemRoot, "TstpFOFProblem", OWLJDom.MW_NS)
					&& owlJDom.hasChild(proofRoot, "FOBrFPResult", OWLJDom.MW_NS)) {

				Element probMWBase = (Element) OWLJDom.TSTP_FOF_PROBLEM
						.selectSingleNode(problemRoot);
				problemId = problemBase
						+ owlJDom.valueOf(OWLJDom.RDF_ID, probMWBase);
				URI problemUri = URI.create(problemId);

				logger.debug("[trampND] prob ID: " + problemId);

				String probDescr = reasoner.valueOf("formalDescription",
						problemUri);
				// An empty description means the individual is not a usable FOF problem.
				if ("".equals(probDescr))
					throw new Exception("FOF problem is of wrong type!");

				//transform prob to POST
				String postProblem = tstp2X.tstp2Post(probDescr);

				logger.debug("[trampND] POST: " + postProblem);
				// get the proof
				logger.debug("[trampND] ATP root: " + proofRoot);

				Element proofMWBase = proofRoot.getChild(
						"FOBrFPResult", OWLJDom.MW_NS);

				if (proofMWBase == null)
					throw new Exception("ATP result is of wrong type!");

				resultId = proofBase
						+ owlJDom.valueOf(OWLJDom.RDF_ID, proofMWBase);
				URI resultUri = URI.create(resultId);
				logger.debug("[trampND] result ID: " + resultId);

				// This is a two-step lookup. The result's "proof" gives the refutation's id, and
				// that id's "formalProof" gives the proof text.
				String refutationId = reasoner.valueOf("proof", resultUri);
				String proof1 = reasoner.valueOf("formalProof", refutationId);
				if (proof1 == null)
					throw new Exception(
							"Refutation proof is of wrong type!");

				//transform refutation proof to ND proof
				String ndProof = theInstance.callTrampFof2ND(postProblem, proof1);
				logger.debug("[trampND] nd proof: " + ndProof);
				// The flag is cleared before the answer is built; the finally block clears it
				// again.
				busy(false);
				return createNDProof(ndProof, problemUri, startMillis,
						startCpuMillis);
			}

			return owlJDom
					.createFailure(
							problemId,
							startMillis,
							startCpuMillis,
							"The proving problem given to ndForFOF must be an individual of the concept TstpFOFProblem");
		}
		catch (JDOMException jdome) {
			return owlJDom.createFailure(problemId, startMillis,
					startCpuMillis, "Could not parse XML: " + jdome);
		}

		catch (TransformerException e) {
			return owlJDom.createFailure(problemId, startMillis,
					startCpuMillis,
					"Could not transform TSTP problem into POST format:\n "
							+ e);
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return owlJDom.createFailure(problemId, startMillis,
					startCpuMillis, ex.toString());
		}
		finally {
			// The reasoner is untold only for facts that were told and whose id was resolved. If
			// the call fails before the ids are built, nothing is untold here.
			if (toldProblem && problemId != null)
				reasoner.untellIndividual(problemId);
			if (toldResult && resultId != null)
				reasoner.untellIndividual(resultId);
			busy(false);
		}
	}

	/**
	 * On any exception this returns a plain error string, not an OWL failure document.
	 */
	private String createNDProof(String proof, URI problemId, long startMillis,
			long startCpuMillis) {
		try {
			// make output
			Element el = new Element("RDF", OWLJDom.RDF_NS);
			el.setAttribute("base", servXmlBase, Namespace.XML_NAMESPACE);
			el.addNamespaceDeclaration(OWLJDom.MW_NS);

			Element ndProof = new Element("TwegaNDProof", OWLJDom.MW_NS);
			// The ID joins the problem URI's fragment and the current time. For example, fragment
			// "fof1" at 1000 ms gives "tramp_ND_proof_for_fof11000". Two calls for the same
			// problem in the same millisecond get the same ID.
			ndProof.setAttribute(
							"ID",
							"tramp_ND_proof_for_" + problemId.getFragment()
									+ System.currentTimeMillis(), OWLJDom.RDF_NS);

			Element lang = new Element("language", OWLJDom.MW_NS);
			lang.setAttribute("resource",
					"http://www.zennoza.org/owl/zennoza.owl#Twega", OWLJDom.RDF_NS);

			Element proofOf = new Element("proofOf", OWLJDom.MW_NS);
			proofOf.setAttribute("resource", problemId.toString(), OWLJDom.RDF_NS);

			Element formalProof = new Element("formalProof", OWLJDom.MW_NS);
			formalProof.addContent(proof);

			// proof logic
			Element logic = new Element("proofLogic", OWLJDom.MW_NS);
			logic
					.setAttribute(
							"resource",
							"http://www.zennoza.org/owl/zennoza.owl#fol_plus_equ",
							OWLJDom.RDF_NS);

			Element calc = new Element("calculus", OWLJDom.MW_NS);
			calc.setAttribute("resource",
					"http://www.zennoza.org/owl/zennoza.owl#OmegaNDCalculus",
					OWLJDom.RDF_NS);
			Element rdfTime = OWLJDom.createTimeResource(startMillis, startCpuMillis);
			// Children are added to the proof in this order, followed by the timing resource after
			// the proof.
			ndProof.addContent(calc);
			ndProof.addContent(proofOf);
			ndProof.addContent(logic);
			ndProof.addContent(lang);
			ndProof.addContent(formalProof);

			el.addContent(ndProof);
			el.addContent(rdfTime);

			return owlJDom.newXMLDocument(el);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return "Some problem occured while creating the OWL answer: "
					+ ex.getMessage();
		}

	}

	/**
	 * This stops the shared Tramp thread and removes the temp directory made in the constructor.
	 */
	public void shutdown() {
		if (theInstance != null)
			theInstance.shutdown();
		removeTempDir();
	}

	public void test() {
		// The example paths below require the "mathserv.home" property to be set.
		String mathservHome = System.getProperty("mathserv.home");

		//process two owl files using tramp nd
		try {

			String input1 = readFile(mathservHome
					+ "/examples/owl/fof2.owl");
			String input2 = readFile(mathservHome
					+ "/examples/owl/otter-proof2.owl");

			String libs = "";
			System.out.println("[Tramp]  " + input1 + input2);
			String ndProof = ndForFOF(input1, input2, libs);
			System.out.println("[Tramp] generated ND proof: " + ndProof);
			writeFile(mathservHome+"/examples/owl/nd2.owl", ndProof);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		TrampNDService trampND = new TrampNDService();
		trampND.init(new ServletEndpointContextImpl());
		// Gives the just-started Tramp thread time before the test call.
		waitMillis(1000);
		trampND.test();
		trampND.shutdown();
		System.exit(0);
	}

}
