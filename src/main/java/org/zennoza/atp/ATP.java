/*
 * Base class for prover services that takes an OWL/RDF description of a proving problem and
 * returns an RDF result document. TPTP and OMDoc strings are first turned into such a description,
 * so every entry point ends in proveProblemWithOptions or proveProblemXml. Those methods tell the
 * problem individual to this instance's reasoner and query it for language, format and time limit.
 * They get the formula as a file, call the overridable callProver, normalise its status word and
 * pass everything to createResult. The individual is untold in a finally block. The logger,
 * appender and TSTPCreator are static and shared by all instances.
 */
package org.zennoza.atp;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.util.TSTPCreator;

/**
 *  Super class of all automated theorem provers. Provides basic functionality
 *  like communication with the ontology reasoner and methods to unify the output
 *  of different provers.
 *
 */

public class ATP extends BasicService {
	
	/**
	 * Prepended to inline formula text before it is written to a temporary file in
	 * proveProblemWithOptions; proveProblemXml writes the text without it.
	 */
	public static final String tstpFixString = "%---------------------------------------\n";

	/**
	 * Time limit in seconds used when neither the time description nor the reasoner gives a
	 * wall-clock time.
	 */
	private int defaultTime = 60;

	/**
	 * Used only by proveProblemXml to turn the prover's proof text into the X-tagged form.
	 */
	protected TSTP2X tstp2X;
	/**
	 * Converts OMDoc input to TPTP in proveOmdocProblemWithOptions.
	 */
	protected X2TSTP x2tstp;
	protected OWLJDom owlJDom;
	/**
	 * Created per instance in the constructor, so problems told to it stay local to this prover
	 * object.
	 */
	protected OntoReasoner reasoner;
	/**
	 * Supplies the prefix of the result's rdf:ID and the text of the system element in
	 * createResult.
	 */
	protected String name;

	private static Hashtable instances = new Hashtable();
	
	/**
	 * Static, so one converter is shared by every ATP instance.
	 */
	private static TSTPCreator tstpCreator = new TSTPCreator();
	
	private Random random;
	
	/**
	 * Appears only in failure messages about the expected problem class.
	 */
	public String acceptedConcept = "TstpProblem";
	/**
	 * Element name of the result individual built in createResult.
	 */
	public String resultConcept = "TstpCNFRefutation";
	/**
	 * Element name wrapping the proof; prefixed with "X" when createResult is asked for X-tagged
	 * output.
	 */
	public String proofConcept = "TstpCnfRefutation";
	/**
	 * Same as the proof concept, but for the saturation written on a CounterSatisfiable status.
	 */
	public String saturationConcept = "TstpCnfSaturation";
	/**
	 * Appended to the ontology URI to form the calculus resource of a proof or saturation.
	 */
	public String calculusConcept = "FOResolution";

	private static Logger logger = Logger.getLogger("ATP");

	/**
	 * Resolved once at class load and handed to newAppender, so all instances log to the same
	 * file.
	 */
	private static String logFileName = getSystemProperty("atp.log.file", "ATP_LOG_FILE");

	private static FileAppender appender = newAppender(logFileName);

	/**
	 * Problems longer than this many characters go through parseLargeDocument and are reserialised
	 * before use.
	 */
	protected static int maxInputLength = 100000;

	protected static int maxOutputLength = 1000000;

	/**
	 * Proof or saturation text of this length or more is replaced by a note in createResult.
	 */
	protected static int maxProofObjLength = 80000;

	/**
	 * Seeds the random generator from the clock and gets a fresh reasoner for each instance, while
	 * the JDOM helper is a shared instance.
	 */
	public ATP() {
		random = new Random(System.currentTimeMillis());
		tstp2X = new TSTP2X();
		x2tstp = new X2TSTP();
		owlJDom = OWLJDom.getInstance();
		reasoner = PellReasoner.getNewReasoner();

		// The second call wins, so the logger ends at level OFF.
		logger.setLevel(Level.ALL);
		logger.setLevel(Level.OFF);

		// avoid adding the shared appender again for every new instance
		if (!logger.getAllAppenders().hasMoreElements())
			logger.addAppender(appender);
	}

	/**
	 * The method for calling the prover.
	 * 
	 * @param file
	 *			  A file that can be given to the prover for reading a problem as TPTP
	 *			input format.
	 * @param language
	 *			  The name of the logic that has to be used.
	 * @param format
	 *			  The name of the logic the problem is formulated in.
	 * @param timeLimit
	 *			  The time limit in seconds.
	 * @param options
	 *			  A command-line option string that can be passed to the prover.
	 * @return An array with the following entries
	 * <ol>
	 * <li>status word of the internal prover or null
	 * <li>prover output or null
	 * <li>entire output or null
	 * <li>axioms used by the prover or null
	 * </ol>
	 * @throws TimeoutException
	 */

	public String[] callProver(File file, String language, String format,
		int timeLimit, String options) throws Exception {
		// Subclasses override this; callers read entries 0 to 2 and read entry 3 only when the
		// array is longer than 3, so a three-element array is accepted.
		return new String[] {"Failure", null, "Please override method ATP."
			+ "callProver."};
	}

	// ------------------------------------------------------------------

	/**
	 * Proves an OWL problem description without prover options.
	 */

	public String proveProblem(String problem, String timeDescription) {
		// Empty options string means no extra command-line options for the prover.
		return proveProblemWithOptions(problem, timeDescription, "");
	}

	/**
	 * Implementing the prove interface
	 */

	public String proveTPTPProblem(String tptp, Integer time) {
		return proveTPTPProblemWithOptions(tptp, time, "");
	}

	/**
	 * Implementing the prove interface
	 */

	public String proveTPTPProblemWithOptions(String tptp, Integer time,
		String options) {
		// Unboxing a null time throws NullPointerException. The same value is passed as both
		// arguments to createTimeIndi.
		int t = ((Integer) time).intValue();
		String timeInd = owlJDom.createTimeIndi(t, t);
		// The URI is built from the current milliseconds, so two calls in the same millisecond get
		// the same name.
		String problemUri = "TstpProblem_" + System.currentTimeMillis();
		String owl = tstpCreator.tstpString2OWLProblem(tptp, problemUri);
		System.out.println("owl: " + owl);
		// A null result means the TPTP text could not be turned into an OWL problem.
		if (owl != null) {
			return proveProblemWithOptions(owl, timeInd, options);
		} else
			return owlJDom.createFailure("Could not transform TPTP problem into"
				+ " an OWL individual of class TstpProvingProblem!");
	}

	/**
	 * Implementing the prove interface
	 */

	public String proveOmdocProblem(String pll, Integer time) {
		return proveOmdocProblemWithOptions(pll, time, "");
	}

	/**
	 * Implementing the prove interface
	 */

	public String proveOmdocProblemWithOptions(String pll, Integer time,
		String options) {
		String rsl = x2tstp.omdoc2TSTP(pll);
		if (rsl != null) {
			// A result containing "Line#" is treated as a translator error message, not as TPTP.
			if (rsl.indexOf("Line#") > -1)
				return owlJDom.createFailure("Could not translate OMDoc to"
					+ " TPTP format:\n" + rsl);
			else
				System.out.println("TPTP: " + rsl);
			// The println is the only statement of the else branch, so this return runs for every
			// non-null result without "Line#".
			return proveTPTPProblemWithOptions(rsl, time, options);
		} else
			return owlJDom.createFailure("Could not translate OMDoc to"
				+ " TPTP format:\n");
	}

	// ------------------------------------------------------------------

	public String proveProblemWithOptions(String problem, String timeDescription,
		String options) {
		long startMillis = System.currentTimeMillis();
		// Wall-clock and thread CPU start times are carried into the time resource of every result
		// or failure.
		long startCpuMillis = JProf.getCurrentThreadCpuMillis();
		String problemUri = null;
		// Set only after a successful tellIndividual, so the finally block untells only what was
		// told.
		boolean told = false;
		try {
			Element problemRoot;
			// For long input the parsed document is written back out, so the string told to the
			// reasoner matches the tree used here.
			if (problem != null && problem.length() > maxInputLength) {
				Document document = owlJDom.parseLargeDocument(problem);
				StringWriter writer = new StringWriter();
				new XMLOutputter().output(document, writer);
				problem = writer.toString();
				System.out.println(writer.toString());
				problemRoot = document.getRootElement();
			} else
				problemRoot = owlJDom.getRootElement(problem);
			// xml:base is joined to the rdf:ID with no separator, e.g. base "B#" and ID "P1" give
			// "B#P1", so the base must end with its own separator.
			String base = problemRoot.getAttributeValue("base", Namespace.XML_NAMESPACE);
			Element timeRoot = owlJDom.getRootElement(timeDescription);
			logger.info("... parsing, took me "
				+ (System.currentTimeMillis() - startMillis) + " msecs");
			logger.debug("[atp] : " + problemRoot + " " + owlJDom);

			// the first child carrying an rdf:ID is the problem individual
			List children = problemRoot.getChildren();
			Element problemElement = null;
			for (int k = 0; k < children.size(); k++) {
				Element child = (Element) children.get(k);
				String id = owlJDom.valueOf(OWLJDom.RDF_ID, child);
				if (id != null && id.length() > 0) {
					problemUri = base + id;
					problemElement = child;
					break;
				}
			}
			// No child had an rdf:ID, so the failure is tagged with the base instead of a problem
			// URI.
			if (problemUri == null)
				return owlJDom.createFailure(base, startMillis, startCpuMillis,
					"Problem has to be of class " + acceptedConcept + "!");
			logger.info("[ATP] prob ID: " + problemUri);
			long tellMillis = System.currentTimeMillis();
			// The reasoner queries below go by the problem URI, so the individual must be told
			// first.
			told = reasoner.tellIndividual(problem);
			logger.info("...telling individual took me "
				+ (System.currentTimeMillis() - tellMillis) + " msecs");
			if (told) {
				URI uri = URI.create(problemUri);
				Element formal = (Element) OWLJDom.PROVING_PROBLEM_FORMAL_DESCRIPTIONS
					.selectSingleNode(problemElement);
				logger.info("formal: " + formal);
				Attribute resource = formal.getAttribute("resource", OWLJDom.RDF_NS);
				File file;
				// An rdf:resource attribute names an existing file by URI; otherwise the formula
				// is inline text and is copied to a temporary .p file.
				if (resource != null) {
					file = new File(new URI(resource.getValue()));
					logger.info("formal file: " + file.getAbsolutePath());
				} else {
					String tstp = tstpFixString + formal.getText();
					logger.info("formal: " + tstp);
					file = File.createTempFile("tptp", ".p");
					logger.info("file: " + file.getAbsolutePath());
					writeFile(file, tstp);
				}
				String language = reasoner.valueOf("language", uri);
				logger.info("[ATP] lang: " + language);
				String format = reasoner.valueOf("format", uri);
				logger.info("[ATP] format: " + format);
				// The limit comes from the time description's wall-clock value truncated to int,
				// e.g. 30.7 gives 30. NaN or a value under 1, e.g. 0.4 giving 0, falls back to the
				// reasoner's timeRes and then to defaultTime.
				int timeLimit = 0;
				Double wallClock = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(timeRoot);
				if (!wallClock.isNaN())
					timeLimit = wallClock.intValue();
				if (timeLimit == 0) {
					String timeRes = reasoner.valueOf("timeRes", uri);
					logger.debug(timeRes);
					if (timeRes == null)
						timeLimit = defaultTime;
					else
						timeLimit = Integer.parseInt(reasoner.valueOf("wallClockTime", timeRes));
				}
				logger.info("[ATP] time: " + timeLimit);
				String inLogic = reasoner.valueOf("inLogic", uri);
				logger.info("[ATP] in logic: " + inLogic);
				String[] result = callProver(file, language, format, timeLimit, options);
				String status = result[0];
				String usedAxioms = null;
				// A null status from the prover is normalised so the string comparisons below
				// cannot throw.
				if (status == null)
					status = "Unknown";
				logger.info("[ATP] status : " + status);
				// In FOF format the prover refutes the negated conjecture, so Unsatisfiable
				// becomes Theorem and Satisfiable becomes CounterSatisfiable.
				if (format != null && format.equals("http://www.zennoza.org/owl/zennoza.owl#FOF")) {
					if (status.equals("Unsatisfiable"))
						status = "Theorem";
					else if (status.equals("Satisfiable"))
						status = "CounterSatisfiable";
				}
				// Only an Unknown status with full output present is checked against the FINAL
				// WATCH timing.
				if (status.equals("Unknown") && result[2] != null && checkForTimeout(result[2], timeLimit))
					status = "Timeout";
				// The fourth entry, the used axioms, is optional.
				if (result.length > 3)
					usedAxioms = result[3];
				// Entry 1 becomes the proof or saturation text and entry 2 the raw output; the
				// result is not X-tagged.
				return createResult(problemUri, status, result[2], startMillis, startCpuMillis,
					result[1], false, usedAxioms);
			}
			// Reached when tellIndividual returns false.
			return owlJDom.createFailure(problemUri, startMillis, startCpuMillis,
				"Problem has to be valid RDF description of an individual of OWL class "
					+ acceptedConcept + "!");
		} catch (TimeoutException e) {
			// A timeout is reported as a normal result with status Timeout and no output, not as a
			// failure.
			return createResult(problemUri, "Timeout", null, startMillis, startCpuMillis,
				null, false, null);
		} catch (Exception e) {
			e.printStackTrace();
			return owlJDom.createFailure(problemUri, startMillis, startCpuMillis,
				"Error: " + e.getMessage());
		} finally {
			// Runs on every return after a successful tell, including the exception paths, so
			// problem individuals do not pile up in the reasoner.
			if (told && problemUri != null) {
				long untellMillis = System.currentTimeMillis();
				reasoner.untellIndividual(problemUri);
				logger.info("deleting individual took me "
					+ (System.currentTimeMillis() - untellMillis) + " msecs");
				System.gc();
			}
		}
	}

	/**
	 * Same flow as proveProblemWithOptions, with these differences: a 200000-character threshold,
	 * no TSTP prefix line, no options, and deletion of the temporary file. Only Unsatisfiable is
	 * mapped in FOF, there is no timeout check and no used axioms, and the proof is converted and
	 * X-tagged.
	 */
	public String proveProblemXml(String problem, String timeDescription) {
		long startMillis = System.currentTimeMillis();
		long startCpuMillis = JProf.getCurrentThreadCpuMillis();
		String problemUri = null;
		boolean told = false;
		File file = null;
		try {
			Element problemRoot;
			if (problem != null && problem.length() > 200000) {
				Document document = owlJDom.parseLargeDocument(problem);
				StringWriter writer = new StringWriter();
				new XMLOutputter().output(document, writer);
				problem = writer.toString();
				problemRoot = document.getRootElement();
			} else
				problemRoot = owlJDom.getRootElement(problem);
			String base = problemRoot.getAttributeValue("base", Namespace.XML_NAMESPACE);
			Element timeRoot = owlJDom.getRootElement(timeDescription);
			logger.info("... parsing, took me "
				+ (System.currentTimeMillis() - startMillis) + " msecs");
			logger.debug("[atp] : " + problemRoot + " " + owlJDom);

			// the first child carrying an rdf:ID is the problem individual
			List children = problemRoot.getChildren();
			Element problemElement = null;
			for (int k = 0; k < children.size(); k++) {
				Element child = (Element) children.get(k);
				String id = owlJDom.valueOf(OWLJDom.RDF_ID, child);
				if (id != null && id.length() > 0) {
					problemUri = base + id;
					problemElement = child;
					break;
				}
			}
			if (problemUri == null)
				return owlJDom.createFailure(base, startMillis, startCpuMillis,
					"Problem has to be of class " + acceptedConcept + "!");
			logger.info("[ATP] prob ID: " + problemUri);
			long tellMillis = System.currentTimeMillis();
			told = reasoner.tellIndividual(problem);
			logger.info("...telling individual took me "
				+ (System.currentTimeMillis() - tellMillis) + " msecs");
			logger.debug("valid OWL?: " + told);
			if (told) {
				URI uri = URI.create(problemUri);
				Element formal = (Element) OWLJDom.PROVING_PROBLEM_FORMAL_DESCRIPTIONS
					.selectSingleNode(problemElement);
				Attribute resource = formal.getAttribute("resource", OWLJDom.RDF_NS);
				if (resource != null) {
					try {
						URI fileUri = URI.create(resource.getValue());
						// An unparsable resource URI is swallowed, leaving file null when it is
						// passed to callProver.
						file = new File(fileUri);
					} catch (Exception e) {}
				} else {
					String text = formal.getText();
					file = File.createTempFile("tstp", ".p");
					writeFile(file, text);
				}
				String language = reasoner.valueOf("language", uri);
				logger.info("[ATP] lang: " + language);
				String format = reasoner.valueOf("format", uri);
				logger.info("[ATP] format: " + format);
				int timeLimit = 0;
				Double wallClock = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(timeRoot);
				if (!wallClock.isNaN())
					timeLimit = wallClock.intValue();
				if (timeLimit == 0) {
					String timeRes = reasoner.valueOf("timeRes", uri);
					logger.debug(timeRes);
					if (timeRes == null)
						timeLimit = defaultTime;
					else
						timeLimit = Integer.parseInt(reasoner.valueOf("wallClockTime", timeRes));
				}
				logger.info("[ATP] time: " + timeLimit);
				String inLogic = reasoner.valueOf("inLogic", uri);
				logger.info("[ATP] in logic: " + inLogic);
				String[] result = callProver(file, language, format, timeLimit, "");
				// Only the temporary file created here is deleted; a file named by the resource
				// attribute is left alone.
				if (file != null && resource == null)
					file.delete();
				String status = result[0];
				if (status == null)
					status = "Unknown";
				logger.info("[ATP] status : " + status);
				if (format != null && format.equals("http://www.zennoza.org/owl/zennoza.owl#FOF")
					&& status.equals("Unsatisfiable"))
					status = "Theorem";
				// The prover's proof text, which may be null, is converted before being placed in
				// the X-tagged result.
				String xProof = tstp2X.tstp2XTstp(result[1]);
				return createResult(problemUri, status, result[2], startMillis, startCpuMillis,
					xProof, true, null);
			}
			return owlJDom.createFailure(problemUri, startMillis, startCpuMillis,
				"Problem has to be valid RDF description of an individual of OWL class "
					+ acceptedConcept + "!");
		} catch (TimeoutException e) {
			return createResult(problemUri, "Timeout", null, startMillis, startCpuMillis,
				null, true, null);
		} catch (Exception e) {
			e.printStackTrace();
			return owlJDom.createFailure(problemUri, startMillis, startCpuMillis,
				"Error: " + e.getMessage());
		} finally {
			if (told && problemUri != null) {
				long untellMillis = System.currentTimeMillis();
				reasoner.untellIndividual(problemUri);
				logger.info("deleting individual took me "
					+ (System.currentTimeMillis() - untellMillis) + " msecs");
			}
		}
	}

	/**
	 * Reads the status word from the "% Result" line of a TSTP output.
	 */
	protected String extractStatusFromTSTP(String tstp) {
		// Returns the first word after the 15-character prefix of the first matching line, e.g. "%
		// Result     : Theorem 0.5s" gives "Theorem". Returns null when no line matches; a line of
		// exactly 15 characters is skipped.
		String[] lines = tstp.split("\n");
		for (int k = 0; k < lines.length; k++) {
			if (lines[k].length() > 15 && lines[k].substring(0, 15).equals("% Result     : ")) {
				String result = lines[k].substring(15).trim();
				String[] words = result.split(" ");
				if (words.length > 1)
					return words[0];
				return result;
			}
		}
		return null;
	}

	/**
	 * Treats the run as timed out when the times reported in the
	 * "FINAL WATCH:" line are close to the time limit.
	 */
	protected boolean checkForTimeout(String output, int timeLimit) {
		// Splits on single spaces, so in "FINAL WATCH: 59.5 s 60.2 s" words 2 and 4 are 59.5 and
		// 60.2; extra spaces shift these indices.
		float limit = timeLimit;
		String[] lines = output.split("\n");
		for (int k = 0; k < lines.length; k++) {
			if (lines[k].length() > 12 && lines[k].startsWith("FINAL WATCH:")) {
				String[] words = lines[k].split(" ");
				try {
					Float first = new Float(words[2].trim());
					Float second = new Float(words[4].trim());
					float firstDiff = Math.abs(first.floatValue() - limit);
					float secondDiff = Math.abs(second.floatValue() - limit);
					// && binds tighter than ||. With limit 60: first 59.5 (diff 0.5) gives true;
					// first 57.5 (diff 2.5) with second 59.6 (diff 0.4) gives true; first 50 gives
					// false.
					if (firstDiff <= 1.0 || firstDiff <= 3.0 && secondDiff <= 1.0)
						return true;
					return false;
				} catch (NumberFormatException e) {
					// An unparsable number makes the scan go on to later lines; the first parsable
					// FINAL WATCH line decides.
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Builds an rdf:RDF root with xml:base set to the MW namespace URI. It holds a result
	 * individual with resultFor, status, system, an optional proof or saturation, time and
	 * optional output. Any exception becomes a failure document instead.
	 */
	public String createResult(String problemUri, String status, String proverOutput,
		long startMillis, long startCpuMillis, String vampireProof, boolean beXTagged,
		String usedAxioms) {
		try {
			Element rdfElement = new Element("RDF", OWLJDom.RDF_NS);
			rdfElement.addNamespaceDeclaration(OWLJDom.MW_NS);
			rdfElement.setAttribute("base", OWLJDom.MW_NS.getURI(), Namespace.XML_NAMESPACE);
			Element resultElement = new Element(resultConcept, OWLJDom.MW_NS);
			resultElement.setAttribute("ID", name + "_" + System.currentTimeMillis(),
				OWLJDom.RDF_NS);
			Element resultForElement = new Element("resultFor", OWLJDom.MW_NS);
			resultForElement.setAttribute("resource", problemUri, OWLJDom.RDF_NS);
			resultElement.addContent(resultForElement);
			Element statusElement = new Element("status", OWLJDom.MW_NS);
			statusElement.setAttribute("resource",
				"http://www.zennoza.org/owl/status.owl#" + status, OWLJDom.RDF_NS);
			resultElement.addContent(statusElement);
			Element systemElement = new Element("system", OWLJDom.MW_NS);
			systemElement.addContent(name);
			resultElement.addContent(systemElement);
			// Text starting with "ERROR:" gets a "% " prefix, turning it into a TSTP comment line.
			// The length check guards the six-character substring.
			if (vampireProof != null && vampireProof.length() > 5
				&& vampireProof.substring(0, 6).equals("ERROR:"))
				vampireProof = "% " + vampireProof;
			// A proof is written only when text exists and the status is Theorem or Unsatisfiable.
			// A CounterSatisfiable status always gets a saturation, with a note if the text is
			// missing. Any other status gets neither.
			if (vampireProof != null && (status.equals("Theorem") || status.equals("Unsatisfiable"))) {
				Element proofElement = new Element("proof", OWLJDom.MW_NS);
				Element conceptElement;
				if (beXTagged)
					conceptElement = new Element("X" + proofConcept, OWLJDom.MW_NS);
				else
					conceptElement = new Element(proofConcept, OWLJDom.MW_NS);
				Element proofBody = new Element("formalProof", OWLJDom.MW_NS);
				// With the 80000 limit, text of 79999 characters is included and text of 80000 is
				// replaced by a note. The note is an XML comment when X-tagged and a percent
				// comment otherwise.
				if (vampireProof.length() < maxProofObjLength) {
					proofBody.addContent("\n");
					proofBody.addContent(vampireProof);
				} else if (beXTagged) {
					proofBody.addContent("<!-- The proof object of the system was bigger than "
						+ maxProofObjLength + " characters and has therefore been attached. -->");
				} else {
					proofBody.addContent("%  The proof object of the system was bigger than  "
						+ maxProofObjLength + " characters and has therefore been attached.");
				}
				conceptElement.addContent(proofBody);
				Element calculusElement = new Element("calculus", OWLJDom.MW_NS);
				calculusElement.setAttribute("resource",
					"http://www.zennoza.org/owl/zennoza.owl#" + calculusConcept, OWLJDom.RDF_NS);
				Element proofOfElement = new Element("proofOf", OWLJDom.MW_NS);
				proofOfElement.setAttribute("resource", problemUri, OWLJDom.RDF_NS);
				conceptElement.addContent(calculusElement);
				conceptElement.addContent(proofOfElement);
				if (usedAxioms != null) {
					Element axiomsElement = new Element("axioms", OWLJDom.MW_NS);
					axiomsElement.addContent(usedAxioms.trim());
					conceptElement.addContent(axiomsElement);
				}
				proofElement.addContent(conceptElement);
				resultElement.addContent(proofElement);
			} else if (status.equals("CounterSatisfiable")) {
				Element saturationElement = new Element("saturation", OWLJDom.MW_NS);
				Element conceptElement;
				if (beXTagged)
					conceptElement = new Element("X" + saturationConcept, OWLJDom.MW_NS);
				else
					conceptElement = new Element(saturationConcept, OWLJDom.MW_NS);
				Element saturationBody = new Element("formalSaturation", OWLJDom.MW_NS);
				// Unlike the proof branch, null text lands here too and produces the size note.
				if (vampireProof != null && vampireProof.length() < maxProofObjLength) {
					saturationBody.addContent("\n");
					saturationBody.addContent(vampireProof);
				} else if (beXTagged) {
					saturationBody.addContent("<!-- The saturation found by the system was bigger than "
						+ maxProofObjLength + " characters and has therefore been attached. -->");
				} else {
					saturationBody.addContent("%  The saturation found by the system was bigger than  "
						+ maxProofObjLength + " characters and has therefore been attached.");
				}
				conceptElement.addContent(saturationBody);
				Element calculusElement = new Element("calculus", OWLJDom.MW_NS);
				calculusElement.setAttribute("resource",
					"http://www.zennoza.org/owl/zennoza.owl#" + calculusConcept, OWLJDom.RDF_NS);
				Element saturationOfElement = new Element("saturationOf", OWLJDom.MW_NS);
				saturationOfElement.setAttribute("resource", problemUri, OWLJDom.RDF_NS);
				conceptElement.addContent(calculusElement);
				conceptElement.addContent(saturationOfElement);
				saturationElement.addContent(conceptElement);
				resultElement.addContent(saturationElement);
			}
			Element timeElement = new Element("time", OWLJDom.MW_NS);
			// The same time resource appears inside the time element and, as a clone, at the top
			// level, because a JDOM element can have only one parent.
			Element timeResource = OWLJDom.createTimeResource(startMillis, startCpuMillis);
			timeElement.addContent(timeResource);
			resultElement.addContent(timeElement);
			if (proverOutput != null) {
				Element outputElement = new Element("output", OWLJDom.MW_NS);
				outputElement.addContent(proverOutput);
				resultElement.addContent(outputElement);
			}
			rdfElement.addContent(resultElement);
			rdfElement.addContent((Element) timeResource.clone());
			return owlJDom.newXMLDocument(rdfElement);
		} catch (Exception e) {
			e.printStackTrace();
			return owlJDom.createFailure(problemUri, startMillis, startCpuMillis, e.getMessage());
		}
	}

	/**
	 * No-op in this class; it releases nothing, including the reasoner.
	 */
	public void shutdown() {
	}
}
