/*
 * Wraps one service, described by a ReasoningProblem, and either calls it or turns it into planner
 * input. When an OWL-S Service is set, invoke runs its atomic process through the OWL-S engine;
 * otherwise it calls a WSDL operation, or fills in "fake" outputs, and returns a ValueMap keyed by
 * output type. The other methods write the same problem as DTGolog Prolog clauses, a Prodigy
 * operator with a control rule, or a planning Action. computeDTGologDomain rebuilds the static
 * fluents table from all services' effects before calling toDTGolog on each one, whose poss
 * clauses read that table. toProdigyOperator fills the paramNames and newVars fields that
 * getLitString reads and extends.
 */
package org.zennoza.serv;

import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Disjunct;
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.Task;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owls.OWLSFactory;
import org.mindswap.owls.grounding.WSDLAtomicGrounding;
import org.mindswap.owls.process.AtomicProcess;
import org.mindswap.owls.process.execution.ProcessExecutionEngine;
import org.mindswap.owls.service.Service;
import org.mindswap.query.ValueMap;
import org.mindswap.wsdl.WSDLOperation;
import org.mindswap.wsdl.WSDLService;

public class ReasoningService {
	
	public String name;
	public String uri;
	public ReasoningProblem problem;
	public TaxonomyEntry taxonomy;
	public String directive;
	
	/**
	 * Set only by setWsdlGrounding; invoke dereferences it whenever owlsService is null, so one of
	 * the two must be set before invoking.
	 */
	private WSDLService wsdlService;
	private String wsdlXML;
	/**
	 * Name of the WSDL operation to call; invoke first looks it up as given, then by its local
	 * name.
	 */
	private String operation;
	/**
	 * When non-null, invoke hands the call to invokeOWLS and never touches the WSDL fields.
	 */
	private Service owlsService = null;
	
	/**
	 * Lower-cased input and output names, rebuilt on each toProdigyOperator call; getLitString
	 * treats any variable missing from this list as a new variable.
	 */
	private ArrayList paramNames;
	/**
	 * Variable names collected by getLitString during toProdigyOperator, which resets the list
	 * before scanning preconditions and again before scanning effects.
	 */
	private ArrayList newVars;
	
	/**
	 * How many pinstance-of object lines toProdigyOperator writes per output; being static, one
	 * value applies to every service.
	 */
	public static int maxObjs=1;
	
	private static URI serviceParameter = URI.create("http://www.daml.org/services/owl-s/1.0DL/Profile.owl#serviceParameter");
	private static URI onEffect = URI.create("http://www.zennoza.org/owl/zennoza.owl#onEffect");
	private static URI whenCondURI = URI.create("http://www.zennoza.org/owl/zennoza.owl#whenCondition");
	private static URI propPred = URI.create("http://www.w3.org/2003/11/swrl#propertyPredicate");
	private static URI arg1 = URI.create("http://www.w3.org/2003/11/swrl#argument1");
	private static URI arg2 = URI.create("http://www.w3.org/2003/11/swrl#argument2");
	
	/**
	 * Maps a predicate's abstract string, such as "at(X, Y)", to the services whose effects use
	 * that predicate; a service is added once per literal, so it can appear more than once in a
	 * list. Static and shared by all instances, it is replaced on each computeDTGologDomain call.
	 */
	private static Hashtable fluents = new Hashtable();

    /**
     * Reward written into myReward clauses when a service has no stochastic effects, and into the
     * catch-all myReward(A, ...) clause.
     */
    private static int defaultReward = 0;
    /**
     * Cost written into the cost clause of any service that has no stochastic effects; services
     * with stochastic effects fall back to 0 instead.
     */
    private static int defaultCosts = 3000;

	/**
	 * When true, invoke skips the WSDL call and maps every output type to the string "fake".
	 */
	private static boolean fake = false;	
	
	/**Get the name of this service*/
	public String getName() {return name;}
	
	/**Get the URI for this service.*/
	public String getURI() {return uri;}
	/**Set the URI for this service.*/
	public void setURI(String _uri) {uri = _uri;}
	
	/**Get the problem solved by this service*/
	public ReasoningProblem getProblem() {return problem;}
	
	/**Get the directive of this service*/
	public String getDirective() {return directive;}
	
	/**Get the WSDLService defined for this service, null if none is defined*/
	public WSDLService getWsdlService() {return wsdlService;}
	
	/**Get the XML for the document WSDL or OWL-S grounding if it exists*/
	public String getWsdlXML() {return wsdlXML;}	
	
	/**Trim leading and trailing whitespace from the strings contained in this service*/
	public void trim() {
		// name, directive, problem and taxonomy must all be non-null here, or a
		// NullPointerException is thrown.
		name = name.trim();
		directive = directive.trim();
		problem.trim();
		taxonomy.trim();
	}	
	
	/**Get the taxonomy entry of this service*/
	public TaxonomyEntry getTaxonomyEntry() {return taxonomy;}		
	
	/**Set the name of this service*/
	public void setName(String name) {this.name = name;}
	
	/**Set the owlsService object if one exists*/
	public void setOwlsService(Service service) {
		this.owlsService = service;
	}
	
	/**Get the owlsService object if one exists*/
	public Service getOwlsService() {
		return owlsService;
	}
	
	/**Set the WSDL grounding of this service*/
	public void setWsdlGrounding(String wsdlURL, String operation) {
		try {
			// wsdlURL is read as a local file path. On failure the error is printed and both
			// wsdlService and operation keep their old values, because operation is assigned only
			// after createService returns.
			wsdlService = WSDLService.createService("file:" + wsdlURL);
			this.operation = operation;
		}		
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	/**Store the XML of the WSDL or the OWL-S grounding*/
	public void setWsdlXML(String XML) {
		wsdlXML = XML;
	}
	
	/**Execute the OWL-S process with the given input values; returns null if the execution fails*/
	public ValueMap invokeOWLS(Hashtable inputValues) throws Exception {
		// A new execution engine is made on every call. owlsService must be set and its process
		// must be an AtomicProcess, or the cast below fails.
		ProcessExecutionEngine exec = OWLSFactory.createExecutionEngine();				
		
		//Get the process
		AtomicProcess process = (AtomicProcess)owlsService.getProcess();
		WSDLAtomicGrounding grounding = (WSDLAtomicGrounding) process.getGrounding();
		
		Hashtable ht = new Hashtable();
		
		// set input parameters
		ValueMap vm = new ValueMap();		
		// Each key must name an input of the process and each value must be a String, since it is
		// cast before it is turned into a data value.
		Enumeration keys = inputValues.keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			vm.setValue(process.getInputs().getIndividual(key), process.getKB().createDataValue((String) inputValues.get(key)));
		}		
		
		// The services answer with whole result documents: take them as strings, not as individuals
		for (int i = 0; i < process.getOutputs().size(); i++)
			process.getOutputs().get(i).setParamType(URI.create("http://www.w3.org/2001/XMLSchema#string"));

		ValueMap result = null;
		// Execution errors are printed and null is returned. Errors in the setup above propagate
		// to the caller instead.
		try {
			result = exec.execute(process, vm, process.getKB());
		} catch (Exception ex) {
			System.out.println(ex);
			ex.printStackTrace();			
		}
		return result;
	}
	
	/**Invoke the service. Input values are looked up by the names of the problem's inputs.*/
	public ValueMap invoke(Hashtable inputValues) throws Exception {		
		// An OWL-S service takes precedence; the WSDL path below runs only when none is set.
		if(owlsService != null) return this.invokeOWLS(inputValues);
		
		ValueMap vm = new ValueMap();		
		wsdlService.getOperations();
		Hashtable ht = new Hashtable();
		
		if(fake) {
			List outputs = problem.getOutputs();
			for(int i=0;i<outputs.size();i++) {
				String type = ((Output)outputs.get(i)).getType();
				ht.put(type,"fake");
			}
		}
		else {
			WSDLOperation op = wsdlService.getOperation(operation);
			
			if(op == null) {
				op = wsdlService.getOperation(getLocalName(operation));
			}
	
			// Inputs are matched by position. WSDL input i gets the value stored under the name of
			// problem input i, so the problem's input order must follow the operation's.
			for(int i=0;i<op.getInputs().size();i++) {
				op.getInput(i).setValue(inputValues.get(problem.getInput(i).getName()));
			}
			op.invoke();
			// Outputs are also matched by position to the problem's outputs, and each value is
			// stored as its toString form.
			for(int i=0;i<op.getOutputs().size();i++) {
				String ret = op.getOutput(i).getValue().toString();					
				// Outputs are stored by output type in ht, so two outputs of the same type
				// overwrite each other; vm is filled from ht below.
				ht.put(problem.getOutput(i).getType(),ret);
			}
		}
		// vm holds each output value under an output named by its type
		OWLKnowledgeBase kb = OWLFactory.createKB();
		// Each output type string must be a valid URI for URI.create; a fresh knowledge base is
		// made for each call.
		for(Enumeration types = ht.keys(); types.hasMoreElements(); ) {
			String type = (String)types.nextElement();
			vm.setValue(kb.createOutput(URI.create(type)), kb.createDataValue((String)ht.get(type)));
		}

		return vm;
	}
	
	/**Return the local name of a URI*/
	public static String getLocalName(URI uri) {
		return getLocalName(uri.toString());
	}
	
	public static String getLocalName(String uri) {
		  int p = splitPos(uri);
		  if(p == -1) return null;
		  return uri.substring(p+1);
	}	
	
	/**
	 * The first '#' wins over any '/', so "a/b#c#d" splits at the first '#' and yields "c#d"; only
	 * without '#' is the last '/' used.
	 */
	private static int splitPos(String uri) {
		  int p = uri.indexOf("#");
		  if(p == -1) p = uri.lastIndexOf("/");
		  return p;
	}    
	
	/**Set the problem solved by the service.*/
	public void setProblem(ReasoningProblem p) {problem = p;}

	/**Invoke the shutdown operation of the WSDL service*/
	public void shutdown() {
		// Everything is inside the try, so a missing WSDL grounding or a missing "shutdown"
		// operation is printed, not thrown.
		try {				
			wsdlService.getOperations();
			WSDLOperation op = wsdlService.getOperation("shutdown");
			op.invoke();
		}
		catch(Exception e) {
			System.out.println("shutdown error: "+e);
			e.printStackTrace();
		}
	}		

	public static String computeDTGologDomain(List services) {
		StringBuffer buff = new StringBuffer();
		fluents = new Hashtable();
		List rewards = new ArrayList();
		for(int i=0;i<services.size();i++) {
			ReasoningService service = (ReasoningService)services.get(i);
			ReasoningProblem rp = service.getProblem();
			List inputs = rp.getInputs();
			List outputs = rp.getOutputs();
			ArrayList actionParams = new ArrayList();
			actionParams.addAll(inputs);
			actionParams.addAll(outputs);
			List effects = rp.getEffects();
			for(int j=0;j<effects.size();j++) {
				Effect effect = (Effect) effects.get(j);
				CachedHashCodeObject cond = effect.getCondition();
				if(cond instanceof Literal) {
					Literal lit = (Literal)cond;
					String predName = lit.getPredicate().getName();
					String gologString = ReasoningService.getGologLitString(lit);
					String abstractString = ReasoningService.getAbstractGologLitString(lit);
					String actionName = ReasoningService.actionString(service.getURI(),actionParams);
                    // Dropping the last character removes the literal's closing parenthesis, so
                    // the situation can be appended as a third argument.
                    buff.append(gologString.substring(0, gologString.length()-1) + ", do(A, S)) :-\n   A = " + actionName + ".\n\n");
					if(!predName.equals("equal")) {
						if(!fluents.containsKey(abstractString)) {
							List newList = new ArrayList();
							newList.add(service);
							fluents.put(abstractString,newList);
						}
						else {
							List list = (List)fluents.get(abstractString);
							list.add(service);
						}
					}
				}
				else if(cond instanceof Conjunct) {
					Conjunct conj = (Conjunct)cond;
					List lits = conj.getLiterals();
		            for(int k=0;k<lits.size();k++) {
						Literal lit = (Literal)lits.get(k);
						String predName = lit.getPredicate().getName();
						String abstractString = ReasoningService.getAbstractGologLitString(lit);
						if(!predName.equals("equal")) {						
							if(!fluents.containsKey(abstractString)) {
								List newList = new ArrayList();
								newList.add(service);
								fluents.put(abstractString,newList);
							}
							else {
								List list = (List)fluents.get(abstractString);
								list.add(service);
							}
						}
		            }
				}
				else if(cond instanceof Disjunct) {
					Disjunct disj = (Disjunct)cond;
					List lits = disj.getLiterals();
			        for(int k=0;k<lits.size();k++) {
			        	Literal lit = (Literal)lits.get(k);
			        	String predName = lit.getPredicate().getName();
			        	String abstractString = ReasoningService.getAbstractGologLitString(lit);
			        	if(!predName.equals("equal")) {						
			        		if(!fluents.containsKey(abstractString)) {
			        			List newList = new ArrayList();
			        			newList.add(service);
			        			fluents.put(abstractString,newList);
			        		}
			        		else {
			        			List list = (List)fluents.get(abstractString);
			        			list.add(service);
			        		}
			        	}
                    }
				}
			}
		}
		// For each fluent "pred(X, Y)" this writes "restoreSitArg(pred(X, Y), S, pred(X, Y, S))."
		// The order follows Hashtable enumeration, not the order of the services.
		Enumeration fluentArgs = fluents.keys();
		while(fluentArgs.hasMoreElements()) {
			String fluentArg = (String) fluentArgs.nextElement();
			String current = "restoreSitArg(" + fluentArg+", S, "+fluentArg.substring(0, fluentArg.length()-1)+", S)).\n";
			buff.append(current);
		}
		//then the services themselves
		for(int i=0;i<services.size();i++) {
			buff.append(((ReasoningService)services.get(i)).toDTGolog());
		}
		// Frame clause for each fluent, for example "pred(X, Y, do(A, S)) :- pred(X, Y, S).",
		// which carries the fluent over any action.
		fluentArgs = fluents.keys();
		while(fluentArgs.hasMoreElements()) {
			String fluentArg = (String) fluentArgs.nextElement();
            String current = fluentArg.substring(0, fluentArg.length()-1) + ", do(A, S)) :- "+
            				  fluentArg.substring(0, fluentArg.length()-1) + ", S).\n";
			buff.append(current);
		}
		// Catch-all reward for any action, using defaultReward.
		buff.append("myReward(A, " + defaultReward +").\n\n");
		return(buff.toString());
	}

	/**
	 * Writes the clauses for one service. Disjunct effect literals become the nondeterministic
	 * outcomes, and Literal or Conjunct effects become deterministic effects with senseCondition
	 * lines. Both tables are keyed by the literal's Golog string, so identical literals collapse
	 * into one entry. It then writes the agentAction, poss, nondetActions, prob, cost, reward and
	 * successor-state clauses.
	 */
	public String toDTGolog() {
		List inputs = problem.getInputs();
		List outputs = problem.getOutputs();
		ArrayList actionParams = new ArrayList();
		actionParams.addAll(inputs);
		actionParams.addAll(outputs);
		HashMap locals=problem.getLocals();
		List preconds = problem.getPreconds();
		List effects = problem.getEffects();
		List stochastics = problem.getStochasticEffects();
		Hashtable gologEffects = new Hashtable(); //keyed by the golog string of the effect literal
		Hashtable implications = new Hashtable(); //keyed by the golog string of the disjunct literal
		String result = "";
		String actionName = actionString(getURI(),actionParams);
		try {
            String senseCondition = "";
            String senseEffects = "";
			for(int i=0;i<effects.size();i++) {
				Effect effect = (Effect) effects.get(i);
				CachedHashCodeObject cond = effect.getCondition();
				if(cond instanceof Disjunct) {
					Disjunct disj = (Disjunct)cond;
					List lits = disj.getLiterals();
			        for(int k=0;k<lits.size();k++) {
			        	Literal lit = (Literal)lits.get(k);
			        	implications.put(getGologLitString(lit),lit);
			        }
				}
				else if(cond instanceof Literal) {
					Literal lit = (Literal)cond;
					String gologString = getGologLitString(lit);
					gologEffects.put(gologString,lit);
					senseCondition += "senseCondition(" + actionName + ", Phi) :- " +
		            "Phi = " + gologString + ".\n";
				}
				else if(cond instanceof Conjunct) {
					Conjunct conj = (Conjunct)cond;
					List lits = conj.getLiterals();
		            for(int k=0;k<lits.size();k++) {
		            	Literal lit = (Literal)lits.get(k);
		            	String gologString = getGologLitString(lit);
		            	gologEffects.put(gologString,lit);
		            	senseCondition += "senseCondition(" + actionName + ", Phi) :- " +
		                "Phi = " + gologString + ".\n";
		            }
				}
			}
			result += "\n";
			// Maps each outcome literal's Golog string to the action term named for that outcome;
			// the prob, reward and successor-state clauses look up their outcome here.
			Hashtable gologToID = new Hashtable();			
			
			String gologActionString = "";
			result += "agentAction(" + actionString(getURI(),actionParams) + ").\n\n";
						
            // Only preconditions whose predicate is a fluent from the last computeDTGologDomain
            // call become holds conditions. Conditions of other kinds add nothing. The trailing
            // "true." makes a service without matching preconditions always possible.
            String possString = "poss(" + actionName + ", S) :-\n";
            for(int i=0;i<preconds.size();i++) {
            	PreCondition precond = (PreCondition) preconds.get(i);
            	CachedHashCodeObject cond = precond.getCondition();
            	if(cond instanceof Literal) {
            		Literal lit = (Literal)cond;
					String abstractString = ReasoningService.getAbstractGologLitString(lit);
					if(fluents.containsKey(abstractString)) {        	
						possString += "   holds(" + getGologLitString(lit) +
					    ",  S),\n";
					}
            	}
            	else if(cond instanceof Conjunct) {
            		Conjunct conj = (Conjunct)cond;
            		List lits = conj.getLiterals();
            		for(int j=0;j<lits.size();j++) {
                        Literal lit = (Literal)lits.get(j);
    					String abstractString = ReasoningService.getAbstractGologLitString(lit);        			
            			if(fluents.containsKey(abstractString)) {
            				possString += "   holds(" + getGologLitString(lit) + 
            				",  S),\n";
            			}
            		} 	
            	}
            }
            possString += "   true.\n\n";
            result += possString;
            String thisActionString = "";
            int count = 0;
            Enumeration effectKeys = implications.keys();
			while(effectKeys.hasMoreElements()) {
				String key = (String) effectKeys.nextElement();
				String solvedPre = null;
				Literal effect = (Literal) implications.get(key);
				String pred = effect.getPredicate().getName();
				String this_uri = getURI()+count;
				thisActionString = actionString(this_uri,actionParams);
				List arguments = new ArrayList();
				
				gologToID.put(key,thisActionString);
				
				// Outcome arguments start as one Variable per action parameter. An equality
				// outcome can replace one of them with a value below.
				for(int j=0;j<actionParams.size();j++) {
					Parameter param = (Parameter) actionParams.get(j);
					arguments.add(new Variable(param.getName()));
				}				
				// Every deterministic effect gets a clause tied to this outcome's action. For an
				// equality outcome (R = 'ok') and an effect status(X, R), the clause also requires
				// "(R = 'ok')". The first argument variable named R in the outcome's nondetActions
				// entry then becomes 'ok'.
				Enumeration gologEffectKeys = gologEffects.keys();
				while(gologEffectKeys.hasMoreElements()) {
					String effectKey = (String) gologEffectKeys.nextElement();
					Literal passOnEffect = (Literal) gologEffects.get(effectKey);
					String gologSubString = effectKey.substring(0,effectKey.length()-1);
	                String effectActionString = "";           
					effectActionString += gologSubString + ", do(A, S)) :-\n   A = " + thisActionString + ".\n\n";
					if(pred.equals("equal")) {
						Argument[] passOnArgs = new Argument[2];
						passOnArgs[0] = passOnEffect.getArgument(0);
						passOnArgs[1] = passOnEffect.getArgument(1);
						Argument[] impliArgs = new Argument[2];
						impliArgs[0] = effect.getArgument(0);
						impliArgs[1] = effect.getArgument(1);
						if(impliArgs[0] instanceof Variable && 
						   passOnArgs[1] instanceof Variable && 
						   impliArgs[0].getName().equals(passOnArgs[1].getName())) {
							effectActionString = gologSubString +
							                     ", do(A, S)) :-\n   A = " + thisActionString + ", " + key + ".\n\n";	   
							if(solvedPre == null) solvedPre = effectKey;		
							//passed on to var which takes its place
							for(int z=0;z<arguments.size();z++) {
								Argument arg = (Argument)arguments.get(z);
								if(arg instanceof Variable) {
									if(arg.getName().equals(impliArgs[0].getName())) {
										arguments.set(z, impliArgs[1]);
										// Setting z to the size ends the loop, so only the first
										// matching variable is replaced.
										z = arguments.size();
									}
								}
							}							
						}									
					}
					senseEffects += effectActionString;
				}
				if(solvedPre == null) solvedPre = key;	
				senseCondition += "senseCondition(" + thisActionString + ", Phi) :- " +
                                  "Phi = " + solvedPre + ".\n";
				String passOnAction = actionStringWithArguments(this_uri, arguments);
				gologActionString += passOnAction;
				// A comma separates the entries, so the last outcome in enumeration order gets
				// none.
				if(effectKeys.hasMoreElements()) {
					gologActionString += ",";
				}
				gologActionString += "\n";
				count++;
			}
			// nondetActions, senseCondition and the effect clauses are written only when there is
			// at least one Disjunct outcome. A service with only Literal or Conjunct effects keeps
			// none of that text.
			if(count > 0) {
				result += "nondetActions(" + actionString(getURI(),actionParams) + ", S,\n [" +
				gologActionString +  " ]).\n\n";
				result += senseCondition + "\n";
				result += senseEffects + "\n";
			}
			Hashtable stochasticEffects = new Hashtable();
            String possCosts = "cost(" + actionName + ", Cost, S) :-\n";
            String rewardString = "";
            effectKeys = implications.keys();
            while(effectKeys.hasMoreElements()) {
            	String key = (String) effectKeys.nextElement();
            	for(int j=0;j<stochastics.size();j++) {
            		StochasticEffect effect = (StochasticEffect) stochastics.get(j);
    				// Stochastic effect conditions are cast to Literal. A stochastic effect
    				// belongs to an outcome when its condition's Golog string equals the outcome
    				// key.
    				String stochasticKey = getGologLitString((Literal)effect.getEffect().getCondition());
					if(stochasticKey.equals(key)) {
						if(stochasticEffects.containsKey(stochasticKey)) {
							List list = (List)stochasticEffects.get(stochasticKey);
							list.add(effect);
						}
						else {
							List list = new ArrayList();
							list.add(effect);
							stochasticEffects.put(stochasticKey,list);						
						}
					}
            	}
            	List effectList = (List)stochasticEffects.get(key);
            	// The reward comes from the first matching stochastic effect. If the service has
            	// no stochastic effects at all, defaultReward is used; if it has some but none
            	// match this outcome, 0 is used.
            	if(effectList != null && effectList.size() > 0) {
            		//nature chooses one of these literals, so if there is more than one then let's assume
            		//they should have the same reward attached to them
            		StochasticEffect effect = (StochasticEffect)effectList.get(0);
            		rewardString += "myReward("+gologToID.get(key)+", "+effect.getReward()+").\n"; 
            	}
            	else if(stochastics.isEmpty()){
            		rewardString += "myReward("+gologToID.get(key)+", "+defaultReward+").\n"; 
            	}
        		else {
        			rewardString += "myReward("+gologToID.get(key)+", 0).\n";
        		}
            	
            	// Every outcome except the last one enumerated gets an explicit prob clause. With
            	// matching stochastic effects, it is a chain of holds-guarded alternatives that
            	// ends in "Pr is 0.0". Without them it is the uniform 1.0/count, for example
            	// 0.3333333333333333 for three outcomes.
            	if(effectKeys.hasMoreElements()) {                	
            		result += "prob(" + gologToID.get(key) + ", Pr, S) :-\n";
            		if(effectList != null && effectList.size() > 0) {
            			for(int j=0;j<effectList.size();j++) {
            				StochasticEffect effect = (StochasticEffect) effectList.get(j);
            				String gologLitString = getGologLitString((Literal)effect.getCondition().getCondition());
            				result += "   holds(" + gologLitString + ", S), (" +
            				" Pr is "+effect.getProbability()+") ;\n";
            				// Cost alternatives come only from outcomes that get an explicit prob
            				// clause, guarded by the same holds condition.
            				possCosts += "   holds(" + gologLitString + ", S), ( Cost is "+effect.getCost()+") ;\n";
            			}
            			result += "   ( Pr is 0.0 ).\n\n";
            		}
            		else {
            			result += "   ( Pr is "+(1.0/count)+" ).\n\n";
            		}
            	}
            	else {
            		//the last outcome gets the remaining probability
            		result += "prob(" + gologToID.get(key) + ", RestPr, S) :-\n";
            		// With outcomes o0, o1 and o2, where o2 is enumerated last, this writes
            		// prob(o2, RestPr, S) :- prob(o0, Pr0, S), prob(o1, Pr1, S), (RestPr is 1.0 -
            		// (Pr0 + Pr1 + 0.0)). For uniform outcomes that is 1 - 2/3.
            		int c = 0;
            		String restProbString = "   (RestPr is 1.0 - (";
            		Enumeration z = gologToID.keys();
            		while(z.hasMoreElements()) {
            			String restKey = (String)z.nextElement();
            			if(!restKey.equals(key)) {
            				result += "   prob(" + gologToID.get(restKey) + ", Pr"+c+", S),\n";
            				restProbString += "Pr" + (c++) + " + ";
            			}
            		}
					result += restProbString + "0.0)).\n\n";
            	}
            }
			
            // This final alternative closes the cost clause: defaultCosts when the service has no
            // stochastic effects, otherwise 0.
            if(stochastics.isEmpty()) {
            	possCosts += "   (Cost is " + defaultCosts + ").\n\n";
			}
			else {
				possCosts += "   (Cost is 0 ).\n\n";				
			}
            result += possCosts;
            result += rewardString;
            
            effectKeys = implications.keys();
            while(effectKeys.hasMoreElements()) {
            	String key = (String) effectKeys.nextElement();
            	Literal effect = (Literal) implications.get(key);            	
            	String effectName = effect.getPredicate().getName();
            	if(!effectName.equals("equal")) {
            		String leftString = getGologSituatedLitString(effect, "do(A,S)");
            		String rightString = getGologSituatedLitString(effect, "S");
            		result += leftString + " :-\n   A = " +
                	gologToID.get(key) + " ;\n";
        			result += "   " + rightString + ".\n";
            	}
            }

		}
		catch(Exception e) {
			// Errors are printed and the text built so far is returned.
			e.printStackTrace();
		}
		return result.toString();
	}	
			
	public static String actionString(String name, List params) {
		String result = "'" + name + "'" + "(";
		for(int i=0;i<params.size();i++) {
			Parameter param = (Parameter) params.get(i);
			result += param.getName().toUpperCase();
			if(i<params.size()-1) result += ", ";
		}
		result += ")";
		return result;
	}
	
	/**
	 * Variables are upper-cased and any other argument is single-quoted, so Variable x and
	 * Constant ok give "'n'(X, 'ok')".
	 */
	public static String actionStringWithArguments(String name, List params) {
		String result = "'" + name + "'" + "(";
		for(int i=0;i<params.size();i++) {
			Argument arg = (Argument) params.get(i);
			if(arg instanceof Variable) {
				result += arg.getName().toUpperCase();
			}
			else {
				result += "'" + arg.getName() + "'";
			}
			if(i<params.size()-1) result += ", ";
		}
		result += ")";
		return result;
	}	
	
	public static String actionStringWithArgnames(String name, List args) {
		String result = "'" + name + "'" + "(";
		for(int i=0;i<args.size();i++) {
			String arg = (String) args.get(i);
			result += arg.toUpperCase();
			if(i<args.size()-1) result += ", ";
		}
		result += ")";
		return result;
	}
	
	/**
	 * Only the first two arguments are read, so literals are treated as binary. at(x, Constant
	 * home) gives "at(X, 'home')", and an equal literal gives "(X = 'home')".
	 */
	private static String getGologLitString(Literal lit) {
		Argument[] passOnArgs = new Argument[2];
		passOnArgs[0] = lit.getArgument(0);
		passOnArgs[1] = lit.getArgument(1);
		String arg1String = null;
		if(passOnArgs[0] instanceof Variable) {
			arg1String = ((Variable)passOnArgs[0]).getName().toUpperCase();
		}
		else {
			arg1String = "'" + passOnArgs[0].getName() + "'";
		}
		String arg2String = null;
		if(passOnArgs[1] instanceof Variable) {
			arg2String = ((Variable)passOnArgs[1]).getName().toUpperCase();
		}
		else {
			arg2String = "'" + passOnArgs[1].getName() + "'";
		}
		String predName = lit.getPredicate().getName();
		if(predName.equals("equal")) {
			return( "(" + arg1String + " = " + arg2String + ")");			
		}
		else {
			return( predName + "(" + arg1String + ", " + arg2String + ")");
		}
	}
	
	/**
	 * Every literal of a predicate maps to the same key: at(x, 'home') and at(y, z) both give
	 * "at(X, Y)". This is why fluents are tracked per predicate name.
	 */
	private static String getAbstractGologLitString(Literal lit) {
		return(lit.getPredicate().getName() + "(X, Y)");
	}	
	
	/**
	 * Same as the abstract form, with sCond added as a third argument, for example "at(X, Y, S)".
	 */
	private static String getAbstractSituatedGologLitString(Literal lit, String sCond) {
		return(lit.getPredicate().getName() + "(X, Y, "+sCond+")");
	}

	
	//DOMAIN CREATION HELPERS	
	
	private String getGologSituatedLitString(Literal lit, String sCond) {
		Argument[] passOnArgs = new Argument[2];
		passOnArgs[0] = lit.getArgument(0);
		passOnArgs[1] = lit.getArgument(1);
		String predName = lit.getPredicate().getName();
		String arg1String = null;
		if(passOnArgs[0] instanceof Variable) {
			arg1String = ((Variable)passOnArgs[0]).getName().toUpperCase();
		}
		else {
			arg1String = "'" + passOnArgs[0].getName() + "'";
		}
		String arg2String = null;
		if(passOnArgs[1] instanceof Variable) {
			arg2String = ((Variable)passOnArgs[1]).getName().toUpperCase();
		}
		else arg2String = "'" + passOnArgs[1].getName() + "'";
		String result = predName + "(" + arg1String + ", " + arg2String + ", " + sCond + ")";
		return result;
	}

	/**
	 * Numbers instance objects from 1 and includes the stochastic binding conditions.
	 */
	public String toProdigyOperator() {
		return this.toProdigyOperator(1, true);
	}	
	
	public String toProdigyOperator(int ocl, boolean doAggregate) {		
		List inputs = problem.getInputs();
		List outputs = problem.getOutputs();
		HashMap locals = problem.getLocals();
		List preconds = problem.getPreconds();
		List effects = problem.getEffects();
		List stochasticEffects = problem.getStochasticEffects();		
		
		String params = "";
		String typeConds = "";
		String bindingConds = "";
		String effectParams = "";
		String rhs = "";

		String instances = "";
		String opName = getURI().substring(7);
		String implicitApplicationPred = "\n  (if (and\n        (applicable-operator (";		
		
		//replace '(', ')' and ' ' in the name with '_'
		String name = getName().replace('(','_');
		name = name.replace(')','_');
		name = name.replace(' ','_');		
					
		implicitApplicationPred += opName;

		paramNames = new ArrayList();
		
		String opString = "(Control-Rule reject-wrong-binding-for-" + name;
		
		String avoidBindingString = opString +
		                            implicitApplicationPred;
		
		String orString = "        (or\n ";
		
		// Each input must already be bound, is typed by its OWL type, and is listed in the control
		// rule's applicable-operator pattern.
		for(int i=0;i<inputs.size();i++) {
			Input in = (Input)inputs.get(i);
			params += " <"+in.getName() + ">";
			typeConds += "  (<"+in.getName()+"> OWL-" + in.getType() + ")\n";
			bindingConds += "  (bound <"+in.getName()+">)\n";
			avoidBindingString += " <"+in.getName()+"> ";
			paramNames.add(in.getName().toLowerCase());
		}
		
		if(doAggregate) {
			//one binding condition per predicate of the stochastic conditions,
			//constants are replaced by fresh variables
			Hashtable stochasticExists = new Hashtable();
			// Fresh variable counter: a condition weather('sunny', Y) becomes "(weather <x1> <Y>)"
			// plus "(<x1> OWL-Thing)". Variable names are used without case change, and later
			// conditions on the same predicate are ignored.
			int firstFree = 1;
			for(int i=0;i<stochasticEffects.size();i++) {
				StochasticEffect e = (StochasticEffect) stochasticEffects.get(i);
				Literal itsCond = (Literal) e.getCondition().getCondition();
				Argument[] args = new Argument[2];
				args[0] = itsCond.getArgument(0);
				args[1] = itsCond.getArgument(1);
				String gologPredName = itsCond.getPredicate().getName();
				if(!stochasticExists.containsKey(gologPredName)) {
					String arg1String = null;
					String arg2String = null;
					stochasticExists.put(gologPredName, "foo");
					if(args[0] instanceof Constant) {
						arg1String = "x"+firstFree;
						typeConds += "  (<"+arg1String+"> OWL-Thing)\n";
						firstFree++;
					}
					else {
						arg1String = args[0].getName();
					}
					if(args[1] instanceof Constant) {
						arg2String = "x"+firstFree;
						typeConds += "  (<"+arg2String+"> OWL-Thing)\n";
						firstFree++;						
					}
					else {
						arg2String = args[1].getName();				
					}
					bindingConds += "  (" + gologPredName + " <" + arg1String + "> <" + arg2String + ">)\n";
				}
			}
		}
		
		// Each output must be unbound before the operator is applied and is marked bound by it.
		// The control rule rejects a binding whose object is not exactly of the output type.
		for(int i=0;i<outputs.size();i++) {
			Output out = (Output)outputs.get(i);
			String typeTerm = " OWL-" + out.getType();
			params += " <"+out.getName() + ">";
			typeConds += "  (<"+out.getName()+">"+typeTerm+")\n";
			bindingConds += "  (~ (bound <"+out.getName()+">))\n";
			avoidBindingString += " <" + out.getName() + ">";
			orString += "        (~ (exact-type-of-object <" + out.getName()+">"+
			            typeTerm+"))\n";
			
			// ocl rises across all outputs, so with ocl 1 and maxObjs 1, outputs price and date
			// get object_price_1 and object_date_2; the final counter is not returned.
			for(int j=0;j<maxObjs;j++) { 			
				instances += "(pinstance-of object_" + out.getName() + "_" + ocl++ + typeTerm + ")\n";
			}
			rhs += "   (add (bound <"+out.getName()+">))\n";
			paramNames.add(out.getName().toLowerCase());
		}
		
		avoidBindingString += "))\n";
		orString += "         )))\n  (then sub-goal))\n";		
		
		// Cleared so that only the variables from preconditions are collected here.
		newVars = new ArrayList();
		for(int i=0;i<preconds.size();i++) {
			CachedHashCodeObject cond = ((PreCondition)preconds.get(i)).getCondition();
			ArrayList conditions = getCondStrings(cond, paramNames);
			for(int j=0;j<conditions.size();j++) {
				// Null entries come from literals whose two arguments are not both Variables, and
				// are left out.
				if(conditions.get(j) == null) continue;
				String condString = (String) conditions.get(j);
				bindingConds += "  " + condString + "\n";				
			}
		}
		
		//declare the variables introduced by the preconditions
		for(int i=0;i<newVars.size();i++) {
			String type = "OWL-Thing";
			String varName = (String) newVars.get(i);
			// newVars holds lower-cased names, so a local's type is found only when its key in
			// locals is lower-case too; otherwise OWL-Thing is used.
			if(locals.containsKey(varName)) {
				type = "OWL-"+(String)locals.get(varName);
			}
			typeConds += "  (<"+varName+"> " + type + ")\n"; 
		}
		
		
		// Remembers the precondition variables so that only effect variables not seen there are
		// declared as effect parameters below.
		ArrayList alreadyBound = new ArrayList(newVars);
		newVars = new ArrayList();		
		for(int i=0;i<effects.size();i++) {
			Effect effect = (Effect) effects.get(i);
			CachedHashCodeObject cond = effect.getCondition();
			ArrayList conditions = getCondStrings(cond, paramNames);
			for(int j=0;j<conditions.size();j++) {
				if(conditions.get(j) == null) continue;
				String condString = (String) conditions.get(j);
				// An implication already comes as a full "(if (and ...) ((add ...)))" form and is
				// not wrapped in add.
				if(cond instanceof Implication) {
					rhs += "   " + condString + "\n";
				}
				else {
					rhs += "   (add " + condString + ")\n";
				}
			}
		}	
		
		for(int i=0;i<newVars.size();i++) {
			String varName = (String) newVars.get(i);
			if(!alreadyBound.contains(varName)) {
				effectParams += "(<"+varName+"> OWL-Thing)\n"; 
			}
		}
		
		StringBuffer prodigyOp = new StringBuffer();
		prodigyOp.append("(OPERATOR ");
		prodigyOp.append(opName + "\n");
		prodigyOp.append("(params " + params + ")\n");
		prodigyOp.append("(preconds \n (\n" + typeConds + " )\n" + 
				" (and\n" + bindingConds + " ))\n");
		prodigyOp.append("(effects \n (" + effectParams + " )\n (\n" + rhs + ")))\n\n");		
		prodigyOp.append(instances);	
		prodigyOp.append("\n\n");
		prodigyOp.append(avoidBindingString);
		prodigyOp.append(orString);
		

		return prodigyOp.toString();
	}
	
	
	
	/**
	 * Gives "(pred <a> <b>)" only when both arguments are Variables, otherwise null. With
	 * paramNames [x], near(X, Loc) gives "(near <x> <loc>)" and adds "loc" to newVars once.
	 * newVars must already be set by toProdigyOperator.
	 */
	private String getLitString(Literal lit, List paramNames) {
		Argument[] args = new Argument[2];
		args[0] = lit.getArgument(0);
		args[1] = lit.getArgument(1);
		String result = null;
		if(args[0] instanceof Variable && args[1] instanceof Variable) {
			String arg1 = ((Variable)args[0]).getName().toLowerCase();
			String arg2 = ((Variable)args[1]).getName().toLowerCase();
			if(!paramNames.contains(arg1)) {
				((Variable)args[0]).getType();
				if(!newVars.contains(arg1)) {
					newVars.add(arg1);
				}
			}
			if(!paramNames.contains(arg2)) {
				((Variable)args[1]).getType();	
				if(!newVars.contains(arg2)) {
					newVars.add(arg2);
				}				
			}
			result = "(" + lit.getPredicate().getName() + 
			         " <"+arg1+"> <"+arg2+">)";
		}
		return result;
	}	
	
	
	/**
	 * A Literal gives one entry, a Conjunct one per literal, and an Implication one conditional
	 * "(if ...)" string. Conditions of any other kind give an empty list.
	 */
	private ArrayList getCondStrings(CachedHashCodeObject cond, List paramNames) {
		ArrayList result = new ArrayList();
		if(cond instanceof Literal) {
			result.add(getLitString((Literal)cond, paramNames));
		}
		else if(cond instanceof Conjunct) {
			Conjunct conj = (Conjunct)cond;
			List lits = conj.getLiterals();
            for(int k=0;k<lits.size();k++) {
            	Literal lit = (Literal)lits.get(k);
				result.add(getLitString(lit, paramNames));
            }
		}
		else if(cond instanceof Implication) {
			Implication imp = (Implication)cond;
            List impList = imp.getBody();
                       
            Literal head = imp.getHead();
            
            String impCondString = "(if (and\n";
            for(int i=0;i<impList.size();i++) {
            	Literal lit = (Literal) impList.get(i);
            	String litString = getLitString(lit, paramNames);
            	impCondString += "        " + litString + "\n";
            }
            impCondString += "       )\n       ((add " + getLitString(head, paramNames) + ")))";
            result.add(impCondString);
		}
		return result;
	}
	
	public String toString() {
		String result = "service `"+name+"' with directive "+directive;
		
		if(problem != null) {
			result += " solves: \n" + problem.toString();
		}	
		return result;
	}
	
	/**
	 * Builds an Action for the planner. Each input becomes a type(name, Type) precondition and
	 * each output a type literal in the effects. Only input names go into paramNames for the
	 * toPlanningLiterals calls, and the task is named by the service name.
	 */
	public Action toPlanningOperator() {
		List inputs = problem.getInputs();
		List outputs = problem.getOutputs();
		List preconds = problem.getPreconds();
		List effects = problem.getEffects();		

		List paramNames = new ArrayList();
		
		ArrayList preconditions = new ArrayList();
		
		for(int i=0;i<inputs.size();i++) {
			Input in = (Input)inputs.get(i);
			Predicate pred = new Predicate("type");
			Argument[] args = new Argument[2];
			args[0] = new Variable(in.getName());
			args[1] = new Constant(in.getType());
			Literal typeLit = new Literal(pred, args, true);
			preconditions.add(typeLit);
			paramNames.add(in.getName().toLowerCase());
		}
		
		for(int i=0;i<preconds.size();i++) {
			preconditions.addAll(((PreCondition)preconds.get(i)).toPlanningLiterals(paramNames));
		}		
		
		// Copies element by element into a typed array; every element must be a Literal or the
		// cast fails.
		Literal[] preconds_array = new Literal[preconditions.size()];
		Object[] preconds_array_objs = preconditions.toArray();
		for(int i=0;i<preconds_array_objs.length;i++) {
			preconds_array[i] = (Literal)preconds_array_objs[i];
		}
		
		ArrayList effectsList = new ArrayList();
		
		for(int i=0;i<outputs.size();i++) {
			Output out = (Output)outputs.get(i);
			Predicate pred = new Predicate("type");
			Argument[] args = new Argument[2];
			args[0] = new Variable(out.getName());
			args[1] = new Constant(out.getType());
			Literal typeLit = new Literal(pred, args, true);
			effectsList.add(typeLit);
		}		
		
		for(int i=0;i<effects.size();i++) {
			effectsList.addAll(((Effect)effects.get(i)).toPlanningLiterals(paramNames));
		}		
		
		Literal[] efflits = new Literal[effectsList.size()];
		
		Object[] efflits_objs = effectsList.toArray();
		for(int i=0;i<efflits_objs.length;i++) {
			efflits[i] = (Literal)efflits_objs[i];
		}
	
		// The action has an empty BindingConstraints.
		Action newOp = new Action(new Task(name),
				                   preconds_array, 
				                   efflits,
				                   new BindingConstraints());
		return newOp;
	}
}
