/*
 * Implements a depth-limited LIFO fringe that restarts from the first node ever added. addToFringe
 * records that root and drops nodes deeper than the current limit. getNext pops the newest node.
 * When the stack is empty but something was dropped, getNext instead raises the limit by one and
 * returns the root.
 */
package org.zennoza.reasoning.search;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class IterativeDeepeningStack implements Fringe {
    private Vector stack;
    /**
     * Starts at 1, so the first pass keeps only nodes of depth 0 and 1.
     */
    private int currentDepthLimit;
    private boolean hasHitDepthLimit;
    /**
     * First node ever passed to addToFringe; getNext returns it again at every restart.
     */
    private Node root;
    private int numDropped;
    private int numSearched;
    
    public IterativeDeepeningStack() {
	stack = new Vector();
	currentDepthLimit = 1;
	hasHitDepthLimit = false;
	root = null;
	numDropped = 0;
	numSearched = 0;
    }
    
    public void addAllToFringe(Collection neighbors) {
	Iterator iter = neighbors.iterator();
	while (iter.hasNext()) {
	    addToFringe((Node) iter.next());
	}
    }
    
    public void addToFringe(Node neighbor) {
	if (root == null) {
	    root = neighbor;
	}
	// A node at exactly the limit is kept. With the limit at 1, a depth-2 node is counted as
	// dropped and flags that a deeper pass is needed.
	if (neighbor.getDepth() > currentDepthLimit) {
	    hasHitDepthLimit = true;
	    numDropped++;
	} else {
	    stack.add(neighbor);
	}
    }
    
    public Node getNext() {
	// Empty with nothing dropped means no deeper pass is pending, so getNext returns null.
	if (stack.isEmpty() && !hasHitDepthLimit) {
	    return null;
	}
	else if (stack.isEmpty() && hasHitDepthLimit) {
	    // The root is returned directly rather than pushed. Both counters restart for the new
	    // pass.
	    hasHitDepthLimit = false;
	    currentDepthLimit++;
	    System.out.println("Restarting search at increased depth of " + currentDepthLimit + ". Dropped " + numDropped + ". Searched: " + numSearched);
	    numSearched = 0;
	    numDropped = 0;
	    return root;
	}
	
	numSearched++;
	
	// Takes from the end of the Vector, which gives stack order.
	Node retVal = (Node) stack.get(stack.size()-1);
	stack.remove(stack.size()-1);
	return retVal;
    }
    
    /**
     * Stays true while a restart is pending even with an empty stack, so a hasNext loop gets the
     * root back from getNext.
     */
    public boolean hasNext() {
	return hasHitDepthLimit || !stack.isEmpty();
    }
    
    public int size() {
	return stack.size();
    }
    
    public String toString() {
	String output = "{";
	Iterator stackIter = stack.iterator();
	while (stackIter.hasNext()) {
	    output += (stackIter.next());
	}
	output += "}";
	
	return output;
    }
    
}
