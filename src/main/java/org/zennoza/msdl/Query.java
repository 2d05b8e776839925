/*
 * Holds a named query around a ReasoningProblem and turns it into two planner formats: Prodigy
 * problem text and pairs of planning States. toProdigyProblem collects inputs and outputs as typed
 * objects. It binds inputs and five dummy time resources in the initial state, and outputs plus
 * post-condition strings in the goal, through getCondStrings and getLitString. Those helpers read
 * the paramNames field, which toProdigyProblem rebuilds on each call. getInitialState and
 * getGoalState instead build type literals and hand pre- or post-conditions to toPlanningLiterals
 * with the lowercased input names.
 */
package org.zennoza.msdl;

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
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.PostCondition;
import org.zennoza.serv.PreCondition;
import org.mindswap.owls.service.Service;

/**
 * A named query wrapping a reasoning problem, convertible to
 * a Prodigy problem or to planning states.
 */
public class Query {
    /**
     * Null until setOwlsService is called; no other method in this class reads it.
     */
    private Service owlsService = null;

    /**
     * Used as the Prodigy problem name and as the prefix of every object name, written as
     * "name#param".
     */
    public String name;

    public String directive;

    public String uri;

    public ReasoningProblem problem;

    public ReasoningProblem getProblem () {
        return problem;
    }
    public void setProblem(ReasoningProblem prob) {
        this.problem = prob;
    }

    /**
     * Both directive and problem must be set before this call, or it throws NullPointerException.
     */
    public void trim()
    {
        this.directive = this.directive.trim();
        this.problem.trim();
    }

    /**
     * Returns the query name.
     */
    public String getName () {
        return name;
    }

    public String getURI() {
        return uri;
    }
    public void setURI(String s) {
        this.uri = s;
    }

    /**
     * Returns the OWL-S semantic representation of this query.
     */
    public Service getOwlsService () {
        return owlsService;
    }
    public void setOwlsService (Service s) {
        owlsService = s;
    }


    /**
     * Returns a string representation of this query.
     */
    public String toString () {

        StringBuffer sb = new StringBuffer();

        // Throws NullPointerException if no problem has been set.
        sb.append(
                "Query"
                        + " with problem: "
                        + problem.toString()
        );

        return sb.toString();
    }


    /** Lower-cased names of the inputs and outputs, filled by toProdigyProblem. */
    private ArrayList paramNames ;




    /**
     * Gets a string with the representation of an OWL condition in planning format.
     */
    private String getLitString (Literal lit, List paramNames ) {
        // Only the first two arguments are read, so the literal needs at least two; any further
        // ones are dropped.
        Argument args[] = new Argument[] { lit.getArgument(0),  lit.getArgument(1) };

        // If either argument is not a variable, the result is the empty string, and callers still
        // add it as a condition line.
        if (   (!(args[0] instanceof Variable) ) || (!(args[1] instanceof Variable) ) ) {
            return "";
        }
        else {
            // Arguments are lowercased but the predicate name keeps its case: a literal
            // hasPart(?X, ?Y) in query q yields "(hasPart q#x q#y)".
            String arg1 = args[0].getName().toLowerCase();
            String arg2 = args[1].getName().toLowerCase();

            if ( !paramNames.contains(arg1)  ) {
                Variable var = (Variable)args[0] ;
                var.getType() ;
            }


            if ( !paramNames.contains(arg2) ) {
                Variable var = (Variable)args[1] ;
                var.getType() ;
            }

            return
                    ( "("
                            + lit.getPredicate().getName()
                            + " " + name + "#" + arg1
                            + " " + name + "#" + arg2
                            + ")");
        }
    }

    /**
     * Converts a literal, conjunction or implication into Prodigy condition strings.
     */
    private ArrayList getCondStrings (CachedHashCodeObject o, List paramNames) {
        // An object that is not a Literal, Conjunct or Implication passes through every branch and
        // gives an empty list.
        ArrayList strs = new ArrayList();

        if (o instanceof Literal) {
            strs.add( this.getLitString((Literal)o, paramNames) );
        }
        else if (o instanceof Conjunct) {
            Conjunct cj = (Conjunct)o;
            List args = cj.getLiterals();
            for(int i = 0; i < args.size(); i ++) {
                // Adds one string per literal, in the conjunction's order.
                strs.add (
                        getLitString( ((Literal)args.get(i)), paramNames )
                );
            }
        }
        else if (o instanceof Implication) {
            Implication imp = (Implication)o;
            List condLits = imp.getBody();
            Literal head = imp.getHead();

            // An implication becomes a single string: the body literals sit inside an if/and, and
            // the head is wrapped in add, so the head is added when all body literals hold.
            String condStr = "(if (and\n";
            for (int i = 0; i < condLits.size(); i ++) {
                String lit = getLitString( ((Literal)condLits.get(i)), paramNames );
                condStr += "        " + lit + "\n";
            }
            condStr += "       )\n       ((add "
                    + this.getLitString(head, paramNames)
                    + ")))";

            strs.add(condStr);
        }
        return strs;
    }

    public String toProdigyProblem () {
        List inputs = problem.getInputs();
        List outputs = problem.getOutputs();

        problem.getPreconds();
        List postconds = problem.getPostconds();

        String prodigy = "";

        String objects = ""; //prodigy-objects
        String stateBounds = "";
        String goalBounds = "";

        // Reset on every call, so it holds only this problem's parameters when the condition
        // helpers read it.
        paramNames = new ArrayList();

        for(int i =0; i < inputs.size(); i ++) {
            Input in = (Input)inputs.get(i);

            // Names keep their case here, though paramNames stores them lowercased. Input "Car" of
            // type "Vehicle" in query q gives the object "(q#Car OWL-Vehicle)" and the state entry
            // "(bound q#Car)".
            objects += "                "
                    + "(" + name + "#" + in.getName() + " OWL-" + in.getType() +")\n";
            stateBounds += "  (bound "
                    + name + "#" + in.getName() + ")\n" ;

            paramNames.add(in.getName().toLowerCase());
        }

        for(int i =0; i < outputs.size(); i ++) {
            Output out = (Output)outputs.get(i);

            objects += "                "
                    + "(" + name + "#" + out.getName() + " OWL-" + out.getType() +")\n";
            // Outputs are bound only in the goal, while inputs are bound only in the initial
            // state.
            goalBounds += "  (bound "
                    + name + "#" + out.getName() + ")\n" ;

            paramNames.add(out.getName().toLowerCase());
        }

        // dummy time resources, declared before the problem and bound in the initial state
        String eventBounds = "";
        // Declares dummy_time_resource0 through dummy_time_resource4 ahead of the problem form and
        // binds each one in the initial state.
        for(int i =0; i < 5; i ++) {
            eventBounds    += "(pinstance-of dummy_time_resource" + i + " OWL-TimeResource)\n";
            stateBounds  += "  (bound dummy_time_resource" + i + ")\n";
        }


        // Each post-condition can add zero, one or several goal lines, depending on what
        // getCondStrings returns for its condition.
        for(int i =0; i < postconds.size(); i ++) {
            ArrayList strs = getCondStrings( ((PostCondition)postconds.get(i)).getCondition(),
                    paramNames);
            for(int j =0; j < strs.size(); j ++) {
                String str = (String)strs.get(j);
                goalBounds += "                " + str + "\n";
            }
        }


        // The resource declarations come first, so the dummy resources exist before create-problem
        // refers to them. The closing parentheses end goal, create-problem and setf in that order.
        prodigy =
                eventBounds
                        + "(setf (current-problem)\n"
                        + "            (create-problem\n"
                        + "              (name " + name + ")\n"
                        + "              (objects \n" + objects + "             )\n"
                        + "              (state (and " + stateBounds + "              ))\n"
                        + "              (goal  (and " + goalBounds  + ")))"
                        + ")\n";

        return prodigy;
    }

    /**
     * Representation of the initial state using planning literals.
     */
    public State getInitialState () {
        List inputs = problem.getInputs();

        List preconds = problem.getPreconds();

        State   state = null;
        ArrayList literalList = new ArrayList();

        // Lowercased input names are passed to each precondition's toPlanningLiterals.
        List paramNames = new ArrayList();  // Signature
        for(int i=0; i < inputs.size(); i++) {

            System.out.println("in: " + inputs.get(i).getClass().getName());

            Input in = (Input) inputs.get(i);
            // Each input becomes a positive type literal that pairs a variable named after the
            // input with a constant holding its type, e.g. type(Car, Vehicle).
            Predicate pred = new Predicate("type");
            Argument[] args = new Argument[] { new Variable(in.getName()),  new Constant(in.getType())};

            literalList.add(new Literal(pred, args, true));

            paramNames.add(in.getName().toLowerCase());
        } //for i


        // Precondition literals follow all the input type literals.
        for (int i = 0; i < preconds.size(); i ++) {
            PreCondition pc = (PreCondition)preconds.get(i);
            literalList.addAll( pc.toPlanningLiterals(paramNames) );
        }

        // The literals are copied one by one into a typed array in list order, because State takes
        // a Literal array.
        Literal [] startLits = new Literal[literalList.size()];
        Object[] arrLits = literalList.toArray();
        for (int i =0; i < arrLits.length; i ++) {
            startLits[i] = (Literal)arrLits[i];
        } // for i
        state = new State (startLits);

        // Also prints the built state to standard output.
        System.out.println("initial state: " + state);

        return state;
    }//getInitialState

    /**
     * Representation of the goal state using planning literals.
     */
    public State getGoalState () {
        List inputs = problem.getInputs();
        // Only input names go into paramNames; output names are never added.
        List paramNames = new ArrayList();
        List outputs = problem.getOutputs();

        List postconds = problem.getPostconds();

        State   state = null;

        ArrayList literalList = new ArrayList();

        for(int i=0; i < inputs.size(); i++) {

            System.out.println("in: " + inputs.get(i).getClass().getName());

            Input in = (Input) inputs.get(i);

            paramNames.add(in.getName().toLowerCase());
        } //for i

        // type information of the outputs
        for(int i=0; i < outputs.size(); i++) {

            Output out = (Output) outputs.get(i);
            // Output type literals go only into the goal; inputs add no literals to it.
            Predicate pred = new Predicate("type");
            Argument[] args = new Argument[] { new Variable(out.getName()),  new Constant(out.getType())};

            literalList.add(new Literal(pred, args, true));

        } //for i



        // Post-condition literals are appended after the output type literals.
        for (int i = 0; i < postconds.size(); i ++) {
            PostCondition pc = (PostCondition)postconds.get(i);
            literalList.addAll( pc.toPlanningLiterals(paramNames) );
        }


        Literal [] goalLits = new Literal[literalList.size()];
        Object[] arrLits = literalList.toArray();
        for (int i =0; i < arrLits.length; i ++) {
            goalLits[i] = (Literal)arrLits[i];
        } // for i
        state = new State (goalLits);

        return state ;

    }//getGoalState

}
