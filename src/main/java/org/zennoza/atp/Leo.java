/*
 * Runs a SOAP service that hands proving problems to a prover thread and wraps the verdict as an
 * RDF result document. init stores the servlet context and starts the shared static OmegaThread,
 * replacing it first if it has terminated. proveOmdocProblem and provePostProblem each load the
 * problem individual into a fresh reasoner, read its formal description and time limit, call
 * callLeo on that thread and pass the answer to createResult. The OMDoc path first turns the OMDoc
 * text into PosT with an XSLT stylesheet, whose href lookups MyResolver resolves under xslHomeDir.
 * Both proving methods are synchronized and check the busy flag, so the shared thread works on one
 * problem at a time.
 */
package org.zennoza.atp;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.axis.transport.http.ServletEndpointContextImpl;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.trans.OmegaThread;
import org.zennoza.util.PostCreator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Leo extends BasicService implements ServiceLifecycle {
	/**
	 * Shared by all instances; each constructor call strips its appenders and re-adds the one file
	 * appender, so that appender is never attached twice.
	 */
	private static Logger logger = Logger.getLogger("Leo");
	
	/**
	 * Read once at class load and used only to build the static appender below.
	 */
	private static String logFileName = getSystemProperty("leo.log.file", "LEO_LOG_FILE");

	
	/**
	 * Static, so every Leo instance writes to the same log file.
	 */
	private static FileAppender appender = newAppender(logFileName);

	
	// xsl file for transforming OMDoc to PosT
	public String omdoc2postXslFile = getSystemProperty("omdoc.post.xsl", "OMDOC_POST_XSL");
	/**
	 * Directory that MyResolver prefixes to every href the stylesheet asks for.
	 */
	public String xslHomeDir = getSystemProperty("omdoc.xsl.home", "XSL_HOME");
	/**
	 * Static, but reassigned from OWLJDom.getInstance() in every constructor call.
	 */
	private static OWLJDom   owlJDom;
	private static OntoReasoner reasoner;
	
	
	/**
	 * Created eagerly but not started; init or test starts it, and provePostProblem may replace it
	 * after a startup timeout.
	 */
	private static OmegaThread   theInstance = new OmegaThread("Leo");
	
	private static String proofConcept = "TstpCnfBrFPRefutation";
	
	private static String servXmlBase="http://www.zennoza.org/trans/Leo#";
	
	private String cnfID;
	
	private static String defaultStrategy = "ext-input-recursive";
	
	// avoid concurrent access to Omega thread
	private boolean busy;

	/**
	 * Set by init; the cast throws ClassCastException if the context is of another type.
	 */
	public ServletEndpointContext endpointContext;
	
	/**
	 * Seconds used when neither the call's time argument nor the problem's timeRes yields a
	 * nonzero value.
	 */
	private static final int defaultTime=100;
	
	/**
	 * Numbers the dump files of the OMDoc path; it is incremented before the first write, so one
	 * call's two files share a number, e.g. HoSet-omdoc1 and HoSet-post1.
	 */
	private int counter = 0;
	
	private Transformer transformer;

	/**
	 * Written as the system element and used as the result ID prefix, e.g. LEO_3_ followed by the
	 * current milliseconds.
	 */
	private static final String name="LEO_3";
	
	private static final String resultConcept="ProverResult";

	
	public Leo() {
		mkTempDir("hoSetDefsElimService");
		owlJDom = OWLJDom.getInstance();
		logger.setLevel(Level.ALL);
		logger.removeAllAppenders();
		logger.addAppender(appender);
		busy=false;
	}


	/**
	 * "Initializes" the Service object ... ;) Pass a javax.xml.rpc.server.ServletEndpointContext
	 * on <code>context</code>.
	 */

	public void init(Object context) throws ServiceException{
		// context.getClass() throws NullPointerException on a null context before the cast is
		// reached.
		logger.debug("context : "+context.getClass().getName());
		endpointContext = (ServletEndpointContext)context;
		// A terminated Java thread cannot be started again, so a fresh OmegaThread takes its
		// place.
		if (theInstance == null || theInstance.getState() == Thread.State.TERMINATED)  {
			theInstance = new OmegaThread("Leo");
		}
		// isAlive is false both for a new and for a terminated thread; the check above has already
		// replaced a terminated one, so start runs only on a new thread.
		if (!theInstance.isAlive()) theInstance.start();
	}
	
	public void destroy(){
		logger.debug("destroy() method being called!");
	}
	
	private synchronized void busy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Namespace-aware reader with external general and parameter entities and external DTD loading
	 * switched off; it feeds the OMDoc text into the XSLT transform.
	 */
	private static XMLReader newXmlReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf.newSAXParser().getXMLReader();
	}
	
	/**
	 * lets Leo try to prove an omdoc problem
	 */
	public synchronized String proveOmdocProblem(String proveProblem, String time) throws TransformerException {
		logger.debug("[LEO] : " + proveProblem);
		String probId=null;
		String timeResIndi;
		String result=null;
		String status=null;
		String output="";
		String omdoc=null;
		String postProb=null;
		int timeSec=0;
		
		// Both start times go into the time resource of the success or failure document.
		long startMillis 
				= System.currentTimeMillis();
		long startCpuMillis 
				= JProf.getCurrentThreadCpuMillis();
		
		// A second caller gets an immediate failure document instead of waiting.
		if (busy) {
			// give a quick failure
			return owlJDom.createFailure(probId,startMillis,startCpuMillis, 
					"Sorry, LEO is too busy right now! Call again later.");
		}
		// Polls without sleeping for up to 10000 ms; the check after the loop turns a timeout into
		// a failure.
		while (!theInstance.isReady()) {
			if (System.currentTimeMillis()- startMillis > 10000) {
				break;
			}
		}
		if (!theInstance.isReady()) {
			return owlJDom.createFailure(probId,startMillis,startCpuMillis, "Sorry, LEO is not ready yet! Call again later.");
		}
		
		boolean addIndi = false;
		OntoReasoner reasoner = null;

		try {
			// Set inside try, so the finally block clears it on every exit path, returns included.
			busy(true);
			// the omdoc file is given to us as an indi
			reasoner = PellReasoner.getNewReasoner();
			reasoner.tellIndividual(proveProblem);
			addIndi = true;

			Element indi = owlJDom.getRootElement(proveProblem);
			String xmlBase 
				= indi.getAttributeValue("base", Namespace.XML_NAMESPACE);
			logger.debug("[LEO] : " +  indi);
			// Two checks: a child of the concept's name in the MW namespace, then the
			// OMDOC_PROBLEM path must select an element.
			if (!owlJDom.hasChild(indi, "OmdocProvingProblem", OWLJDom.MW_NS)) {
				return owlJDom.createFailure(probId,startMillis,startCpuMillis, "The proving problem given to tstp2Cnf must be an individual of the concept TstpFOFProblem");
			}
			else {
				Element omdPropr = (Element) OWLJDom.OMDOC_PROBLEM.selectSingleNode(indi);
				if (omdPropr == null)  {
					return owlJDom.createFailure(probId,startMillis,startCpuMillis, "The problem given to Leo must be an individual of the concept OmdocProvingProblem");
				}

				// Plain concatenation of xml:base and rdf:ID with no separator added, so the base
				// must carry its own trailing separator.
				probId=xmlBase+owlJDom.valueOf(OWLJDom.RDF_ID, omdPropr);
				logger.debug("[LEO] prob ID: "+ probId);

				URI probURI=URI.create(probId);
				omdoc=reasoner.valueOf("formalDescription", probURI);
				logger.debug("[LEO] FOF: "+ omdoc);
				
				// An empty or missing description is thrown, so the catch below turns it into a
				// "Some error occurred" failure.
				if (omdoc==null||omdoc.equals("")) {
					throw new Exception("Omdoc problem is of wrong type!");
				}
				
				Element omdocRoot = owlJDom.getRootElement(omdoc);
				
				// Raw OMDoc is dumped under msHome/etc/data/omdoc before the transform, so it is
				// kept even if the transform fails.
				writeFile(msHome+"/etc/data/omdoc/HoSet-omdoc"+(++counter), omdoc);
				
				StringWriter sw=new StringWriter();

				System.out.println("omdoc: \n"+omdoc);
				System.out.println("omdoc root: \n"+omdocRoot);

				// The stylesheet is read as text; the transformer is compiled from the reader sR.
				String omd2pXml=readFile(omdoc2postXslFile);
				StringReader sR=new StringReader(omd2pXml);
				StreamSource xslSource=new StreamSource(sR);
				
				TransformerFactory tFactory=TransformerFactory.newInstance();
				// The resolver must be set before newTransformer so hrefs met while compiling the
				// stylesheet resolve against xslHomeDir.
				tFactory.setURIResolver(new MyResolver());
				// A new transformer is compiled on every call and kept in the field.
				transformer = tFactory.newTransformer(new StreamSource(sR));	
				
				System.out.println("trafo: "+transformer.getClass().getName());
				
				// Writes the PosT text produced from the OMDoc into sw.
				transformer.transform(new SAXSource(newXmlReader(), new InputSource(new StringReader(omdoc))), new StreamResult(sw));
				
				writeFile(msHome+"/etc/data/omdoc/HoSet-post"+counter, sw.toString());
				postProb=sw.toString();
				System.out.println("post: \n"+postProb);
				
				Element proveTime = owlJDom.getRootElement(time);

				// NaN when the time document holds no wall-clock value.
				Double proveTimeS = (Double)OWLJDom.TIME_RESOURCE_WC.numberValueOf(proveTime);	
				
				// intValue truncates, e.g. 30.9 becomes 30; any value below 1 becomes 0 and falls
				// back below.
				if (!proveTimeS.isNaN()) timeSec=proveTimeS.intValue();
				
				// fall back to the time resource of the problem
				if (timeSec==0) { 
					// Falls back to the problem's timeRes individual; its wallClockTime must parse
					// as an int, so a value like 30.0 throws NumberFormatException and yields a
					// failure.
					timeResIndi = reasoner.valueOf("timeRes", probURI);
					logger.debug(timeResIndi);
					if (timeResIndi==null) {
						timeSec=defaultTime;
					}					else {
						timeSec = Integer.parseInt(reasoner.valueOf("wallClockTime", timeResIndi));
					}
					
				}
	
				logger.info("[LEO] time: " + timeSec);
			
				// Blocks until the prover thread answers, with the fixed strategy and the chosen
				// seconds.
				result = theInstance.callLeo(postProb,defaultStrategy, timeSec);
				

				// Only the exact answer PROOF maps to Theorem; any other answer gives Unknown.
				if (result.equals("PROOF")) status="Theorem";
				else status="Unknown";
				output="";
				

				
				return createResult  
		   (probId, status, output, startMillis, startCpuMillis);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.debug("[LEO] " + e);
			// log exception
			return owlJDom.createFailure
				(probId,startMillis,startCpuMillis, 
				 "Some error occurred: " + e.getMessage());
		}
		finally {
			// probId is still null when the concept checks fail, so in that case nothing is untold
			// from the fresh reasoner.
			if (addIndi && probId != null)  {
				logger.debug("untelling indi");
				reasoner.untellIndividual(probId);
			}
			busy(false);
		}
	}
	
	
	/**
	 * lets Leo try to prove a post problem
	 */
	public synchronized String provePostProblem(String proveProblem, String time) throws TransformerException {
		logger.debug("[LEO] : " + proveProblem);
		String probId=null;
		String timeResIndi;
		String result=null;
		String output="";
		
		long startMillis 
				= System.currentTimeMillis();
		long startCpuMillis 
				= JProf.getCurrentThreadCpuMillis();
		
		if (busy) {
			// give a quick failure
			return owlJDom.createFailure(probId,startMillis,startCpuMillis, 
					"Sorry, LEO is too busy right now! Call again later.");
		}
		// Unlike the OMDoc path, waits in 1000 ms steps; wait releases this object's monitor
		// between checks.
		while (!theInstance.isReady()) {
			try {
				System.out.println("not ready");
				if (System.currentTimeMillis()- startMillis <= 10000) {
					synchronized (this) {
						wait(1000);
					}
					continue;
				}
				// After 10000 ms the stuck thread is shut down and a fresh one started, but this
				// call still fails and the caller must retry.
				theInstance.shutdown();
				theInstance = new OmegaThread("Leo");
				theInstance.start();
				return owlJDom.createFailure(probId,startMillis,startCpuMillis, "Sorry, LEO did not startup properly!");
			}
			catch (Exception e) {
				e.printStackTrace();
				return owlJDom.createFailure(probId,startMillis,startCpuMillis, "Sorry, LEO did not startup properly!");
			}
		}
		// Reached only when the loop ends because the thread became ready.
		if (!theInstance.isReady()) {
			return owlJDom.createFailure(probId,startMillis,startCpuMillis, "Sorry, LEO did not startup properly!");
		}
		
		boolean addIndi = false;
		OntoReasoner reasoner = null;

		try {
			busy(true);
			// the post problem is given to us as an indi
			reasoner = PellReasoner.getNewReasoner();
			reasoner.tellIndividual(proveProblem);
			addIndi = true;

			Element indi = owlJDom.getRootElement(proveProblem);
			String xmlBase 
				= indi.getAttributeValue("base", Namespace.XML_NAMESPACE);
			logger.debug("[LEO] : " +  indi);
			if (!owlJDom.hasChild(indi, "PostProvingProblem", OWLJDom.MW_NS)) {
				return owlJDom.createFailure(probId,startMillis,startCpuMillis, "The problem given to Leo must be an individual of the concept PostProvingProblem");
			}
			else {
				Element omdPropr = (Element) OWLJDom.POST_PROBLEM.selectSingleNode(indi);
				if (omdPropr == null)  {
					return owlJDom.createFailure(probId,startMillis,startCpuMillis, "The proving problem given to Leo must be an individual of the concept PostProvingProblem");
				}

				probId=xmlBase+owlJDom.valueOf(OWLJDom.RDF_ID, omdPropr);
				logger.debug("[LEO] prob ID: "+ probId);

				URI probURI=URI.create(probId);
				// The PosT text is taken as it stands; no XSLT step runs on this path.
				String postProblem=reasoner.valueOf("formalDescription", probURI);
				logger.debug("[LEO] POST: "+ postProblem);
				
				if (postProblem==null||postProblem.equals("")) {
					throw new Exception("Post problem is not valid!");
				}

				Element proveTime = owlJDom.getRootElement(time);
				
				// Resolved the same way as on the OMDoc path: call argument, then timeRes, then
				// defaultTime.
				int timeSec=0;
				
				Double proveTimeS = (Double)OWLJDom.TIME_RESOURCE_WC.numberValueOf(proveTime);	
				
				if (!proveTimeS.isNaN()) timeSec=proveTimeS.intValue();
				
				// fall back to the time resource of the problem
				if (timeSec==0) { 
					timeResIndi = reasoner.valueOf("timeRes", probURI);
					logger.debug(timeResIndi);
					if (timeResIndi==null) {
						timeSec=defaultTime;
					}					else {
						timeSec = Integer.parseInt(reasoner.valueOf("wallClockTime", timeResIndi));
					}
					
				}
	
				logger.info("[LEO] time: " + timeSec);
			
				// As on the omdoc path, only the exact answer "PROOF" counts as Theorem.
				result = theInstance.callLeo(postProblem,defaultStrategy, timeSec);
				
				output="";
				
			return createResult  
			   (probId, result.equals("PROOF") ? "Theorem" : "Unknown", output, startMillis, startCpuMillis);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.debug("[LEO] " + e);
			// log exception
			return owlJDom.createFailure
				(probId,startMillis,startCpuMillis, 
				 "Some error occurred: " + e.getMessage());
		}
		finally {
			if (addIndi && probId != null)  {
				logger.debug("untelling indi");
				reasoner.untellIndividual(probId);
			}
			busy(false);
		}
	}
	
	
	/**
	 * Builds an rdf:RDF root with xml:base set to the MW namespace URI, holding one ProverResult
	 * with resultFor, status, system and time, plus a copy of the time individual as a sibling;
	 * any exception returns a failure document.
	 */
	public String createResult(String problem,
			String status, String output, long startMillis, long startCpuMillis) {
		try {
			Element rdf = new Element("RDF", OWLJDom.RDF_NS);
			rdf.addNamespaceDeclaration(OWLJDom.MW_NS);
			rdf.setAttribute("base", OWLJDom.MW_NS.getURI(), Namespace.XML_NAMESPACE);
			
			Element result = new Element(resultConcept, OWLJDom.MW_NS);
			result.setAttribute("ID", name+"_"+System.currentTimeMillis(), 
													OWLJDom.RDF_NS);
			Element resultFor 
				 = new Element("resultFor", OWLJDom.MW_NS);
			resultFor.setAttribute("resource", problem, OWLJDom.RDF_NS);
			result.addContent(resultFor);
			Element statusElement 
				= new Element("status", OWLJDom.MW_NS);
			statusElement.setAttribute
				("resource", "http://www.zennoza.org/owl/status.owl#" + status, OWLJDom.RDF_NS);
			result.addContent(statusElement);
			Element systemElement 
				= new Element("system", OWLJDom.MW_NS);
			systemElement.addContent(name);
			result.addContent(systemElement);
			
			Element time = new Element("time", OWLJDom.MW_NS);
			Element timeIndi 
				= OWLJDom.createTimeResource(startMillis, startCpuMillis);
			time.addContent(timeIndi);
			result.addContent(time);
			// Output is left out when null or empty; both proving methods pass an empty string, so
			// their results carry no output element.
			if (!(output==null||(output.equals("")))) {
				Element out = new Element("output", OWLJDom.MW_NS);
				out.addContent(output);
				result.addContent(out);
			}
			rdf.addContent(result);
			// Cloned because timeIndi already sits under time, and a JDOM element can have only
			// one parent.
			rdf.addContent((Element)timeIndi.clone());
			
			return owlJDom.newXMLDocument(rdf);	
		}
		catch (Exception e) {
			e.printStackTrace();
			return owlJDom.createFailure
										(problem, startMillis, startCpuMillis, 
																e.getMessage());
		}
	}

	/**
	 * shutdown Leo
	 */
	public void shutdown() {
		// The thread is static, so this stops proving for every instance, not just this one.
		if (theInstance != null) theInstance.shutdown();
		removeTempDir();
	}

	/**
	 * just some test so far
	 * @return res
	 */
	public String test() {
		try {
			String res=null;
			// Starts the thread only if it was never started.
			if (theInstance.getState() == Thread.State.NEW) theInstance.start();
			
			String time=owlJDom.createTimeIndi(100,100);
			Element indi=null;
			String fName=null;
			PostCreator creator=new PostCreator();
			String[] files={"SET-014+4-3",
					"SET-067+1-3",
					"SET-086+1-3",
					"SET-580+3-3",
					"SET-624+3-3",
					"SET-630+3-3",
					"SET-640+3-3",
					"SET-646+3-3",
					"SET-647+3-3",
					"SET-648+3-3",
					"SET-649+3-3",
					"SET-651+3-3",
					"SET-657+3-3",
					"SET-670+3-3",
					"SET-672+3-3",
					"SET-680+3-3",
					"SET-683+3-3",
					"SET-684+3-3",
					"SET-686+3-3",
					"SET-716+4-3",
					"SET-747+4-3"};
			
			String[] files2={"SET-014+4-3",
					"SET-067+1-3",
					"SET-086+1-3",
					"SET-143+3-3",
					"SET-143+4-3",
					"SET-171+3-3",
					"SET-580+3-3",
					"SET-601+3-3",
					"SET-606+3-3",
					"SET-607+3-3",
					"SET-609+3-3",
					"SET-611+3-3",
					"SET-612+3-3",
					"SET-614+3-3",
					"SET-615+3-3",
					"SET-623+3-3",
					"SET-624+3-3",
					"SET-630+3-3",
					"SET-640+3-3",
					"SET-646+3-3",
					"SET-647+3-3",
					"SET-648+3-3",
					"SET-649+3-3",
					"SET-651+3-3",
					"SET-657+3-3",
					"SET-669+3-3",
					"SET-670+3-3",
					"SET-671+3-3",
					"SET-672+3-3",
					"SET-673+3-3",
					"SET-680+3-3",
					"SET-683+3-3",
					"SET-684+3-3",
					"SET-686+3-3",
					"SET-716+4-3",
					"SET-741+4-3",
					"SET-747+4-3",
					"SET-764+4-3"};
			String[] files3={"SET-630+3-3"};
			String files4[];
			files4=files3;
			
			
			// files4 aliases files3, so only one problem runs; the result of the last problem is
			// returned, or null on any exception.
			for(int i=0;i<files4.length;i++) {
			 
			// Problems are read from msHome/examples/post/eval and converted to an OWL problem
			// individual by PostCreator.
			fName=msHome+"/examples/post/eval/"+(files4[i])+".post";
			String problem=creator.postFile2OWLProblem(fName);				
				res=provePostProblem(problem,time);					
				System.out.println(files4[i]+'\n'+res);
			}
			return res;
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Runs the service locally without a servlet container; the 2000 ms pause gives the prover
	 * thread time to start before test.
	 */
	public static void main(String[] args) throws Exception {
		Leo reg = new Leo();
		reg.init(new ServletEndpointContextImpl());
		waitMillis(2000);
		reg.test();
		reg.shutdown();
		System.exit(0);
	}

	/**
	 * Inner class so it can read xslHomeDir; the base argument is ignored and href is joined to
	 * the directory with a slash.
	 */
	class MyResolver implements URIResolver{

		public Source resolve(String href, String base) {
			System.out.println("href: "+href);
			System.out.println("base: "+base);
			File f=new File(xslHomeDir+"/"+href);
			return new StreamSource(f);
		}
}
}
