package org.zennoza.reasoning.planning;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.zennoza.onto.OntoReasoner;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.partialorderplanner.NameGen;

/**
 * This class represents a specific type of action. For example pick-up(A) or
 * transfer(B A Z).
 */
public class Action extends CachedHashCodeObject {
	
	private final Task task;
	/**
	 * This action's preconditions. A Literal in this array may contain a
	 * variable.
	 */
	protected final Literal[] preconditions;
	protected final Literal[] postconditions;
	private final BindingConstraints notEqualVars;
	private final int actionNum;
	
    /**
     * Creates a new action object.
     *
     * @param preconditions        This action's preconditions.
     * @param postconditions       This action's postconditions.
     */
    public Action(
    		Task task, 
    		Literal[] preconditions,
    		Literal[] postconditions,
    		BindingConstraints notEqualVars) {
    	this.task = task;
        this.preconditions = preconditions;
        this.postconditions = postconditions;
        this.notEqualVars = notEqualVars;
        // Public construction always sets actionNum to 1; distinct numbers come only from
        // renameVariables via the private constructor.
        this.actionNum = 1;
        
        // isConsistent always returns true, so this exception is never thrown.
        if(!isConsistent())
            throw new IllegalArgumentException(
                "Variable occurs in the postconditions of an action but " +
                "not in the preconditions.");
    }
    
    private Action(
    		Task task, 
    		Literal[] preconditions,
    		Literal[] postconditions,
    		BindingConstraints notEqualVars,
    		int actionNum) {
    	this.task = task;
        this.preconditions = preconditions;
        this.postconditions = postconditions;
        this.notEqualVars = notEqualVars;
        this.actionNum = actionNum;
    }
    
    /**
     * Shallow copy: the condition arrays and constraints are shared with a, which works because
     * instances never modify them.
     */
    public Action(Action a){
    	this.task = a.task;
        this.preconditions = a.preconditions;
        this.postconditions = a.postconditions;
        this.notEqualVars = a.notEqualVars;
        this.actionNum = a.actionNum;
    }
    
    public Task getTask() {
    	return task;
    }
    
    public BindingConstraints getBindingConstraints() {
    	return notEqualVars;
    }
    
    public int getNumPostconditions() {
    	return postconditions.length;
    }
    
    public int getNumPreconditions() {
    	return preconditions.length;
    }
    
    public Literal getPostcondition(int i) {
    	return postconditions[i];
    }
    
    public Literal getPrecondition(int i) {
    	return preconditions[i];
    }
    
    public String toProbString() {
        // Output format: the task name and action number, then pre, post and constraint blocks,
        // with commas between conditions.
        String ret = "action {\n ";
        ret = ret +
					task +"_" +actionNum +"\n\tpre{\n";
        for (int i = 0; i < preconditions.length; i++) {
        	ret += "\t\t" + preconditions[i];
        	if (i < preconditions.length - 1) ret += ",\n"; 
        	else ret += "\n";
        }
        ret += "}\n\t post {\n";
        for (int i = 0; i < postconditions.length; i++) {
        	ret += "\t\t" + postconditions[i];
        	if (i < postconditions.length - 1) ret += ",\n"; 
        	else ret += "\n";
        }
        ret +="}\n\tconstraints {\n" +
			  notEqualVars;
        ret +="}\n}\n";
        return ret;
    }
    
    public String toLongString() {
    	String ret = "Action: ";
        ret +=  task +"_" +actionNum +"\n\tPreconditions:\n";
        for (int i = 0; i < preconditions.length; i++) {
        	ret += "\t\t" + preconditions[i] + "\n";
        }
        ret += "\tPostconditions:\n";
        for (int i = 0; i < postconditions.length; i++) {
        	ret += "\t\t" + postconditions[i] + "\n";
        }
        ret += "\tConstraints:\n"+notEqualVars;
        return ret;
    }

    public String toMediumString() {
        String ret = ""+task +"_" +actionNum+": ";
        for (int i = 0; i < preconditions.length; i++) {
        	ret += preconditions[i] + " " + '^'+ " ";
        }
        ret = ret + " ==> ";
        for (int i = 0; i < postconditions.length; i++) {
        	ret += postconditions[i] + " " + '^'+ " ";
        }
        ret += "||(" +notEqualVars+")";
        return ret;
    }

    /**
     * This method will return the name of this Action with its comma separated
     * arguments surrounded by parentheses. It might look something like
     * transfer(S, X, Y)
     */
    public String toStringShort() {
        // Arguments are gathered in a HashSet, so duplicates appear once and their order is not
        // fixed.
        String ret = ""+task +"_" +actionNum +" (";
        HashSet vec = new HashSet();
        for (int i = 0; i < preconditions.length; i++) {
        	vec.addAll(preconditions[i].getArguments());
        }
        for (int i = 0; i < postconditions.length; i++) {
			vec.addAll(postconditions[i].getArguments());
		}
        Iterator it = vec.iterator();
        while (it.hasNext()) {
        	ret += it.next();
        	if (it.hasNext()) ret += ", ";
        }
        ret += ")";
        return ret;
	}

    /**
     * Some debug info. Call toStringShort() for a more succinct name string.
     */
    public String toString(){
    	return ""+task +"_" +actionNum;
    }
    
    /**
     * Returns this Action's preconditions as a new Vector of Literals.
     */
    public Vector copyPreconditions(){
    	Vector list = new Vector(preconditions.length);
    	for (int i = 0; i < preconditions.length; i++) {
    		list.add(preconditions[i]);
        }
        return list;
    }

    /**
     * Returns this Action's postconditions as a new Vector of Literals.
     */
    public Vector copyPostconditions(){
    	Vector list = new Vector(postconditions.length);
    	for (int i = 0; i < postconditions.length; i++) {
    		list.add(postconditions[i]);
        }
        return list;
    }
    
    /**
     * Collects the postcondition variables missing from the preconditions,
     * but does not check them: every action counts as consistent.
     */
    public boolean isConsistent(){
     	HashSet vars = new HashSet();
     	for (int i = 0; i < postconditions.length; i++) {
     		vars.addAll(postconditions[i].getVariables());
     	}
     	for (int i = 0; i < preconditions.length; i++) {
     		vars.removeAll(preconditions[i].getVariables());
     	}
     	return true;
    }
    
    /**
     * Checks if this action is bound. 
     */
    public boolean isBound(){
		for (int i = 0; i < preconditions.length; i++) {
			if (!preconditions[i].isBound()) return false;
		}
		for (int i = 0; i < postconditions.length; i++) {
			if (!postconditions[i].isBound()) return false;
		}
        return true;
    }
    
    /**
     * Returns this instance when the bindings change nothing, so callers can compare by identity
     * to detect whether anything was bound.
     */
    public Action applyBindings(HashMap bindings){
    	Literal[] precps = new Literal[preconditions.length];
    	for (int i =0; i < precps.length; i++) {
    		precps[i] = (preconditions[i]).applyBindings(bindings);
    	}
    	Literal[] postcps = new Literal[postconditions.length];
    	for (int i =0; i < postcps.length; i++) {
    		postcps[i] = (postconditions[i]).applyBindings(bindings);
    	}
    	Action newAction = new Action(
    			this.task,
        		precps,
        		postcps,
        		notEqualVars.applyBindings(bindings),
        		this.actionNum
    	);
    	if(newAction.equals(this)){
    		return this;
    	} else {
    		return newAction;
    	}
    }

    /**
     * @see CachedHashCodeObject
     */
    protected void computeHashCode() {
		// XOR makes the hash independent of condition order, while equals compares conditions in
		// order; equal actions still get equal hashes. The binding constraints are left out of the
		// hash.
		int ret = task.hashCode() ^ (new Integer(actionNum).hashCode());
		for (int i = 0; i < preconditions.length; i++) {
       		ret = ret ^ preconditions[i].hashCode();
       	}
		for (int i = 0; i < postconditions.length; i++) {
    		ret = ret ^ postconditions[i].hashCode();
    	}
		myhashcode = ret;
    }
    
    /**
     * Equality needs the same task, number and constraints, and the same conditions in the same
     * order.
     */
    public boolean equals(Action a) {
    	if (!task.equals(a.task)) return false;
    	if (actionNum != a.actionNum) return false;
    	if (!notEqualVars.equals(a.notEqualVars)) return false;
    	if (preconditions.length != a.preconditions.length) return false;
    	for (int i = 0; i < preconditions.length; i++) {
    		if (!preconditions[i].equals(a.preconditions[i])) return false;
    	}
    	if (postconditions.length != a.postconditions.length) return false;
    	for (int i = 0; i < postconditions.length; i++) {
    		if (!postconditions[i].equals(a.postconditions[i])) return false;
    	}
		return true;
    }

    /**
     * A non-Action argument returns false through the caught cast exception; a null argument
     * throws NullPointerException inside equals(Action) instead.
     */
    public boolean equals(Object o) {
    	try {
    		return equals((Action)o);
    	}
    	catch (ClassCastException e) {
    		return false;
    	}
    }
    
    /**
     * Returns true if both actions have equal tasks.
     */
    public boolean equalsByName(Action a){
    	return (this.task.equals(a.getTask()));
    }
    
    public boolean equalsByOriginalName(Action a){
    	return (this.task.equalsByOriginalName(a.getTask()));
    }

    /**
     * Tries to bind all preconditions of this Action to the literals of the
     * given state. A Vector of all the possible binding tables is returned.
     */
    public Vector bindPreconditionsToState(State state, OntoReasoner reasoner) {
    	
    	Vector stateVector = new Vector(state.getLiteralsCount());
    	state.copyLiteralsInto(stateVector);
		Vector ret = Actor.findBindings(
		        copyPreconditions(), 
		        stateVector,
		        getBindingConstraints(), 
		        reasoner);
        return ret;
    }

    /**
     * Tries to match the true postconditions of this action to the given
     * fact, using this action's binding constraints.
     */
    public Vector bindPostconditionsToLiteral(Literal fact, OntoReasoner reasoner){
    	return bindPostconditionsToLiteral(fact, notEqualVars, reasoner);
    }
    
    /**
     * This method tries to match all true postconditions of this action to the given 
     * fact so that the resulting binding table doesn't contain any constraints that 
     * match variables in the notEqualVartable.
     */
    public Vector bindPostconditionsToLiteral(Literal fact, BindingConstraints notEqualVarTable, OntoReasoner reasoner){
     	// One result table per true postcondition that unifies with the fact, each starting from
     	// an empty table; false postconditions are skipped.
     	BindingTable bt = new BindingTable(reasoner);
    	BindingTable newBT;
    	Vector list = new Vector();
    	for (int i = 0; i < postconditions.length; i++) {
    		if (postconditions[i].isTrue()) {
    			newBT = Actor.bindLiteral(postconditions[i], fact, bt, notEqualVarTable);
    			if (null != newBT) list.add(newBT);
    		}
    	}
    	return list;
    }
    
    /**
     * This methods returns an action with new variables, that
     * don't occur in the current task.
     */
    public Action renameVariables(NameGen gen){
    	return renameVariables(gen, new HashMap());
    }
    
    /**
     * If an action occurs more than once in a plan, 
     * we must rename the variables in all occurrences, 
     * except in one, so that there are no syntactic duplications.
     */
    public Action renameVariables(NameGen gen, HashMap bt){
      	Literal[] precps = new Literal[preconditions.length];
      	Literal[] postcps = new Literal[postconditions.length];
      	BindingConstraints newConstraints;

    	for (int i = 0; i < precps.length; i++) {
    		precps[i] = (preconditions[i]).renameVariables(gen, bt);
    	}  	
    	for (int i =0; i < postcps.length; i++) {
    		postcps[i] = (postconditions[i]).renameVariables(gen, bt);
    	}
    	newConstraints = notEqualVars.applyBindings(bt);
    	return new Action(task, 
       		precps, 
       		postcps,
       		newConstraints,
       		gen.getNext()
       	);
    }

	/**
	 * Builds constraints from every postcondition that unifies with the negation of the threat
	 * literal; returns null when none unify.
	 */
	public BindingConstraints resolveThreats(Literal threat, BindingConstraints bct, OntoReasoner reasoner) {
		BindingConstraints postbct = null;
		Literal notThreat = threat.not();
		for (int i = 0; i < this.getNumPostconditions(); i++) {
			Literal postcond = this.getPostcondition(i);
			if (postcond.equalsExactly(notThreat)) {
				// An exact match returns empty constraints only if no earlier postcondition has
				// already added constraints.
				if (postbct == null) return new BindingConstraints();
			}
			BindingTable bt = Actor.bindLiteral(postcond, notThreat, new BindingTable(reasoner), bct);
			if (bt != null){
				if (postbct == null) postbct = new BindingConstraints();
				Iterator keyiter = bt.getKeysIter();
				Variable key;
				Argument arg;
				while (keyiter.hasNext()) {
					key  = (Variable)keyiter.next();
					Vector vec = bt.getPositiveBindings(key);
					for (int j = 0; j < vec.size(); j++) {
						arg = (Argument)vec.get(j);
						postbct = postbct.addConstraint(key, arg);
					}
				}
			}
		}
		return postbct;
	}
}
