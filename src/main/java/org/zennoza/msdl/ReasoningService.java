/*
 * Wraps a reasoning problem with the means to call a web service for it and to render it as
 * planner operators. invoke hands off to invokeOWLS when an OWL-S service has been set; otherwise
 * it fills the WSDL operation chosen by setWsdlGrounding from the bindings and returns the outputs
 * in a ValueMap keyed by output type. toPlanningOperator turns inputs, outputs and conditions into
 * an Action built from type literals. toProdigyOperator emits operator text, object instances and
 * a control rule; its helpers getCondStrings and getLitString read and fill the paramNames and
 * newVars fields, so they depend on toProdigyOperator setting those first.
 */
package org.zennoza.msdl;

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
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.Task;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.PostCondition;
import org.zennoza.serv.PreCondition;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owls.OWLSFactory;
import org.mindswap.owls.grounding.WSDLAtomicGrounding;
import org.mindswap.owls.process.AtomicProcess;
import org.mindswap.owls.process.execution.ProcessExecutionEngine;
import org.mindswap.owls.process.execution.DefaultProcessMonitor;
import org.mindswap.owls.service.Service;
import org.mindswap.query.ValueMap;
import org.mindswap.wsdl.WSDLOperation;
import org.mindswap.wsdl.WSDLService;

/**
 * A web-service together with the reasoning problem it is used to
 * solve. The reasoning problem specifies the service's input
 * and output.
 */
public class ReasoningService {

   /**
    * Used as the task name in toPlanningOperator and as the suffix of the control rule name in
    * toProdigyOperator.
    */
   public String name;

   /**
    * toProdigyOperator drops the first seven characters, the length of the http scheme prefix, to
    * form the operator name.
    */
   public String uri;

   public ReasoningProblem problem;

   public TaxonomyEntry taxonomy;

   public String directive;

   /**
    * Set only by setWsdlGrounding; both the WSDL path of invoke and shutdown dereference it.
    */
   private WSDLService wsdlService;

   /**
    * May be a plain operation name or a URI; invoke tries it as given, then its local name.
    */
   private String operation;

   private Service owlsService = null;

   /**
    * Lowercased names of the inputs followed by the outputs, rebuilt on each toProdigyOperator
    * call so getLitString can tell parameters from other variables.
    */
   private ArrayList paramNames;

   /**
    * Lowercased non-parameter variable names gathered by getLitString in first-seen order without
    * duplicates; toProdigyOperator resets it before the preconditions and again before the
    * postconditions.
    */
   private ArrayList newVars;

   /**
    * Number of pinstance-of lines toProdigyOperator writes for each output.
    */
   public static int maxObjs = 1;

   /**
    * Returns the name of the service.
    */
   public String getName() {
      return name;
   }

   /**
    * Returns the URI of the service.
    */
   public String getURI() {
      return uri;
   }

   /**
    * Sets the URI of the service.
    */
   public void setURI(String uri) {
      this.uri = uri;
   }

   /**
    * Returns the reasoning problem that is solved by the service.
    */
   public ReasoningProblem getProblem() {
      return problem;
   }

   /**
    * Returns the directive of the service.
    */
   public String getDirective() {
      return directive;
   }

   /**
    * Returns the wsdlService.
    */
   public WSDLService getWsdlService() {
      return wsdlService;
   }

   /**
    * Trims any leading or trailing whitespace from all entries.
    */
   public void trim() {
      // All four fields must be non-null, or this throws NullPointerException.
      name = name.trim();
      directive = directive.trim();
      problem.trim();
      taxonomy.trim();
   }

   public void setName(String n) {
      name = n;
   }

   public void setOwlsService(Service s) {
      owlsService = s;
   }

   public Service getOwlsService() {
      return owlsService;
   }

   //the name of the operation within the service
   //this, together with param bindings, determines the input for the service
   public void setWsdlGrounding(String wsdlURL, String op) {
      // Any failure is printed and swallowed, so wsdlService and operation keep their previous
      // values.
      try {
         // wsdlURL is treated as a local path and turned into a file URL.
         wsdlService = WSDLService.createService("file:" + wsdlURL);
         operation = op;
      }
      catch (Exception e) {
         System.out.println(e);
         e.printStackTrace();
      }
   }

   /**
    * Each binding key is looked up by name as an input of the atomic process, and its string value
    * becomes a data value in the process's knowledge base; if execution throws, the error is
    * printed and null is returned.
    */
   public ValueMap invokeOWLS(Hashtable bindings) throws Exception {
      ProcessExecutionEngine engine1 = OWLSFactory.createExecutionEngine();
      engine1.addMonitor(new DefaultProcessMonitor() {
         // DefaultProcessMonitor prints the trace; the OWL-S API does not call the older listener
         // methods below, whose indentation grows per started process and shrinks on "[DONE]".
         String TAB = "   ", indent = TAB;
         // Each started process adds one TAB of indentation, and each "[DONE]" message in
         // printMessage removes one.
         public void setCurrentExecuteService(org.mindswap.owls.process.Process s) {
            System.out.println(indent + "Start executing process " + s);
            indent += TAB;
         }

         public void printMessage(String s) {
            if(s.equals("[DONE]")) indent = indent.substring( 0, indent.length()-TAB.length());
            System.out.println(indent + s);
         }

         public void finishExecution(int state) {
            // -2 marks a failed execution
            System.out.println("Finished execution " + (state == -2 ? "with errors" : "successfully"));
         }
      } );
      // The casts require the OWL-S process to be atomic and grounded in WSDL; any other kind
      // throws ClassCastException.
      AtomicProcess process = (AtomicProcess)owlsService.getProcess();
      System.out.println("process: " + process);
      WSDLAtomicGrounding grounding = (WSDLAtomicGrounding)process.getGrounding();
      System.out.println("grounding: " + grounding);
      System.out.println("grounding: " + grounding.getClass().getName());
      System.out.println("op: " + grounding.getOperation());

      Hashtable inputs = new Hashtable();
      ValueMap input = new ValueMap();
      for(Enumeration keys = bindings.keys(); keys.hasMoreElements(); ) {
         String x = (String)keys.nextElement();
         System.out.println("input: " + process.getInputs().getIndividual(x) +
                            " --> " + bindings.get(x));
         input.setValue(process.getInputs().getIndividual(x), process.getKB().createDataValue((String)bindings.get(x)));
      }
      ValueMap result = null;
      try {
         result = engine1.execute(process, input, process.getKB());
      }
      catch(Exception e) {
         System.out.println(e);
         e.printStackTrace();
      }
      System.out.println("resultMap: " + result);

      return result;
   }

   /**
    * Invokes the service with the given input bindings, through OWL-S
    * if an OWL-S service is set and through the WSDL operation otherwise.
    */
   public ValueMap invoke(Hashtable bindings) throws Exception {
      // A set OWL-S service takes precedence over any WSDL grounding.
      if(owlsService != null) return invokeOWLS(bindings);

      ValueMap result = new ValueMap();

      List ops = wsdlService.getOperations();
      System.out.println("ops: " + ops);

      Hashtable outputs = new Hashtable();
      // The static fake flag skips the call and maps every output type to the string "fake".
      if(fake) {
         List os = problem.getOutputs();
         for(int i = 0 ; i < os.size() ; i++) {
            Output out = (Output)os.get(i);
            //sets the value of the output i that
            //corresponds to signature sig to value
            outputs.put(out.getType(), "fake");
         }
      }
      else {
         WSDLOperation _operation = wsdlService.getOperation(operation);
         // Falls back to the text after the first '#' or the last '/', so "a#getRoute" is looked
         // up as "getRoute".
         if(_operation == null) _operation = wsdlService.getOperation(getLocalName(operation));
         // Inputs are matched by position: operation input i takes the binding stored under the
         // name of problem input i, so the problem needs at least as many inputs as the operation.
         for(int i = 0 ; i < _operation.getInputs().size() ; i++) {
            //input i gets the value bound to the name of the problem's input i
            _operation.getInput(i).setValue(bindings.get(problem.getInput(i).getName()));
         }
         _operation.invoke();

         //now fetch the output from the operation
         for(int i = 0 ; i < _operation.getOutputs().size() ; i++) {
            String _value = _operation.getOutput(i).getValue().toString();
            //sets the value of the output i that
            //corresponds to signature sig to value
            outputs.put(problem.getOutput(i).getType(), _value);
         }
      }
      // the result holds each output value under an output named by its type
      OWLKnowledgeBase kb = OWLFactory.createKB();
      // Every type string must parse as a URI, or URI.create throws IllegalArgumentException.
      for(Enumeration types = outputs.keys(); types.hasMoreElements(); ) {
         String type = (String)types.nextElement();
         result.setValue(kb.createOutput(URI.create(type)), kb.createDataValue((String)outputs.get(type)));
      }

      return result;
   }

   public static String getLocalName(URI uri) {
      return getLocalName(uri.toString());
   }

   /**
    * Returns null when the string contains neither '#' nor '/'.
    */
   public static String getLocalName(String uri) {
      int p = splitPos(uri);
      if(p == -1) return null;
      return uri.substring(p+1);
   }

   /**
    * The first '#' wins over any '/', so "a/b#c/d" splits at the '#' to give "c/d", while "a/b/c"
    * gives "c".
    */
   private static int splitPos(String uri) {
      int p = uri.indexOf("#");
      if(p == -1) p = uri.lastIndexOf("/");
      return p;
   }

   /**
    * Sets the problem solved by this service.
    */
   public void setProblem(ReasoningProblem p) {
      problem = p;
   }

   /**
    * Calls the operation named "shutdown"; any failure, including a missing operation, is printed
    * instead of thrown.
    */
   public void shutdown() {
      try {
         List ops = wsdlService.getOperations();
         System.out.println("ops: " + ops);
         WSDLOperation _operation = wsdlService.getOperation("shutdown");
         _operation.invoke();
      } catch(Exception e) {
         System.out.println("shutdown error: " + e);
         e.printStackTrace();
      }
   }

   /**
    * Each input becomes a precondition type(Name, Type), and its lowercased name goes into params
    * so condition literals can refer to it. For example, input City of type Place gives type(City,
    * Place) and params ["city"].
    */
   public Action toPlanningOperator() {
      List inputs = problem.getInputs();
      List outputs = problem.getOutputs();
      List preconds = problem.getPreconds();
      List postconds = problem.getPostconds();

      List params = new ArrayList();
      ArrayList precondList = new ArrayList();
      for(int i = 0 ; i < inputs.size() ; i++) {
         Input in = (Input)inputs.get(i);
         Predicate pred = new Predicate("type");
         Argument[] args = {new Variable(in.getName()),
                           new Constant(in.getType())};
         precondList.add(new Literal(pred, args, true));
         params.add(in.getName().toLowerCase());
      }
      //include preconditions and postconditions:
      //params may legally occur as arguments
      for(int i = 0 ; i < preconds.size() ; i++) {
         precondList.addAll(((PreCondition)preconds.get(i)).toPlanningLiterals(params));
      }
      // toArray yields Object[], so the literals are copied one by one into a typed array for
      // Action.
      Literal[] precondLiterals = new Literal[precondList.size()];
      Object[] objects = precondList.toArray();
      for(int i = 0 ; i < objects.length ; i++) {
         precondLiterals[i] = (Literal)objects[i];
      }

      ArrayList constrList = new ArrayList();
      // Outputs become type literals on the effect side, followed by the postcondition literals.
      for(int i = 0 ; i < outputs.size() ; i++) {
         Output out = (Output)outputs.get(i);
         Predicate pred = new Predicate("type");
         Argument[] args = {new Variable(out.getName()),
                            new Constant(out.getType())};
         constrList.add(new Literal(pred, args, true));
      }
      for(int i = 0 ; i < postconds.size() ; i++)
         constrList.addAll(((PostCondition)postconds.get(i)).toPlanningLiterals(params));
      Literal[] constrLiterals = new Literal[constrList.size()];
      objects = constrList.toArray();
      for(int i = 0 ; i < objects.length ; i++)
         constrLiterals[i] = (Literal)objects[i];

      // The task is named after the service, and the action starts with empty binding constraints.
      return new Action(new Task(name), precondLiterals, constrLiterals, new BindingConstraints());
   }

   /**
    * Uses only the first two arguments; if either is not a Variable, the result is the empty
    * string, which callers still add. For example, knows(X, Y) with params ["x"] gives "(knows <x>
    * <y>)" and adds "y" to newVars.
    */
   private String getLitString(Literal lit, List params) {
      //the arguments, pointing to parameters, determine the relevant set of objects
      Argument[] args = {lit.getArgument(0), lit.getArgument(1)};
      if(!(args[0] instanceof Variable) || !(args[1] instanceof Variable)) return "";
      String id1 = args[0].getName().toLowerCase(), id2 = args[1].getName().toLowerCase();
      Object v1 = null;
      System.out.println("params: " + id1 + " " + id2 + " " + params);
      if(!params.contains(id1)) {
         String type = "OWL-" + ((Variable)args[0]).getType();
         if(!newVars.contains(id1)) newVars.add(id1);
      }
      if(!params.contains(id2)) {
         String type = "OWL-" + ((Variable)args[1]).getType();
         if(!newVars.contains(id2)) newVars.add(id2);
      }
      return "(" + lit.getPredicate().getName() + " <" + id1 + "> <" + id2 + ">)";
   }

   /**
    * A literal yields one string and a conjunct one string per literal. An implication yields a
    * single "if" block whose body lists its literals and whose head is added. Any other condition
    * type yields an empty list.
    */
   private ArrayList getCondStrings(CachedHashCodeObject cond, List params) {
      ArrayList condStrings = new ArrayList();
      if(cond instanceof Literal) {
         condStrings.add(getLitString((Literal)cond, params));
      }
      else if(cond instanceof Conjunct) {
         List literalList = ((Conjunct)cond).getLiterals();
         for(int index = 0 ; index < literalList.size() ; index++) {
            condStrings.add(getLitString((Literal)literalList.get(index), params));
         }
      }
      else if(cond instanceof Implication) {
         Implication s = (Implication)cond;
         List body = s.getBody();
         Literal head = s.getHead();
         String bodyString = "(if (and\n";
         for(int i = 0 ; i < body.size() ; i++) {
            String litString = getLitString((Literal)body.get(i), params);
            bodyString += "        " + litString + "\n";
         }
         bodyString += "       )\n       ((add " + getLitString(head, params) + ")))";
         condStrings.add(bodyString);
      }

      return condStrings;
   }

   public String toProdigyOperator() {
      return toProdigyOperator(1);
   }

   /**
    * id is the starting number for object instance names and goes up by one for each instance
    * written.
    */
   public String toProdigyOperator(int id) {
      List inputs = problem.getInputs();
      List outputs = problem.getOutputs();
      HashMap localvars = problem.getLocals();
      List preconds = problem.getPreconds();
      List postconds = problem.getPostconds();
      String params = "", prec = "", prec1 = "", prec2 = "", add = "", atPreConds = "", indent = "", effectVars = "", instances = "";
      // The operator name is the URI without its first seven characters, so the URI must be at
      // least that long.
      String name = getURI().substring("http://".length());
      paramNames = new ArrayList();
      //control rule rejecting wrong bindings, parameterized by the name of the operator
      prec1 = indent + "(Control-Rule reject-wrong-binding-for-";
      prec1 += this.name;
      prec1 += "\n  (if (and\n        (applicable-operator (";
      prec1 += name;
      prec2 = indent + "        (or\n ";

      for(int i = 0 ; i < inputs.size() ; i++) {
         System.out.println("in: " + inputs.get(i).getClass().getName());
         Input in = (Input)inputs.get(i);
         params += " <" + in.getName() + ">";
         prec += "  (<" + in.getName() + "> OWL-"
            + in.getType() + ")\n";
         // In the precondition, inputs must already be bound and outputs must not; the effects
         // then bind the outputs.
         atPreConds += "  (bound <" + in.getName() + ">)\n";
         prec1 += " <" + in.getName() + "> ";
         paramNames.add(in.getName().toLowerCase());
      }
      for(int i = 0 ; i < outputs.size() ; i++) {
         Output out = (Output)outputs.get(i);
         String type = " OWL-" + out.getType();
         params += " <" + out.getName() + ">";
         prec += "  (<" + out.getName() + ">" + type + ")\n";
         atPreConds += "  (~ (bound <" + out.getName() + ">))\n";
         prec1 += " <" + out.getName() + ">";
         prec2 += indent + "        (~ (exact-type-of-object <"
                      + out.getName() + ">" + type + "))\n";
         // With maxObjs 1, id 1 and outputs R and S of type T, this writes "(pinstance-of
         // object_R_1 OWL-T)" and then "object_S_2".
         for(int n = 0 ; n < maxObjs ; n++) {
            instances += indent + "(pinstance-of object_"
               + out.getName() + "_" + (id ++)
               + type + ")\n";
         }
         add += "   (add (bound <" + out.getName() + ">))\n";
         paramNames.add(out.getName().toLowerCase());
      }
      prec1 += "))\n";
      prec2 += "         )))\n  (then sub-goal))\n";

      // Reset so that only non-parameter variables from the preconditions are collected here.
      newVars = new ArrayList();
      for(int i = 0 ; i < preconds.size() ; i++) {
         CachedHashCodeObject cond = ((PreCondition)preconds.get(i)).getCondition();
         ArrayList condStrings = getCondStrings(cond, paramNames);
         for(int index = 0 ; index < condStrings.size() ; index++) {
            atPreConds += "  " + (String)condStrings.get(index) + "\n";
         }
      }
      for(int i = 0 ; i < newVars.size() ; i++) {
         String var = (String)newVars.get(i);
         String type = "OWL-Thing";
         // Variable names are lowercased by getLitString, so the problem's locals must use
         // lowercase keys to supply a type; otherwise OWL-Thing is used.
         if(localvars.containsKey(var)) {
            type = "OWL-" + (String)localvars.get(var);
         }
         prec += "  (<" + var + "> " + type + ")\n";
      }
      // Snapshot of the precondition variables, so postcondition variables that are already
      // declared are not declared again in the effects.
      ArrayList inVars = new ArrayList(newVars);

      //newVars now only contains the variables from the preconds that are
      //not parameters; collect those of the postconds next

      newVars = new ArrayList();
      for(int i = 0 ; i < postconds.size() ; i++) {
         CachedHashCodeObject cond = ((PostCondition)postconds.get(i)).getCondition();
         ArrayList condStrings = getCondStrings(cond, paramNames);
         for(int index = 0 ; index < condStrings.size() ; index++) {
            String condString = (String)condStrings.get(index);
            // Implication strings already carry their own add, so only plain literals are wrapped
            // in one.
            if(cond instanceof Implication)
               add += "   " + condString + "\n";
            else
               add += "   (add " + condString + ")\n";
         }
      }
      for(int i = 0 ; i < newVars.size() ; i++) {
         String var = (String)newVars.get(i);
         if(!inVars.contains(var))
            effectVars += "(<" + var + "> OWL-Thing)\n";
      }

      // The operator comes first, then the object instances, then the control rule.
      StringBuffer sb = new StringBuffer();
      sb.append("(OPERATOR ");
      sb.append(name + "\n");
      sb.append("(params " + params + ")\n");
      sb.append("(preconds \n (\n" + prec + " )\n"
	 + " (and\n" + atPreConds + " ))\n");
      sb.append("(effects \n (" + effectVars + " )\n (\n" + add + ")))\n\n");
      sb.append(instances);
      sb.append("\n\n");
      sb.append(prec1);
      sb.append(prec2);
      return sb.toString();
   }

   public String toString() {
      String res = "service `" + name + "' with directive " + directive;
      // The problem is appended only when one has been set.
      if(problem != null) res += " solves: \n" + problem.toString();

      return res;
   }
   
   private static URI serviceParameter = URI.create("http://www.daml.org/services/owl-s/1.0DL/Profile.owl#serviceParameter");

   private static URI onEffect = URI.create("http://www.zennoza.org/owl/zennoza.owl#onEffect");

   private static URI whenCondURI = URI.create("http://www.zennoza.org/owl/zennoza.owl#whenCondition");

   private static URI propPred = URI.create("http://www.w3.org/2003/11/swrl#propertyPredicate");

   private static URI arg1 = URI.create("http://www.w3.org/2003/11/swrl#argument1");

   private static URI arg2 = URI.create("http://www.w3.org/2003/11/swrl#argument2");
   
   private static boolean fake = false;
}
