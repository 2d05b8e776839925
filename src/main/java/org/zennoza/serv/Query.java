/*
 * Describes a reasoning problem and converts it into two forms. toProdigyProblem produces problem
 * text, while getInitialState and getGoalState produce State objects for the planner. Inputs
 * become bound objects in the initial state, outputs become bound objects in the goal, and effects
 * become extra goal clauses. In the text, every parameter name is qualified by this query's name
 * with a '#' separator. toProdigyProblem refills the paramNames field and passes it to the helpers
 * as the set of lower-cased parameter names.
 */
package org.zennoza.serv;

import java.util.ArrayList;
import java.util.List;

import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.State;
import org.mindswap.owls.service.Service;

public class Query {
    
    public String name;
    public String directive;
    public String uri;
    public ReasoningProblem problem;
    private Service owlsService = null;
    /**
     * Filled only by toProdigyProblem, with the lower-cased names of all inputs and outputs.
     */
    private ArrayList paramNames;
    
    public Query() {}
    
    public ReasoningProblem getProblem() {
	return problem;
    }
    
    public void setProblem(ReasoningProblem problem) {
	this.problem = problem;
    }
    
    /**
     * Requires directive and problem to be non-null; the problem does its own trimming.
     */
    public void trim(){
	
	directive = directive.trim();
	problem.trim();
	
    }
    
    public String getName(){
	return name;
    }
    
    public String getURI(){
	return uri;
    }
    
    public void setURI(String uri) {
	this.uri = uri;
    }
    
    public Service getOwlsService() {
	return owlsService;
    }
    
    public void setOwlsService(Service owlsService) {
	this.owlsService = owlsService;
    }
    
    public String toString() {
	return "Query with problem: " + problem.toString();
    }
    
    /**
     * Renders a two-argument literal as '(pred query#arg0 query#arg1)' with lower-cased argument
     * names, but only when both arguments are Variables. Otherwise it returns an empty string. For
     * example, with name 'Q', at(?X,?Y) gives '(at Q#x Q#y)'.
     */
    private String getLitString(Literal curLit, List paramNames) {
	Argument[] args = {
	    curLit.getArgument(0),
	    curLit.getArgument(1)
	};
	if (args[0] instanceof Variable && args[1] instanceof Variable) {
	    String arg0Name = args[0].getName().toLowerCase();
	    String arg1Name = args[1].getName().toLowerCase();
	    String arg0Type = null;
	    String arg1Type = null;
	    if (!paramNames.contains(arg0Name)) {
		arg0Type = ((Variable) args[0]).getType();
	    }
	    if (!paramNames.contains(arg1Name)) {
		arg1Type = ((Variable) args[1]).getType();
	    }
	    
	    return new StringBuffer()
		.append("(")
		.append(curLit.getPredicate().getName())
		.append(" ")
		.append(name)
		.append("#")
		.append(arg0Name)
		.append(" ")
		.append(name)
		.append("#")
		.append(arg1Name)
		.append(")")
		.toString()
	    ;
	}
	return "";
    }
    
    /**
     * Turns a condition into clause strings. A Literal gives one string, and a Conjunct gives one
     * string per literal. An Implication gives one '(if (and ...) ((add head)))' block, and any
     * other type gives an empty list. A literal without two Variable arguments contributes an
     * empty string rather than being skipped.
     */
    private ArrayList getCondStrings(CachedHashCodeObject cond, List paramNames) {
	ArrayList retVal = new ArrayList();
	List liter;
	Literal curLit;
	if (cond instanceof Literal) {
	    retVal.add(getLitString((Literal) cond, paramNames));
	}
	else if (cond instanceof Conjunct) {
	    liter = ((Conjunct) cond).getLiterals();
	    for (int i = 0; i < liter.size(); i++) {
		retVal.add(getLitString((Literal) liter.get(i), paramNames));
	    }
	}
	else if (cond instanceof Implication) {
	    Implication temp = (Implication) cond;
	    List body = temp.getBody();
	    Literal head = temp.getHead();
	    // Each body literal sits on its own indented line inside the 'and'; the head follows as an
	    // 'add' clause.
	    String strRep = "(if (and\n";
	    for (int i = 0; i < body.size(); i++) {
		String bodyLitStr = getLitString((Literal) body.get(i), paramNames);
		strRep += ("        " + bodyLitStr + "\n");
	    }
	    strRep += ("       )\n       ((add " + getLitString(head, paramNames) + ")))");
	    retVal.add(strRep);
	}
	return retVal;
    }
    
    /**
     * Builds the problem form from inputs, outputs and effects, preceded by fixed instance
     * declarations. Requires name and problem to be set, and replaces the paramNames field on
     * every call.
     */
    public String toProdigyProblem() {
	List inputTemp = problem.getInputs();
	List outputTemp = problem.getOutputs();
	List precondTemp = problem.getPreconds();
	List effectTemp = problem.getEffects();
	String domainParams = "";
	String objects = "";
	String state = "";
	String goal = "";
	Input curInput;
	Output curOutput;
	PreCondition curPre;
	Effect curEff;
	// A fresh list each call keeps names from earlier calls from accumulating.
	paramNames = new ArrayList();
	// Each input becomes a typed object such as '(Q#in OWL-Type)' and a '(bound Q#in)' fact in the
	// initial state.
	for (int i = 0; i < inputTemp.size(); i++) {
	    curInput = (Input) inputTemp.get(i);
	    objects += ("                (" + name + "#" + curInput.getName() + " OWL-" + curInput.getType() + ")\n");
	    state += ("  (bound " + name + "#" + curInput.getName() + ")\n");
	    paramNames.add(curInput.getName().toLowerCase());
	}
	// Outputs are declared as objects too, but their bound facts go into the goal instead of the
	// state.
	for (int i = 0; i < outputTemp.size(); i++) {
	    curOutput = (Output) outputTemp.get(i);
	    objects += ("                (" + name + "#" + curOutput.getName() + " OWL-" + curOutput.getType() + ")\n");
	    goal += ("  (bound " + name + "#" + curOutput.getName() + ")\n");
	    paramNames.add(curOutput.getName().toLowerCase());
	}
	// Adds five numbered time-resource instances: each is declared in domainParams and bound in
	// the initial state.
	for (int i = 0; i < 5; i++) {
	    domainParams += ("(pinstance-of dummy_time_resource" + i + " OWL-TimeResource)\n");
	    state += ("  (bound dummy_time_resource" + i + ")\n");
	}
	// Effect clauses are appended to the goal after the output bound facts; by now paramNames
	// holds both inputs and outputs.
	for (int i = 0; i < effectTemp.size(); i++) {
	    curEff = (Effect) effectTemp.get(i);
	    ArrayList temp = getCondStrings(curEff.getCondition(), paramNames);
	    for(int j = 0; j < temp.size(); j++) {
		String curStr = (String) temp.get(j);
		goal += ("                " + curStr + "\n");
	    }
	}
	// domainParams comes before the setf form, so the instance declarations precede the problem
	// creation.
	return domainParams + "(setf (current-problem)\n" +
	    "            (create-problem\n" +
	    "              (name " + name + ")\n" +
	    "              (objects \n" +
	    objects +
	    "             )\n" +	    
	    "              (state (and " + state + "              ))\n" +
	    "              (goal  (and " + goal + "))))\n"
	;
    }
    
    /**
     * Builds the initial State. Each input gives a type literal whose first argument is a Variable
     * named after the input and whose second is a Constant holding its type. The literals from
     * every precondition's toPlanningLiterals follow.
     */
    public State getInitialState() {
	List inputTemp = problem.getInputs();
	List precondTemp = problem.getPreconds();
	// A local list, separate from the paramNames field that toProdigyProblem fills.
	List paramNames = new ArrayList();
	List retVal = new ArrayList();
	Literal curLit;
	for (int i = 0; i < inputTemp.size(); i++) {
	    Input curInput = (Input) inputTemp.get(i); 
	    Literal curType = new Literal(
		new Predicate("type"),
		new Argument[] {
		    new Variable(curInput.getName()),
		    new Constant(curInput.getType())
		},
		true
	    );
	    retVal.add(curType);
	    paramNames.add(curInput.getName().toLowerCase());
	}
	for (int i = 0; i < precondTemp.size(); i++) {
	    retVal.addAll(((PreCondition) precondTemp.get(i)).toPlanningLiterals(paramNames));
	}
	// Copies element by element because State takes a Literal array, while the no-argument toArray
	// returns Object[].
	Literal[] retArr = new Literal[retVal.size()];
	Object[] objectArr = retVal.toArray();
	for (int i = 0; i < objectArr.length; i++) {
	    retArr[i] = (Literal) objectArr[i];
	}
	return new State(retArr);
    }
    
    /**
     * Builds the goal State from a type literal per output plus every effect's planning literals.
     * Inputs contribute only their lower-cased names to paramNames, not literals.
     */
    public State getGoalState() {
	List inputTemp = problem.getInputs();
	List paramNames = new ArrayList();
	List outputTemp = problem.getOutputs();
	List effectTemp = problem.getEffects();
	List retVal = new ArrayList();
	Literal curLit;
	for (int i = 0; i < inputTemp.size(); i++) {
	    Input curInput = (Input) inputTemp.get(i); 
	    paramNames.add(curInput.getName().toLowerCase());
	}
	for (int i = 0; i < outputTemp.size(); i++) {
	    Output curOutput = (Output) outputTemp.get(i);
	    Literal curType = new Literal(
		new Predicate("type"),
		new Argument[] {
		    new Variable(curOutput.getName()),
		    new Constant(curOutput.getType())
		},
		true
	    );
	    retVal.add(curType);
	}
	for (int i = 0; i < effectTemp.size(); i++) {
	    retVal.addAll(((Effect) effectTemp.get(i)).toPlanningLiterals(paramNames));
	}
	// Same Object[] to Literal[] copy as in getInitialState, needed for the State constructor.
	Literal[] retArr = new Literal[retVal.size()];
	Object[] objectArr = retVal.toArray();
	for (int i = 0; i < objectArr.length; i++) {
	    retArr[i] = (Literal) objectArr[i];
	}
	return new State(retArr);
    }
}
