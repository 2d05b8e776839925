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
 * Executes Golog programs (given as XML) by invoking the services of a
 * service registry.
 *
 */
public class GologExecutor extends BasicService {

    /**
     * flag that tells if we execute/follow all branches of a choice.
     */
    private boolean execAllChoices;
    private static Logger logger = Logger.getLogger("GologExecutor");
    private static FileAppender appender = newAppender(msHome +
            "/logs/GologExecutor.log");
    private static Calendar rightNow = Calendar.getInstance();
    private OWLJDom owlJDom = OWLJDom.getInstance();
    private OntoReasoner reasoner;

    private ServiceRegistry registry;
    /**
     * maps Golog variables to their values (RDF OWL) to be used when
     * calling the services
     */
    private Hashtable bindings;
    private Hashtable queryVarBindings;
    /**
     * maps variables to URIs of individuals of the reasoner
     */
    private Hashtable variableBindings;
    /**
     * we need two maps for the parameters to be able to know to which variable
     * we need to bind the parameter results later on
     */
    private Hashtable paramBindings;
    private Hashtable jdomBindings;
    private String finalResult;
    /**
     * in msecs
     */
    private long globalStartTime, globalEndTime;
    private long cpuStart;
    /**
     * total CPU time in msecs that needed by all distributed processes.
     */
    private long distributedCpuTime;
    private long distributedWCTime;
    private Random random;
    /**
     * Is this a threaded instance? If so, then failures in the evaluation
     * should not be accepted.
     */
    private boolean threaded = false;
    /**
     * if you want to get a report instead of following the golog program, give
     * the taxonomy entries here.
     */
    private String[] reportCategories = null;
    /**
     * in case of a recommendation, should we return a service or a golog script
     */
    private boolean recommendAtomic = false;
    /**
     * The effects of the a service are accumulated here and returned in the
     * recommendation.
     */
    private String accumulatedEffects = "";
    /**
     * extract the variables of an expression
     */
    public static XPath xapplVars = newXPath("./var/@name"),
    xatomVars = newXPath("./atom/@name");
    private static boolean spy = false;
    private int counter = 0;

    public GologExecutor()
     {
        execAllChoices = false;

        logger.setLevel(Level.ALL);

        // The appender is added only when the logger has none, so creating many executors does not
        // duplicate log lines.
        if (!logger.getAllAppenders().hasMoreElements()) {
            logger.addAppender(appender);
        }
    }

    public GologExecutor(OntoReasoner reasoner,
            ServiceRegistry registry,
            Hashtable bindings,
            Hashtable jdomBindings,
            Hashtable variableBindings,
            Hashtable paramBindings,
            int callCounter,
            int timeResource ){

           globalStartTime = System.currentTimeMillis();
        // The product is computed in int, so budgets above about 2.1 million seconds overflow. For
        // example, 30 gives 30000 ms.
        globalEndTime = globalStartTime + timeResource*1000;

        this.reasoner = reasoner;
        this.registry = registry;
        this.bindings = bindings;
        this.jdomBindings = jdomBindings;
        this.variableBindings =
                variableBindings;
        this.paramBindings = paramBindings;
        this.counter = callCounter;
        this.random = new Random(globalStartTime);
        this.distributedCpuTime = 0;
        this.distributedWCTime = 0;

        
    }

    public void setThreaded(boolean threaded) {
        this.threaded = threaded;
    }

    public String holds(ArrayList p) {
        String args[] = new String[p.size()];
        for (int i = 0; i < p.size(); i++) {
            args[i] = p.get(i).toString();
        }

        return "true";
    }

    public Double getDistributedCpuTime()
     {
        return new Double(distributedCpuTime);
    }

    public Double getDistributedWCTime()
     {
        return new Double(distributedWCTime);
    }

    /**
     * The main method. Executes a Golog program.
     *
     * @param prog s-expression representing the Golog program.
     * @param q the query
     * @param reg the ServiceRegistry that contains all services for the execution
     * @param trLim the time budget for the execution
     * @param execAll not used
     * @param reportCats taxonomy codes of services that are recommended
     * instead of being executed
     * @param recAtomic recommend an atomic service (or a golog program)?
     *
     * @return the RDF document with the outputs of the query, a
     *         recommendation or a failure.
     */
    public synchronized String executeProgram(String prog,
            Query q, ServiceRegistry reg,
            int trLim, boolean execAll,
            String[] reportCats,
            boolean recAtomic) {
        // executeProgram is synchronized and resets all per-run state, so one instance runs one
        // program at a time.
        logger.info("query " + q);
        globalStartTime = System.currentTimeMillis();
        globalEndTime = globalStartTime + trLim*1000;
        cpuStart = JProf.getCurrentThreadCpuMillis();
        distributedWCTime = 0;
        distributedCpuTime = 0;
        registry = reg;
        counter = 1;
        // re-init everything
        bindings = null;
        bindings = new Hashtable();
        queryVarBindings =
                new Hashtable();
        jdomBindings = new Hashtable();
        variableBindings = null;
        paramBindings = new Hashtable();
        variableBindings = new Hashtable();
        // A new reasoner for every program means individuals and facts from earlier runs do not
        // carry over.
        reasoner = PellReasoner.getNewReasoner();
        random = new Random(globalStartTime);
        // The top-level run is not threaded, so marker results such as GaveUp are accepted here.
        threaded = false;
        reportCategories = reportCats;
        recommendAtomic = recAtomic;
        accumulatedEffects = "";

        Element rootElement,
        head,
        body;
        Element appl;
        List varAtts;
        /**
         * the input bindings of the query variables for this service
         */
        List queryInputs,
        queryOutputs;
        String result = "Query not answered successfully";

        try {
            rootElement = owlJDom.getRootElement(prog);
            head = rootElement.getChild("head");
            body = rootElement.getChild("body");

            appl = head.getChild("appl");

            // The head's variables list the query inputs first, in the query's input order, then
            // the query outputs. Input i maps to variable i and output i to variable inputs+i, so
            // the head needs at least that many variables; otherwise the index error ends in a
            // failure document.
            varAtts = xapplVars.selectNodes(appl);// the order of the ids for the input and output
            // parameters of the query
            // is defined by the order of the prog-vars
            System.out.println("prog vars: " + varAtts);

            // bind the input param vars to the values given by the query
            ReasoningProblem prob = q.getProblem();
            String serviceIRI = q.getURI();
            queryInputs = prob.getInputs();
            queryOutputs = prob.getOutputs();
            System.out.println("prog vars: " + varAtts);
            System.out.println("uri: " + serviceIRI);

            for (int i = 0; i < queryInputs.size(); i++)
             {
                Input queryInput =
                        ((Input) (queryInputs.get(i)));
                String queryInputName =
                        queryInput.getName();
                String queryInputXML =
                        queryInput.getContents();
                String gologVarName =
                        ((Attribute) (varAtts.get(i))).getValue();
                // store general bindings
                logger.info("binding " + gologVarName + " to " +
                        queryInputXML);
                bindings.put(gologVarName,
                        queryInputXML);
                // note which variable in the golog program corresponds
                // to which input parameter name
                queryVarBindings.put(
                        gologVarName,
                        queryInputName);
                // create individuals in the reasoner for those
                java.net.URI indiURI =
                        null;

                try {
                    Element indiRoot =
                            owlJDom.getRootElement(queryInputXML);
                    // get the first element that has an rdf:ID
                    String pre = indiRoot.getAttributeValue(
                            "base", org.jdom.Namespace.XML_NAMESPACE);
                       
                    List indiChildren =
                            indiRoot.getChildren();
                    Element indiElement;
                    String localID;

                    for (int k = 0; k < indiChildren.size(); k++)
                     {
                        indiElement =
                                (Element) indiChildren.get(k);

                        if (indiElement.getName().equals("TimeResource")) {
                            continue;
                        }

                        localID = owlJDom.valueOf(OWLJDom.RDF_ID, indiElement);

                        if (localID != null) {
                            // we have found a child with ID
                            indiURI =
                                    java.net.URI.create(pre + localID);
                            // Setting k to the size ends the loop, so only the first child with an
                            // rdf:ID is used. TimeResource children are skipped before this point.
                            k = indiChildren.size();
                        }
                    }

                    // Only inputs whose individual has an ID are entered in variableBindings and
                    // paramBindings and told to the reasoner. Other inputs exist only as XML in
                    // bindings.
                    if (indiURI != null) { // if we have an ID ... tell reasoner

                        variableBindings.put(
                                gologVarName,
                                indiURI);
                        // The key is the query URI concatenated with the input name, matching the
                        // key form used by processEffect.
                        paramBindings.put(serviceIRI +
                                queryInputName,
                                gologVarName);

                        reasoner.tellIndividual(
                                queryInputXML);
                    }
                } catch (JDOMException e) {
                    e.printStackTrace();
                    // Any exception, including this one, is turned into a failure document by the
                    // outer catch.
                    throw new Exception(
                            "Some of the inputs of query " +
                            serviceIRI +
                            " were not well-formed: \n" +
                            e.getMessage());
                }
            }

            // execute the body of the program
            List progBody =
                    body.getChildren();
            // Seconds left until globalEndTime, minus one as a margin. For example, trLim 10 with
            // 300 ms already spent gives 9700/1000 = 9, minus 1 = 8.
            int timeResource =
                    new Long((globalEndTime - System.currentTimeMillis()) / 1000).
                    intValue() - 1;
            logger.info("calling executeRec: " +
                    (Element) (progBody.get(0)));
            // Only the first child of the body is executed, so a program with several steps must
            // wrap them in a sequence.
            executeRec((Element) (progBody.get(0)), timeResource);

            // collect the bound outputs of the query in the order
            // defined by the query
            /**
             * the jdom element that corresponds to function
             */
            Element fe;
            /**
             * this is the result of the service call after all transformations was =
             * done
             */
            Element rdfElement =
                    new Element("RDF",
                    OWLJDom.RDF_NS);
            rdfElement.
                addNamespaceDeclaration(OWLJDom.MW_NS);
            rdfElement.setAttribute(
                    "base", OWLJDom.MW_NS.getURI(),
                    org.jdom.Namespace.XML_NAMESPACE);

            for (int i = 0; i < queryOutputs.size(); i++) {
                Output output =
                        ((Output) (queryOutputs.get(i)));
                String queryOutputName =
                        output.getName();
                  
                String gologVarName =
                        ((Attribute) (varAtts.get(queryInputs.size() + i))).
                        getValue();

                // Outputs come from jdomBindings, which only a service output or a bind fills. A
                // missing output turns the whole answer into a failure.
                fe = (Element) jdomBindings.get(
                        gologVarName);

                if (fe == null) {
                    throw new Exception(result);
                } else {
                    rdfElement.addContent(fe);
                }
            }

            // The reported CPU time is the sum reported by the called services, not this JVM's own
            // CPU time.
            long timeConsumed = distributedCpuTime;
            long wcConsumed =
                    (System.currentTimeMillis() - globalStartTime);
            rdfElement.addContent(owlJDom.createTimeIndiElement(timeConsumed,
                    wcConsumed));

            // return the XML serialization of the rdfElement
            return owlJDom.newXMLDocument(rdfElement);

        } catch (Exception e) {
            System.out.println("exception " + e);
            // A RecommendException unwinds the whole recursion from an appl node to this point,
            // and that node becomes the recommended service.
            if (e instanceof RecommendException) {
                // create a final service recommendation
                return recommendService(((RecommendException) e).getNode());
            } else {
                e.printStackTrace();

                return owlJDom.createFailure(
                        "Golog Executor",
                        globalStartTime,
                        cpuStart,
                        e.getMessage());
            }

        }

      
    }

    private String recommendService(Element node) {

        // Only a single service call can be recommended. Other node kinds produce a failure
        // document.
        if (!node.getName().
                equals("appl")) {
            return owlJDom.createFailure(
                    "Can only recommend atomic services so far:\n");
        }

        String serviceID =
                node.getAttributeValue("func");
        String baseURI =
                "http://www.zennoza.org/Broker#";
        // get the serialization
        String wsdlSerialization =
                registry.get(serviceID).getWsdlXML();

        try {
            // create the return value
            Element rdfElement =
                    new Element("RDF",
                    OWLJDom.RDF_NS);
            rdfElement.setAttribute(
                    "base", baseURI,
                    org.jdom.Namespace.XML_NAMESPACE);
            rdfElement.
                addNamespaceDeclaration(OWLJDom.MW_NS);

            Element recElement =
                    new Element("Recommendation",
                    OWLJDom.MW_NS);
            Element msgElement =
                    new Element("message",
                    OWLJDom.MW_NS);
            msgElement.
                addContent("The MathServe Broker recommends using service " +
                    serviceID);
            Element justElement =
                    new Element("justification",
                    OWLJDom.MW_NS);
            // This holds the effects of every service executed before the recommended one in this
            // run.
            justElement.addContent(accumulatedEffects);
            Element wsdlElement =
                    new Element("wsdl",
                    OWLJDom.MW_NS);
            wsdlElement.addContent(wsdlSerialization);
            recElement.addContent(msgElement);
            recElement.addContent(justElement);
            recElement.addContent(wsdlElement);
            rdfElement.addContent(recElement);


            return owlJDom.newXMLDocument(
                    rdfElement);
        } catch (Exception e) {
            return owlJDom.createFailure(
                    "Golog Executor exception: " + e.
                    getMessage());
        }

      
    }

    /**
     * This method is invoked recursively to follow the execution tree and will
     * visit/trigger all body expressions.
     * 
     *
     * @param node Element
     * @param timeResource seconds available for the execution of node
     * @throws Exception
     */
    public void executeRec(Element node,
            int timeResource) throws Exception {


        String bodyElemName =
                node.getName();

        // Are we at the end?
        if (bodyElemName.
                equals("stop")) {
            return;
        }

        // Are we in Sequence?

        if (bodyElemName.
                equals("sequence")) {
            // visit all elements, one after the other.
            List nodes = node.
                    getChildren();

            for (int i = 0; i < nodes.size(); i++) {

                // each element may use the time left until
                // globalEndTime.
                timeResource =
                        new Long((globalEndTime - System.currentTimeMillis()) / 1000).
                        intValue();
                executeRec(
                        (Element) nodes.get(i),
                        timeResource);
            } // for

            // we are done with visiting the whole sequence
            return;
        }// if sequence

         
        // If we have an senseEffect, just acknowledge its existence.

        if (bodyElemName.
                equals("senseEffect")) {
            return;
        }

        //Are we facing an if_then_else block?

        if (bodyElemName.
                equals("if-then-else")) {
            // first, we need to evaluate the condition
            List nodes = node.
                    getChildren();
            Element condNode =
                    (Element) nodes.
                    get(0);
            Element ifNode =
                    (Element) nodes.
                    get(1);
            Element elseNode =
                    (Element) nodes.
                    get(2);

            if (evaluateCondition(condNode)) {
                executeRec(ifNode, timeResource);
            } else {
                executeRec(elseNode, timeResource);
            }
        } else if (bodyElemName.
                equals("bind")) {
            // current variable name
            String varName1 =
                    node.getAttributeValue(
                    "name");
            // name of the variable to which the varName1
            // should be bound to
            String varName2 =
                    node.getAttributeValue(
                    "to");

            System.out.println("Explicitely binding variable " +
                    varName1 + " to " + varName2 + "!");

            // A bind never overwrites a variable and stops this branch quietly. If the source
            // variable is unbound, nothing is bound.
            if (bindings.containsKey(varName1)) {
                System.out.println("Variable " +
                        varName1 +
                        " is already bound. Stopping execution!");
                    
                return;

            } else
            if (bindings.containsKey(varName2)) {
                // get the values of variables varName2
                // and store it as the values of varName1

                bindings.put(varName1,
                        bindings.
                        get(varName2));
                jdomBindings.put(varName1,
                        jdomBindings.
                        get(varName2));
                variableBindings.put(
                        varName1,
                        variableBindings.
                        get(varName2));
                    
            }

            return;

        } else
        if (bodyElemName.
                equals("choice")) {
            // pick one of the children at random
            List nodes = node.
                    getChildren();

            // The generator is seeded with the start time in milliseconds, so runs started in the
            // same millisecond make the same choices. A choice with no children throws
            // IllegalArgumentException.
            int selectedChoice =
                    random.
                    nextInt(
                    nodes.
                    size());

            executeRec(
                    (Element) nodes.
                    get(
                    selectedChoice),
                    timeResource);

            return;
        } else
        if (bodyElemName.equals("split")) {
            // first of all, let's get all the subtrees
            // and threads to execute them on
            List nodes = node.
                    getChildren();
            // Each child runs in its own thread with its own GologExecutor. All of them share this
            // executor's binding tables and reasoner, so bindings made by any branch are visible
            // to the others.
            int threadNumber =
                    nodes.
                    size();
            ExecutionThread[] executors =
                    new ExecutionThread[
                    threadNumber];
            Element currentNode;

            for (int i = 0; i < threadNumber; i++) {
                currentNode =
                        (Element) nodes.
                        get(i);

                executors[i] =
                        new ExecutionThread(
                        this,
                        reasoner, registry,
                        bindings, jdomBindings,
                        variableBindings, paramBindings,
                        counter,
                        currentNode,
                        timeResource);

                // Each thread receives a distinct counter value, and the counter keeps growing
                // after the split.
                counter++;
            }// for

            // trigger the execution
            for (int i = 0; i < threadNumber; i++) {
                executors[i].start();
            } // for

            // wait until one of them terminates successfully or the
            // time is up.
            int terminated = 0;
            GologExecutor currentExecutor;
            boolean cpuFound = false;
            Double currentDistWC,
            currentDistCPU;
            long wcStart =
                    System.currentTimeMillis();
            // Polls until some thread has finished without failure, or until timeResource seconds
            // have passed since the threads started. Only the first successful thread found has
            // its CPU and wall-clock times added. If every branch fails, the loop runs until the
            // time is up.
            do {
                for (int i = 0; i < threadNumber; i++) {
                    if (!(executors[i].
                            isAlive()) &&
                            (!executors[i].
                            hasFailed())) {
                        terminated = 1;
                        // get the distributed CPU and WC time
                        // from the executor
                        if (!cpuFound) {
                            currentExecutor =
                                    executors[i].
                                    getExecutor();
                            currentDistCPU =
                                    currentExecutor.
                                    getDistributedCpuTime();
                            currentDistWC =
                                    currentExecutor.
                                    getDistributedWCTime();
                            if ((currentDistWC != null) &&
                                    !currentDistWC.
                                    isNaN()) {
                                distributedWCTime +=
                                        currentDistWC.
                                        longValue();
                                cpuFound =
                                        true;
                            }
                            if ((currentDistCPU != null) &&
                                    !currentDistCPU.
                                    isNaN()) {
                                distributedCpuTime +=
                                        currentDistCPU.
                                        longValue();
                                cpuFound =
                                        true;
                            }
                        }
                        i =
                                threadNumber;
                    }
                    // stop all threads after a certain time
                    if ((System.currentTimeMillis() -
                            wcStart) >
                            (timeResource * 1000)) {
                        terminated =
                                1;
                    }
                }// for

            } while (terminated == 0);

            // now, stop all of them
            for (int i = 0; i < threadNumber; i++) {
                executors[i].
                        interrupt();
            }
            for (int i = 0; i < threadNumber; i++) {
                if (executors[i].recommendation != null) throw executors[i].recommendation;
            }

        } else
        if (bodyElemName.equals("split_join")) {
            // first of all, let's get all the subtrees
            // and threads to execute them on
            List nodes = node.
                    getChildren();
            int threadNumber =
                    nodes.
                    size();
            ExecutionThread[] executors =
                    new ExecutionThread[
                    threadNumber];
            Element currentNode;

            for (int i = 0; i < threadNumber; i++) {
                currentNode =
                        (Element) nodes.
                        get(i);

                executors[i] =
                        new ExecutionThread(
                        this,
                        reasoner, registry,
                        bindings, jdomBindings,
                        variableBindings, paramBindings,
                        counter,
                        currentNode,
                        timeResource);

                counter++;
            }// for

            // trigger the execution
            for (int i = 0; i < threadNumber; i++) {
                executors[i].start();
            } // for

            // wait until all of them have terminated.
            int terminated = 1;
            GologExecutor currentExecutor;
            Double currentDistWC,
            currentDistCPU;
            do {
                terminated = 1;
                for (int i = 0; i < threadNumber; i++) {
                    if (executors[i].
                            isAlive()) {
                        terminated = 0;
                        i =
                                threadNumber;
                    }
                }// for

            } while (terminated == 0);
            for (int i = 0; i < threadNumber; i++) {
                if (executors[i].recommendation != null) throw executors[i].recommendation;
            }

            // get the distributed times
            for (int i = 0; i < threadNumber; i++) {
                currentExecutor =
                        executors[i].
                        getExecutor();
                currentDistCPU =
                        currentExecutor.
                        getDistributedCpuTime();
                currentDistWC =
                        currentExecutor.
                        getDistributedWCTime();
                if ((currentDistWC != null) &&
                        !currentDistWC.
                        isNaN()) {
                    distributedWCTime +=
                            currentDistWC.
                            longValue();
                }
                if ((currentDistCPU != null) &&
                        !currentDistCPU.
                        isNaN()) {
                    distributedCpuTime +=
                            currentDistCPU.
                            longValue();
                }
            }

        } else if (bodyElemName.
                equals("appl")) {

            // execute an actual service
            // obtain the service id
            String serviceID =
                    node.getAttributeValue(
                    "func");
            ReasoningService theService =
                    registry.
                    get(serviceID);
            if (theService == null) {
                throw new Exception(
                        "The service " +
                        serviceID + " is unknown!");
            }

            // if we have a report action, check the service category
            if (reportCategories != null) {
                String serviceCategoryCode =
                        theService.
                        getTaxonomyEntry().
                        code;
                for (int i = 0; i < reportCategories.length;
                        i++) {
                    if (serviceCategoryCode.
                            equals(reportCategories[
                            i])) {
                        // we throw an exception here but it is not really
                        // an exception ...
                        throw new RecommendException(
                                node);
                    }
                }

            }

            // do some quick checks on the state
            if (timeResource < 2) {
                throw new Exception(
                        "There is not enough time left to call service " +
                        serviceID + "!");
            }

            // now, let's go and prepare invoking the service
            // creating the input elements and binding the value elements
            // to function argument variables
            // step 1 : find the inputs of the service
            List varAtts =
                    xapplVars.
                    selectNodes(node);
            Input curIn;
            String curInName,
            curInType;
            AtomicProcess curProc =
                    (AtomicProcess) theService.
                    getOwlsService().
                    getProcess();
            List curInputs =
                    theService.
                    getProblem().
                    getInputs();
            List curOutputs =
                    theService.
                    getProblem().
                    getOutputs();
            int inpSize =
                    curInputs.
                    size();
            String currentArgumentVariable;
            logger.
                debug("[java] executing " +
                    serviceID);
            Hashtable inputBindings =
                    new Hashtable();
            String currentBinding;
            boolean includesOWL =
                    false;
            for (int i = 0; i < inpSize; i++)
             {
                curIn =
                        ((Input) (curInputs.
                        get(i)));
                curInName =
                        curIn.getName();
                curInType =
                        curIn.getType();
                currentArgumentVariable =
                        ((Attribute) (varAtts.
                        get(i))).getValue();
                                                   

                currentBinding =
                        (String) bindings.
                        get(
                        currentArgumentVariable);
                // Only an input of type TimeResource may be left unbound. It is then filled with
                // the remaining seconds, and fewer than 2 seconds left fails the call.
                if (currentBinding == null) {
                    if (!curInType.
                            equals("TimeResource")) {
                        throw new Exception("Input " +
                                curInName +
                                " of service " +
                                serviceID +
                                " is not of type TimeResource and is not bound.");
                    } else {
                        if (timeResource <=
                                1) {
                            throw new Exception(
                                    "There is not enough time left to call service " +
                                    serviceID +
                                    "!");
                        }
                        // set the value to the one left in timeResource
                        if (includesOWL &&
                                (timeResource >
                                16)) { // now, we need to give 15 seconds less than we got.
                            currentBinding =
                                    owlJDom.
                                    createTimeIndi(
                                    timeResource -
                                    15,
                                    timeResource -
                                    15);
                        } else {
                            currentBinding =
                                    owlJDom.
                                    createTimeIndi(
                                    timeResource,
                                    timeResource);
                        }
                    }

                } else {
                    // indicate we have a large input
                    if (currentBinding.
                            length() >
                            2000000) {
                        includesOWL =
                                true;
                    }

                }

                inputBindings.put(curInName,
                        currentBinding);
                // The key is the service id concatenated with the parameter name. processEffect
                // rebuilds keys the same way, from the service URI and the literal's argument
                // name, to find the Golog variable and then its individual.
                paramBindings.put(
                        serviceID + curInName,
                        currentArgumentVariable);

            }

            // A null ValueMap is treated as a failed invocation.
            ValueMap vm = theService.invokeOWLS(inputBindings);
            if (vm == null) {
                throw new Exception(
                        "Invocation of service " +
                        serviceID +
                        " failed.");
            }

            Output curOut;
            String curOutName,
            curOutType;
            String currentResult,
            currentResultID;
            boolean cpuFound = false;
            Double currentDistWC,
            currentDistCPU;
            for (int i = 0; i < curOutputs.
                    size(); i++) {
                // Service outputs with no matching variable in the appl node are skipped.
                if (i + inpSize >= varAtts.
                        size()) {
                    continue;
                }

                curOut =
                        (Output) curOutputs.
                        get(i);
                curOutName =
                        curOut.
                        getName();

                curOutType =
                        curOut.getType();

                currentArgumentVariable =
                        ((Attribute) (varAtts.
                        get(inpSize +
                        i))).getValue();
                // Get the value of the current parameter and put
                // it on the bindings list. First, we need to get
                // the owlsprocess

                currentResult =
                        (String) vm.
                        getDataValue(curProc.
                        getOutputs().
                        getParameter(
                        curOutName)).
                        getValue();
                // Only branch executors run with threaded set. There, an output mentioning one of
                // these markers fails the whole branch, so a split can wait for a different
                // branch. The top-level run accepts such outputs.
                if (threaded &&
                        ((currentResult.
                        indexOf(
                        "GaveUp") >
                        (-1)) ||
                        (currentResult.
                        indexOf(
                        "ResourceOut") >
                        (-1)) ||
                        (currentResult.
                        indexOf(
                        "Unknown") >
                        (-1)) ||
                        (currentResult.
                        indexOf(
                        "Failure") >
                        (-1)))) {
                    throw new Exception(
                            "special failure for parallel execution");
                }

                java.net.URI resultID =
                        null;
                try {
                    Element rElement =

                            owlJDom.getRootElement(
                            currentResult);

                    String pre =
                            rElement.getAttributeValue(
                            "base", org.jdom.Namespace.XML_NAMESPACE);

                    // A Failure child in a result document fails this service call with the
                    // message it carries.
                    if (owlJDom.hasChild(
                            rElement,
                            "Failure",
                            OWLJDom.MW_NS)) {
                        // we got a Failure !
                        currentResultID =
                                OWLJDom.FAILURE_MESSAGE.
                                valueOf(
                                rElement);

                        throw new Exception(
                                "Invocation of service " +
                                serviceID +
                                " failed:\n" +
                                currentResultID);
                    }

                    List indiChidren =
                            rElement.
                            getChildren();
                    Element indiElement,
                    student;
                    student =
                            null;
                    String localID;

                    // The first non-TimeResource child with a non-blank rdf:ID gives the
                    // individual as base plus ID. Otherwise a non-null rdf:about is used
                    // unchanged, without the base. The loop stops at the first match.
                    for (int k = 0; k < indiChidren.
                            size(); k++) {
                        indiElement =
                                (Element) indiChidren.
                                get(k);

                        if (indiElement.getName().
                                equals(
                                "TimeResource")) {
                            continue;
                        }

                        localID =
                                owlJDom.valueOf(OWLJDom.RDF_ID,
                                indiElement);
                        logger.debug("rdf:ID= " +
                                localID);

                        if ((localID != null) &&
                                !(localID.
                                trim().
                                equals(""))) {
                            // we have an rdf:ID
                            resultID =
                                    java.net.URI.create(
                                    pre +
                                    localID);

                            student =
                                    indiElement;

                            k = indiChidren.size();
                        } else {
                            localID =
                                    owlJDom.valueOf(OWLJDom.RDF_ABOUT, indiElement);
                            logger.debug("rdf:about= " +
                                    localID);

                            if (localID != null) {
                                // take an rdf:about
                                resultID =
                                        java.net.URI.create(
                                        localID);

                                student =
                                        indiElement;

                                k = indiChidren.size();
                            }
                        }

                    }

                    logger.info(
                            "binding jdom: " +
                            currentArgumentVariable +
                            " --> " +
                            student);
                    // store general bindings
                    if (resultID != null) {
                        logger.
                            debug("rdfID: " +
                                resultID);
                        // A variable is bound at most once per execution. A second binding returns
                        // quietly without an exception, so the remaining outputs stay unbound and
                        // this service's effects are not asserted.
                        if (bindings.containsKey(
                                currentArgumentVariable)) {
                            // the same variable can be bound only ONCE per execution.
                            System.
                                out.println(
                                    "Variable " +
                                    currentArgumentVariable +
                                    " is already bound. Stopping execution!");

                            return;

                        }
                        bindings.put(
                                currentArgumentVariable,
                                currentResult);
                        // The element is cloned because a JDOM element may have only one parent,
                        // and executeProgram later adds the stored element to the result RDF
                        // element.
                        jdomBindings.put(
                                currentArgumentVariable,
                                student.clone());
                        variableBindings.
                                put(
                                currentArgumentVariable,
                                resultID);
                        paramBindings.put(
                                serviceID +
                                curOutName,
                                currentArgumentVariable);
                        // indicate that we have a new individual in the reasoner
                        reasoner.
                                tellIndividual(
                                currentResult);
                    } // end if we have computed an rdf:ID ...
                    else {
                        logger.debug(
                                "Could not determine the rdf:ID of the result " +
                                currentResult);
                    }

                    // record the spent CPU times.
                    // record only for the first result
                    if (!cpuFound) {
                        currentDistWC =
                                (Double) OWLJDom.TIME_RESOURCE_WC.
                                numberValueOf(
                                rElement);
                        currentDistCPU =
                                (Double) OWLJDom.TIME_RESOURCE_CPU.
                                numberValueOf(
                                rElement);
                        if ((currentDistWC != null) &&
                                !currentDistWC.
                                isNaN()) {
                            distributedWCTime +=
                                    currentDistWC.
                                    longValue();
                            cpuFound =
                                    true;
                        }
                        if ((currentDistCPU != null) &&
                                !currentDistCPU.
                                isNaN()) {
                            distributedCpuTime +=
                                    currentDistCPU.
                                    longValue();
                            cpuFound =
                                    true;
                        }
                    }

                } catch (JDOMException e) {
                    e.printStackTrace();
                    logger.debug(
                            "[exec] exception " + e);
                    throw new Exception(
                            "Some of the outputs of service " +
                            serviceID +
                            " were not well-formed: \n" +
                            e.getMessage());
                }

            }

            // Effects are asserted only after all outputs are bound, because effect literals that
            // name output parameters are resolved through paramBindings and variableBindings.
            processEffects(theService);

              

        } // if domapp

        else {
            logger.
                debug("can not handle GOLOG expression " +
                    bodyElemName + " yet.");

          
        }
    }// enter

    private void processEffects(ReasoningService theService) {
        List curEffects = theService.getProblem().getEffects();
        String curServiceOTE = theService.getURI();
        for (int i = 0; i < curEffects.size(); i++) {
            CachedHashCodeObject cond = ((Effect) curEffects.get(i)).getCondition();
            processEffect(cond, curServiceOTE);
        }
    }

    /**Asserts the effects into the reasoner
     * 
     * @param cchco the condition part of the effect that is currently processed
     * @param serviceIRI IRI to the service that has these effects
     */
    private void processEffect(CachedHashCodeObject cchco, String serviceIRI) {
        if (cchco instanceof Literal) {
            Literal lit = (Literal) cchco;
            String pred = lit.getPredicate().getName();
            // Effects are handled as binary literals. A variable argument is resolved via
            // paramBindings and variableBindings. Any other argument becomes a URI in the MW
            // namespace.
            Argument[] args = new Argument[2];
            args[0] = lit.getArgument(0);
            args[1] = lit.getArgument(1);
            String[] nam = new String[2];
            nam[0] = args[0].getName();
            nam[1] = args[1].getName();

            URI[] uris = new URI[2];
            String varName1 = "",
                    varName2 = "";

            // now, get the URIs to these vars ...
            try {
                if (args[0] instanceof org.zennoza.reasoning.logic.Variable) {
                    logger.info("var: " + args[0]);
                    logger.info("params: " + paramBindings);
                    varName1 = (String) paramBindings.get(serviceIRI + nam[0]);
                    logger.info("binding: " + varName1);
                    uris[0] = (java.net.URI) variableBindings.get(varName1);
                } else {
                    uris[0] = java.net.URI.create(OWLJDom.MW_NS.getURI() + nam[0]);
                }

                if (args[1] instanceof org.zennoza.reasoning.logic.Variable) {
                    logger.info("var2: " + args[1]);
                    varName2 = (String) paramBindings.get(serviceIRI + nam[1]);
                    logger.info("binding: " + varName2);
                    uris[1] = (java.net.URI) variableBindings.get(varName2);
                } else {
                    uris[1] = java.net.URI.create(OWLJDom.MW_NS.getURI() + nam[1]);
                }
                logger.debug("asserting: " + pred + "(" + uris[0] + ", " + uris[1] + ")");
                reasoner.assertLiteral(pred, uris[0], uris[1]);

                // use the name of the query parameter if the variable is bound to one
                String bindingName1 = varName1;
                // The justification shows the query's parameter name when the first variable came
                // from the query. The second argument is shown as its URI.
                if (queryVarBindings.containsKey(varName1)) {
                    bindingName1 = (String) queryVarBindings.get(
                            varName1);
                }

                // record this in the answer, too.
                accumulatedEffects += pred + "(" + bindingName1 + ", " +
                        uris[1] + ")\n";


            } catch (Exception e) {
                // A failure to assert one effect is only printed, and the other effects are still
                // processed.
                e.printStackTrace();
            }

        } else if (cchco instanceof Conjunct) {
            // process each literal of the conjunction
            List lits = ((Conjunct) cchco).getLiterals();
            for (int i = 0; i < lits.size(); i++) {
                // Every member of a conjunction must be a Literal for this cast.
                processEffect((Literal) lits.get(i), serviceIRI);
            }
        } else if (cchco instanceof Implication) {
            // conditional effects are not asserted
            Implication imp = (Implication) cchco;
        }
    }

    /**
     * evaluate condition elements of the golog program. The
     * formally equivalent
     * prolog code is: holds(value(Attribute, Value), I).
     *
     * @param func XMLTree
     * @return boolean
     */
    private boolean evaluateCondition(Element func) throws Exception {

        try {

            // Any condition that is not an appl counts as false, so the else branch runs.
            if (!func.getName().equals("appl")) {
                return false;
            }

            // get the function name
            String funcName = func.getAttributeValue("func");

            // the formal parameters will give us the variables 

            List varAtts = xapplVars.selectNodes(func);
            List uriAtts = xatomVars.selectNodes(func);

            // A condition must name exactly one variable, whose individual is queried, and exactly
            // one atom, which holds the expected value. The func attribute names the attribute
            // being read.
            if (varAtts.size() != 1) {
                throw new Exception(
                        "Could not evaluate condition " +
                        funcName + "(" + varAtts + " " + uriAtts + ".");
            }
            String valStr =
                    ((Attribute) (varAtts.get(0))).getValue();

            if (valStr ==
                    null) {
                logger.debug("Could not evaluate condition " +
                        funcName + "(" + varAtts + " " + uriAtts + ".");
                logger.debug("  variable " +
                        valStr +
                        " not bound.");

                return false;
            }

            // now, ask the semantic repository
            java.net.URI individualURI =
                    (java.net.URI) variableBindings.get(
                    valStr);


            // in this case, funcName is the attribute
            logger.
                    debug("value of: " +
                    funcName +
                    " of indi " +
                    individualURI +
                    "...");
            String funcVal =
                    reasoner.
                    valueOf(
                    funcName,
                    individualURI);

            if (funcVal ==
                    null) {
                System.out.println("Could not evaluate condition " +
                        funcName + "(" + varAtts + " " + uriAtts + ".");

                return false;
            } else {
                // check if uriAtts is the wanted result.
                if (uriAtts.size() != 1) {
                    throw new Exception(
                            "Could not evaluate condition " +
                            funcName + "(" + varAtts + " " + uriAtts + ").");
                }

                String wantedValue =
                        ((Attribute) (uriAtts.get(0))).getValue();
                // case-insensitive comparison with the plain value or the
                // value in the zennoza namespace
                boolean toReturn;
                // The comparison ignores case and accepts the atom either as the plain value or as
                // the value prefixed with the zennoza ontology namespace. For example, "theorem"
                // matches a value of "Theorem".
                toReturn =
                        wantedValue.toLowerCase().equals(
                        funcVal.toLowerCase())

                        ||
                        wantedValue.toLowerCase().equals(
                        ("http://www.zennoza.org/owl/zennoza.owl#" +
                        funcVal).
                        toLowerCase());

                logger.
                        debug("condition " +
                        funcName + "(" + valStr + " " + wantedValue + ") is " + toReturn);
                return toReturn;
            }


          
        } catch (JDOMException e) {
            e.printStackTrace();
            throw new Exception("Could not evaluate condition " +
                    func + ": \n" + e.getMessage());
        }

    }

    /**
     * Checks the pre-condition of a service.
     *
     * @param theService current service
     * @param bindings   mapping from service-related value types to XML strings
     * @return <code>true</code> if all preconditions hold
     */
    private boolean checkPreconditions(ReasoningService theService,
            Hashtable bindings) {
        // Every precondition is checked even after one has failed, and the result is true only if
        // all of them held.
        long t =
                System.currentTimeMillis();
        List curPC =
                theService.getProblem().
                getPreconds();
        boolean res =
                true;
        PreCondition pc;
        CachedHashCodeObject chco;
        for (int i = 0; i < curPC.size(); i++) {
            pc =
                    (PreCondition) curPC.
                    get(i);
            chco =
                    pc.getCondition();
            if (chco instanceof Literal) {
                if (!checkLiteral(
                        (Literal) chco)) {
                    res =
                            false;
                }
            } else if (chco instanceof Conjunct) {
                List lits =
                        ((Conjunct) chco).
                        getLiterals();
                for (int j = 0; j < lits.
                        size(); j++) {
                    if (!checkLiteral(
                            (Literal) lits.
                            get(j))) {
                        res =
                                false;
                    }
                }
            }
        }
        logger.
                debug("Checking preconds took me " +
                (System.currentTimeMillis() -
                t) +
                " msecs");
        return res;
    }

    /**
     * prototype implementation. Checks if the given literal holds. Right now,
     * only literals of the form "type(<instance>, <concept>)" hold, everything
     * else does not.
     *
     * @param lit the literal to be atomically checked
     * @return  if the current bindings imply lit.
     */
    private boolean checkLiteral(Literal lit) {
        Predicate pred =
                lit.getPredicate();
        String predName =
                pred.getName();
        Argument[] args =
                new Argument[2];
        args[0] =
                lit.getArgument(0);
        args[1] =
                lit.getArgument(1);
        if (!predName.
                equals("type")) {
            return false;
        }

        return true;
          
    }

    /**
     * The static XPath fields are built through this method, and an invalid expression leaves them
     * null.
     */
    public static XPath newXPath(String path) {
        try {
            return (
                    XPath.newInstance(
                    path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) throws Exception {

        String home =
                System.
                getProperty("mathserv.home");
        OWLSParser parser =
                new OWLSParser();
        ServiceRegistry sr =
                new ServiceRegistry();
        sr.
                loadDefaultOwlsServices(
                parser);

        GologExecutor ge =
                new GologExecutor();

        String prog =
                readFile(
                home +
                "/thirdParty/golog/dtgolog/atpChoice");
        parser.
                parseQueryFile(
                home +
                "/examples/queries/owls/1.1/result-query1.owl");
        Query q =
                parser.
                parseQueryFile(
                home +
                "/examples/queries/owls/1.1/result-query2.owl");

        String res =
                ge.
                executeProgram(
                prog, q, sr, 10, false,
                null, false);

        System.out.println(
                "result: " +
                res);
      
    }

    public static class ExecutionThread extends Thread {

        private final GologExecutor outer;
        private GologExecutor executor;
        private Element rootElement;
        private int timeResource = 0;
        private boolean failure;
        private RecommendException recommendation = null;

        public ExecutionThread(GologExecutor reasoningService,
                OntoReasoner reasoner,
                ServiceRegistry registry,
                Hashtable bindings,
                Hashtable jdomBindings,
                Hashtable variableBindings,
                Hashtable paramBindings,
                int counter,
                Element rootElement,
                int timeRes) {
            outer =
                    reasoningService;

            // The branch executor shares the parent's tables and reasoner but has its own budget,
            // its own counter value and its own random seed. It runs threaded so that marker
            // results fail the branch.
            executor = new GologExecutor(reasoner, registry,
                    bindings, jdomBindings,
                    variableBindings, paramBindings,
                    counter, timeRes);
            executor.setThreaded(true);
            // a branch recommends, as the top level does, the services of the reported categories
            executor.reportCategories = reasoningService.reportCategories;

            this.rootElement =
                    rootElement;
            timeResource =
                    timeRes;
            failure =
                    false;
        }

        public final void run() {
            // execute the elements
            try {
                executor.
                        executeRec(
                        rootElement,
                        timeResource);
            } catch (Exception e) {
                // A recommendation ends the branch and is rethrown by the waiting split. Any other
                // exception marks the branch as failed; the split reads that through hasFailed.
                if (e instanceof RecommendException)
                    recommendation = (RecommendException) e;
                else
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

    public static class TuPrologThread extends Thread {

        GologExecutor agent;

        TuPrologThread(GologExecutor agent) {
            this.agent =
                    agent;
        }

        public final void run() {
            agent.
                    body();
        }
    }
}
