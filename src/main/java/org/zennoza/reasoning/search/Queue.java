/*
 * Implements a first-in, first-out fringe over a Vector: additions go to the end, and getNext
 * removes from the front. stackPop instead removes from the end, so the same container can also
 * act as a stack.
 */
package org.zennoza.reasoning.search;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class Queue implements Fringe {
    private Vector queue = new Vector();

    public void addAllToFringe(Collection neighbors) {
        queue.addAll(neighbors);
    }

    public void addToFringe(Node neighbor) {
        queue.add(neighbor);
    }

    public boolean hasNext() {
        return !queue.isEmpty();
    }

    /**
     * An empty queue throws ArrayIndexOutOfBoundsException, so call hasNext first. Removing index
     * 0 shifts every remaining element.
     */
    public Node getNext() {
        Node retVal = (Node) queue.get(0);
        queue.remove(0);
        return retVal;
    }

    /**
     * Removes and returns the newest element; an empty queue throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object stackPop() {
        Object retVal = queue.get(queue.size()-1);
        queue.remove(queue.size()-1);
        return retVal;
    }

    public int size() {
        return queue.size();
    }


    public String toString() {
        String output = "{";
        Iterator iter2 = queue.iterator();
        while (iter2.hasNext()) {
            output+=iter2.next();
        }
        output+="}";

        return output;
    }


}
