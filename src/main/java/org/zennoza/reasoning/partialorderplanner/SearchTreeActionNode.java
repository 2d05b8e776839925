/*
 * A tree node whose user object is a commit plan, so later expansions attach under it, while its
 * label shows the achieving action.
 */
package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.planning.Action;

public class SearchTreeActionNode extends DefaultMutableTreeNode	{
    Action action;
    PartialOrderPlan plan;
    
    public SearchTreeActionNode(Action action, PartialOrderPlan plan)	{
        super(plan);
        this.action = action;
        this.plan = plan;
    }
    
    public String toString()	{
        return action.toString();
    }
}
