/*
 * Plans compositions of registered reasoning services for a query and renders them in several
 * forms. findProdigyPlans writes a planning problem to a temp file: a problem space, the types
 * file, one operator per registered service and the query as the goal. It runs an external planner
 * under Lisp with a timeout and depth bound and parses the planner's XML output into ServicePlan
 * objects. plansComputeGraphs turns each plan into a Source-to-Sink directed graph of service
 * vertices, and plans2DTGologDomain writes the plans as one DTGolog procedure. serviceHash and
 * nodeHash are rebuilt by findProdigyPlans and read by the later methods, so that call must come
 * first on the same instance.
 */
package org.zennoza.broker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.zennoza.core.BasicService;
import org.zennoza.graph.AnnotatedEdge;
import org.zennoza.graph.Annotation;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.reasoning.partialorderplanner.PartialOrderPlan;
import org.zennoza.reasoning.partialorderplanner.PartialOrderPlanner;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;

import salvo.jesus.graph.DirectedEdge;
import salvo.jesus.graph.DirectedGraph;
import salvo.jesus.graph.DirectedGraphImpl;
import salvo.jesus.graph.Vertex;
import salvo.jesus.graph.VertexImpl;

class ServicePlanner
    extends BasicService
{
    private PartialOrderPlanner planner;
    private PartialOrderPlan plan;
    /**
     * Filled by findProdigyPlans with each service URI minus its first seven characters,
     * upper-cased; plansComputeGraphs, plans2DTGologDomain and plan2ServiceURIs look up the
     * trimmed operator names from the planner output here.
     */
    private Hashtable serviceHash; // prodigy operator name -> service
    /**
     * Shared by every plan graph built after one findProdigyPlans call, so a service that appears
     * in several plans is one vertex object in all of their graphs, which lets equal and subsumes
     * match vertex lists of different graphs.
     */
    private Hashtable nodeHash; // vertex label (Source, Sink, service names) -> graph vertex
    private Hashtable edgeHash;
    private OntoReasoner reasoner;
    /**
     * These settings are read through getSystemProperty by field initializers, which run in
     * textual order after super() and before the constructor body.
     */
    private String withGUI =
        getSystemProperty("service.planner.gui.flag",
                          "SERVICE_PLANNER_GUI_FLAG");
    private static Logger logger = Logger.getLogger("ServicePlanner");
    private String logFileName = 
        getSystemProperty("planner.log.file", "PLANNER_LOG_FILE");
    private String prodigyExec =
        getSystemProperty("prodigy.exec",
                          "PRODIGY_EXEC");
    private String prodigyDump =
        getSystemProperty("prodigy.dump",
                          "PRODIGY_DUMP");
    private String prodigyTypes =
      getSystemProperty("prodigy.types",
                        "PRODIGY_TYPES");
    /**
     * Kept as a string and parsed with Integer.parseInt in findProdigyPlans; a non-numeric value
     * makes that call throw inside its try block and return null.
     */
    private String prodigyTimeout =
      getSystemProperty("prodigy.timeout",
                        "PRODIGY_TIMEOUT");
    private String prodigyDepthBound =
        getSystemProperty("prodigy.depth.bound",
                          "PRODIGY_DEPTH_BOUND");
    private String ACL_HOME =
        getSystemProperty("acl.home",
                          "ACL_HOME");
    /**
     * Built from ACL_HOME, which must be initialised above this field; the array is passed to
     * start as the environment of the planner process.
     */
    private String[] acl_envs =
        new String[] { "ACL_HOME=" + ACL_HOME };
    /**
     * Also depends on ACL_HOME having been read first.
     */
    private String aclExecutable =
        findSystemExecutable(ACL_HOME, "lisp", "alisp");
    private String lispLogFileName = 
        getSystemProperty("acl.log.file", "ACL_LOG_FILE");
    /**
     * Handed to start together with the planner command.
     */
    private static final int defaultNice = 15;

    /**
     * Parses the XML strings returned by the planner and the policy text into JDOM root elements.
     */
    private OWLJDom owlJDom = OWLJDom.getInstance();

    public ServicePlanner()
    {
        super();
        this.reasoner = PellReasoner.getInstance();
        this.logger.setLevel(Level.DEBUG);
        FileAppender f = null;
        // The logger is static and shared by name, so an appender is added only when none exists
        // yet; otherwise each new planner would attach another appender and every log line would
        // be written again. The false argument makes the appender overwrite the log file instead
        // of appending to it.
        if (!this.logger.getAllAppenders().hasMoreElements()) {
        try
        {
            f = new FileAppender(new SimpleLayout(), this.logFileName, false);
        }
        catch (Exception e) {}
        this.logger.addAppender(f);
        }
    }

    /**
     * Returns the Source vertex that plansComputeGraphs stores in nodeHash; nodeHash itself exists
     * only after findProdigyPlans has run.
     */
    public Vertex getStartNode()
    {
        return (Vertex)this.nodeHash.get("Source");
    }

    public Vertex getEndNode()
    {
        return (Vertex)this.nodeHash.get("Sink");
    }

    /**
     * Returns a list of ServicePlan, one per plan element in the planner output, or null when the
     * query inputs are inconsistent or any step inside the try block throws. A positive maxplanlen
     * changes both the operator form and the depth bound; zero or a negative value keeps the
     * configured bound.
     */
    public List findProdigyPlans(Query query, ServiceRegistry registry,
                                 int maxplanlen)    
    {
        // find prodigy plans for the given query using the serv registry
        List plans = new ArrayList();
        // A fresh reasoner per call keeps axioms told for an earlier query out of this consistency
        // check.
        this.reasoner = PellReasoner.getNewReasoner();
        StringBuffer sb = new StringBuffer();
        // Numbering start handed to each operator; it advances by ReasoningService.maxObjs per
        // service, so with a stride of 10 the first service starts at 1, the second at 11 and the
        // third at 21.
        int nservice = 1;
        // Resetting the tables drops the services, vertices and edges of any earlier call, so
        // graphs built later share no vertices with graphs from a previous query.
        this.serviceHash = new Hashtable();
        this.nodeHash = new Hashtable();
        this.edgeHash = new Hashtable();

        // add inputs as axioms to reasoner
        List inputs = query.getProblem().getInputs();
        List outputs = query.getProblem().getOutputs();
        // Every query input is told to the reasoner before isValid is asked, so the check covers
        // all inputs together.
        for (int i = 0; i < inputs.size(); i++)
        {
            Input input = (Input)inputs.get(i);
            this.reasoner.tellIndividual(input.getContents());
        }

        // check if consistent
        if (!this.reasoner.isValid())
        {
            // Null rather than an empty list, so callers can tell inconsistent inputs apart from a
            // problem with no plans.
            return null;
        }

        // create prodigy problem - add prodigy types,
        // using a single problem space...
        sb.append("(create-problem-space 'mathserv :current t)\n\n");
        sb.append(readFile(this.prodigyTypes));
        sb.append("\n");

        // add all registered services as prodigy operators
        // and store the operator-service map
        ArrayList serventries = registry.getAllEntries();
        for (int i = 0; i < serventries.size(); i++)
        {
            ServiceEntry serventry = (ServiceEntry)serventries.get(i);
            ReasoningService service = serventry.getService();
            // The key drops the first seven characters and upper-cases the rest, so a URI
            // "abcdefgh/Solve" becomes "H/SOLVE". A URI shorter than seven characters throws here,
            // outside the try block, and the exception reaches the caller.
            this.serviceHash.put(service.getURI().substring(7).toUpperCase(),
                                 service);
            // toProdigyOperator gets false when a maximum plan length is given and true when
            // maxplanlen is zero or negative.
            if (maxplanlen > 0)
            {
                sb.append(service.toProdigyOperator(nservice, false));
            }
            else
            {
                sb.append(service.toProdigyOperator(nservice, true));
            }
            nservice += ReasoningService.maxObjs;
            sb.append("\n");
        }
 
        // add mathserv query as prodigy problem to problem space
        sb.append(query.toProdigyProblem());
        
        // run lisp prodigy with timeout and depth bound
        // and parse prodigy output into prodigy plans (operator sequences)
        File in = null;
        File out = null;
        try
        {
            // create temp file with commands for prodigy,
            // execute using prodigy
            in = File.createTempFile("prodigy", ".in");
            out = File.createTempFile("prodigy", ".out");
            writeFile(in, sb.toString());

            // ***debug - write the problem to the /etc/data/broker directory
            writeFile(msHome + "/etc/data/broker/test.lisp", sb.toString());
            // Both values come from string settings; a missing or non-numeric value throws
            // NumberFormatException and the method returns null.
            int seconds = Integer.parseInt(this.prodigyTimeout);
            int bound = Integer.parseInt(this.prodigyDepthBound);
            if (maxplanlen > 0)
            {
                // set depth bound as multiple of maxplanlen
                bound = 8*maxplanlen;
            }
            // Positional arguments for the planner launcher: the launcher, the Lisp executable,
            // the dump, the input path, the timeout in seconds, the depth bound and the output
            // path, with standard output sent to the Lisp log name plus "-prodigy.log".
            String command = this.prodigyExec + " " + this.aclExecutable +
                " " + this.prodigyDump + " " + in.getAbsolutePath() + " " + 
                seconds + " " + bound + " " + 
                out.getAbsolutePath() + " >" + this.lispLogFileName + 
                "-prodigy.log";
            System.out.println("command: " + command); // ***debug
	    String[] cmd = { "sh", "-c", command };
            logger.debug("[ServicePlanner] starting prodigy...");
            // The last argument is ten more than the timeout passed to the planner inside the
            // command, so a 60 second timeout gives 70.
            start(command, this.acl_envs, ServicePlanner.defaultNice, seconds + 10);
            // The output file is read only after start returns, and the parse below works on
            // whatever text it holds.
            String result = readFile(out);
            System.out.println("plans: " + result); // ***debug
            
            // ***debug - write the result to the /etc/data/broker directory
            writeFile(msHome + "/etc/data/broker/test.xml", result);

            // parse xml result from prodigy into proper java objects
            Element root = owlJDom.getRootElement(result);
            // Each plan child becomes one ServicePlan built with a null first argument, in the
            // order the planner listed them.
            List plels = root.getChildren("plan");
            for (int i = 0; i < plels.size(); i++)
            {
                Element planel = (Element)plels.get(i);
                ServicePlan plan = new ServicePlan(null, planel);
                plans.add(plan);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(); //***debug
            this.logger.debug("[ServicePlanner] Exception " + e);
            // Any failure while writing, running or parsing ends the call with null; the finally
            // block still deletes the temp files.
            return null;
        }
        finally
        {
            // clean up tmp files
            try
            {
                // Either file can still be null if createTempFile threw before it was assigned.
                if (in != null)
                {
                    in.delete();
                }
                if (out != null)
                {
                    out.delete();
                }
            }
            catch (Exception e)
            {
                this.logger.debug("[ServicePlanner] Exception " + e);
            }
        }
        return plans;
    }

    /**
     * Returns the last vertex in iteration order whose label is exactly "Source": matching length
     * plus a matching prefix amounts to equals. Returns null when no vertex has that label.
     */
    private VertexImpl findStartVertex(DirectedGraph g)
    {
        // find the (last) vertex labelled Source
        VertexImpl start = null;

        Iterator iv = g.getVerticesIterator();
        while (iv.hasNext())
        {
            VertexImpl v = (VertexImpl)iv.next();
            String label = v.getLabel();
            if (label.length() == "Source".length() &&   // ***ugly
                label.substring(0, "Source".length()).equals("Source"))
            {
                start = v;
            }
        }

        return start;
    }

    // distance between two vertices: always 1
    private int distance(VertexImpl v1, VertexImpl v2, DirectedGraph g)
    {
        int dist = 1;

        return dist;
    }

    /**
     * True when both vertices wrap the same object by reference, so two distinct vertex objects
     * for one service count as equal, and two vertices with null objects also do.
     */
    private boolean equalModObj(VertexImpl v1, VertexImpl v2)
    {
        boolean eq = false;

        Object o1 = v1.getObject();
        Object o2 = v2.getObject();
        eq = (o1 == o2);
        return eq;
    }

    /**
     * Returns the first vertex of l whose wrapped object is the same reference as v1's, or null
     * when there is none.
     */
    private VertexImpl containsModObj(VertexImpl v1, List l)
    {
        VertexImpl contains = null;

        Object o1 = v1.getObject();
        for (int i = 0; i < l.size(); i++)
        {
            VertexImpl v2 = (VertexImpl)l.get(i);
            if (v2.getObject() == o1)
            {
                contains = v2;
                break;
            }
        }
        return contains;
    }

    /**
     * Keeps, in order and with duplicates, each vertex of l1 that has no vertex in l2 wrapping the
     * same object.
     */
    private List listDifferenceMod(List l1, List l2)
    {
        List diff = new ArrayList();

        for (int i = 0; i < l1.size(); i++)
        {
            VertexImpl v = (VertexImpl)l1.get(i);
            if (containsModObj(v, l2) == null)
            {
                diff.add(v);
            }
        }

        return diff;
    }

    /**
     * Keeps, in order, each element of l1 that l2.contains (equals-based) does not report; [A, B,
     * C] minus [B] gives [A, C]. Every element of l1 is cast to VertexImpl, so any other element
     * type throws ClassCastException.
     */
    private List listDifference(List l1, List l2)
    {
        List diff = new ArrayList();

        for (int i = 0; i < l1.size(); i++)
        {
            VertexImpl v = (VertexImpl)l1.get(i);
            if (!l2.contains(v))
            {
                diff.add(v);
            }
        }

        return diff;
    }

    // compare two graphs by their vertices and outgoing adjacent vertices
    public boolean equal(DirectedGraph g1, DirectedGraph g2)
    {
        boolean equal = false;

        if (g1 == null || g2 == null)
        {
            return equal;
        }
        ArrayList l1 = new ArrayList(g1.getVertexSet());
        ArrayList l2 = new ArrayList(g2.getVertexSet());
        // first, check that both graphs have the same vertices
        if (this.listDifference(l2, l1).isEmpty() &&
            this.listDifference(l1, l2).isEmpty())
        {
            // for each vertex - all same outgoing adjacent vertices?
            equal = true;      

            VertexImpl v1 = null;
            VertexImpl v2 = null;
            VertexImpl lastv2 = null;
            List il = new ArrayList();
            for (int i1 = 0; i1 < l1.size(); i1++)
            {
                v1 = (VertexImpl)l1.get(i1);
                // Null entries in the vertex list are skipped rather than compared.
                if (v1 == null)
                {
                    continue;
                }
                try
                {
                    // traverse all vertices on both sides,
                    // no special start/end vertices
                    List conn1 = g1.getOutgoingAdjacentVertices(v1);
                    // A vertex present only in g1 is skipped; the vertex check above has
                    // already made such graphs unequal.
                    if (!l2.contains(v1))
                    {
                        continue;
                    }
                    List conn2 = g2.getOutgoingAdjacentVertices(v1);
                    if (conn1 != null && conn2 != null)
                    {
                        List diff = listDifference(conn1, conn2);
                        if (!diff.isEmpty() ||
                            !listDifference(conn2, conn1).isEmpty())
                        {
                            equal = false;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace(); // ***debug
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }

    // compute annotated graph of plans
    public void plansComputeGraphs(Query query, List plans)
    {
        // compute plans' graphs using the serv registry
        List inputs = query.getProblem().getInputs();
        List outputs = query.getProblem().getOutputs();

        try
        {
            VertexImpl sourceNode = new VertexImpl("Source");
            VertexImpl sinkNode = new VertexImpl("Sink");
            this.nodeHash.put("Source", sourceNode);
            this.nodeHash.put("Sink", sinkNode);
            for (int i = 0; i < plans.size(); i++)
            {
                ServicePlan plan = (ServicePlan)plans.get(i);
                // Operators are walked in plan order; producersHash is updated along the way, so
                // each consumer is linked to the most recent producer of its argument variable.
                List operators = 
                    plan.getProdigyPlan().getChildren("operator");
                // store mapping from variables in plan (keys)
                // to vertices of producing services and names (values)
                Hashtable producersHash = new Hashtable();
                Hashtable sourcenamesHash = new Hashtable();
                
                DirectedGraph graph = new DirectedGraphImpl();
                graph.add(sourceNode);
                graph.add(sinkNode);
                // add inputs to producersHash
                for (int iinput = 0; iinput < inputs.size(); iinput++)
                {
                    Input input = (Input)inputs.get(iinput);
                    String inputName = input.getName();
                    // Query variables are keyed as QUERYNAME#INPUTNAME in upper case, so input "x"
                    // of query "q" gives "Q#X" with Source as its producer.
                    String key = query.getName().toUpperCase() +
                        "#" + inputName.toUpperCase();
                    producersHash.put(key, sourceNode);
                    sourcenamesHash.put(key, inputName);
                }

                for (int op = 0; op < operators.size(); op++)
                {
                    Element operatorEl = (Element)operators.get(op);
                    String operator = operatorEl.getAttributeValue("name").trim();
                    
                    // split up args into mathserv inputs and outputs
                    ArrayList allargs = new ArrayList(operatorEl.getChildren("arg"));
                    // Same list object as allargs, so the loop replaces each arg element with its
                    // name attribute in place; afterwards it holds strings only.
                    ArrayList allargnames = allargs;
                    for (int j = 0; j < allargnames.size(); j++)
                    {
                        Element arg = (Element)allargnames.get(j);
                        String argname = arg.getAttributeValue("name");
                        allargnames.set(j, argname);
                    }

                    // An operator name that is not in serviceHash gives a null service, and the
                    // NullPointerException on the next line stops the remaining plans through the
                    // outer catch.
                    ReasoningService service = 
                        (ReasoningService)this.serviceHash.get(operator);
                    String servname = service.getName();
                    VertexImpl servicenode = null;
                    // Reusing the vertex from nodeHash keeps one vertex per service name across
                    // all plans.
                    if (this.nodeHash.containsKey(servname))
                    {
                        servicenode = 
                            (VertexImpl)this.nodeHash.get(servname);
                    }
                    else
                    {
                        servicenode = new VertexImpl(servname);
                        servicenode.setObject(service);
                        this.nodeHash.put(servname, servicenode);
                    }
                    graph.add(servicenode);
                    
                    // add input edges from producers to service
                    List servinputs = service.getProblem().getInputs();
                    // Arguments are matched by position: the first n args are the service's n
                    // inputs in order. With two inputs and one output, args 0 and 1 are inputs and
                    // arg 2 is the output.
                    for (int j = 0; j < servinputs.size(); j++)
                    {
                        Input servinput = (Input)servinputs.get(j);
                        String servinputname = servinput.getName();
                        String argname = (String)allargnames.get(j);
                        VertexImpl producer = (VertexImpl)producersHash.get(argname);
                        String producername = (String)sourcenamesHash.get(argname);
                        // A variable that is neither a query input nor an output of an earlier
                        // step has no producer and gets no edge.
                        if (producer != null)
                        {
                            Annotation ann =
                                new Annotation(producername, servinputname);
                            AnnotatedEdge edge =
                                new AnnotatedEdge(producer, servicenode, ann);
                            edge.setFollowVertexLabel(false);
                            // The edge label joins producer output name and consumer input name,
                            // lower-cased, so "N" feeding "Arg" is labelled "n::arg".
                            edge.setLabel((producername +
                                           "::" + 
                                           servinputname).toLowerCase());
                            graph.addEdge(edge);
                        }
                    }

                    // add outputs from service to producers
                    int outarg0 = servinputs.size();
                    List servoutputs = service.getProblem().getOutputs();

                    for (int j = 0; j < servoutputs.size(); j++)
                    {
                        Output servoutput = (Output)servoutputs.get(j);
                        String servoutputname = servoutput.getName();
                        String argname = (String)allargnames.get(outarg0 + j);
                        // A later producer of the same variable replaces the earlier one for all
                        // steps that follow.
                        producersHash.put(argname, servicenode);
                        sourcenamesHash.put(argname, servoutputname);
                    }
                }

                // add edges for outputs
                for (int output = 0; output < outputs.size(); output++)
                {
                    String outputname = 
                        ((Output)outputs.get(output)).getName();
                    String key = query.getName().toUpperCase() +
                        "#" + outputname.toUpperCase();
                    VertexImpl producer = (VertexImpl)producersHash.get(key);
                    String producername = (String)sourcenamesHash.get(key);
                    if (producer != null)
                    {
                        Annotation ann =
                            new Annotation(producername, outputname);
                        AnnotatedEdge edge =
                            new AnnotatedEdge(producer, sinkNode, ann);
                        edge.setFollowVertexLabel(false);
                        // Uses the annotation's own string form, not the lower-cased pair used for
                        // service inputs.
                        edge.setLabel(ann.toString());
                        graph.addEdge(edge);
                    }
                }
                
                plan.setGraph(graph);
            } // plans

            // sort the plans by graph size ascending
            Collections.sort(plans, new MyComp());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.logger.debug("[ServicePlanner] Exception " + e);
        }
    }

    private class MyComp
        implements Comparator
    {
            /**
             * Orders plans by the vertex count of their graphs; a pair in which either argument is
             * not a ServicePlan compares as equal.
             */
            public int compare(Object p1, Object p2)
            {
                int rc = 0;
                if (p1 instanceof ServicePlan && p2 instanceof ServicePlan)
                {
                    ServicePlan plan1 = (ServicePlan)p1;
                    ServicePlan plan2 = (ServicePlan)p2;
                    int len1 = 
                        plan1.getGraph().getVerticesCount();
                    int len2 = 
                        plan2.getGraph().getVerticesCount();
                    if (len1 < len2)
                    {
                        rc = -1;
                    }
                    else if (len1 > len2)
                    {
                        rc = 1;
                    }
                }
                return rc;
            }
        }

    /**
     * Returns false unless g2 has every vertex of g1 plus at least one more. From each added
     * vertex it walks through other added vertices, backwards over incoming and forwards over
     * outgoing links, until both ends are g1 vertices, and then requires that g1 has a direct edge
     * between those ends. For g1 Source->Sink and g2 Source->A->Sink, A has incoming [Source] and
     * outgoing [Sink], both in g1, and g1 has edge Source->Sink, so the result is true.
     */
    public boolean subsumes(DirectedGraph g1, DirectedGraph g2)
    {
        // check if g2 is "bigger" than g1 (all nodes and edges of g1 contained in g2)

        boolean sub = false;

        ArrayList l1 = new ArrayList(g1.getVertexSet());
        ArrayList l2 = new ArrayList(g2.getVertexSet());
        List addedvertices = this.listDifference(l2, l1);
        List removedvertices = this.listDifference(l1, l2);
        
        // requires same vertex set before adding
        if (addedvertices.isEmpty())
        {
            sub = false;
            return sub;
        }
        // A vertex of g1 missing from g2 rules out subsumption straight away.
        if (!removedvertices.isEmpty())
        {
            sub = false;
            return sub;
        }
        sub = true;

        // check edges between addedvertices
        VertexImpl v1 = null;
        VertexImpl v2 = null;
        VertexImpl vx = null;
        VertexImpl v1old = null;
        VertexImpl v2old = null;
        // remember vertices visited in loop to avoid repeated
        // looking at two-edge paths
        List done = new ArrayList();
        for (int i1 = 0; i1 < addedvertices.size(); i1++)
        {
            v1 = (VertexImpl)addedvertices.get(i1);
            if (done.contains(v1))
            {
                continue;
            }
            List il = g2.getIncomingAdjacentVertices(v1);
            List ol = g2.getOutgoingAdjacentVertices(v1);
            boolean nextv1 = false;
            // Each pass either moves one end of the walk or finishes it; only the one-in/one-out
            // and one-in/two-out shapes are handled.
            while (nextv1 == false)
            {             
                if ((il.size() == 1) &&
                    (ol.size() == 1))
                {
                    vx = (VertexImpl)il.get(0);
                    VertexImpl vxout = (VertexImpl)ol.get(0);
                    VertexImpl vxl = null;
                    if (l1.contains(vx))
                    {
                        vxl = vx;                   
                    }
                    VertexImpl vxoutl = null;
                    if (l1.contains(vxout))
                    {
                        vxoutl = vxout;
                    }
                    if (vxl != null)
                    {
                        if (vxoutl != null)
                        {
                            // last vertices
                            nextv1 = true;
                            // The added chain must replace exactly one existing edge of g1 between
                            // the two ends it reached.
                            DirectedEdge e = g1.getEdge(vxl, vxoutl);
                            if (e != null)
                            {
                                sub = true;
                            }
                            else
                            {
                                sub = false;
                            }
                            break;
                        }
                        else
                        {
                            // remember vertex visited
                            done.add(vxout);
                            // outgoing vertex is an added one,
                            // step forward
                            ol = g2.getOutgoingAdjacentVertices(vxout);
                        }
                    }
                    else
                    {
                        // incoming vertex is an added one,
                        // step backward
                        // remember vertex visited
                        done.add(vx);
                        // Only the backward end moves here; ol keeps its current value.
                        il = g2.getIncomingAdjacentVertices(vx);
                    }
                }
                // vertex with one incoming and two outgoing edges
                else if ((il.size() == 1) &&
                         (ol.size() == 2))
                {
                    vx = (VertexImpl)il.get(0);
                    VertexImpl vx1 = (VertexImpl)ol.get(0);
                    VertexImpl vx2 = (VertexImpl)ol.get(1);
                    VertexImpl vxl = null;
                    if (l1.contains(vx))
                    {
                        vxl = vx;                   
                    }
                    VertexImpl vx1l = null;
                    if (l1.contains(vx1))
                    {
                        vx1l = vx1;
                    }
                    VertexImpl vx2l = null;
                    if (l1.contains(vx2))
                    {
                        vx2l = vx2;
                    }
                    if (vxl != null)
                    {
                        if (vx1l != null && vx2l != null)
                        {
                            // last vertices
                            nextv1 = true;
                            // A branching vertex counts only if g1 already links its predecessor
                            // to both successors.
                            DirectedEdge e1 = g1.getEdge(vxl, vx1l);
                            DirectedEdge e2 = g1.getEdge(vxl, vx2l);
                            if (e1 != null && e2 != null)
                            {
                                sub = true;
                            }
                            else
                            {
                                sub = false;
                            }
                            break;
                        }
                        else
                        {
                            // remember vertices visited
                            done.add(vx1);
                            done.add(vx2);
                            // step forward along both outgoing vertices
                            ol = 
                                g2.getOutgoingAdjacentVertices(vx1);
                            // The two successors' outgoing lists are joined, so the next pass
                            // takes the one-out case only if together they have a single
                            // successor.
                            ol.addAll(
                                g2.getOutgoingAdjacentVertices(vx2));
                        }
                    }
                    else
                    {
                        // incoming vertex is an added one,
                        // step backward
                        done.add(vx);
                        il = g2.getIncomingAdjacentVertices(vx);
                    }
                }
                else
                {
                    // Any other shape, such as two incoming edges or no outgoing edge, makes the
                    // result false.
                    sub = false;
                    nextv1 = true;
                }
            }
                
            // The first added vertex that fails stops the check.
            if (sub == false)
            {
                break;
            }
        }

        return sub;
    }

    // convert plans to dtgolog domain description:
    // the prefix common to all plans, followed by a choice
    // between the remaining steps of each plan

    public String plans2DTGologDomain(Query query,
                                      List plans,
                                      ServiceRegistry registry)
    {
        // generate dtgolog domain description
        StringBuffer dom = new StringBuffer();
        try
        {
            ReasoningProblem problem = query.getProblem();
            List inputs = problem.getInputs();
            List outputs = problem.getOutputs();
            ArrayList args = new ArrayList();
                args.addAll(inputs);
                args.addAll(outputs);
            dom.append("proc(" +
                       ReasoningService.actionString(query.getURI(),
                                                     args) +
                       ", \n   ");
            // remove common prefix from plans
            List cpref = commonPrefix(plans);
            List cprefels = new ArrayList();
            for (int i = 0; i < cpref.size(); i++)
            {
                ArrayList eli = (ArrayList)cpref.get(i);
                // the same operator step of each plan
                for (int j = 0; j < eli.size(); j++)
                {
                    Element opel = (Element)eli.get(j);
                    cprefels.add(opel);
                    // Only the first plan's copy of a prefix step is written out, but every plan's
                    // copy goes into cprefels so the choice below leaves it out.
                    if (j == 0) // first operator is common
                    {
                        String operator = opel.getAttributeValue("name").trim();
                        // split up args into mathserv inputs and outputs
                        ArrayList allargs = new ArrayList(opel.getChildren("arg"));
                        ArrayList allargnames = allargs;
                        for (int m = 0; m < allargnames.size(); m++)
                        {
                            Element arg = (Element)allargnames.get(m);
                            String argname = arg.getAttributeValue("name");
                            // Strips the query part of a name, so "Q#N" becomes "N"; a name
                            // without '#' stays as it is, and "A#B#C" keeps only "B".
                            String[] argparts = argname.split("#");
                            if (argparts.length > 1)
                            {
                                argname = argparts[1]; // drop the part before '#'
                            }
                            allargnames.set(m, argname);
                        }

                        ReasoningService service = 
                            (ReasoningService)this.serviceHash.get(operator);
                        String servuri = service.getURI();
                        String servstring = 
                            ReasoningService.actionStringWithArgnames(
                                servuri, allargnames);
                        // Prefix steps after the first are indented by three spaces.
                        if (i > 0)
                        {
                            dom.append("   ");
                        }
                        dom.append(servstring);
                    }
                }
                dom.append(" :\n");
            }
            // alternative clauses 
            StringBuffer moredom = new StringBuffer();
            for (int i = 0; i < plans.size(); i++)
            {
                ServicePlan plan = (ServicePlan)plans.get(i);
                List operators = 
                    plan.getProdigyPlan().getChildren("operator");
                int jcl = 0;
                StringBuffer subdom = new StringBuffer();
                for (int j = 0; j < operators.size(); j++)
                {
                    Element opel = (Element)operators.get(j);
                    // Prefix steps are recognised as the same elements gathered into cprefels, not
                    // by comparing names.
                    if (!cprefels.contains(opel))
                    {
                        jcl++;
                        String operator = opel.getAttributeValue("name").trim();
                        // split up args into mathserv inputs and outputs
                        ArrayList allargs = new ArrayList(opel.getChildren("arg"));
                        ArrayList allargnames = allargs;
                        for (int m = 0; m < allargnames.size(); m++)
                        {
                            Element arg = (Element)allargnames.get(m);
                            String argname = arg.getAttributeValue("name");
                            String[] argparts = argname.split("#");
                            if (argparts.length > 1)
                            {
                                argname = argparts[1]; // drop the part before '#'
                            }
                            allargnames.set(m, argname);
                        }
                       
                        ReasoningService service = 
                            (ReasoningService)this.serviceHash.get(operator);
                        String servuri = service.getURI();
                        String servstring = 
                            ReasoningService.actionStringWithArgnames(
                                servuri, allargnames);
                        // Indents non-prefix steps after the first one; with a two-step prefix,
                        // step 2 is not indented and step 3 is.
                        if (j > cpref.size())
                        {
                            subdom.append("   ");
                        }
                        subdom.append(servstring);
                        // Sequence separator after every step except the plan's last operator.
                        if (j < operators.size() - 1)
                        {
                            subdom.append(" :\n");
                        }
                    }
                }
                // A plan that consists only of the common prefix adds no alternative.
                if (jcl > 0)
                {
                    // Alternatives of more than one step are wrapped in parentheses so the choice
                    // applies to the whole sequence.
                    if (jcl > 1)
                    {
                        moredom.append("(");
                    }
                    moredom.append(subdom);
                    if (jcl > 1)
                    {
                        moredom.append(")");
                    }
                    // Non-final plans end with the choice separator; the last plan closes the
                    // choice with ")".
                    if (i < plans.size() - 1)
                    {
                        moredom.append(" #\n  ");
                    }
                    else // last element of choice
                    {
                        moredom.append(")");
                    }
                }
            }

            if (moredom.length() > 0)
            {
                // With a prefix, the choice follows the last " :\n" on the same line; without one,
                // the choice is the first part of the body.
                if (cpref.size() > 0)
                {
                    dom.append(" (");
                }
                else // 1st plan step is choice
                {
                    dom.append("\n (");
                }
                dom.append(moredom);
                dom.append(")");
            }
            else // one plan: end its sequence
            {
                // With no alternatives, as when commonPrefix covers a single plan entirely, the
                // trailing " :\n" of the last prefix step is replaced by ")", so "...step :\n"
                // becomes "...step)".
                dom.replace(dom.length() - 3, dom.length(), ")");
            }
            dom.append(".\n\n");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.logger.debug(e);
        }

        // add domain of all registered services
        dom.append(
            ReasoningService.computeDTGologDomain(
                registry.getAllServices()));

        return dom.toString();
    }

    /**
     * Returns the URI of the service behind the plan's first operator element only; an operator
     * name missing from serviceHash throws NullPointerException to the caller.
     */
    public String plan2ServiceURIs(ServicePlan plan)
    {
        // URI of the service of the plan's first operator
        String uris = "";

        String operator =
            plan.getProdigyPlan().getChild("operator").getAttributeValue("name").trim();
        ReasoningService service = 
            (ReasoningService)this.serviceHash.get(operator);
        uris = service.getURI();

        return uris;
    }

    /**
     * Parses s and converts it from the root with an empty indent; any exception, whether from
     * parsing or conversion, yields an empty string because sb is replaced only on success.
     */
    public String gologXml2Math(String s)
    {
        // convert dtgolog policy in xml into readable math golog program
        StringBuffer sb = new StringBuffer();

        try
        {
            Element xml = owlJDom.getRootElement(s);
            sb = gologXml2Math(xml, "");
        }
        catch (Exception e) {}

        return sb.toString();
    }

    /**
     * Writes one DOT node per vertex with the id "node" plus its label, and one edge per
     * AnnotatedEdge labelled with its annotation's source and target; other edge types are left
     * out. An edge from Source to Sink annotated x and y gives "nodeSource" -> "nodeSink"
     * [label="(x, y)" ...]. After an exception the partial text is returned without the closing
     * brace.
     */
    public static String graph2Dot(DirectedGraph graph)
    {
        // produces the dot text representation of the given graph
        StringBuffer sb = new StringBuffer();
        sb.append("digraph g {\n");
        String fontname = "courier";
        
	try
	{
	    Iterator vertex_i = graph.getVerticesIterator();
	    while (vertex_i.hasNext()) 
	    {
		VertexImpl vertex = (VertexImpl)vertex_i.next();
		String vlabel = vertex.getLabel();
		sb.append("node" + vlabel);
                sb.append("[shape=ellipse label=\"" + vlabel + "\" " +
                          "fontname=\"" + fontname + "\" fontsize=8];\n");
	    }

	    Iterator edge_i = graph.getEdgeSet().iterator();
	    while (edge_i.hasNext()) 
	    {
		Object edge = edge_i.next();
                if (edge instanceof AnnotatedEdge)
                {
                    AnnotatedEdge aedge = (AnnotatedEdge)edge;
                    Vertex vertex1 = aedge.getVertexA();
                    Vertex vertex2 = aedge.getVertexB();
                    VertexImpl modvertex1 = (VertexImpl)vertex1;
                    VertexImpl modvertex2 = (VertexImpl)vertex2;
                    Annotation ann = aedge.getAnnotation();
                    String dlabel = "(" + ann.getSource() + ", " +
                        ann.getTarget() + ")";
                    String label1 = modvertex1.getLabel();
                    String label2 = modvertex2.getLabel();
                    sb.append("\"node" + label1 + "\"" + " -> " + "\"node" + label2 + "\"");
                    sb.append(" [label=\"" + dlabel + "\" " + 
                              "fontname=\"courier\" fontsize=8];\n");
                }
            }
            
	    sb.append("}" + "\n");
	    logger.debug("dot graph " + sb);  // ***debug
        }
	catch (Exception e)
	{
	    e.printStackTrace();
	    logger.debug(e);
	}

	return sb.toString();
    }

    /**
     * Recurses on the element name; names not handled below add nothing. "program" needs at least
     * two children and "if-then-else" three, otherwise get throws, and the String overload turns
     * that into an empty result.
     */
    public StringBuffer gologXml2Math(Element ex, String indent)
    {
        // convert dtgolog policy in xml into readable math golog program
        StringBuffer sb = new StringBuffer();

        String name = ex.getName();
        if (name.equals("program"))
        {
            List children = ex.getChildren();
            Element head = (Element)children.get(0);
            Element body = (Element)children.get(1);
            sb.append("proc");
            sb.append(gologXml2Math(head, " "));
            sb.append("\n");
            sb.append(gologXml2Math(body, "  "));
            sb.append("end\n");
        }
        else if (name.equals("head") ||
                 name.equals("body"))
        {
            Element e = (Element)ex.getChildren().get(0);
            sb.append(gologXml2Math(e, " "));
        }
        else if (name.equals("stop"))
        {
            sb.append(indent);
            sb.append("stop\n");
        }
        else if (name.equals("sequence"))
        {
            List children = ex.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                Element eli = (Element)children.get(i);
                String nameli = eli.getName();
                // senseEffect and test children of a sequence are not printed.
                if (!nameli.equals("senseEffect") &&
                    !nameli.equals("test"))  // ***hack
                {
                    sb.append(gologXml2Math(eli, indent));
                    if (i < children.size() - 1)
                    {
                        sb.append(" ;");
                    }
                    // An if-then-else already ends in "endIf\n", so no extra newline is added
                    // after it.
                    if (!nameli.equals("if-then-else"))
                    {
                        sb.append("\n");
                    }
                }
            }
        }
        else if (name.equals("senseEffect"))
        {
            // sense effects are left out
        }
        else if (name.equals("if-then-else"))
        {
            List children = ex.getChildren();
            Element test = (Element)children.get(0);
            Element eif = (Element)children.get(1);
            Element eelse = (Element)children.get(2);
            sb.append(indent);
            sb.append("if ");
            // The condition is printed inline with no indent after "if ".
            sb.append(gologXml2Math(test, ""));
            sb.append(" then\n");
            sb.append(gologXml2Math(eif, indent + "  "));
            sb.append(indent);
            sb.append("else\n");
            sb.append(gologXml2Math(eelse, indent + "  "));
            sb.append(indent);
            sb.append("endIf\n");
        }
        else if (name.equals("choice"))
        {
            List children = ex.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                Element eli = (Element)children.get(i);
                String nameli = eli.getName();
                // Alternatives are indented two more spaces and separated by "| " plus a newline.
                if (!nameli.equals("senseEffect")) // ***hack
                {
                    sb.append(gologXml2Math(eli, indent + "  "));
                    if (i < children.size() - 1)
                    {
                        sb.append("| \n");
                    }
                    else
                    {
                        sb.append("\n");
                    }
                }
            }
        }
        else if (name.equals("appl"))
        {
            // Prints the func attribute followed by the name attribute of each child in
            // parentheses; func "solve" with args "a" and "b" at indent "  " gives "  solve(a,
            // b)".
            String operator = ex.getAttributeValue("func");
            List args = ex.getChildren();
            sb.append(indent);
            sb.append(operator);
            sb.append("(");
            for (int i = 0; i < args.size(); i++)
            {
                Element arg = (Element)args.get(i);
                String argname = arg.getAttributeValue("name");
                sb.append(argname);
                if (i < args.size() - 1)
                {
                    sb.append(", ");
                }
                else
                {
                    sb.append(")");
                }
            }
        }

        return sb;
    }

    /**
     * Compares step i of every plan against the first plan's step i by trimmed operator name and
     * by argument names in order, adding one list per step while all plans agree. It stops at the
     * first step where any plan differs or runs out of operators, so an empty plan list gives an
     * empty result. For plans [A(x), B(y)] and [A(x), C(y)] the result holds one entry, the two A
     * elements; a single plan is its own prefix in full.
     */
    public List commonPrefix(List plans)
    {
        // return common plan prefixes of given plans as List of
        // ArrayList of same prodigy operator
        List cpref = new ArrayList();

        // all plans
        if (!plans.isEmpty())
        {
            int i = 0;
            boolean common = true;
            while (common)
            {
                String operator = null;
                ArrayList args = null;
                ArrayList oplist = new ArrayList();
                for (int j = 0; j < plans.size(); j++)
                {
                    // each plan
                    ServicePlan plan = (ServicePlan)plans.get(j);
                    List operators = 
                        plan.getProdigyPlan().getChildren("operator");
                    // A plan with no step i ends the prefix.
                    if (operators.size() > i)
                    {
                        if (j == 0)
                        {
                            Element opel = 
                                (Element)operators.get(i);
                            operator = opel.getAttributeValue("name").trim();
                            System.out.println("step name: " + operator);
                            args = new ArrayList(opel.getChildren("arg"));
                            oplist.add(opel);
                        }
                        else
                        {
                            Element opel = 
                                (Element)operators.get(i);
                            String opi = opel.getAttributeValue("name").trim();
                            ArrayList argsi = new ArrayList(opel.getChildren("arg"));
                            // Differing argument counts end the prefix just as a differing
                            // operator name does.
                            if (opi.equals(operator) && argsi.size() == args.size())
                            {
                                for (int k = 0; k < argsi.size(); k++)
                                {
                                    Element elk = (Element)argsi.get(k);
                                    Element argk = (Element)args.get(k);
                                    if (!elk.getAttributeValue("name").equals(argk.getAttributeValue("name")))
                                            
                                    {
                                        common = false;
                                    }
                                }
                                if (common)
                                {
                                    oplist.add(opel);
                                }
                            }
                            
                            else
                            {
                                common = false;
                            }
                        }
                    }
                    else
                    {
                        common = false;
                    }
                }
                // The round that found a difference is dropped entirely, including the elements
                // already gathered from earlier plans.
                if (common)
                {
                    cpref.add(oplist);
                }
                i++;
            }
        }

        return cpref;
    }

    /**
     * Reads policy.xml under msHome and prints its readable form; building the planner also sets
     * up the log file appender.
     */
    public static void main(String[] args)
        throws Exception
    {
        System.out.println("null == null" + (null==null));
        String s = readFile(msHome + "/etc/data/broker/policy.xml");
        ServicePlanner sp = new ServicePlanner();
        s = sp.gologXml2Math(s);
        System.out.println(s);
    }

}
