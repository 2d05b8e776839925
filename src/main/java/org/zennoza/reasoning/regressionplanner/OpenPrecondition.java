/*
 * Holds one unmet literal together with the action that needs it and that action's position in a
 * plan. No setters change the fields after construction: applyBindings and updatePosition return
 * new objects instead. equals and hashCode both use all three fields, which lets instances serve
 * as HashSet elements.
 */
package org.zennoza.reasoning.regressionplanner;

import java.util.HashMap;

import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;

public class OpenPrecondition {
    private Literal condition;
    private int indexOfNeeder;
    /**
     * Index of the needing action within the plan; updatePosition shifts it when an action is
     * inserted ahead of it.
     */
    private Action needer;

    public OpenPrecondition(
	    Literal condition,
	    Action needer,
	    int indexOfNeeder) {
        this.condition = condition;
        this.indexOfNeeder = indexOfNeeder;
        this.needer = needer;
    }

    public int getIndexOfNeeder() {
        return indexOfNeeder;
    }

    public Literal getCondition() {
        return condition;
    }

    /**
     * Substitutes the bindings into both the condition and the needing action, keeping the same
     * index.
     */
    public OpenPrecondition applyBindings(HashMap bindings) {
        final OpenPrecondition retVal = new OpenPrecondition(
            this.condition.applyBindings(bindings), 
	    this.needer.applyBindings(bindings), 
            indexOfNeeder);
        // When substitution leaves all three fields equal, the existing object is returned and the
        // new copy is discarded.
        return (retVal.equals(this) ? this : retVal);
    }

    public OpenPrecondition updatePosition(int indexOfAction) {
       int newIndexOfNeeder = indexOfNeeder;
       // An action inserted at or before the needer's index pushes the needer one place later. For
       // example, with the needer at 3, inserting at 3 gives 4, while inserting at 5 leaves 3.
       if (indexOfAction <= indexOfNeeder) {
	   newIndexOfNeeder++;
       }
       return new OpenPrecondition(condition, needer, newIndexOfNeeder);
    }

    public Action getNeeder() {
        return needer;
    }

    public String toString() {
        return needer + " needs "+condition;
    }

    /**
     * XOR of the index, needer and condition hashes, consistent with equals, which compares the
     * same three fields.
     */
    public int hashCode() {
        return 
            new Integer(indexOfNeeder).hashCode() ^
	    needer.hashCode() ^
            condition.hashCode();
    }

    /**
     * All three of index, condition and needer must match; a null argument throws
     * NullPointerException.
     */
    public boolean equals(OpenPrecondition other) {
        return 
            this.indexOfNeeder == other.indexOfNeeder &&
            this.condition.equals(other.condition) &&
	    this.needer.equals(other.needer);
    }

    /**
     * Any argument that is not an OpenPrecondition fails the cast and yields false.
     */
    public boolean equals(Object other) {
        try {
            return equals((OpenPrecondition) other);
        }
        catch (ClassCastException cce) {
            return false;
        }
    }
}
