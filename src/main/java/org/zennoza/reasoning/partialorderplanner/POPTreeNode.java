package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.planning.Action;

/**
 * A small tree node linking an achieving action to the open condition
 * it satisfies within a plan.
 */ 

public class POPTreeNode extends DefaultMutableTreeNode {

    PartialOrderPlan plan;
    OpenCondition openCondition;
    Action achiever;

    public POPTreeNode (PartialOrderPlan plan, OpenCondition oc, Action a) {
	// The plan is also the user object, so getUserObject returns it.
	super(plan);
	this.plan = plan;
	this.openCondition = oc;
	this.achiever = a;
    }


    /**
     * Renders as "task --> condition --> owner", meaning this achiever supplies the condition to
     * the action that needs it.
     */
    public String toString() {
	return (achiever.getTask().toString() + " --> "
		+ openCondition.getCondition() + " --> "
		+ openCondition.getOwner());
	}

}
