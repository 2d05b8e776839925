/*
 * Colours tree cells by comparing two plans: an entry present only in plan1 is drawn red, one
 * present only in plan2 green, and one in both or neither keeps the default colour. The default
 * renderer builds the component first; the colour changes only when a second plan is set and the
 * node's user object is exactly an Action, OrderConstraint, CausalLink, BindingConstraint or
 * OpenCondition.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.zennoza.reasoning.logic.BindingConstraint;
import org.zennoza.reasoning.planning.Action;

/**
 * Colours elements found only in the first plan red and those found
 * only in the second plan green.
 */

public class POPTreeCellRenderer extends DefaultTreeCellRenderer {
    PartialOrderPlan plan1;
    PartialOrderPlan plan2;
    
    /**
     * With this constructor plan2 is null, so cells are never recoloured.
     */
    public POPTreeCellRenderer(PartialOrderPlan plan) {
	super();
	plan1 = plan;
	plan2 = null;
    }
    
    public POPTreeCellRenderer(PartialOrderPlan plan1, PartialOrderPlan plan2) {
	super();
	this.plan1 = plan1;
	this.plan2 = plan2;
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value,
						  boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	
	// The superclass sets the foreground on every call, so a colour chosen for one cell does not
	// carry over to the next cell rendered.
	Component component = super.getTreeCellRendererComponent(tree, value,
								 sel, expanded, leaf, row, hasFocus);
	
	// Class tests use exact equality, so an instance of a subclass of any of these types falls
	// through and keeps the default colour.
	if (null != plan2) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	    Object userObj = node.getUserObject();
	    
	    if (userObj == null) {
		// Nodes without a user object keep their default colour.
	    } else if (userObj.getClass() == Action.class) {
		Action act = (Action) userObj;
		if (plan1.hasAction(act)
		    && !plan2.hasAction(act))
		    component.setForeground(Color.red);
		else
		    if (!plan1.hasAction(act)
			&& plan2.hasAction(act))
			component.setForeground(Color.green);
	    } else
		if (userObj.getClass() == OrderConstraint.class) {
		    OrderConstraint oc = (OrderConstraint) userObj;
		    if (plan1.hasOrderConstraint(oc)
			&& !plan2.hasOrderConstraint(oc))
			component.setForeground(Color.red);
		    else
			if (!plan1.hasOrderConstraint(oc)
			    && plan2.hasOrderConstraint(oc))
			    component.setForeground(Color.green);
		} else
		    if (userObj.getClass() == CausalLink.class) {
			CausalLink cl = (CausalLink) userObj;
			if (plan1.hasCausalLink(cl)
			    && !plan2.hasCausalLink(cl))
			    component.setForeground(Color.red);
			else
			    if (!plan1.hasCausalLink(cl)
				&& plan2.hasCausalLink(cl))
				component.setForeground(Color.green);
		    } else
			if (userObj.getClass() == BindingConstraint.class) {
			    // This branch also prints a marker and whether each plan holds the constraint to
			    // standard output every time such a cell is rendered.
			    System.out.println("HIBC");
			    BindingConstraint bc = (BindingConstraint) userObj;
			    System.out.println("p1: "+plan1.hasBindingConstraint(bc));
			    System.out.println("p2: "+plan2.hasBindingConstraint(bc));
			    if (plan1.hasBindingConstraint(bc)
				&& !plan2.hasBindingConstraint(bc))
				component.setForeground(Color.red);
			    else
				if (!plan1.hasBindingConstraint(bc)
				    && plan2.hasBindingConstraint(bc))
				    component.setForeground(Color.green);
			} else
			    if (userObj.getClass() == OpenCondition.class) {
				OpenCondition oc = (OpenCondition) userObj;
				if (plan1.hasOpenCondition(oc)
				    && !plan2.hasOpenCondition(oc))
				    component.setForeground(Color.red);
				else
				    if (!plan1.hasOpenCondition(oc)
					&& plan2.hasOpenCondition(oc))
					component.setForeground(Color.green);
			    }
	}
	return component;
    }
    
}
