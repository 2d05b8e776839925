/*
 * Keeps a set of OpenPrecondition values for a planner to work through. updatePositions and
 * applyBindings build a fresh instance by mapping every element, while the add and remove methods
 * change this one in place. The copy constructor clones the set, so adding to or removing from the
 * copy leaves the source's membership untouched. Equality and hashing go to the underlying set, so
 * two instances are equal exactly when they hold equal elements.
 */
package org.zennoza.reasoning.regressionplanner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class OpenPreconditions {
    private HashSet openConditions;

    public OpenPreconditions() {
        openConditions = new HashSet();
    }

    public OpenPreconditions(OpenPreconditions other) {
        // HashSet.clone copies the set but shares the element objects, which are not modified by
        // any method shown here.
        this.openConditions = (HashSet) other.openConditions.clone();
    }

    public boolean isEmpty() {
        return openConditions.isEmpty();
    }

    /**
     * Insertion never makes two entries collide: entries below the insertion index keep their
     * index, and the rest move strictly above it.
     */
    public OpenPreconditions updatePositions(int indexOfAction) {
       OpenPreconditions retVal = new OpenPreconditions();
       Iterator iter = openConditions.iterator();
       while (iter.hasNext()) {
          retVal.openConditions.add(
		  ((OpenPrecondition) iter.next()).updatePosition(indexOfAction));
       }
       return retVal;
    }

    /**
     * Entries that become equal after substitution merge into one, so the result can hold fewer
     * elements than this set.
     */
    public OpenPreconditions applyBindings(HashMap bindings) {
       OpenPreconditions retVal = new OpenPreconditions();
       Iterator iter = openConditions.iterator();
       while (iter.hasNext()) {
          retVal.openConditions.add(
		  ((OpenPrecondition) iter.next()).applyBindings(bindings));
       }
       return retVal;
    }

    public void remove(OpenPrecondition olderOP) {
        openConditions.remove(olderOP);
    }

    /**
     * Returns whichever element the HashSet iterator yields first, so the choice follows hash
     * order. An empty set throws NoSuchElementException.
     */
    public OpenPrecondition selectOpenPrecondition() {
        return (OpenPrecondition) openConditions.iterator().next();
    }

    /**
     * Prints the elements numbered from 0 on standard output, then takes the user's pick from
     * standard input.
     */
    public OpenPrecondition chooseOpenCondition() {
        System.out.println("Choose an open precondition");
        int count=0;

        // Copies the set into a Vector once, so the printed numbers and the later lookup use the
        // same order.
        final Vector names = new Vector(openConditions);
        Iterator iter2 = names.iterator();
        while (iter2.hasNext()) {
            System.out.println(""+count+": "+iter2.next());
            count++;
        }

        try {
            // reads a single digit and skips the line terminator
            final int result = System.in.read();
            System.in.read();
            System.in.read();
            final Vector choices = new Vector(1);
            // Subtracting 48, the ASCII code of '0', turns the digit character into an index; for
            // example, '2' (50) gives 2. Only choices 0 through 9 can be entered.
            return (OpenPrecondition) names.get(result-48);

        }
        catch (Exception e) {
            System.out.println(e);
            return null;
        }
    }

    public void addOpenPrecondition(OpenPrecondition op) {
        openConditions.add(op);
    }

    public void removeOpenPrecondition(OpenPrecondition op) {
        openConditions.remove(op);
    }


    public String toString() {
        String retVal = "";
        Iterator iter = openConditions.iterator();
        while (iter.hasNext()) {
            // Each element is followed by a comma and newline, including the last; an empty set
            // gives an empty string.
            retVal+=iter.next()+",\n";
        }
        return retVal;
    }

    public int hashCode() {
        return openConditions.hashCode();
    }

    public boolean equals(OpenPreconditions other) {
        return other.openConditions.equals(openConditions);
    }

    public boolean equals(Object other) {
        try {
            return equals((OpenPreconditions) other);
        }
        catch (ClassCastException cce) {
            return false;
        }
    }
}
