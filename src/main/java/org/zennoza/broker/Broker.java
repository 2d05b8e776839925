package org.zennoza.broker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.zennoza.atp.TPTPClassifier;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.Parameter;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;

import salvo.jesus.graph.DirectedGraph;

/**
A Broker for semantically described atomic services.
<p>
A Broker is a web service designed to answer service requests.
A service request is a description of a service. It may
be too general or complex to be "forwarded" to an atomic
service. Thus, it is the responsibility of the broker
to find a suitable sequence of atomic services that, called
in a given order, satisfies the service request. A plan
describing the order of atomic service calls is called an
execution plan <code>ServicePlan</code>.
<p>
Broker contains a planning mechanism 
(<code>ServicePlanner</code>) to compute execution plans
and provides means to execute plans (<code>ServiceExecutor</code>).
In addition to that, Broker can interact with a GUI to visualize
computed plans.
<p>
The optimal policy is computed from a DTGolog domain built
from the execution plans.
@see BasicService
@see OWLSParser
*/

public class Broker extends BasicService
{

    /**
     * A single shared logger for all brokers; the constructor sets it to log every level and
     * attaches a file appender to it.
     */
    private static Logger logger = Logger.getLogger("Broker");

    // ----------------------------------------------------------------
    // The fields listed here are initialized during the construction
    // of the broker.
    // ----------------------------------------------------------------

    // the broker's service registry
    private ServiceRegistry serviceRegistry;
    // the service planner of the broker
    private ServicePlanner servicePlanner;
    // the GOLOG executor of the broker
    private GologExecutor gologExecutor;
    // the broker's service executor
    private ServiceExecutor executor;
    // a parser for OWL-S queries /services
    private OWLSParser owlsParser;
    // the TPTP classifier
    private TPTPClassifier tptpClassifier;

    // the GUI interface of the broker
    private BrokerGUI gui;

    // a filename for broker log file
    private String logFileName = getSystemProperty("broker.log.file", "BROKER_LOG_FILE");

    // SWI-Prolog home directory
    public String SWI_HOME = getSystemProperty("broker.swi.prolog", "BROKER_SWI_PROLOG");
    // String of needed enviroment variables
    public String[] swi_envs = {"SWI_HOME=" + SWI_HOME};
    // SWI-Prolog Executable
    public String swiExecutable = findSystemExecutable(SWI_HOME, "pl", "pl.exe");
    // GOLOG Home
    public String GOLOG_HOME = getSystemProperty("broker.golog.dir", "BROKER_GOLOG_DIR");
    // Graphviz home directory
    private String GRAPHVIZ_HOME = getSystemProperty("graphviz.home.dir", "GRAPHVIZ_HOME_DIR");
    // Dot Executable
    private String dotExecutable = findSystemExecutable(GRAPHVIZ_HOME + sep + "bin", "dot", "Dot.exe");

    // ----------------------------------------------------------------
    // These fields are changed during the life cycle of a broker.
    // ----------------------------------------------------------------

    // the list of plans of the current query
    private List executionPlans;
    // a list of graphs corresponding to the plans
    private ArrayList executionGraphs;
    // a list of images corresponding to the plans
    private ArrayList executionImages;

    // index of the currently selected plan
    private int executionPlanIndex;

    // the query to which the current execution plan applies
    private Query currentQuery;

    // OWLJDOM of the Broker
    protected OWLJDom owlJDom;

    // type constants for GUI events
    static final int COMP_PLANS = 2;
    /**
     * Event type codes that onGuiEvent dispatches on; any other code is only reported on standard
     * error.
     */
    static final int PREV_PLAN = 3;
    static final int NEXT_PLAN = 4;
    static final int EXEC_PLAN = 5;
    static final int COMP_POLICY = 6;

    // ----------------------------------------------------------------
    // Implementation of the Broker
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // Initialization Methods
    // ----------------------------------------------------------------

    /**
      If <param>withGUI</param> is <true></true>, the broker shows
      a GUI.
    */
    public Broker(boolean withGUI)
    {
        // Construction order matters: the parser must exist before the registry loads the default
        // OWL-S services, and the registry must be filled before the GUI is shown, so that the
        // GUI's first service list includes those defaults.
        servicePlanner = new ServicePlanner();
        gologExecutor = new GologExecutor();
        currentQuery = null;
        executor = new ServiceExecutor();
        executionPlans = new ArrayList();
        executionGraphs = new ArrayList();
        executionImages = new ArrayList();
        // An index of -1 means no plan is selected; computePlans sets it to 0 only when at least
        // one plan survives.
        executionPlanIndex = -1;

        owlsParser = new OWLSParser();
        tptpClassifier = new TPTPClassifier();

        owlJDom = OWLJDom.getInstance();

        // create the registry and load default services
        serviceRegistry = new ServiceRegistry();
        // Default services are parsed with this broker's own parser, so they go through the same
        // path as services registered later through registerService(String).
        serviceRegistry.loadDefaultOwlsServices(owlsParser);

        if (withGUI) {
            // The GUI gets a reference to this broker and reports user actions back through
            // onGuiEvent.
            gui = new BrokerGUI(this, "MathServe Broker GUI");
            gui.setVisible(true);
            showServices(serviceRegistry.allNames());
        }
        else {
            // A null gui is the flag every display call checks, so a headless broker skips all
            // image rendering and GUI updates.
            gui = null;
        }

        //Here we create and register our log4j
        logger.setLevel(Level.ALL);
        //Set up a simple configuration that logs to the broker log file.
        FileAppender appender = null;
        if (!logger.getAllAppenders().hasMoreElements()) {
        try
        {
            // The final false argument truncates the log file instead of appending to it, so the
            // first broker in a process starts a fresh log. Any error creating the appender is swallowed, and the
            // broker is still constructed.
            appender = new FileAppender(new SimpleLayout(),logFileName,false);
        }
        catch (Exception e) {}
        logger.addAppender(appender);
        }

    }

    /**
     * Constructor of the broker
     *
     */
    public Broker()
    {

        this(false);
    }

    /** 
     * Register a service into the service registry of the broker
     * @param description description of the  service
     *
     */
    public String registerService(String description)
    {
        try
        {
            logger.info(" descr: " + description);
            // Parse errors reach the catch below and come back as a failure document rather than
            // an exception.
            ReasoningService service = owlsParser.parseService(description);
            logger.info(" parsed!!!");
            return registerService(service);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The failure uses the current time as its start and 0 as its duration.
            long start = System.currentTimeMillis();
            return owlJDom.createFailure(null, start, 0,
                                         "Broker could not interpret service!");
        }
    }

    /** 
     * Deregister a service from the service registry of the broker
     * @param serviceName name of the  service
     *
     */
    public String deregisterService(String serviceName)
    {
        try
        {
            serviceRegistry.remove(serviceName);
            return owlJDom.createConfirmation("De-registration succeeded!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            long start = System.currentTimeMillis();
            return owlJDom.createFailure(serviceName, start, 0,
                                         "Broker could not interpret service!");
        }
    }

    /** Register a service into the service registry of the broker and update the GUI
      *@param reservice the service to be registered.
      */
    protected String registerService(ReasoningService reservice)
    {
        if (reservice.getName() == null)
            logger.info("The service has no name!!!");
        // The registry's put result decides whether a confirmation or a failure is returned. The
        // GUI list is refreshed only after a successful put.
        if (serviceRegistry.put(reservice))
        {
            showServices(serviceRegistry.allNames());
            return owlJDom.createConfirmation("Registration succeeded!");
        }
        else
            return owlJDom.createFailure(reservice.getName(),
                                         System.currentTimeMillis(), 0,
                                         "Registration did NOT succeed!");
    }

    /**
     * Call a service by query description
     * @param queryDescription query description represent the service
     *
     */
    public String brokerService(String queryDescription, int maxPlans)
    {
        Query brokerQuery = owlsParser.parseAbstractQuery(queryDescription);
        System.out.println(brokerQuery);

        // Plans are computed with a limit of -1, the same value the GUI passes; the maxPlans
        // argument is not forwarded. The planning result string is discarded; only the size of
        // executionPlans is checked.
        computePlans(brokerQuery, -1);
        if (executionPlans.size() > 0)
        {
            String policy = computeOptimalPolicy(brokerQuery);
            String out = "";
            // The policy is run with the registry and the fixed value 10. No input values are
            // given, and the final flag is false, unlike recommendAtomicService.
            return gologExecutor.executeProgram(policy,
                                                brokerQuery,
                                                serviceRegistry,
                                                10,
                                                false,
                                                null,
                                                false);
        }
        else
        {
            return owlJDom.createFailure("Could not broker any atomic service for query " +
                                         brokerQuery.uri);
        }
    }

    /**
     * Invoke an atomic service by query description and input values of the query
     * @param queryDescription a query description represents an atomic service
     * @param inputs list of input arguments of the query
     *
     */
    public String recommendAtomicService(String queryDescription, String inputs)
    {

        Query brokerQuery = owlsParser.parseAbstractQuery(queryDescription);
        computePlans(brokerQuery, -1);
        if (!executionPlans.isEmpty())
        {
            String policy = computeOptimalPolicy(brokerQuery);
            // Inputs are separated by single spaces. For example, "3 4" becomes {"3", "4"}.
            // Repeated spaces produce empty elements, which trimming does not remove.
            String[] inputValues = inputs.split(" ");
            for (int i = 0; i < inputValues.length; i++)
                inputValues[i] = inputValues[i].trim();
            String out = "";
            // Same call as in brokerService, but the parsed input values are supplied and the
            // final flag is true.
            return gologExecutor.executeProgram(policy,
                                                brokerQuery,
                                                serviceRegistry,
                                                10,
                                                false,
                                                inputValues,
                                                true);
        }
        else
        {
            return owlJDom.createFailure("Could not broker any atomic service for query " +
                                         brokerQuery.uri);
        }

    }

    /**
     * computes and finds an atomic service suitable for a given query description
     * @param description the query description
     *
     */

    public String findAtomicServices(String description)
    {

        // Unlike brokerService, this uses parseQuery rather than parseAbstractQuery, and it asks
        // the planner for at most one plan.
        Query brokerQuery = owlsParser.parseQuery(description);
        System.out.println(brokerQuery);
        computePlans(brokerQuery, 1);
        StringBuffer out = new StringBuffer();
        if (!executionPlans.isEmpty())
        {
            for (int i = 0; i < executionPlans.size(); i++)
            {
                ServicePlan plan = (ServicePlan)executionPlans.get(i);
                out.append(servicePlanner.plan2ServiceURIs(plan));
                // Plans are joined with ", ", with no trailing separator. For two plans the result
                // is "uris1, uris2".
                if (i < executionPlans.size() - 1) out.append(", ");
            }
            return out.toString();
        }
        else
        {
            return owlJDom.createFailure(
                    "The MathServe broker could not any atomic service matching the query " +
                    brokerQuery.uri);
        }
    }

    /**
      Computes all execution plans that satisfy the query
      <param>xml</param>.
      @param xml A complex query of available atomic queries.
      @param maxPlans The maximal number of plans passed to the planner.
      */
    protected String computePlans(String xml, int maxPlans)
    {
        try
        {
            // The GUI shows the raw query text before parsing, so it is displayed even if parsing
            // fails.
            if (gui != null) {gui.setQuery(xml);}
            Query query = owlsParser.parseQuery(xml);
            return computePlans(query, maxPlans);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            long start = System.currentTimeMillis();
            // Failures here carry the fixed name "foo", because no query URI is known yet.
            return owlJDom.createFailure("foo", start, 0,
                                         "Broker could not interpret query description!");
        }
    }

    protected String computePlans(Query query, int maxPlans)
    {
        ReasoningProblem problem = query.getProblem();
        List inputs = problem.getInputs();
        List outputs = problem.getOutputs();
        ArrayList allParameters = new ArrayList();
        allParameters.addAll(inputs); allParameters.addAll(outputs);

        try
        {
            // The whole plan state for the previous query is replaced here. executeCurrentGraph
            // relies on currentQuery and executionPlans belonging to the same query.
            currentQuery = query;
            executionImages = new ArrayList();
            executionPlanIndex = -1;
            // emptied first, so a planner that throws leaves no plans of an earlier query
            executionPlans = new ArrayList();
            // The planner receives maxPlans as given; callers pass -1 or 1.
            executionPlans = servicePlanner.findProdigyPlans(query, serviceRegistry, maxPlans);
            // Graphs must be attached to the plans before the dedupe loop, which compares plan
            // graphs.
            servicePlanner.plansComputeGraphs(query, executionPlans);
            List plansToRemove = new ArrayList();
            List redundantPlans = new ArrayList();

            // remove redundant plans and subsumed plans
            for (int i = 0; i < executionPlans.size(); i++)
            {
                ServicePlan plan1 = (ServicePlan)executionPlans.get(i);
                DirectedGraph graph1 = plan1.getGraph();
                // A plan already marked redundant is not used to eliminate others. When two graphs
                // are equal, this keeps the first of them and drops the later copy, instead of
                // dropping both.
                if (redundantPlans.contains(plan1)) continue;

                for (int j = 0; j < executionPlans.size(); j++)
                {
                    if (i == j) continue;
                    ServicePlan plan2 = (ServicePlan)executionPlans.get(j);
                    DirectedGraph graph2 = plan2.getGraph();
                    // A plan without a graph is treated as redundant, because it cannot be
                    // compared, drawn or executed.
                    if (graph2 == null)
                        redundantPlans.add(plan2);

                    // plan 1 and 2 are equal, remove plan 2
                    else if (servicePlanner.equal(graph1, graph2))
                        redundantPlans.add(plan2);

                    // plan 1 subsumes plan 2, remove plan 2
                    else if (servicePlanner.subsumes(graph1, graph2))
                        plansToRemove.add(plan2);
                }
            }
            // Removal happens after both loops finish, so the indices i and j stay valid while
            // comparing.
            executionPlans.removeAll(redundantPlans);
            executionPlans.removeAll(plansToRemove);

            // compute corresponding graph images
            if (executionPlans.size() > 0)
            {
                executionPlanIndex = 0;
                for (int i = 0; i < executionPlans.size(); i++ )
                {
                    ServicePlan plan = (ServicePlan)executionPlans.get(i);
                    DirectedGraph graph = plan.getGraph();
                    executionGraphs.add(graph);
                    if (gui != null)
                    {
                        // Images are rendered only with a GUI. executionImages is therefore
                        // indexed like executionPlans only when gui is non-null, and every images
                        // lookup is guarded by that same check. graph2Image may return null if dot
                        // fails.
                        BufferedImage image = graph2Image(graph, i);
                        executionImages.add(image);
                    }
                }

                if (gui != null)
                {
                    gui.showImage( (BufferedImage)executionImages.get(executionPlanIndex));
                }
                // A success is a plain message, while a failure is an OWL failure document, so
                // callers cannot treat the result uniformly.
                return "PRODIGY found " + executionPlans.size() + " plans";
            }

            // otherwise complain
            else
            {
                long start = System.currentTimeMillis();
                // Reached when the planner found nothing, or when every plan was removed as
                // redundant or subsumed.
                return owlJDom.createFailure(query.uri, start, 0,
                                             "Broker could not find any execution plans!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            long start = System.currentTimeMillis();
            return owlJDom.createFailure(query.uri, start, 0,
                                         "Broker encountered a problem!\n" + e);
        }
    }

    /**
      Computes the optimal policy for the query
      specified by <param>xml</param>.
      */
    protected String computeOptimalPolicy(String xml)
    {
        try
        {
            if (gui != null) {gui.setQuery(xml);}
            Query query = owlsParser.parseQuery(xml);
            logger.info("The query: " + query);
            return computeOptimalPolicy(query);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            long start = System.currentTimeMillis();
            return owlJDom.createFailure("foo", start, 0,
                                         "Broker could not interpret query description!");
        }
    }

    /**
     * Builds a DTGolog domain from the current executionPlans, so computePlans must have run for
     * the same query first. Returns null on any error.
     */
    protected String computeOptimalPolicy(Query query)
    {
        GologExecutor dtPlanner = null;
        File domainFile = null;
        File policyFile = null;

        ReasoningProblem problem = query.getProblem();
        List inputs = problem.getInputs();
        List outputs = problem.getOutputs();
        ArrayList allParameters = new ArrayList();
        allParameters.addAll(inputs); allParameters.addAll(outputs);

        try
        {
            // compute the DtGolog domain for the
            // plans found by prodigy for the specified query
            String formulaDomain = servicePlanner.plans2DTGologDomain(query,
                    executionPlans, serviceRegistry);
            if (gui != null) gui.setGolog(formulaDomain);

            // write DtGolog domain in a file
            writeFile(msHome + "/etc/data/broker/dtgolog-domain.swi", formulaDomain);

            // read the interpreter and the appendix code
            // which are combined with the domain.
            String interpreterCode = readFile(GOLOG_HOME + sep + "interpreter.swi");
            String appendixCode = readFile(GOLOG_HOME + sep + "appendix.swi");

            // Temp files give each run its own domain and policy paths. Both are deleted in the
            // finally block, whether or not the run succeeds.
            domainFile = File.createTempFile("dtGolog", ".swi");
            policyFile = File.createTempFile("policy", ".xml");
            writeFile(domainFile, interpreterCode + formulaDomain + appendixCode);
            writeFile(msHome + "/etc/data/broker/domain.swi", interpreterCode + formulaDomain + appendixCode);

            // RUN THE INTERPRETER
            String URI = query.getURI();
            // get all parameters
            String allParms = "";
            // Inputs come first, then outputs, upper-cased and joined with ", ". For inputs x and
            // y and output z, the result is "X, Y, Z".
            for (int i = 0; i < allParameters.size(); i++)
            {
                Parameter p = (Parameter)allParameters.get(i);
                allParms += p.getName().toUpperCase();
                if (i < allParameters.size() - 1) allParms += ", ";
            }
            System.out.println(URI + " " + allParms);

            // The golog-bin script is configured only through these environment variables: the
            // Prolog executable, the domain file, the action URI, the parameters and the output
            // file.
            String[] envs = {"SWI_HOME=" + SWI_HOME, "GOLOG_PL=" + swiExecutable, "GOLOG_DOM=" + domainFile.getAbsolutePath(), "GOLOG_ACT=" + URI, "GOLOG_PARS=" + allParms, "GOLOG_OUT=" + policyFile.getAbsolutePath()};
            // The command string is run through "sh -c" so that the stdout redirect is interpreted
            // by the shell.
            String golog = GOLOG_HOME + sep + "golog-bin" + " > " + msHome + "/etc/data/broker/golog.out";
            System.out.println(golog);
            exec(new String[] {
                         "sh", "-c", golog},
                 envs, true, true);

            // The policy is read from the file named in GOLOG_OUT, not from the process output.
            String xmlPolicy = readFile(policyFile);
            System.out.println("policy: " + xmlPolicy);

            if (gui != null)
            {
                // convert the policy for display in the GUI
                String mathPolicy = servicePlanner.gologXml2Math(xmlPolicy);
                gui.setPolicy(mathPolicy);
                System.out.println(xmlPolicy);
                writeFile(msHome + "/etc/data/broker/policy.xml", mathPolicy);
            }
            else writeFile(msHome + "/etc/data/broker/policy.xml", xmlPolicy);

            return xmlPolicy;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            long start = 0;
            return null;
        }
        finally
        {
            // Cleanup runs even when the interpreter fails, so temp files do not pile up across
            // queries.
            if (domainFile != null) domainFile.delete();
            if (policyFile != null) policyFile.delete();
        }
    }

    /** Returns the problem unchanged.
      */
    private ReasoningProblem analyseProblem(ReasoningProblem problem)
    {
        return problem;
    }

    /** Called by the GUI when an event is triggered.
      */
    public void onGuiEvent(GuiEvent event)
    {
        Query brokerQuery = null;

        // get the event type
        int type = event.getType();
        // Query-based events parse event parameter 0 as the query XML.
        switch (type)
        {
        case COMP_PLANS:
            String xmlQuery = (String)event.getParameter(0);
            brokerQuery = owlsParser.parseQuery(xmlQuery);
            logger.info("query: " + brokerQuery.toString());
            // The result string is shown as is, whether it is a success message or a failure
            // document.
            String result = computePlans(brokerQuery, -1);
            logger.info("[Broker] result: " + result);
            showResult(result);
            break;
        case COMP_POLICY:
            showResult("Trying to compute optimal policy!");
            xmlQuery = (String)event.getParameter(0);
            brokerQuery = owlsParser.parseQuery(xmlQuery);
            String policy = computeOptimalPolicy(brokerQuery);
            showResult(policy);
            break;
        case NEXT_PLAN:
            nextGraph();
            break;
        case PREV_PLAN:
            previousGraph();
            break;
        case EXEC_PLAN:
            showResult("Trying to execute current plan!");
            String out = executeCurrentGraph();
            showResult(out);
            break;
        default:
            System.err.println("Received unexpexcted GuiEvent of type:" + type);
            break;
        }

    }

    /** Publish <param>result</param> on the GUI interface.
      */
    public void showResult(String result)
    {
        if (gui != null) {gui.setResult(result);}
    }

    /** Publish the list of services on the GUI interface.
      */
    public void showServices(String services)
    {
        if (gui != null) {gui.setServices(services);}
    }

    /** Executes the execution graph that is currently
      selected in the GUI interface.
      */
    public String executeCurrentGraph()
    {
        long start = 0;
        try
        {
            // With index -1 or an empty plan list, get throws; that exception is turned into the
            // failure below.
            DirectedGraph graph = ( (ServicePlan)executionPlans.get(executionPlanIndex)).getGraph();
            if (graph != null && currentQuery != null)
                return executor.executeGraph(graph, currentQuery, false);
            else
            {
                return owlJDom.createFailure(null, System.currentTimeMillis(), start,
                                             "No query or execution plan available!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return owlJDom.createFailure(null, System.currentTimeMillis(), start,
                                         "Broker encountered a problem!\n" + e);
        }
    }

    /** Iterates forward over the list of execution plans
      and shows the next execution plan on the GUI interface.
      */
    public void nextGraph()
    {
        // The upper bound size - 1 keeps the index inside the list after the increment.
        if (!executionPlans.isEmpty() && (executionPlanIndex >= 0) &&
            (executionPlanIndex < executionPlans.size() - 1))
        {
            executionPlanIndex++;
            if (gui != null)
            {
                gui.showImage( (BufferedImage)executionImages.get(executionPlanIndex));
            }
        }
    }

    /** Iterates through the list of execution plans
      and shows the previous execution plan on the GUI interface.
      */
    public void previousGraph()
    {
        // Requiring index > 0 keeps it at 0 or above after the decrement, and also excludes the -1
        // "no plan" state.
        if (!executionPlans.isEmpty() && (executionPlanIndex > 0))
        {
            executionPlanIndex--;
            if (gui != null)
            {
                gui.showImage( (BufferedImage)executionImages.get(executionPlanIndex));
            }
        }
    }

    /**
     * Renders a plan graph to a JPEG with Graphviz dot. Returns null if dot produces no file or
     * any step throws. The i argument only names the saved copy of the dot file.
     */
    private BufferedImage graph2Image(DirectedGraph graph, int i)
    {
        Process dotCmd = null;
        File dotFile = null;
        File imgFile = null;

        try
        {
            String dot = ServicePlanner.graph2Dot(graph);
            logger.info(dot);

            // write the dot file on disk
            writeFile(msHome + "/etc/data/graph/graph" + i + ".dot", dot);
            dotFile = File.createTempFile("broker", ".dot");
            // The image file is kept until JVM exit, not deleted in finally, so it still exists
            // when ImageIO reads it.
            imgFile = File.createTempFile("broker", ".jpg");
            imgFile.deleteOnExit();
            writeFile(dotFile, dot);

            // Execute the DOT command
            String dotCall = dotExecutable + " -v -Tjpg " + dotFile.getAbsolutePath() +
                             " -o" + imgFile.getAbsolutePath();
            logger.info("[Broker] starting dot...\n" + dotCall);
            // An empty environment array is passed to the dot process.
            exec(new String[] {
                 "sh", "-c", dotCall}, new String[] {}, false,
                 true);
            // Now try to read the file.
            if (imgFile.exists())
            {
                BufferedImage img = null;
                // ImageIO.read returns null for files it cannot decode, which is then passed on as
                // a null image.
                img = ImageIO.read(imgFile);
                return img;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            logger.debug("[Broker] Exception " + e);
            return null;
        }
        finally
        {
            try
            {
                // Only the temp dot file is removed. The numbered copy under msHome stays.
                if (dotFile != null) dotFile.delete();
            }
            catch (Exception e)
            {
                logger.debug("[Otter] Exception " + e);
            }
        }
    }

    public void shutdown()
    {
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println(System.getProperty("java.endorsed.dirs"));
        String mathservHome = System.getProperty("mathserv.home");
        String owls = "";
        String golog = "";
        boolean hasGui = false;
        if (args.length > 0)
        {
            // The only recognized argument is "gui"; anything else starts the broker headless.
            if (args[0].equals("gui"))
            {
                hasGui = true;
            }
        }
        Broker broker = new Broker(hasGui);

        String query;

        OWLSParser owlsParser = new OWLSParser();
        query = "";
        // Runs a sample query from the examples under the mathserv.home system property and prints
        // the matching atomic service URIs.
        query = readFile(mathservHome + "/examples/queries/owls/1.1/result-query1.owl");
        String result1 = broker.findAtomicServices(query);
        System.out.println(result1);

    }

}
