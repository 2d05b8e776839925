/*
 * Defines the container a search draws Nodes from: add neighbors, test for more, take the next
 * one, and ask its size.
 */
package org.zennoza.reasoning.search;

import java.util.Collection;

public interface Fringe {
    public void addAllToFringe(Collection neighbors);
    public void addToFringe(Node neighbor);
    public boolean hasNext();
    public Node getNext();
    public int size();
}
