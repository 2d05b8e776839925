/*
 * Executes a Golog program, given as XML, against a query and returns an RDF reply. executeProgram
 * resets all per-run state, binds the head's program variables to the query inputs, runs the first
 * body element through executeRec, and then gathers the output variables' JDOM bindings together
 * with the accumulated time figures. executeRec works by the element name: it runs sequences and
 * conditionals, picks a random branch for choice, runs split and split_join branches in
 * ExecutionThread instances, and for appl invokes a registered service, binds its outputs and
 * asserts its effects in the reasoner. Each thread's executor gets the same binding tables,
 * reasoner and registry, so parallel branches write into shared state.
 */
package org.zennoza.broker;

import dk.almeren.tc.JProf;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.owls.OWLSParser;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.serv.Effect;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.PreCondition;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;
import org.mindswap.owls.process.AtomicProcess;
import org.mindswap.query.ValueMap;

/**
 * implements the execution engine for golog programs.
 */
public class GologExecutor extends BasicService {

	private boolean
		execAllChoices = false;

	// Have the logger log into some specific file
	private static Logger
		logger = Logger.getLogger("GologExecutor");

	/**
	 * Shared by all instances. The no-argument constructor attaches it to the logger only if the
	 * logger has no appender yet.
	 */
	private static FileAppender
		appender = newAppender(msHome + "/logs/GologExecutor.log");

	private static Calendar
		rightNow = Calendar.getInstance();

	private OWLJDom
		owlJDom = OWLJDom.getInstance();

	private OntoReasoner
		reasoner;

	private ServiceRegistry
		registry;

	/**
	 * executeProgram replaces all five tables. The threaded constructor takes the parent's tables
	 * by reference, so writes made by branch executors are seen by the caller. bindings holds raw
	 * XML strings, while jdomBindings holds a parent-free clone of the chosen element.
	 */
	private Hashtable
		bindings,       // varName -> constant
		queryVarBindings,  // varname -> original query name
		variableBindings,   // varName -> URI of OWL instance
		paramBindings,     // uri#param -> varName
		jdomBindings;        // varName -> jdom-Element

	private String
		finalResult;

	/**
	 * globalEndTime is the deadline in epoch milliseconds; remaining seconds are derived as
	 * (globalEndTime - now) / 1000. The distributed totals add up the TimeResource values that
	 * invoked services report, not locally measured time.
	 */
	private long
		globalStartTime,
		globalEndTime,
		cpuStart,
		distributedCpuTime,
		distributedWCTime;

	private Random
		random;

	private boolean
		threaded = false;

	private String[]
		reportCategories = null;

	private boolean
		recommendAtomic = false;

	private String
		accumulatedEffects = "";

	/**
	 * Selects the name attributes of var children in document order. The code relies on that
	 * order: input variables come first and output variables follow them.
	 */
	public static XPath
		xapplVars = newXPath("./var/@name"),
		xatomVars = newXPath("./atom/@name");

	private static boolean
		spy = false;

	/**
	 * Passed to each ExecutionThread and incremented per created thread, so every branch executor
	 * receives a distinct value.
	 */
	private int
		counter = 0;

	/**************************** public methods *****************************/

	/**
	 * constructs an instance.
	 *
	 */
	public GologExecutor() {
		logger.setLevel(Level.ALL);
		// The check keeps repeated construction from attaching the same appender twice, which
		// would duplicate log lines.
		if (! logger.getAllAppenders().hasMoreElements())
			logger.addAppender(appender);
	}


	/**
	 * constructs an instance.
	 *
	 */
	public GologExecutor(OntoReasoner reasoner, ServiceRegistry serv, Hashtable bindings, Hashtable jdomBindings, Hashtable varBind, Hashtable parBind, int counter, int timeResource) {
		globalStartTime = System.currentTimeMillis();
		// The deadline comes from the time budget in seconds. For example, a timeResource of 30
		// puts globalEndTime 30000 ms after construction, not after the thread starts.
		globalEndTime = globalStartTime + 1000 * timeResource;
		this.reasoner = reasoner;
		this.registry = serv;
		this.bindings = bindings;
		this.jdomBindings = jdomBindings;
		this.variableBindings = varBind;
		this.paramBindings = parBind;
		this.counter = counter;

		// Seeded from the start millisecond, so the branches chosen for choice nodes depend on
		// when the executor was created.
		random = new Random(globalStartTime);
		distributedCpuTime = 0;
		distributedWCTime = 0;
	}


	/**
	 * switches threaded mode on or off.
	 *
	 */
	public void setThreaded(boolean value) {
		threaded = value;
	}


	/**
	 * Answers "true" for any argument list. toString is still called on each element first, so a
	 * null element throws NullPointerException.
	 */
	public String holds(ArrayList args) {
		String[] argsStr = new String[args.size()];
		for (int i = 0; i < args.size(); i++) {
			argsStr[i] = args.get(i).toString();
		}
		return "true";
	}


	/**
	 * returns the CPU time accumulated from invoked services.
	 *
	 */
	public Double getDistributedCpuTime() {
		// Boxes a primitive long, so the result is never null or NaN and the callers' NaN checks
		// always pass.
		return new Double(distributedCpuTime);
	}


	/**
	 * returns the wall clock time accumulated from invoked services.
	 *
	 */
	public Double getDistributedWCTime() {
		return new Double(distributedWCTime);
	}


	/**
	 * executes a given Golog Expression.
	 *
	 */
	public synchronized String executeProgram(String program, Query q, ServiceRegistry serv, int sec, boolean raiseExc, String[] reportCategories, boolean recommendAtomic) {
		Element applElement, headElement, bodyElement;

		logger.info("query " + q);

		globalStartTime = System.currentTimeMillis();
		globalEndTime = globalStartTime + 1000 * sec;
		cpuStart = JProf.getCurrentThreadCpuMillis();
		distributedCpuTime = 0;
		distributedWCTime = 0;
		registry = serv;
		counter = 1;
		bindings = null;

		bindings = new Hashtable();
		queryVarBindings = new Hashtable();
		jdomBindings = new Hashtable();
		variableBindings = new Hashtable();
		paramBindings = new Hashtable();

		// A fresh reasoner per run means individuals and literals asserted in an earlier run are
		// not visible.
		reasoner = PellReasoner.getNewReasoner();

		random = new Random(globalStartTime);

		// The top-level run is never threaded. Result strings containing failure markers are
		// therefore not aborted by the threaded check in executeRec.
		threaded = false;
		this.reportCategories = reportCategories;
		this.recommendAtomic = recommendAtomic;
		accumulatedEffects = "";

		Object exception = null;

		int timeLeft = 0;
		try {
			// parse Golog program
			Element prog = owlJDom.getRootElement(program);

			headElement = prog.getChild("head");
			bodyElement = prog.getChild("body");
			// A missing head, body or appl child leads to a NullPointerException, which the catch
			// below turns into a failure document.
			applElement = headElement.getChild("appl");

			// program variables
			List progVars = xapplVars.selectNodes(applElement);
			System.out.println("prog vars: " + progVars);

			// query parameters of the MathServe owls-result-query
			ReasoningProblem m = q.getProblem();
			String queryURI = q.getURI();
			List progQueryInputs = m.getInputs();
			List query_outputs = m.getOutputs();

			System.out.println("prog vars: " + progVars);
			System.out.println("uri: " + queryURI);

			// bind program variable to the query inputs
			for (int i = 0; i < progQueryInputs.size(); i++) {
				Input input = (Input) progQueryInputs.get(i);
				String name = input.getName();
				String value = input.getContents();
				// Query inputs and head variables are paired by position: input i binds variable
				// i. If the head declares fewer variables than the query has inputs, the index
				// error becomes a failure reply.
				String programVar = ((Attribute) progVars.get(i)).getValue();
				logger.info("binding " + programVar + " to " + value);
				bindings.put(programVar, value);
				// Keeps the query's own parameter name, so processEffect can report effects in
				// terms of the query rather than internal variable names.
				queryVarBindings.put(programVar, name);
				try {
					Element inputDoc = owlJDom.getRootElement(value);
					String base = inputDoc.getAttributeValue("base",
						Namespace.XML_NAMESPACE);
					List roots = inputDoc.getChildren();
					URI uri = null;

					// Takes the first child that is not a TimeResource and has a non-empty rdf:ID,
					// and resolves it against xml:base. For example, base "B" and ID "x1" give the
					// URI "Bx1". Setting rootIndex to the size ends the loop.
					for (int rootIndex = 0; rootIndex < roots.size(); ++rootIndex) {
						Element root = (Element) roots.get(rootIndex);

						if (root.getName().equals("TimeResource")) {
							continue;
						} else {
							String rdfID = owlJDom.valueOf(OWLJDom.RDF_ID, root);

							if (rdfID != null && rdfID.length() > 0) {
								uri = URI.create(base + rdfID);

								rootIndex = roots.size();
							} else {}
						}
					}

					// Only inputs that name an individual are entered into variableBindings and
					// paramBindings and told to the reasoner. Other inputs stay as plain string
					// bindings.
					if (uri != null) {
						variableBindings.put(programVar, uri);
						// The key is the query URI concatenated with the input name, with no
						// separator. processEffect builds the same form from a service URI.
						paramBindings.put(queryURI + name, programVar);

						reasoner.tellIndividual(value);
					}
				} catch (JDOMException je) {
					je.printStackTrace();
					throw new Exception(
						"Some of the inputs of query " + queryURI
						+ " were not well-formed: \n" + je.getMessage());
				}
			}

			// do broker-magic for executing program here
			List programChildren = bodyElement.getChildren();
			// Keeps one second of margin. With sec = 10 and 1500 ms already spent, (10000 - 1500)
			// / 1000 = 8, minus 1 gives 7.
			timeLeft = new Long((globalEndTime -
				System.currentTimeMillis()) / 1000).intValue() - 1;

			logger.info("calling executeRec: " + ((Element) programChildren.get(0)));
			// Only the first body child is executed, so a program with several steps must wrap
			// them in a sequence.
			executeRec((Element) programChildren.get(0), timeLeft);

			// fill output message with bound results
			Element outMsg = new Element("RDF", OWLJDom.RDF_NS);
			outMsg.addNamespaceDeclaration(OWLJDom.MW_NS);
			outMsg.setAttribute("base", OWLJDom.MW_NS.getURI(),
				Namespace.XML_NAMESPACE);

			for (int i = 0; i < query_outputs.size(); i++) {
				String outpName = ((Output) query_outputs.get(i)).getName();

				// Output i maps to head variable inputs + i. With 2 inputs and 1 output, the
				// output is read from variable index 2.
				String key = ((Attribute) progVars.get(progQueryInputs.size() + i)).getValue();

				Element thisBinding = (Element) jdomBindings.get(key);

				// A null here means no appl node bound this output variable, for example because
				// its result lacked an identifiable individual.
				if (thisBinding == null) {
					throw new Exception("Query not answered successfully");
				}

				outMsg.addContent(thisBinding);
			}

			long theCpuTime = distributedCpuTime;
			long wcTime = System.currentTimeMillis() - globalStartTime;
			// The reply's TimeResource pairs the summed service CPU time with the local wall-clock
			// time since the run started.
			outMsg.addContent(owlJDom.createTimeIndiElement(theCpuTime, wcTime));

			String out = owlJDom.newXMLDocument(outMsg);

			return out;
		} catch (Exception e) {
			System.out.println("exception " + e);

			if (e instanceof RecommendException) {
				// Thrown by an appl node whose service's taxonomy code is among reportCategories.
				// The caller then receives a recommendation instead of a failure.
				return recommendService(((RecommendException) e).getNode());
			}

			e.printStackTrace();

			return owlJDom.createFailure("Golog Executor", globalStartTime,
				cpuStart, e.getMessage());
		}
	}


	/**
	 * Handles only appl nodes. The justification is the list of effects asserted by the services
	 * that ran before the recommended one, and the WSDL text is attached unchanged.
	 */
	private String recommendService(Element node) {
		if (node.getName().equals("appl")) {
			String func = node.getAttributeValue("func");
			String base = "http://www.zennoza.org/Broker#";
			String wsdlXML = registry.get(func).getWsdlXML();

			try {
				Element doc = new Element("RDF", OWLJDom.RDF_NS);
				doc.setAttribute("base", base, Namespace.XML_NAMESPACE);
				doc.addNamespaceDeclaration(OWLJDom.MW_NS);

				Element recommend = new Element("Recommendation", OWLJDom.MW_NS);

				Element message = new Element("message", OWLJDom.MW_NS);
				message.addContent("The MathServe Broker recommends using service " +
					func);

				Element justification =
					new Element("justification", OWLJDom.MW_NS);
				justification.addContent(accumulatedEffects);

				Element wsdl = new Element("wsdl", OWLJDom.MW_NS);
				wsdl.addContent(wsdlXML);

				recommend.addContent(message);
				recommend.addContent(justification);
				recommend.addContent(wsdl);

				doc.addContent(recommend);

				return owlJDom.newXMLDocument(doc);
			} catch (Exception e) {
				owlJDom.createFailure("Golog Executor exception: " +
					e.getMessage());
			}
		}

		return owlJDom.createFailure(
			"Can only recommend atomic services so far:\n");
	}


	/**
	 * recursively executes a Golog tree.
	 *
	 * @param node the Golog expression to execute
	 * @param timeLeft the remaining time in seconds
	 */
	public void executeRec(Element node, int timeLeft) throws Exception {
		// check GOLOG expression type
		String exprType = node.getName();

		// stop and senseEffect end the node without any change to state.
		if (exprType.equals("stop")) {
			// STOP golog operator
			return;
		} else if (exprType.equals("sequence")) {
			// sequence golog operator
			List args = node.getChildren();
			int restTime = timeLeft;

			for (int i = 0; i < args.size(); i++) {
				// Each child's budget is recomputed from the global deadline rather than from
				// timeLeft, so later steps see less time as earlier ones consume it. Unlike
				// executeProgram, no one-second margin is subtracted.
				restTime = new Long((globalEndTime -
					System.currentTimeMillis()) / 1000).intValue();

				executeRec((Element) args.get(i), restTime);
			}
		} else if (exprType.equals("senseEffect")) {
			return ;
		}

		// IF-THEN-ELSE golog operator
		else if (exprType.equals("if-then-else")) {
			List args = node.getChildren();
			Element condition = (Element) args.get(0);
			Element thenBranch = (Element) args.get(1);
			// Exactly three children are expected: condition, then branch and else branch. Fewer
			// children throw an IndexOutOfBoundsException that propagates to the caller.
			Element elseBranch = (Element) args.get(2);

			// evaluateCondition answers false for non-appl conditions and for values the reasoner
			// cannot supply, so those cases take the else branch.
			boolean cond = evaluateCondition(condition);

			if (cond) {
				executeRec(thenBranch, timeLeft);
			} else {
				executeRec(elseBranch, timeLeft);
			}
		} else if (exprType.equals("bind")) {
			// bind n -> bind variable n to variable
			String varN = node.getAttributeValue("name");
			String varVal = node.getAttributeValue("to");

			System.out.println("Explicitely binding variable " + varN + " to "
				+ varVal + "!");

			// Returning ends only this bind node; an enclosing sequence goes on with its next
			// child.
			if (bindings.containsKey(varN)) {
				System.out.println("Variable " + varN +
					" is already bound. Stopping execution!");
				return ;
			}

			// Copies the string, JDOM and individual bindings from the source variable;
			// paramBindings is not copied. If the source is unbound, nothing changes.
			if (bindings.containsKey(varVal)) {
				bindings.put(varN, bindings.get(varVal));
				jdomBindings.put(varN, jdomBindings.get(varVal));
				variableBindings.put(varN, variableBindings.get(varVal));
			}
		} else if (exprType.equals("choice")) {
			// execute a randomly selected branch
			List args = node.getChildren();
			// Uniform pick among the children. An empty choice makes nextInt(0) throw
			// IllegalArgumentException.
			int randomSelect = random.nextInt(args.size());

			executeRec((Element) args.get(randomSelect), timeLeft);
		} else if (exprType.equals("split")) {
			List args = node.getChildren();
			int scope = args.size();
			// One ExecutionThread per child. Each gets its own executor but shares this executor's
			// tables, reasoner and registry.
			ExecutionThread[] threads = new ExecutionThread[scope];

			for (int i = 0; i < scope; i++) {
				Element argument = (Element) args.get(i);
				threads[i] = new ExecutionThread(this, reasoner, registry, bindings,
						jdomBindings, variableBindings, paramBindings,
						counter, argument, timeLeft);
				counter++;
			}

			for (int i = 0; i < scope; i++)
				threads[i].start();

			// waiting for one thread to terminate
			boolean stop = false;
			boolean wcTimeAssigned = false;
			long executionStartTime = System.currentTimeMillis();

			// Busy-waits without sleeping. It stops at the first thread that ended without
			// failure, or once elapsed time exceeds timeLeft seconds (5 seconds gives 5000 ms). If
			// every branch fails quickly, the loop keeps polling until the timeout.
			do {
				for (int i = 0; i < scope; i++) {
					if (! threads[i].isAlive() && ! threads[i].hasFailed()) {
						stop = true;

						if (! wcTimeAssigned) {
							GologExecutor executor = threads[i].getExecutor();
							Double executorCpuTime =
								executor.getDistributedCpuTime();
							Double executorWCTime =
								executor.getDistributedWCTime();

							// Time is added from the first successful thread only; either figure
							// being present sets the flag.
							if (executorWCTime != null
								&& ! executorWCTime.isNaN()) {
								wcTimeAssigned = true;
								distributedWCTime += executorWCTime.longValue();
							}

							if (executorCpuTime != null
								&& ! executorCpuTime.isNaN()) {
								wcTimeAssigned = true;
								distributedCpuTime += executorCpuTime.longValue();
							}
						}

						i = scope;
					}

					if (System.currentTimeMillis() - executionStartTime >
							timeLeft * 1000) {
						stop = true;
					}
				}
			} while (! stop);

			// interrupt only sets each thread's interrupt flag. Whether a branch actually stops
			// depends on what it is doing, and split returns even when no branch succeeded.
			for (int i = 0; i < scope; i++)
				threads[i].interrupt();
		}

		// SPLIT_JOIN mathfind extension
		else if (exprType.equals("split_join")) {
			List args = node.getChildren();
			int scope = args.size();
			ExecutionThread[] threads = new ExecutionThread[scope];

			for (int i = 0; i < scope; i++) {
				Element argument = (Element) args.get(i);
				threads[i] = new ExecutionThread(this, reasoner, registry, bindings,
						jdomBindings, variableBindings, paramBindings,
						counter, argument, timeLeft);
				counter++;
			}

			for (int i = 0; i < scope; i++)
				threads[i].start();

			// Unlike split, this waits for every branch with no timeout, and a branch's failure is
			// not reported to the caller.
			boolean stop = true;

			do {
				stop = true;

				for (int i = 0; i < scope; i++) {
					if (threads[i].isAlive()) {
						stop = false;
						i = scope;
					}
				}

				// waiting for all threads to terminate
			} while (! stop);

			// Adds the service time reported by every branch, including failed ones.
			for (int i = 0; i < scope; i++) {
				GologExecutor executor = threads[i].getExecutor();
				Double executorCpuTime = executor.getDistributedCpuTime();
				Double executorWCTime = executor.getDistributedWCTime();

				if (executorWCTime != null && ! executorWCTime.isNaN()) {
					distributedWCTime += executorWCTime.longValue();
				}

				if (executorCpuTime != null && ! executorCpuTime.isNaN()) {
					distributedCpuTime += executorCpuTime.longValue();
				}
			}
		} else if (exprType.equals("appl")) {
			// first argument contains the uri of the service
			String currentService = node.getAttributeValue("func");
			ReasoningService currentReasoningService =
				registry.get(currentService);

			if (currentReasoningService == null)
				throw new Exception("The service " + currentService +
					" is unknown!");

			// The recommendation check comes before the time check, so a matching service is
			// recommended even when too little time is left to call it.
			if (reportCategories != null) {
				// A service without a taxonomy entry yields a null code, which equals never
				// matches, so such services are always invoked.
				String code = currentReasoningService.getTaxonomyEntry() == null ? null
					: currentReasoningService.getTaxonomyEntry().code;

				for (int i = 0; i < reportCategories.length; i++) {
					if (reportCategories[i].equals(code)) {
						throw new RecommendException(node);
					}
				}
			}

			// At least two seconds must remain before any service is called.
			if (timeLeft < 2) {
				throw new Exception(
					"There is not enough time left to call service "
					+ currentService + "!");
			}

			// The node's variables are positional: the first inputs.size() are inputs, and the
			// rest match the service outputs in order.
			List progVars = xapplVars.selectNodes(node);
			String programVar;
			AtomicProcess atomicProcess =
				(AtomicProcess) currentReasoningService.getOwlsService()
				.getProcess();
			List inputs = currentReasoningService.getProblem().getInputs();
			List outputs = currentReasoningService.getProblem().getOutputs();

			// invoke input variables with bindings
			int inputSize = inputs.size();

			logger.debug("[java] executing " + currentService);

			Hashtable args = new Hashtable();
			boolean largeInput = false;

			for (int i = 0; i < inputSize; i++) {
				Input inpDesc = (Input) inputs.get(i);
				String currentInput = inpDesc.getName();
				String currentType = inpDesc.getType();
				programVar = ((Attribute) progVars.get(i)).getValue();

				String binding = (String) bindings.get(programVar);

				// An unbound input is accepted only if its type is TimeResource; the executor then
				// synthesizes it from the remaining time.
				if (binding == null) {
					if (! currentType.equals("TimeResource")) {
						throw new Exception("Input " + currentInput +
							" of service " + currentService +
							" is not of type TimeResource and" +
							" is not bound.");
					}

					if (timeLeft <= 1) {
						throw new Exception(
							"There is not enough time left to call service "
							+ currentService + "!");
					}

					// largeInput is set only by earlier inputs longer than 2,000,000 characters,
					// so input order matters. For example, with timeLeft 40 after a 3 MB input,
					// the time resource is 25 seconds; without one it is 40.
					if (largeInput && timeLeft > 16) {
						binding =
							owlJDom.createTimeIndi(timeLeft - 15, timeLeft - 15);
					} else {
						binding = owlJDom.createTimeIndi(timeLeft, timeLeft);
					}
				} else {
					if (binding.length() > 2000000) {
						largeInput = true;
					}
				}

				args.put(currentInput, binding);
				// Maps the service URI plus input name to the program variable. processEffect uses
				// this mapping to resolve effect variables.
				paramBindings.put(currentService + currentInput, programVar);
			}

			Object exception = null;
			ValueMap vm = currentReasoningService.invokeOWLS(args);

			// A null result blacklists the service for these exact arguments before failing the
			// node.
			if (vm == null) {
				// black list the service on execution failures
				registry.markAsBlackListed(currentService, args);
				throw new Exception("Invocation of service " + currentService +
					" failed.");
			}

			boolean gotCpuTime = false;

			for (int i = 0; i < outputs.size(); i++) {
				// Outputs that have no matching program variable are skipped entirely, including
				// their time figures.
				if (inputSize + i < progVars.size()) {
					Output outpDesc = (Output) outputs.get(i);
					String currentOutput = outpDesc.getName();
					String currentType = outpDesc.getType();
					programVar =
						((Attribute) progVars.get(inputSize + i)).getValue();

					String resultValue =
						(String) vm.getDataValue(atomicProcess.getOutputs()
						.getIndividual(currentOutput)).getValue();

					// Inside a branch thread, any of these markers anywhere in the result aborts
					// the branch, so split counts it as failed and waits for another.
					if (threaded && (
								resultValue.indexOf("GaveUp") > -1
									|| resultValue.indexOf("ResourceOut") > -1
									|| resultValue.indexOf("Unknown") > -1
									|| resultValue.indexOf("Failure") > -1)) {
						throw new Exception(
							"special failure for parallel execution");
					}

					URI uri = null;
					Element selected = null;

					try {
						Element outputDoc = owlJDom.getRootElement(resultValue);
						String xmlBase = outputDoc.getAttributeValue("base",
								Namespace.XML_NAMESPACE);

						// find MathServe Failure Element
						if (owlJDom.hasChild(outputDoc, "Failure",
									OWLJDom.MW_NS)) {
							String message = OWLJDom.FAILURE_MESSAGE.valueOf(outputDoc);

							throw new Exception(
								"Invocation of service " + currentService
									+ " failed:\n" + message);
						}

						List roots = outputDoc.getChildren();

						// Takes the first child that is not a TimeResource. Its rdf:ID is resolved
						// against xml:base; if the ID is empty, rdf:about is used as-is.
						for (int rootIndex = 0; rootIndex < roots.size();
								++rootIndex) {
							Element root = (Element) roots.get(rootIndex);

							if (root.getName().equals("TimeResource")) {
								continue;
							} else {
								String rdfID = owlJDom.valueOf(OWLJDom.RDF_ID, root);

								logger.debug("rdf:ID= " + rdfID);

								if (rdfID == null || rdfID.trim().equals("")) {
									rdfID = owlJDom.valueOf(OWLJDom.RDF_ABOUT, root);

									logger.debug("rdf:about= " + rdfID);

									if (rdfID != null) {
										uri = URI.create(rdfID);
										selected = root;
										rootIndex = roots.size();
									} else {}
								} else {
									uri = URI.create(xmlBase + rdfID);
									selected = root;
									rootIndex = roots.size();
								}
							}
						}

						logger.info("binding jdom: " + programVar + " --> "
							+ selected);

						// Without a URI the variable is left unbound and only logged, but
						// execution of this node continues.
						if (uri != null) {
							logger.debug("rdfID: " + uri);

							if (bindings.containsKey(programVar)) {
								System.out.println("Variable " + programVar +
									" is already bound. Stopping execution!");
								// Returning here skips the remaining outputs and processEffects
								// for this call.
								return ;
							} else {
								bindings.put(programVar, resultValue);
								// The clone has no parent, so executeProgram can later add it to
								// the reply document.
								jdomBindings.put(programVar, selected.clone());
								variableBindings.put(programVar, uri);
								paramBindings.put(
									currentService + currentOutput,
									programVar);

								reasoner.tellIndividual(resultValue);
							}
						} else {
							logger.debug(
								"Could not determine the rdf:ID of the result "
									+ resultValue);
						}

						// only the first output's time resources are accounted
						if (! gotCpuTime) {
							Double wcTime = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(
									outputDoc);
							Double cpuTime = (Double) OWLJDom.TIME_RESOURCE_CPU.numberValueOf(
									outputDoc);

							// The flag is set by whichever time figure is present. Once set, later
							// outputs add nothing.
							if (wcTime != null && ! wcTime.isNaN()) {
								gotCpuTime = true;
								distributedWCTime += wcTime.longValue();
							}

							if (cpuTime != null && ! cpuTime.isNaN()) {
								gotCpuTime = true;
								distributedCpuTime += cpuTime.longValue();
							}
						}
					} catch (JDOMException je) {
						je.printStackTrace();
						logger.debug("[exec] exception " + je);
						throw new Exception("Some of the outputs of service "
							+ currentService
							+ " were not well-formed: \n" + je.getMessage());
					}
				}
			}

			// Runs after outputs are bound, so paramBindings already maps the output names that
			// effects may refer to.
			processEffects(currentReasoningService);
		} else {
			logger.debug("can not handle GOLOG expression " + exprType +
				" yet.");
			return ;
		}
	}


	private void processEffects(ReasoningService service) {
		List effects = service.getProblem().getEffects();
		String serviceURI = service.getURI();

		// Each effect's formula is processed in list order, and effects accumulate in the reasoner
		// and the justification text.
		for (int i = 0; i < effects.size(); i++) {
			Effect effect = (Effect) effects.get(i);
			CachedHashCodeObject formula = effect.getCondition();
			processEffect(formula, serviceURI);
		}
	}


	/**
	 * A literal is read as binary and uses arguments 0 and 1. A variable argument resolves as
	 * service URI + name, then program variable, then individual URI. A constant is prefixed with
	 * the ZennoZa namespace. Any exception is printed and swallowed, so the remaining effects are
	 * still processed.
	 */
	private void processEffect(CachedHashCodeObject formula, String serviceURI) {
		if (formula instanceof Literal) {
			Literal lit = (Literal) formula;
			String predicate = lit.getPredicate().getName();

			Argument[] arguments = {
					lit.getArgument(0), lit.getArgument(1)
				};
			String[] argumentsAsString = {
					arguments[0].getName(), arguments[1].getName()
				};
			URI[] argumentValues = new URI[2];
			String theBinding = "";

			try {
				// try to look up the variable
				String programVar;

				if (arguments[0] instanceof Variable) {
					programVar = argumentsAsString[0];
					logger.info("var: " + arguments[0]);
					logger.info("params: " + paramBindings);

					// look up binding to golog procedure var name via the local hashtable
					theBinding = (String) paramBindings.get(serviceURI
							+ programVar);
					logger.info("binding: " + theBinding);

					// look up the URI of the actual individual this is bound to
					argumentValues[0] = (URI) variableBindings.get(theBinding);
				} else {
					argumentValues[0] = URI.create(OWLJDom.MW_NS.toString()
							+ argumentsAsString[0]);
				}

				if (arguments[1] instanceof Variable) {
					programVar = argumentsAsString[1];
					logger.info("var2: " + arguments[1]);

					String binding =
						(String) paramBindings.get(serviceURI + programVar);
					logger.info("binding: " + binding);
					argumentValues[1] = (URI) variableBindings.get(binding);
				} else {
					argumentValues[1] = URI.create(OWLJDom.MW_NS.toString()
							+ argumentsAsString[1]);
				}

				logger.debug("asserting: " + predicate + "(" + argumentValues[0] +
					", " + argumentValues[1] + ")");
				reasoner.assertLiteral(predicate, argumentValues[0],
					argumentValues[1]);

				// The justification shows the first argument's program variable, renamed to the
				// query parameter when it came from the query. For example, proves(x, y) with x
				// bound to a query input named problem reads "proves(problem, <URI of y>)". A
				// constant first argument leaves theBinding at its initial value.
				String uri = theBinding;

				if (queryVarBindings.containsKey(uri)) {
					uri = (String) queryVarBindings.get(uri);
				}

				accumulatedEffects += predicate + "(" + uri + ", "
					+ argumentValues[1] + ")\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (formula instanceof Conjunct) {
			Conjunct conj = (Conjunct) formula;
			List conjuncts = conj.getLiterals();

			// Every conjunct is cast to Literal and handled recursively.
			for (int k = 0; k < conjuncts.size(); k++) {
				Literal lit = (Literal) conjuncts.get(k);
				processEffect(lit, serviceURI);
			}
		} else if (formula instanceof Implication) {
			Implication impl = (Implication) formula;
		}
	}


	/**
	 * Treats an appl condition as a property named by func. It reads that property of the single
	 * variable's individual through the reasoner and compares the result with the single atom.
	 */
	private boolean evaluateCondition(Element condition) throws Exception {
		try
		{
			String expType = condition.getName();

			if (! expType.equals("appl")) {
				return false;
			}

			String cond = condition.getAttributeValue("func");

			List vars = xapplVars.selectNodes(condition);
			List con = xatomVars.selectNodes(condition);

			// Exactly one variable is required. The atom count is checked only after the reasoner
			// has answered.
			if (vars.size() != 1) {
				throw new Exception(
					"Could not evaluate condition " + cond + "("
						+ vars + " " + con + ".");
			}

			String varName = ((Attribute) vars.get(0)).getValue();

			if (varName == null) {
				logger.debug("Could not evaluate condition " + cond + "("
					+ vars + " " + con + ".");
				logger.debug("  variable " + varName + " not bound.");

				return false;
			}

			// determine the value of the parameter of the condition
			URI var = (URI) variableBindings.get(varName);
			logger.debug("value of: " + cond + " of indi " + var + "...");

			String actual = reasoner.valueOf(cond, var);

			if (actual == null) {
				System.out.println("Could not evaluate condition " + cond + "("
					+ vars + " " + con + ".");

				return false;
			}

			if (con.size() != 1) {
				throw new Exception(
					"Could not evaluate condition " + cond + "("
						+ vars + " " + con + ").");
			}

			String expected = ((Attribute) con.get(0)).getValue();
			// Comparison ignores case and also accepts the expected atom against the actual value
			// prefixed with the namespace. For example, actual "Theorem" and expected "theorem"
			// match.
			boolean match = (expected.toLowerCase().equals(actual.toLowerCase())
					|| expected.toLowerCase().equals(
						("http://www.zennoza.org/owl/zennoza.owl#"
							+ actual).toLowerCase()));

			logger.debug("condition " + cond + "(" + varName + " " + expected +
				") is " + match);

			return match;
		} catch (JDOMException je) {
			je.printStackTrace();
			throw new Exception("Could not evaluate condition " + condition
				+ ": \n" + je.getMessage());
		}
	}


	/**
	 * checks a services preconditions.
	 *
	 */
	private boolean checkPreconditions(ReasoningService service, Hashtable hashtable) {
		// Checks every precondition without stopping early. The result is false if any Literal, or
		// any literal of a Conjunct, fails; other formula kinds count as satisfied.
		long now = System.currentTimeMillis();
		List preconds = service.getProblem().getPreconds();
		boolean ok = true;

		for (int i = 0; i < preconds.size(); i++) {
			PreCondition pre = (PreCondition) preconds.get(i);
			CachedHashCodeObject cond = pre.getCondition();

			if (cond instanceof Literal) {
				if (checkLiteral((Literal) cond) == false) {
					ok = false;
				}
			} else if (cond instanceof Conjunct) {
				List literals = ((Conjunct) cond).getLiterals();

				for (int j = 0; j < literals.size(); j++) {
					if (checkLiteral((Literal) literals.get(j)) == false) {
						ok = false;
					}
				}
			}
		}

		logger.debug("Checking preconds took me " +
			(System.currentTimeMillis() - now) + " msecs");

		return ok;
	}


	private boolean checkLiteral(Literal lit) {
		Predicate pred = lit.getPredicate();
		Argument[] args = {
				lit.getArgument(0), lit.getArgument(1)
			};

		// A literal passes only if its predicate is named "type". The arguments are not examined.
		if (! pred.getName().equals("type")) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * compiles an XPath expression, returning null on failure.
	 */
	public static XPath newXPath(String xpath) {
		// On failure it returns null, and a static XPath left null makes later selectNodes calls
		// throw NullPointerException.
		try {
			return XPath.newInstance(xpath);
		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}
	}


	public static void main(String[] args) throws Exception {
		// The mathserv.home system property is the root for the program and query paths.
		String home = System.getProperty("mathserv.home");

		// parse OWL-S services in src directory
		OWLSParser parser = new OWLSParser();
		ServiceRegistry sr = new ServiceRegistry();

		sr.loadDefaultOwlsServices(parser);

		GologExecutor ex = new GologExecutor();

		String program =
			readFile(
				home + "/thirdParty/golog/dtgolog/atpChoice"
			);

		Query query =
			parser.parseQueryFile(
				home
					+ "/examples/queries/owls/1.1/result-query1.owl"
			);

		// The second parse replaces the first query, so result-query2 is the one executed.
		query =
			parser.parseQueryFile(
				home
					+ "/examples/queries/owls/1.1/result-query2.owl"
			);

		// Runs with a 10-second budget, no report categories and no recommendation.
		String result = ex.executeProgram(program, query, sr, 10, false, null, false);

		System.out.println("result: " + result);
	}


	/*******************************************************************
	                           ExecutionThread class.
	*******************************************************************/
	public static class ExecutionThread extends Thread {
		/**
		 * A fresh executor that shares the parent's tables, reasoner and registry. Its deadline is
		 * computed when the thread is constructed, not when it starts.
		 */
		private GologExecutor
			executor;

		private Element
			rootElement;

		private int
			timeResource = 0;

		private boolean
			failure = false;

		/**
		 * Creates a new ExecutionThread object.
		 *
		 */
		public ExecutionThread(GologExecutor outerExecutor, OntoReasoner reasoner, ServiceRegistry sr, Hashtable bindings, Hashtable jdomBindings, Hashtable varBind, Hashtable parBind, int counter, Element root, int timeResource) {
			this.executor = new GologExecutor(reasoner, sr,
				              bindings, jdomBindings, varBind, parBind, counter,
				              timeResource);
			// Threaded mode makes failure markers in service results abort the branch.
			this.executor.setThreaded(true);

			this.rootElement = root;
			this.timeResource = timeResource;
			this.failure = false;
		}

		/**
		 * Any exception only sets the failure flag. Results reach the caller solely through the
		 * shared binding tables.
		 */
		public final void run() {
			try {
				executor.executeRec(rootElement, timeResource);
			} catch (Exception ex) {
				failure = true;
			}
		}

		public GologExecutor getExecutor() {
			return executor;
		}

		public boolean hasFailed() {
			return failure;
		}
	}
	// class ExecutionThread
}
