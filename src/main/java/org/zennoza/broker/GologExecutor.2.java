/*
 * Runs an XML-encoded Golog program against a query and returns an RDF/XML answer. executeProgram
 * binds the query's input values to the variables in the program head, then walks the body with
 * executeRec. executeRec calls a registered reasoning service at each "appl" node and records its
 * outputs in four shared hashtables. Those tables and the ontology reasoner are passed by
 * reference to worker executors for "split" and "split_join", so every thread reads and writes the
 * same bindings. After each call, the service's effect literals are asserted into the reasoner,
 * which later answers "if-then-else" conditions. Time budgets in seconds are passed down the
 * recursion, and CPU and wall-clock figures reported by services are summed into the final
 * document.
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
import org.mindswap.exceptions.ExecutionException;
import org.mindswap.owls.process.AtomicProcess;
import org.mindswap.query.ValueMap;

public class GologExecutor extends BasicService {

    private boolean execAllChoices = false;
    //we use the following class such that we can create debug and error
    // messages
    private static Logger logger = Logger.getLogger("GologExecutor");
    /**
     * Static appender shared by every instance; msHome is inherited, and the no-argument
     * constructor attaches this appender to the logger at most once.
     */
    private static FileAppender appender =
            newAppender(msHome + "/logs/GologExecutor.log");
    private static Calendar rightNow = Calendar.getInstance();
    /**
     * Singleton helper used here for every parse of service and query XML and for building result
     * and failure documents.
     */
    private OWLJDom owlJDom = OWLJDom.getInstance();
    /**
     * Replaced by a fresh reasoner at the start of each executeProgram run; worker executors
     * receive their parent's reasoner, so individuals and effects asserted by any thread are
     * visible to all.
     */
    private OntoReasoner reasoner;
    private ServiceRegistry registry;
    //maps Golog variables to their XML values
    private Hashtable bindings;
    //this is the same as variable bindings except the values
    // are actual JDOM elements!
    private Hashtable jdomBindings; //e.g. "?x" --> <uml.Relationship> ...  </uml.Relationship>
    //here we do the mapping from Golog variables to individuals
    private Hashtable variableBindings; //e.g. "?x" --> "http://...#f103"
    //maps service URI plus parameter name to Golog variables
    private Hashtable paramBindings;
    //here we do the mapping from Golog variables to query input params
    private Hashtable queryVarBindings;
    private String finalResult;
    /**
     * Wall-clock milliseconds at the start of the run; the wall-clock figure in the result is
     * measured from here.
     */
    private long globalStartTime;
    /**
     * Absolute deadline in milliseconds, start plus budget times 1000; with a 10 second budget
     * started at time T it is T + 10000, and sequence nodes divide the time left until this point.
     */
    private long globalEndTime;
    private long cpuStart; //CPU time at the beginning of execution
    /**
     * Sum of CPU figures read from service outputs, plus those taken from worker executors after
     * split or split_join; this sum, not local CPU, is reported as the total CPU time.
     */
    private long distributedCpuTime;
    /**
     * Sum of wall-clock figures reported by services and workers, kept the same way as the CPU
     * sum.
     */
    private long distributedWCTime;
    /**
     * Seeded with the start time, so two executors started in the same millisecond make the same
     * "choice" picks.
     */
    private Random random;
    /**
     * True only for worker executors; in that mode any service output text containing a failure
     * marker throws, so the worker is counted as failed.
     */
    private boolean threaded = false;
    /**
     * Taxonomy codes; when the service of an "appl" node has one of these codes, execution stops
     * and a recommendation for that service is returned instead of a result.
     */
    private String[] reportCategories = null;
    private boolean recommendAtomic = false;
    /**
     * Grows by one line per asserted effect literal and becomes the justification text of a
     * recommendation.
     */
    private String accumulatedEffects = "";

    //some jdom xpaths
    public static XPath xapplVars = newXPath("./var/@name");
    /**
     * Selects the name attributes of "atom" children, which give the constant that a condition
     * compares against.
     */
    public static XPath xatomVars = newXPath("./atom/@name");
    private static boolean spy = false;
    /**
     * Passed to each worker and increased once per worker created, so workers started from one
     * executor receive different numbers.
     */
    private int counter = 0;

    /**
     * The check on existing appenders keeps a second instance from attaching the shared appender
     * again, which would duplicate every log line.
     */
    public GologExecutor() {
        logger.setLevel(Level.ALL);
        if (!logger.getAllAppenders().hasMoreElements())
            logger.addAppender(appender);
    }

    /**
     * Creates an executor working on the given shared state, used by execution threads.
     */
    public GologExecutor(OntoReasoner reasoner, ServiceRegistry registry,
            Hashtable bindings, Hashtable jdomBindings,
            Hashtable variableBindings, Hashtable paramBindings, int counter,
            int timeResource) {
        // Worker constructor: the deadline is its own start plus the given budget, and the tables
        // are the caller's own objects rather than copies, so bindings made here reach the parent.
        globalStartTime = System.currentTimeMillis();
        globalEndTime = globalStartTime + (timeResource * 1000);
        this.reasoner = reasoner;
        this.registry = registry;
        this.bindings = bindings;
        this.jdomBindings = jdomBindings;
        this.variableBindings = variableBindings;
        this.paramBindings = paramBindings;
        this.counter = counter;
        // queryVarBindings and reportCategories are not set here and stay null for workers, so a
        // worker never turns a call into a recommendation.
        random = new Random(globalStartTime);
        distributedCpuTime = 0;
        distributedWCTime = 0;
    }

    public void setThreaded(boolean threaded) {
        this.threaded = threaded;
    }

    /**
     * Returns the string "true" for any list; the list's contents do not change the answer.
     */
    public String holds(ArrayList list) {
        String[] x = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            x[i] = list.get(i).toString();
        return "true";
    }

    /**
     * Returns the CPU sum as a new Double each time; split and split_join read it from each
     * finished worker.
     */
    public Double getDistributedCpuTime() {
        return new Double(distributedCpuTime);
    }

    public Double getDistributedWCTime() {
        return new Double(distributedWCTime);
    }

    /**
     * Synchronized because a run resets and then uses every instance field; two runs on one
     * executor at the same time would overwrite each other's bindings. Failures and
     * recommendations are returned as documents, never thrown.
     */
    public synchronized String executeProgram(String program, Query query,
            ServiceRegistry registry, int timeResourceSeconds,
            boolean allowExec, String[] reportCategories,
            boolean recommendAtomic) {

        logger.info("query " + query);

        globalStartTime = System.currentTimeMillis();
        globalEndTime = globalStartTime + (timeResourceSeconds * 1000);
        // Thread CPU at the start, used only in the failure document.
        cpuStart = JProf.getCurrentThreadCpuMillis();

        System.out.println("start time: " + globalStartTime);
        System.out.println("end time:   " + globalEndTime);

        distributedCpuTime = 0;
        distributedWCTime = 0;
        this.registry = registry;

        // Every table is created anew so that bindings, individuals and effects from an earlier
        // run cannot satisfy this one.
        counter = 1;
        bindings = null;
        bindings = new Hashtable();
        queryVarBindings = new Hashtable();
        jdomBindings = new Hashtable();
        variableBindings = new Hashtable();
        paramBindings = new Hashtable();
        // A new reasoner per run means conditions see only individuals and effects introduced by
        // this query and its service calls.
        reasoner = PellReasoner.getNewReasoner();
        random = new Random(globalStartTime);
        threaded = false;
        this.reportCategories = reportCategories;
        this.recommendAtomic = recommendAtomic;
        accumulatedEffects = "";

        try {
            // The program root must have "head" and "body" children; the head's "appl" lists the
            // variables, query inputs first and query outputs after them.
            Element rootRDFNode = owlJDom.getRootElement(program);
            Element headNode = rootRDFNode.getChild("head");
            Element bodyNode = rootRDFNode.getChild("body");
            Element applNode = headNode.getChild("appl");
            // The order of these attributes is significant: positions 0 to inputs-1 pair with the
            // query inputs by index, and the rest with the outputs.
            java.util.List varsXPathList = xapplVars.selectNodes(applNode);
            ReasoningProblem problem = query.getProblem();
            String queryURI = query.getURI();

            //bind the query's input values to the golog program's variables
            java.util.List inputs = problem.getInputs();
            java.util.List outputs = problem.getOutputs();
            // If the head lists fewer variables than the query has inputs, get(i) throws and the
            // outer catch turns this into a failure document.
            for (int i = 0; i < inputs.size(); i++) {
                Input actualInput = (Input) inputs.get(i);
                String inputParameterName = actualInput.getName();
                String inputParameterValue = actualInput.getContents();
                //the i-th variable of the head belongs to the i-th input
                String variableName = ((Attribute) varsXPathList.get(i)).getValue();
                logger.info("binding " + variableName + " to " +
                        inputParameterValue);
                //bind the variable name to the value of the query's input param
                bindings.put(variableName, inputParameterValue);
                // Remembers which query parameter a variable came from, so effect text in the
                // justification can name the parameter instead of the variable.
                queryVarBindings.put(variableName, inputParameterName);
                //create the mapping from the golog program variables to the
                // jdom elements and individual URIs of the query's input param values
                URI indiURI = null;

                // The individual's URI is xml:base plus the rdf:ID of the first child that is not
                // a TimeResource and has an rdf:ID; for example, base "B#" and ID "f1" give
                // "B#f1".
                try {
                    Element xmlRoot = owlJDom.getRootElement(inputParameterValue);
                    String base = xmlRoot.getAttributeValue("base",
                            Namespace.XML_NAMESPACE);
                    List list = xmlRoot.getChildren(); 
                    for (int k = 0; k < list.size(); k++) {
                        Element el = (Element) list.get(k);
                        if (el.getName().equals("TimeResource"))
                            continue;
                        String rdfID = OWLJDom.getInstance().valueOf(OWLJDom.RDF_ID, el);
                        if (rdfID != null) {
                            System.out.println("creating: "+ (base + rdfID));
                            indiURI = URI.create(base + rdfID);
                            // Setting k to the list size ends the loop right after the first
                            // match.
                            k = list.size();
                        }
                    }

                    logger.info("rdfID: " + indiURI);
                    // Only inputs with an identifiable individual go into variableBindings,
                    // paramBindings and the reasoner; the others are bound only as raw text in
                    // bindings.
                    if (indiURI != null) {
                        variableBindings.put(variableName, indiURI);
                        // The key is the query URI followed directly by the parameter name, with
                        // no separator.
                        paramBindings.put(queryURI + inputParameterName,
                                variableName);
                        //bring the new individual into the reasoner
                        reasoner.tellIndividual(inputParameterValue);
                    }
                } catch (JDOMException e) {
                    e.printStackTrace();
                    // Rethrown as a plain Exception so that the outer catch returns a failure
                    // document naming the query.
                    throw new Exception("Some of the inputs of query " +
                            queryURI +
                            " were not well-formed: \n" +
                            e.getMessage());
                }
            }
            logger.info("[executeProgram][" + counter + "] bindings: " + bindings);
            logger.info("[" + counter + "] body: " + bodyNode);
            java.util.List bodyList = bodyNode.getChildren();
            // Whole seconds left minus one as a margin; with 8600 ms left, 8600 / 1000 = 8, and
            // minus one gives 7.
            int timeResourceSeconds2 = new Long((globalEndTime -
                    System.currentTimeMillis()) / 1000).intValue() -
                    1;
            // Only the first child of the body runs, so the body must wrap the program in one node
            // such as a sequence.
            logger.info("calling executeRec: " + (Element) bodyList.get(0));
            executeRec((Element) bodyList.get(0), timeResourceSeconds2);

            //try to create the element for storing the set of results
            Element outputs2 = new Element("RDF", OWLJDom.RDF_NS);
            outputs2.addNamespaceDeclaration(OWLJDom.MW_NS);
            outputs2.setAttribute("base", OWLJDom.MW_NS.getURI(),
                    Namespace.XML_NAMESPACE);

            //add the data indis for the query outputs
            System.out.println("jdomBindings: " +
                    jdomBindings);
            // Output i takes the head variable at index inputs.size() + i; with two inputs, the
            // first output uses the third variable.
            for (int i = 0; i < outputs.size(); i++) {
                Output tOutput = (Output) outputs.get(i);
                String outputName = tOutput.getName();
                //the output variables follow the input variables in the head
                String variableName = ((Attribute) varsXPathList.get(inputs.
                        size() +
                        i)).getValue();
                Element outputElement = (Element) jdomBindings.get(variableName);
                // An output variable without a bound element means the program ended without
                // producing it, and the run becomes a failure document.
                if (outputElement == null)
                    throw new Exception("Query not answered successfully");
                outputs2.addContent(outputElement);
            }

            //add the value for total cpu
            long cpu = distributedCpuTime;
            long wc = System.currentTimeMillis() - globalStartTime;
            Element timeResource = owlJDom.createTimeIndiElement(cpu, wc);
            outputs2.addContent(timeResource);
            return owlJDom.newXMLDocument(outputs2);

        } catch (Exception e) {
            System.out.println("exception " + e + " " + e.getMessage());
            // A RecommendException from executeRec carries the "appl" node that matched a report
            // category; the whole run then answers with a recommendation for that service.
            if (e instanceof RecommendException) {
                RecommendException re = (RecommendException) e;
                return recommendService(re.getNode());
            }
            e.printStackTrace();
            return owlJDom.createFailure("...", globalStartTime, cpuStart,
                    e.getMessage());
        }
    }

    /**
     * Builds a Recommendation element holding a message with the service name, the accumulated
     * effects as justification, and the service's WSDL text; this is done only for "appl" nodes.
     */
    private String recommendService(Element node) {

        if (node.getName().equals("appl")) {
            String serviceName = node.getAttributeValue("func");
            String baseURI = "http://www.zennoza.org/Broker#";
            ReasoningService serv = registry.get(serviceName);
            String wsdl = serv.getWsdlXML();
            try {
                Element newRoot = new Element("RDF", OWLJDom.RDF_NS);
                newRoot.setAttribute("base", baseURI,
                        Namespace.XML_NAMESPACE);
                newRoot.addNamespaceDeclaration(OWLJDom.MW_NS);
                Element rec = new Element("Recommendation", OWLJDom.MW_NS);

                Element msg = new Element("message", OWLJDom.MW_NS);
                msg.addContent("The MathServe Broker recommends using service " +
                        serviceName);
                Element just = new Element("justification", OWLJDom.MW_NS);
                // The justification is the text of every effect asserted so far in this run, one
                // per line.
                just.addContent(accumulatedEffects);
                Element wsdlChild = new Element("wsdl", OWLJDom.MW_NS);
                wsdlChild.addContent(wsdl);

                rec.addContent(msg);
                rec.addContent(just);
                rec.addContent(wsdlChild);
                newRoot.addContent(rec);
                return owlJDom.newXMLDocument(newRoot);
            } catch (Exception e) {
                owlJDom.createFailure("Golog Executor exception: " +
                        e.getMessage());
            }
        }
        // Returned for any node that is not "appl", and also when building the recommendation
        // document throws.
        return owlJDom.createFailure("Can only recommend atomic services so far:\n");
    }

    /**
     *
     * @param node the Golog program node to execute
     * @param timeResourceSeconds time we are allowed to consume for the execution of the node
     */
    public void executeRec(Element node, int timeResourceSeconds) throws Exception {
        // Dispatches on the element name. "stop" and "senseEffect" do nothing, unknown names are
        // logged and skipped, and exceptions propagate to the caller: to executeProgram, or to the
        // worker thread, which then marks itself failed.
        String nodeName = node.getName();

        if (nodeName.equals("stop")) {
            return;
        } else if (nodeName.equals("sequence")) {
            Element element;
            java.util.List list2 = node.getChildren();
            int timeResourceSeconds2 = timeResourceSeconds;
            //split the remaining time evenly among the items
            int timeResourceSeconds3 = new Long((globalEndTime -
                    System.currentTimeMillis()) / 1000 / list2.size()).intValue();
            System.out.println("time for sequence items: " + timeResourceSeconds3);
            for (int i = 0; i < list2.size(); i++) {
                element = (Element) list2.get(i);
                executeRec(element, timeResourceSeconds3);
            }
        } else if (nodeName.equals("senseEffect")) {
            return;
        } else if (nodeName.equals("if-then-else")) {
            java.util.List list = node.getChildren();
            // Expects exactly three children in the order condition, then-branch, else-branch;
            // with fewer, get throws IndexOutOfBoundsException. Both branches receive this node's
            // whole budget.
            Element condition = (Element) list.get(0);
            Element thenBranch = (Element) list.get(1);
            Element elseBranch = (Element) list.get(2);
            if (evaluateCondition(condition))
                executeRec(thenBranch, timeResourceSeconds);
            else
                executeRec(elseBranch, timeResourceSeconds);
        } else if (nodeName.equals("bind")) {
            //handle the binding in a map
            String newVariable = node.getAttributeValue("name");
            String orgVariable = node.getAttributeValue("to");
            System.out.println("Explicitely binding variable " + newVariable +
                    " to " + orgVariable + "!");
            // The already-bound case returns from this node only; an enclosing sequence goes on
            // with its next item.
            if (bindings.containsKey(newVariable)) {
                System.out.println("Variable " + newVariable +
                        " is already bound. Stopping execution!");
                return;
            }
            if (bindings.containsKey(orgVariable)) {
                bindings.put(newVariable, bindings.get(orgVariable));
                jdomBindings.put(newVariable, jdomBindings.get(orgVariable));
                variableBindings.put(newVariable, variableBindings.get(orgVariable));
            }
        } else if (nodeName.equals("choice")) {
            java.util.List list = node.getChildren();
            // Picks one child uniformly from the seeded generator and gives it this node's whole
            // budget; an empty choice makes nextInt throw IllegalArgumentException.
            executeRec((Element) list.get(random.nextInt(list.size())),
                    timeResourceSeconds);
        } //makes a seperate thread that works on each of the subprograms
        else if (nodeName.equals("split")) {
            // "split" starts one worker per child, each sharing the tables and reasoner, and
            // continues after the first one finishes without failing or after the budget runs out.
            java.util.List list = node.getChildren();
            ExecutionThread[] threads = new ExecutionThread[list.size()];
            for (int i = 0; i < threads.length; i++) {
                Element element = (Element) list.get(i);
                threads[i] = new ExecutionThread(this, reasoner, registry, bindings,
                        jdomBindings,
                        variableBindings,
                        paramBindings,
                        counter,
                        element, timeResourceSeconds);
                // Each worker receives the counter value current at its creation.
                counter++;
            }
            //start all threads
            for (int i = 0; i < threads.length; i++) {
                threads[i].start();
            }
            //wait until the fastest of them is done
            boolean fastestFound = false;
            boolean firstTimeFound = false;
            long localStartTime = System.currentTimeMillis();
            // Busy-waits by polling. A finished, non-failed worker is found in index order in each
            // pass, and only its time figures are added, once, guarded by firstTimeFound.
            while (!fastestFound) {
                for (int i = 0; i < threads.length; i++) {
                    if (!threads[i].isAlive() && !threads[i].hasFailed()) {
                        fastestFound = true;
                        if (!firstTimeFound) {
                            //add the CPU and WC values from the fastest locally
                            GologExecutor subExecutor2 = threads[i].getExecutor();
                            Double subCpu2 = subExecutor2.getDistributedCpuTime();
                            Double subWC2 = subExecutor2.getDistributedWCTime();
                            if (subWC2 != null && !subWC2.isNaN()) {
                                firstTimeFound = true;
                                distributedWCTime += subWC2.longValue();
                            }
                            if (subCpu2 != null && !subCpu2.isNaN()) {
                                firstTimeFound = true;
                                distributedCpuTime += subCpu2.longValue();
                            }
                        }
                        // Stops the scan once a finished worker is found, so the remaining workers
                        // are not checked in this pass.
                        break;
                    }

                    //abort if the first time is up
                    if (System.currentTimeMillis() - localStartTime >
                            (timeResourceSeconds * 1000))
                        fastestFound = true;
                }
            }
            // Interrupt only sets each thread's interrupt flag; this node returns without joining,
            // so a worker still running keeps the shared tables and reasoner.
            for (int i = 0; i < threads.length; i++) {
                threads[i].interrupt();
            }
        } //makes a separate thread for each sub program and lets them all terminate
        //before continuing execution of the golog program: this construct allows the
        //programmer to make his own parallel search program
        else if (nodeName.equals("split_join")) {
            java.util.List list = node.getChildren();
            ExecutionThread[] threads = new ExecutionThread[list.size()];
            for (int i = 0; i < threads.length; i++) {
                Element element = (Element) list.get(i);
                threads[i] = new ExecutionThread(this, reasoner, registry, bindings,
                        jdomBindings,
                        variableBindings,
                        paramBindings,
                        counter,
                        element, timeResourceSeconds);
                counter++;
            }
            //start all threads
            for (int i = 0; i < threads.length; i++) {
                threads[i].start();
            }
            //wait until all are done
            boolean allFound = true;

            // Spins with no sleep and no timeout until no worker is alive.
            while (true) {
                allFound = true;
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i].isAlive()) {
                        allFound = false;
                        break;
                    }
                }
                if (allFound) break;
            }
            //add the CPU and WC values from each thread locally
            for (int i = 0; i < threads.length; i++) {
                GologExecutor subExecutor = threads[i].getExecutor();
                Double subCpu = subExecutor.getDistributedCpuTime();
                Double subWC = subExecutor.getDistributedWCTime();
                if (subWC != null && !subWC.isNaN()) {
                    distributedWCTime += subWC.longValue();
                }
                if (subCpu != null && !subCpu.isNaN()) {
                    distributedCpuTime += subCpu.longValue();
                }
            }
        } else if (nodeName.equals("appl")) {
            // The "func" attribute names the service in the registry; the same string prefixes the
            // paramBindings keys made below.
            String serviceName = node.getAttributeValue("func");
            ReasoningService serv = registry.get(serviceName);

            if (serv == null)
                throw new Exception("The service " + serviceName +
                        " is unknown!");
            //check whether we should recommend this service instead of executing
            //it
            if (reportCategories != null) {
                String catCode = serv.getTaxonomyEntry().code;
                for (int i = 0; i < reportCategories.length; i++) {
                    if (catCode.equals(reportCategories[i])) {
                        throw new RecommendException(node);
                    }
                }
            }

            // Calls with less than 2 seconds of budget are refused.
            if (timeResourceSeconds < 2) {
                throw new Exception("There is not enough time left to call service " +
                        serviceName + "!");
            }

            Element element = node;
            // The application's variables list the service inputs first, then its outputs, each in
            // the order of the service problem.
            java.util.List applVars = xapplVars.selectNodes(element);
            AtomicProcess serviceProcess = (AtomicProcess)
                    serv.getOwlsService().getProcess();
            java.util.List inputs = serv.getProblem().getInputs();
            java.util.List outputs = serv.getProblem().getOutputs();
            int numInputs = inputs.size();
            logger.debug("[java] executing " + serviceName);
            Hashtable parameters = new Hashtable();
            boolean errInInputFile = false;
            for (int j = 0; j < numInputs; j++) {
                Input actualInput = (Input) inputs.get(j);
                String inputParameterName = actualInput.getName();
                String type = actualInput.getType();
                //the j-th variable of the application belongs to the j-th input
                String variableName = ((Attribute) applVars.get(j)).getValue();
                // Bound values are raw XML strings stored by executeProgram, "bind" or an earlier
                // "appl".
                String inputParameterValue = (String) bindings.get(variableName);
                if (inputParameterValue == null) {
                    // An unbound input is allowed only when its type is TimeResource; in that case
                    // a time individual is built from this node's budget.
                    if (!type.equals("TimeResource"))
                        throw new Exception("Input " + inputParameterName +
                                " of service " +
                                serviceName +
                                " is not of type TimeResource and is not bound.");
                    else {
                        if (timeResourceSeconds > 1) {
                            //large inputs get 15 seconds less
                            if (errInInputFile && timeResourceSeconds > 16) {
                                inputParameterValue = owlJDom.createTimeIndi(timeResourceSeconds -
                                        15, timeResourceSeconds -
                                        15);
                            } else {
                                inputParameterValue = owlJDom.createTimeIndi(timeResourceSeconds,
                                        timeResourceSeconds);
                            }
                        } else
                            throw new Exception("There is not enough time left to call service " +
                                    serviceName +
                                    "!");
                    }
                } else if (inputParameterValue.length() > 2000000) {
                    errInInputFile = true;
                }
                parameters.put(inputParameterName, inputParameterValue);
                //update the paramBindings for later (golog) processing
                String keyString = serviceName + inputParameterName;
                // The key is the func value followed by the input name and maps to the Golog
                // variable that supplied it; processEffect looks arguments up the same way.
                paramBindings.put(keyString, variableName);
            }
            ValueMap resultMap = null;
            try {
                // Any exception leaves resultMap null and leads to the generic failure below; an
                // ExecutionException also blacklists the service for these exact parameters.
                resultMap = serv.invokeOWLS(parameters);
            } catch (Exception e) {
                //black list the service on execution failures
                if (e instanceof ExecutionException) {
                    registry.markAsBlackListed(serviceName, parameters);
                }
            }
            if (resultMap == null)
                throw new Exception("Invocation of service " + serviceName +
                        " failed.");
            boolean localWCFound = false;
            String outputParameterValue;
            for (int j = 0; j < outputs.size(); j++) {
                // Outputs beyond the number of application variables are skipped; with 2 inputs, 3
                // outputs and 4 variables, only the first two outputs are bound.
                if (numInputs + j >= applVars.size())
                    continue;
                Output actualOutput = (Output) outputs.get(j);
                String outputParameterName = actualOutput.getName();
                String type = actualOutput.getType();
                String variableName = ((Attribute) applVars.get(numInputs + j)).getValue();
                // The value is read through the OWL-S process output parameter with the same name
                // as the problem's output.
                outputParameterValue = (String)
                        resultMap.getDataValue(
                                serviceProcess.getOutputs().
                                        getParameter(outputParameterName)).
                        getValue();
                //failure results are detected by their text
                if (threaded) {
                    // Worker mode treats any of these substrings anywhere in the output text as
                    // failure, even inside otherwise valid content.
                    if (outputParameterValue.indexOf("GaveUp") > -1 ||
                            outputParameterValue.indexOf("ResourceOut") > -1 ||
                            outputParameterValue.indexOf("Unknown") > -1 ||
                            outputParameterValue.indexOf("Failure") > -1)
                        //bail out in the case of a thread failure
                        throw new Exception("special failure for parallel execution");
                }
                System.out.println("value: " + outputParameterValue);
                URI indiURI = null;
                Element returnElement = null;
                try {
                    Element xmlRoot = owlJDom.getRootElement(outputParameterValue);
                    String base = xmlRoot.getAttributeValue("base",
                            Namespace.XML_NAMESPACE);
                    // A Failure child in the service's answer aborts the call with the service's
                    // failure message.
                    if (OWLJDom.getInstance().hasChild(xmlRoot, "Failure", OWLJDom.MW_NS)) {
                        String failure = OWLJDom.FAILURE_MESSAGE.valueOf(xmlRoot);
                        throw new Exception("Invocation of service " +
                                serviceName + " failed:\n" + failure);
                    }
                    List list = xmlRoot.getChildren();
                    // Takes the first child that is not a TimeResource and has a non-blank rdf:ID,
                    // resolved against xml:base; otherwise it uses rdf:about, taken as an absolute
                    // URI. The first match ends the loop.
                    for (int k = 0; k < list.size(); k++) {
                        Element el = (Element) list.get(k);
                        if (el.getName().equals("TimeResource"))
                            continue;
                        String rdfID = OWLJDom.getInstance().valueOf(OWLJDom.RDF_ID, el);
                        if (rdfID != null && !rdfID.trim().equals("")) {
                            String id = rdfID;
                            indiURI = URI.create(base + rdfID);
                            returnElement = el;
                            k = list.size();
                        } else {
                            //if not rdf:ID try to use the rdf:about attribute
                            String rdfAbout = OWLJDom.getInstance().valueOf(OWLJDom.RDF_ABOUT, el);
                            if (rdfAbout != null) {
                                String about = rdfAbout;
                                indiURI = URI.create(rdfAbout);
                                returnElement = el;
                                k = list.size();
                            }
                        }
                    }
                    logger.info("binding jdom: " + variableName + " --> " +
                            returnElement);

                    // Only outputs with an identifiable individual are bound; without one, the
                    // variable stays unbound and executeProgram fails later if it is a query
                    // output.
                    if (indiURI != null) {
                        logger.debug("rdfID: " + indiURI);
                        if (!bindings.containsKey(variableName)) {
                            bindings.put(variableName, outputParameterValue);
                            jdomBindings.put(variableName,
                                    returnElement.clone());
                            variableBindings.put(variableName, indiURI);
                            paramBindings.put(serviceName + outputParameterName,
                                    variableName);
                            //bring the new individual into the reasoner
                            reasoner.tellIndividual(outputParameterValue);
                        } else {
                            System.out.println("Variable " + variableName +
                                    " is already bound. Stopping execution!");
                            // Returning here also skips the remaining outputs and processEffects
                            // for this call.
                            return;
                        }
                    } else
                        logger.debug("Could not determine the rdf:ID of the result " +
                                outputParameterValue);

                    //get the CPU and WC time form the service
                    if (!localWCFound) {

                        Double wc = (Double)
                                OWLJDom.TIME_RESOURCE_WC.numberValueOf(xmlRoot);
                        Double cpu = (Double)
                                OWLJDom.TIME_RESOURCE_CPU.numberValueOf(xmlRoot);
                        if (wc != null && !wc.isNaN()) {
                            localWCFound = true;
                            distributedWCTime += wc.longValue();
                        }
                        if (cpu != null && !cpu.isNaN()) {
                            localWCFound = true;
                            distributedCpuTime += cpu.longValue();
                        }
                    }
                } catch (JDOMException e) {
                    e.printStackTrace();
                    logger.debug("[exec] exception " + e);

                    // Malformed output XML fails the call with the parser's message.
                    throw new Exception("Some of the outputs of service " +
                            serviceName +
                            " were not well-formed: \n" +
                            e.getMessage());
                }
            }
            //update the knowledge base's WS effect axioms in here
            processEffects(serv);
        } else {
            // Unknown node names are only logged; execution goes on with the next node.
            logger.debug("can not handle GOLOG expression " + nodeName +
                    " yet.");
        }
    }

    /**
     * for now effect literals will be added simply no matter what the query variables are
     */

    private void processEffects(ReasoningService serv) {
        // Each effect condition is handled with the service's URI, which prefixes the
        // paramBindings keys used to resolve variable arguments.
        java.util.List effects = serv.getProblem().getEffects();
        String serviceURI = serv.getURI();
        for (int i = 0; i < effects.size(); i++) {
            processEffect(((Effect) effects.get(i)).getCondition(), serviceURI);
        }
    }

    /**
     * Asserts a binary literal. Each variable argument goes through paramBindings (serviceURI +
     * name gives a Golog variable) and then variableBindings (the individual's URI); each constant
     * becomes the MW namespace plus its name. For P(a, c) with variable a, a resolves to the URI
     * of the variable stored under serviceURI + "a", and c resolves to the namespace plus "c".
     */
    private void processEffect(CachedHashCodeObject effect, String serviceURI) {
        if (effect instanceof Literal) {
            //try to find the URI of the concept that needs to be asserted...
            Literal lit = (Literal) effect;
            String predName = lit.getPredicate().getName();
            Argument[] args = { lit.getArgument(0), lit.getArgument(1)};
            //argument names
            String argVals[] = { args[0].getName(), args[1].getName()};
            URI[] varURIs = new URI[2];
            String var2Query = "";
            String var2QueryVar = "";
            try {
                if (args[0] instanceof Variable) {
                    var2Query = (String)
                            paramBindings.get(serviceURI + argVals[0]);
                    varURIs[0] = (URI) variableBindings.get(var2Query);
                } else {
                    varURIs[0] = URI.create(OWLJDom.MW_NS.toString() +
                            argVals[0]);
                }
                if (args[1] instanceof Variable) {
                    var2QueryVar = (String)
                            paramBindings.get(serviceURI + argVals[1]);
                    varURIs[1] = (URI) variableBindings.get(var2QueryVar);
                } else {
                    varURIs[1] = URI.create(OWLJDom.MW_NS.toString() +
                            argVals[1]);
                }
                logger.debug("asserting: " + predName + "(" + varURIs[0] +
                        ", " + varURIs[1] + ")");
                reasoner.assertLiteral(predName, varURIs[0], varURIs[1]);
                // For the justification text, the first argument is shown as the query parameter
                // name when it came from the query; the second is shown as its URI.
                if (queryVarBindings.containsKey(var2Query)) {
                    var2Query = (String) queryVarBindings.get(var2Query);
                }
                accumulatedEffects += predName + "(" + var2Query + ", " +
                        varURIs[1] + ")\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (effect instanceof Conjunct) {
            Conjunct con = (Conjunct) effect;
            java.util.List list = con.getLiterals();
            // Each member of a conjunction is cast to Literal and asserted in list order.
            for (int i = 0; i < list.size(); i++) {
                processEffect((Literal) list.get(i), serviceURI);
            }
        } else if (effect instanceof Implication) {
            //implications are not processed
            Implication imp = (Implication) effect;
        }
    }

    /**
     *
     * @param condition
     * make it simple for now; the condition is expressed in terms of a functional
     * property and the value to check
     */
    private boolean evaluateCondition(Element condition) throws Exception {
        try {
            if (!condition.getName().equals("appl"))
                return false;
            String propertyName = condition.getAttributeValue("func");
            java.util.List varsList = xapplVars.selectNodes(condition);
            java.util.List atomVarsList = xatomVars.selectNodes(condition);
            if (varsList.size() != 1)
                throw new Exception("Could not evaluate condition " +
                        propertyName +
                        "(" + varsList + " " + atomVarsList +
                        (".").toString());
            //indexonly 0 for now
            String localVariableName = ((Attribute) varsList.get(0)).getValue();
            if (localVariableName == null) {
                logger.debug("Could not evaluate condition " + propertyName +
                        "(" + varsList + " " + atomVarsList +
                        (".").toString());
                logger.debug("  variable " + localVariableName +
                        " not bound.");
                return false;
            }
            // The variable's individual URI comes from variableBindings, so only variables bound
            // to an identified individual can be tested.
            URI indiURI = (URI) variableBindings.get(localVariableName);
            logger.debug("value of: " + propertyName + " of indi " + indiURI +
                    "...");
            //get the property value
            String reasoningAnswer = reasoner.valueOf(propertyName, indiURI);
            // A null answer from the reasoner makes the condition false instead of raising an
            // error.
            if (reasoningAnswer == null) {
                logger.debug("Could not evaluate condition " + propertyName +
                        "(" + varsList + " " + atomVarsList +
                        (".").toString());
                return false;
            }
            //this is for getting the second IndiGolog argument, which is
            // a value like (user,var1) or (mathresult,var2)
            if (atomVarsList.size() != 1)
                throw new Exception("Could not evaluate condition " +
                        propertyName +
                        "(" + varsList + " " + atomVarsList +
                        (").").toString());
            //get the value of the curent attribute and bind it to the new
            // variable
            String atomVarName =
                    ((Attribute) atomVarsList.get(0)).getValue();
            //compare the atom with the property value, also as zennoza URI
            boolean okay = atomVarName.toLowerCase().equals(reasoningAnswer.
                    toLowerCase()) || atomVarName.toLowerCase().equals(
                    ("http://www.zennoza.org/owl/zennoza.owl#" + reasoningAnswer).
                    toLowerCase());
            // okay is true when the atom equals the reasoner's answer, ignoring case, either as it
            // is or with the fixed ontology namespace prefixed; for example, answer "Theorem" and
            // atom "theorem" match.
            logger.debug("condition " + propertyName + "(" + localVariableName +
                    " " + atomVarName + ") is " +
                    okay);
            return okay;
        } catch (JDOMException e) {
            // A JDOMException here comes from evaluating the XPath expressions.
            e.printStackTrace();
            throw new Exception("Could not evaluate condition " + condition +
                    ": \n" + e.getMessage());
        }
    }

    private boolean checkPreconditions(ReasoningService serv, Hashtable params) {
        long startTime = System.currentTimeMillis();
        java.util.List precons = serv.getProblem().getPreconds();
        boolean result = true;
        for (int i = 0; i < precons.size(); i++) {
            CachedHashCodeObject obj = ((PreCondition) precons.get(i)).getCondition();
            if (obj instanceof Literal) {
                if (!checkLiteral((Literal) obj)) result = false;
            } else if (obj instanceof Conjunct) {
                Conjunct conj = (Conjunct) obj;
                java.util.List list = conj.getLiterals();
                for (int j = 0; j < list.size(); j++) {
                    if (!checkLiteral((Literal) list.get(j)))
                        result = false;
                }
            }
        }
        logger.debug("Checking preconds took me " +
                (System.currentTimeMillis() - startTime) +
                " msecs");
        return result;
    }

    private boolean checkLiteral(Literal lit) {
        Predicate pred = lit.getPredicate();
        Argument[] arg = { lit.getArgument(0), lit.getArgument(1)};
        if (!pred.getName().equals("type"))
            return false;
        return true;
    }

    /**
     * Checked exceptions are caught so that static XPath fields can be initialized inline; an
     * invalid expression yields null, and the first use of that field then throws.
     */
    public static XPath newXPath(String xpath) {
        try {
            return XPath.newInstance(xpath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example run: loads the default services, reads a program and a query from under the
     * mathserv.home directory, and executes with a 10 second budget, no report categories and no
     * recommendation.
     */
    public static void main(String args[]) throws Exception {

        String msHome = System.getProperty("mathserv.home");
        OWLSParser parser = new OWLSParser();
        ServiceRegistry registry = new ServiceRegistry();
        registry.loadDefaultOwlsServices(parser);

        GologExecutor executor = new GologExecutor();

        String program = readFile(msHome + "/thirdParty/golog/dtgolog/atpChoice");
        parser.parseQueryFile(msHome +
                "/examples/queries/owls/1.1/result-query1.owl");
        String res = executor.executeProgram(program,
                parser.parseQueryFile(msHome +
                "/examples/queries/owls/1.1/result-query2.owl"),
                registry, 10, false, null, false);
        System.out.println("result: " + res);
    }

    /**
     * Runs one subprogram on its own executor in threaded mode, sharing the parent's tables and
     * reasoner; the parent checks isAlive and hasFailed to judge the outcome.
     */
    public static class ExecutionThread extends Thread {
        private GologExecutor executor;
        private Element rootElement;
        private int timeResourceSeconds = 0;
        private boolean failure;
        private final GologExecutor owner;

        public ExecutionThread(GologExecutor owner, OntoReasoner reasoner,
                ServiceRegistry registry, Hashtable bindings,
                Hashtable jdomBindings, Hashtable variableBindings,
                Hashtable paramBindings, int counter, Element rootElement,
                int timeResourceSeconds) {
            this.owner = owner;
            this.executor = new GologExecutor(reasoner, registry, bindings,
                    jdomBindings,
                    variableBindings,
                    paramBindings,
                    counter,
                    timeResourceSeconds);
            this.executor.setThreaded(true);
            this.rootElement = rootElement;
            this.timeResourceSeconds = timeResourceSeconds;
            failure = false;
        }

        /**
         * Any exception marks the thread as failed; a normal return, including an early return
         * from a binding conflict, counts as success.
         */
        public final void run() {
            try {
                executor.executeRec(rootElement, timeResourceSeconds);
            } catch (Exception e) {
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

    /**
     * Runs the given executor's body method on a separate thread.
     */
    public static class TuPrologThread extends Thread {
        GologExecutor agent;

        TuPrologThread(GologExecutor agent) {
            this.agent = agent;
        }

        public final void run() {
            agent.body();
        }
    }
}
