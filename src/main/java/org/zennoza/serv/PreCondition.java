/*
 * Pairs a named condition with documentation text and turns that condition into planner literals.
 * toPlanningLiterals accepts either a single Literal or a Conjunct of Literals. It keeps only the
 * literals whose first two arguments are both Variables. Any other condition type gives an empty
 * list. Query.getInitialState gathers these lists into the initial State.
 */
package org.zennoza.serv;

import java.util.ArrayList;
import java.util.List;

import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Variable;

public class PreCondition {
    public String name;
    public String docu;
    public CachedHashCodeObject condition;
    
    /**
     * Starts with empty name and documentation and no condition, so setCondition must be called
     * before toString.
     */
    public PreCondition() {
	this.name = "";
	this.docu = "";
	this.condition = null;
    }
    
    /**
     * This constructor leaves docu null, unlike the no-argument one, which sets it to an empty
     * string.
     */
    public PreCondition(String name, CachedHashCodeObject condition) {
	this.name = name;
	this.condition = condition;
    }
    
    public CachedHashCodeObject getCondition() {
	return condition;
    }
    public void setCondition(CachedHashCodeObject condition) {
	this.condition = condition;
    }
    
    public void setName(String name) {
	this.name = name;
    }
    
    public String getName() {
	return name;
    }
    
    /**
     * Throws NullPointerException while condition is null.
     */
    public String toString() {
	return name + ": " + condition.toString();
    }
    
    /**
     * Returns matching literals in their original order. For example, a single literal r(?a,?b)
     * yields a one-element list, while r(?a,k) with k not a Variable yields an empty list.
     */
    public List toPlanningLiterals(List paramNames) {
	List retVal = new ArrayList();
	List argList;
	Literal curLit;
	if (condition instanceof Literal) {
	    curLit = (Literal) condition;
	    Argument[] args = {
		curLit.getArgument(0),
		curLit.getArgument(1)
	    };
	    if (args[0] instanceof Variable && args[1] instanceof Variable) {
		    String arg0Name = args[0].getName().toLowerCase();
		    String arg1Name = args[1].getName().toLowerCase();
		    retVal.add(curLit);
	    }
	}
	else if (condition instanceof Conjunct) {
	    // Each element of the conjunct is cast to Literal; an element of another type throws
	    // ClassCastException.
	    argList = ((Conjunct) condition).getLiterals();
	    Literal temp;
	    for (int i = 0; i < argList.size(); i++) {
		temp = (Literal) argList.get(i);
		Argument[] args = {
		    temp.getArgument(0),
		    temp.getArgument(1)
		};
		if (args[0] instanceof Variable && args[1] instanceof Variable) {
		    String arg0Name = args[0].getName().toLowerCase();
		    String arg1Name = args[1].getName().toLowerCase();
		    retVal.add(temp);
		}
	    }
	}
	return retVal;
    }
}
