/*
 * Builds a Swing tree listing a plan's actions, ordering constraints, causal links, binding
 * constraints and open conditions, each under its own expanded category node beneath a root
 * labelled Plan. With two plans the entries of both are merged into each category and a
 * POPTreeCellRenderer colours what differs; with one plan the inherited renderer is kept. Start
 * and Finish entries can be filtered by two flags read in createNodes.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.planning.Action;

public class POPTree extends DTTree {
    
    public final PartialOrderPlan plan1;
    private final PartialOrderPlan plan2;
    
    /**
     * Read only by createNodes during construction. By default ordering constraints touching Start
     * or Finish are hidden, while Start and Finish actions are shown.
     */
    private boolean showStartFinOrders = false;
    private boolean showStartFinActions = true;
    
    public POPTree(PartialOrderPlan plan) {
	super();
	plan1 = plan;
	plan2 = null;
	
	this.setBorder(new javax.swing.border.LineBorder(Color.blue, 3));
	
	rootNode.setUserObject("Plan");
	
	createNodes();
    } 
    
    public POPTree(PartialOrderPlan plan1, PartialOrderPlan plan2) {
	super();
	this.plan1 = plan1;
	this.plan2 = plan2;
	
	this.setBorder(new javax.swing.border.LineBorder(Color.blue, 3));
	
	rootNode.setUserObject("Plan");
	
	createNodes();
	initCellRenderer();
    }
    
    private void initCellRenderer() {
	setCellRenderer(new POPTreeCellRenderer(plan1, plan2));
    }
    
    /**
     * Given a set of OrderConstraints - strip out all from the Start
     * and to the Finish action nodes.
     */
    private Set removeStartFinOrders(Set cons) {
	// Drops a constraint when its early action is Start or its late action is Finish, matched by
	// task name; for example Start before A and A before Finish are dropped, while A before B is
	// kept.
	Set froms = new java.util.HashSet();
	for (Iterator it = cons.iterator(); it.hasNext();) {
	    OrderConstraint oc = (OrderConstraint) it.next();
	    Action early = oc.getEarly();
	    Action late = oc.getLate();
	    if (early.getTask().getName().equals("Start")
		|| late.getTask().getName().equals("Finish"))
		continue;
	    froms.add(oc);
	}
	return (froms);
    }
    
    /**
     * Given a Set of Actions, remove the Start and Finish task.
     */
    private Set removeStartFinActions(Set actions) {
	Set au = new HashSet<Action>();
	for (Iterator it = actions.iterator(); it.hasNext();) {
	    Action a = (Action) it.next();
	    if (a.getTask().getName().equals("Start") || a.getTask().getName().equals("Finish"))
		continue;
	    au.add(a);
	}
	return (au);
    }
    
    private void createNodes() {
	DefaultMutableTreeNode category = null;
	
	category = new DefaultMutableTreeNode("Actions");
	this.addNodeAndExpand(rootNode, category);
	Set actions = plan1.getActions();
	// The second plan's actions are added to the set obtained from the first plan, so entries
	// equal under the set's equality appear once.
	if (null != plan2)
	    actions.addAll(plan2.getActions());
	
	if (!showStartFinActions)
	    actions = removeStartFinActions(actions);
	
	this.addAllChildren(actions, category);
	
	category = new DefaultMutableTreeNode("Ordering Constraints");
	this.addNodeAndExpand(rootNode, category);
	Set oConstrs = plan1.getOrderingConstraints();
	if (null != plan2)
	    oConstrs.addAll(plan2.getOrderingConstraints());
	
	if (!showStartFinOrders)
	    oConstrs = removeStartFinOrders(oConstrs);
	
	this.addAllChildren(oConstrs, category);
	
	category = new DefaultMutableTreeNode("Causal Links");
	this.addNodeAndExpand(rootNode, category);
	Set causals = plan1.getCausalLinks();
	if (null != plan2)
	    causals.addAll(plan2.getCausalLinks());
	this.addAllChildren(causals, category);
	
	category = new DefaultMutableTreeNode("Binding Constraints");
	this.addNodeAndExpand(rootNode, category);
	// Binding constraints are reached through getSet on the plan's binding constraint collection,
	// unlike the other categories.
	Set bins = plan1.getBindingConstraints().getSet();
	if (null != plan2)
	    bins.addAll(plan2.getBindingConstraints().getSet());
	
	this.addAllChildren(bins, category);
	
	category = new DefaultMutableTreeNode("Open Conditions");
	this.addNodeAndExpand(rootNode, category);
	Set conds = plan1.getOpenPreconditions();
	if (null != plan2)
	    conds.addAll(plan2.getOpenPreconditions());
	
	this.addAllChildren(conds, category);
    }
    
}
