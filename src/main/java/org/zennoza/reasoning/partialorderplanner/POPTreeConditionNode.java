/*
 * Tree node that stores a condition literal but shows an empty label.
 */
package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.logic.Literal;

/**
 * A small tree node holding a condition literal.
 */ 

public class POPTreeConditionNode extends DefaultMutableTreeNode {
    Literal condition;
    
    public POPTreeConditionNode(Literal condition) {
	super();
	this.condition = condition;
    }
    
    /**
     * Returning an empty string leaves the node's label blank in a JTree.
     */
    public String toString() {
	return "";
    }
    
}
