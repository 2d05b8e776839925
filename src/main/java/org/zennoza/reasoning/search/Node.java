/*
 * Represents a search node carrying only a depth, with equality and hashing based on that depth
 * alone.
 */
package org.zennoza.reasoning.search;

public class Node {
    
    private final int depth;
    
    public Node(int depth) {
        this.depth = depth;
    }
    
    public int getDepth() {
        return depth;
    }
    
    public String toString() {
           return "Node depth: "+depth;
    }
    
    public int hashCode() {
       return new Integer(depth).hashCode();
    }

    /**
     * Any two Nodes with the same depth compare equal; a null argument throws
     * NullPointerException.
     */
    public boolean equals(Node other) {
       return other.depth == this.depth;
    }

    /**
     * A non-Node argument fails the cast and yields false.
     */
    public boolean equals(Object other) {
       try {
          return this.equals((Node) other);
       }
       catch (ClassCastException cce) {
          return false;
       }
    }

}
