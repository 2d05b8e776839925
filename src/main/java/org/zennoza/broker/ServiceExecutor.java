/*
 * Runs an execution plan given as a directed graph. A vertex labelled Source stands for the query
 * inputs, one labelled Sink for the answer, and every other vertex holds a ReasoningService.
 * executeGraph stores the query input contents under the source label, then alternates two phases:
 * it consumes each edge leaving an executed vertex and binds the target's inputs from stored
 * outputs, and it invokes through OWL-S each waiting service whose inputs are all bound, storing
 * its outputs by vertex label plus output name. Values reaching the sink are wrapped by
 * createResult, together with timing, into one RDF document.
 */
package org.zennoza.broker;

import dk.almeren.tc.JProf;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.zennoza.core.BasicService;
import org.zennoza.graph.AnnotatedEdge;
import org.zennoza.graph.Annotation;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;
import org.zennoza.onto.PellReasoner;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.PreCondition;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;
import org.mindswap.owls.process.AtomicProcess;
import org.mindswap.query.ValueMap;

import salvo.jesus.graph.DirectedGraph;
import salvo.jesus.graph.Edge;
import salvo.jesus.graph.VertexImpl;

/**
 * Executes the services of an execution graph for a query.
 */
class ServiceExecutor extends BasicService {

    private Logger logger = Logger.getLogger("ServiceExecutor");
    /**
     * Static, so every instance shares the helper assigned in the constructor.
     */
    private static OWLJDom owlJDom;
    private OntoReasoner reasoner;


    public ServiceExecutor() {
        String mwHome = System.getProperty("mathserv.home");
        this.owlJDom = OWLJDom.getInstance();
        this.reasoner = PellReasoner.getInstance();

        this.logger.setLevel(Level.ALL);
        this.logger.setLevel(Level.ALL);
        FileAppender fileApp1 = null;

        // Log4j loggers are shared by name, so the appender is added only when none exists yet;
        // otherwise each new executor would duplicate every log line.
        if (!this.logger.getAllAppenders().hasMoreElements()) {
        try {
            // Logs go to logs/ServiceExecutor.log under the mathserv.home system property, and the
            // file is truncated when it is opened.
            fileApp1 = new FileAppender(new SimpleLayout(), mwHome + "/logs/" + "ServiceExecutor" + ".log", false);
        } catch (Exception e) {

        }

        this.logger.addAppender(fileApp1);
        }

    }

    /**
     * Returns the result RDF on success. It returns a failure document for a malformed edge label,
     * a failed precondition or a service output containing Failure. It throws when there is no
     * source, an input cannot be bound, time runs out or a pass makes no progress.
     */
    public String executeGraph(DirectedGraph cg, Query query, boolean play) throws Exception {
    	
    	long queryStartMillis = System.currentTimeMillis();
    	// Both start times, wall clock and thread CPU, are passed to createResult or createFailure
    	// for the timing part of the answer.
    	long queryStartCPUMillis = JProf.getCurrentThreadCpuMillis();
    	
        int timeResource = 30000;
        
        //reinstantiate an empty reasoner
        if (play) {
        	this.reasoner = PellReasoner.getNewReasoner();
        }

        this.logger.info(cg);

        VertexImpl startVertex = null;
        VertexImpl finishVertex = null;
        int nrOfServices = 0;
        Iterator cgv = cg.getVerticesIterator();
        while(cgv.hasNext()) {
          VertexImpl cv = (VertexImpl) cgv.next();
          // A label counts as source or sink when it begins with Source or Sink. If several match,
          // the last one iterated wins, and every other vertex counts as a service.
          if (cv.getLabel().length() > 5 && cv.getLabel().substring(0, 6).equals("Source")) {
              startVertex = cv;
          } else if (cv.getLabel().length() > 3 && cv.getLabel().substring(0, 4).equals("Sink")) {
              finishVertex = cv;
          } else {
              nrOfServices++;
          }
        }
        this.logger.info("start vertex: " + startVertex);
        this.logger.info("finish vertex: " + finishVertex);
        this.logger.info("number of services: " + nrOfServices);

        //check for start vertex
        if (startVertex == null) {
            this.logger.info("couldn't find source node in execution plan!");
            throw new Exception("Plan executor could not find source node in execution plan!");
        }

        Hashtable executed = new Hashtable();
        // The source is treated as already executed, so the edges leaving it are consumed in the
        // first pass.
        executed.put(startVertex.getLabel(), startVertex);

        // get the input of the query and store it in memory
        ReasoningProblem problem = query.getProblem();
        List queryInputs = problem.getInputs();
        List queryOutputs = problem.getOutputs();
        // holds the contents of the inputs and outputs
        Hashtable inputs = new Hashtable();

        // the query may specify a time resource
        for(int i = 0; i < queryInputs.size(); i++) {
            Input qInput = (Input) queryInputs.get(i);
            String qInName = qInput.getName();
            String qInCType = qInput.getType();
            String qInContent = qInput.getContents();
            // A TimeResource input with content replaces the time budget. Each child is cast to
            // Text and parsed as an int, and the last one wins.
            if (qInCType.equals("TimeResource") && qInContent!=null && !qInContent.equals("")) {
              // then qInContent should contain an XML string representing a TimeResource class.
              // extract time amount
              Element rootNode = owlJDom.getRootElement(qInContent);
              Element timeResource_EL = (Element) OWLJDom.TIME_RESOURCE_WC.selectSingleNode(rootNode);
              List children = timeResource_EL.getContent();
              for(int ii = 0; ii < children.size(); ii++) {
                timeResource = Integer.parseInt(((Text)children.get(ii)).getValue());
              }
            }
            // Keys are vertex label plus parameter name, e.g. label Source and input x give
            // Sourcex, the same scheme later used for service outputs. Hashtable rejects null
            // values, so each query input needs non-null contents.
            inputs.put(startVertex.getLabel() + qInName, qInContent);
        }
        
        // calculate end time (clock time)
        long queryEndTime = queryStartMillis + timeResource*1000;
        
        // Working memory
        Hashtable tovisit = new Hashtable();
        // Edges not yet consumed, keyed by target vertex, a dot and the edge label; two edges with
        // the same target and label share a key, and only the last is kept.
        Hashtable tonodes = new Hashtable();

        Set leftToVisitNodes = (Set) cg.getEdgeSet();
        Iterator edgesIterator = leftToVisitNodes.iterator();
        while(edgesIterator.hasNext()) {
            Edge edge = (Edge) edgesIterator.next();
            tonodes.put(edge.getVertexB() + "." + edge.getLabel(), edge);
        }

        logger.info("initial edges: " + tonodes);

        // values assigned to the inputs of the service instances
        Hashtable visiting = new Hashtable();
        // visiting holds bound input values keyed by service vertex label plus input name; output
        // maps query output ids to the values delivered to the sink.
        Hashtable output = new Hashtable();

        // The loop ends when the sink is the only vertex waiting. Each pass must consume an edge
        // or run a service, or the check at the end of the pass throws.
        while ((tovisit.size() != 1) || (!tovisit.containsKey(finishVertex.getLabel()))) { //while there are still services not executed
            boolean progressed = false;
            Enumeration enum1 = tonodes.keys();
            while (enum1.hasMoreElements()) {

                String edgeLabel = (String) enum1.nextElement();
                AnnotatedEdge En = (AnnotatedEdge) tonodes.get(edgeLabel);

                logger.debug("edge: " + En + ":" + En.getVertexA() + " -> " + En.getVertexB());

                String Ni = En.getLabel();
                VertexImpl Q = (VertexImpl) En.getVertexA();
                // An edge is consumed only once its origin has run, so a service's inputs are
                // bound only from outputs that are already stored.
                if (executed.containsKey(Q.getLabel())) {
                	logger.info("edge " + En + " comes out of " + Q.getLabel() + " and that node is executed");
                    //add Nj to tovisit
                    VertexImpl Nj = (VertexImpl) En.getVertexB();
                    
                    
                    tonodes.remove(edgeLabel);
                    progressed = true;
                    logger.info(" edge ends in " + Nj.getLabel());
                    tovisit.put(Nj.getLabel(), Nj);

                    if (!Nj.getLabel().equals(finishVertex.getLabel())) { // if not end state
                            
                            ReasoningService serviceDescription = (ReasoningService) Nj.getObject();
                            List Nj_NN = serviceDescription.getProblem().getInputs();
                            // Whole seconds left before the deadline, minus one: with 45.7 s left,
                            // 45700/1000 = 45 and 45 - 1 = 44 is offered to the service.
                            int restTime = new Long((queryEndTime - System.currentTimeMillis())/1000).intValue() - 1;
                            
                            boolean alreadyUsedOneBlock = false;
                            
                            for (int j = 0; j < Nj_NN.size(); j++) {
                                String neededOutput = null;
                                Input neededInput = (Input) Nj_NN.get(j);
                                String NNnum = neededInput.getName();
                                // now check if required input type is time resource. if it is not time resource add continue as normal
                                // if it is time type, get time amount
                                if (neededInput.getType().equals("TimeResource")) {
                                  // check if out of time - in case throw failure
                                  if (restTime <= 1) throw new Exception("There is not enough time left to execute node  " + Nj.getLabel() + "!");
                                  
                                  if (alreadyUsedOneBlock && (restTime > 16)) {
                                    neededOutput = owlJDom.createTimeIndi(restTime-15, restTime-15);
                                  }
                                  else {
                                    neededOutput = owlJDom.createTimeIndi(restTime, restTime);
                                  }
                                } else { // then it is not a time resource. get normal input
                                  // the edge label is expected to have the form "<node>::<input name>"
                                  String Ni_Nj = Ni;
                                  String temp = "";
                                  // The label must read producer::input, and the second part picks
                                  // which input of Nj this edge feeds. A label without :: ends the
                                  // run with a failure document rather than an exception.
                                  String[] nids = Ni.split("::");
                                  if (nids.length <= 1) {
                                    return owlJDom.createFailure(query.name, queryStartMillis, queryStartCPUMillis, "The execution graph is not valid.");
                                  }
                                  String sourceId = nids[0];
                                  if (NNnum.equals(nids[1])) {
                                    Annotation annot = En.getAnnotation();
                                    System.out.println("annotation: (" + annot.getSource() + ", " + annot.getTarget() + ")");
                                    // Reads the producer's stored output named by the annotation
                                    // source, e.g. producer P and source out give key Pout.
                                    neededOutput = (String) inputs.get(Q.getLabel() + annot.getSource());
                                  } else continue; // another edge feeds this input
                                }
                                // not found proper input - failure - throw exception
                                if (neededOutput == null) {
                                    this.logger.debug("couldn't assign value to input " + NNnum + " of service instance " + Nj.getLabel());
                                        throw new Exception("Plan executor could not assign values to all the input parameters of service instance " + Nj.getLabel());
                                }
                                // proper input found - store it for the service instance
                                else {
                                    // TimeResource inputs are rebound for every incoming edge, so
                                    // each edge that reaches Nj refreshes the time offered.
                                    visiting.put(Nj.getLabel() + NNnum, neededOutput);
                                }
                            }
                    } else { //Nj is finish node, get answer
                    	Annotation cur_annotation = En.getAnnotation();
                    	String st = cur_annotation.getSource();
                    	String next_output_id = cur_annotation.getTarget();
                    	// The annotation target names the query output this value answers, and the
                    	// source names the producer's output.
                    	output.put(next_output_id, inputs.get(Q.getLabel() + st));
                    }
                }
            }

            // Services run only while some query output is still missing; once every output has
            // reached the sink, a pass only consumes edges.
            if (output.size() < queryOutputs.size()) {
                Enumeration enum2 = tovisit.keys();
                while (enum2.hasMoreElements()) {
                    String href = (String) enum2.nextElement();
                    VertexImpl Vi = (VertexImpl) tovisit.get(href);
                    if (href.equals(finishVertex.getLabel())) continue;

                    ReasoningService serviceDescription = (ReasoningService) Vi.getObject();

                    List inputNodes = serviceDescription.getProblem().getInputs();
                    List outputNodes = serviceDescription.getProblem().getOutputs();
                    // The cast requires an atomic OWL-S process. Its output declarations are used
                    // below to read values from the result map.
                    AtomicProcess invOWLS = (AtomicProcess) serviceDescription.getOwlsService().getProcess();

                    boolean allVBound = true;
                    Hashtable inputValues = new Hashtable();

                    for (int ni = 0; ni < inputNodes.size(); ni++) {
                        Input in = (Input) inputNodes.get(ni);
                        String NNode = in.getName();


                        // A service runs only when every declared input has a bound value;
                        // otherwise it stays in tovisit for a later pass.
                        if (visiting.containsKey(Vi.getLabel() + NNode)) {
                            inputValues.put(NNode, (String) visiting.get(Vi.getLabel() + NNode));
                        } else {
                            allVBound = false;
                        }
                    }

                    //could not execute this Service - all values of inputs were not bound.
                    if (allVBound) {
                        // The deadline is checked before each call, not while it runs.
                        if (System.currentTimeMillis() > queryEndTime) throw new Exception("Plan executor ran out of time!");
                        this.logger.debug("[executor] now executing service... " + serviceDescription.getName());
                        long startTimePast = System.currentTimeMillis();
                        // Preconditions are checked only in play mode. A failed check returns a
                        // failure document naming the service and its bound inputs.
                        if (play && !checkPreconditions(serviceDescription, inputValues)) {
                        	return owlJDom.createFailure(query.name, queryStartMillis, queryStartCPUMillis, new StringBuffer().append("The preconditions of service ") .append(serviceDescription.getName()).append(" are not fulfilled with the input parameters bound to ").append(inputValues).append(".").toString());
                        }
                        ValueMap result = serviceDescription.invokeOWLS(inputValues);
                        
                        long endTimePast = System.currentTimeMillis();
                        this.logger.debug("..execution took me " + (endTimePast - startTimePast) + " msecs");

                        //store the output of this service.
                        //mark the service as executed.
                        tovisit.remove(href);
                        // Marking the vertex executed lets the next pass consume its outgoing
                        // edges.
                        executed.put(href, Vi);
                        progressed = true;

                        for (int no = 0; no < outputNodes.size(); no++) {
                            Output outputN = (Output) outputNodes.get(no);
                            String oNNode = outputN.getName();
                            // Each declared output is read from the OWL-S result through the
                            // process output of the same name.
                            String ret2 = (String) result.getDataValue(invOWLS.getOutputs().getIndividual(oNNode)).getValue();
                            this.logger.debug("[executor] result:\n" + ret2);
                           
                            Element executorRdf = owlJDom.getRootElement(ret2);
							// A Failure element in any service output stops the plan, and that
							// output becomes the whole answer.
							if (owlJDom.hasChild(executorRdf, "Failure", OWLJDom.MW_NS)) {
								// indicate failure to broker.
								return ret2;
							}
                            // Stored under vertex label plus output name, the key that later edges
                            // read through their annotation source.
                            inputs.put(Vi.getLabel() + oNNode, ret2);
                        }
                    }
                }
            }
            // Stops the run when no waiting service can ever get all its inputs bound, instead of
            // looping forever.
            if (!progressed) throw new Exception("Plan executor could not execute the remaining service instances " + tovisit.keySet() + "!");
        }
        logger.info("reached main execution after loop: " + tovisit);
        logger.info("final result: " + output);
        // Values are passed in Hashtable order, not in the order of the query's outputs.
        return createResult(query.name, queryStartMillis, queryStartCPUMillis, new ArrayList<>(output.values()));
    }


    

    /**
	 * Builds the RDF result document from the collected service outputs.
	 */
	public String createResult(String queryName, long queryStartMillis, long queryStartCPUMillis, List outputs) {
		try {
			// The rdf:RDF root declares the MW namespace and sets xml:base to its URI.
			Element result = new Element("RDF", owlJDom.RDF_NS);
			result.addNamespaceDeclaration(owlJDom.MW_NS);
			result.setAttribute("base", OWLJDom.MW_NS.getURI(), Namespace.XML_NAMESPACE);

			Element timeResult = new Element("time", OWLJDom.MW_NS);
			timeResult.addContent(OWLJDom.createTimeResource(queryStartMillis, queryStartCPUMillis));

			for (int i = 0; i < outputs.size(); i++) {
				String serviceOutput = (String) outputs.get(i);
				Element outputRdf = owlJDom.getRootElement(serviceOutput);
				List rdfChildren = outputRdf.getChildren();
				for (int j = 0; j < rdfChildren.size(); j++) {
					// Each output's RDF root is unwrapped and its children are copied in order.
					// They are cloned because a JDOM element can have only one parent.
					result.addContent((Element) ((Element) rdfChildren.get(j)).clone());
				}
			}

			// The time element is added after all output content.
			result.addContent(timeResult);

			return owlJDom.newXMLDocument(result);
		} catch (Exception e) {
			// Any error while parsing or assembling becomes a failure document that carries the
			// exception message.
			return owlJDom.createFailure(queryName, queryStartMillis, queryStartCPUMillis, e.getMessage());
		}
	}

	/**
	 * Returns true only if every precondition passes. Literal and conjunct conditions are checked
	 * and any other kind is passed over; checking does not stop at the first failure, so every
	 * literal is visited and the timing log covers them all.
	 */
	private boolean checkPreconditions(ReasoningService serv, Hashtable inputs) {
        long startTime = System.currentTimeMillis();
        boolean res = true;
        List preconditions = serv.getProblem().getPreconds();
        for (int i=0; i<preconditions.size(); i++) {
            CachedHashCodeObject condition = ((PreCondition)preconditions.get(i)).getCondition();
            if (condition instanceof Literal) {
            	if (!checkLiteral((Literal) condition))
            		res = false;
            } else if (condition instanceof Conjunct) {
            	List conjunction = ((Conjunct) condition).getLiterals();
            	for (int j=0; j<conjunction.size(); j++) {
            		if (!this.checkLiteral((Literal) conjunction.get(j)))
            			res = false;
            	}
            }
        }
        long endTime = System.currentTimeMillis();
        this.logger.debug("Checking preconds took me " + (endTime - startTime) + " msecs");
        return res;
	}


    // only "type" literals are accepted; their arguments are not checked
    private boolean checkLiteral(Literal lit) {
        Predicate pred = lit.getPredicate();
        Argument[] args = new Argument[2];
        args[0] = lit.getArgument(0);
        args[1] = lit.getArgument(1);

        if (!pred.getName().equals("type"))
        	return false;

        return true;
    }

    public static void main(String[] args) throws Exception {

    }
}
