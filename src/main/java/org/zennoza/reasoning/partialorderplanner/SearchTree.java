/*
 * Shows the planner's search as a Swing tree. The constructor registers the tree with the planner
 * so that expandPlan reports each chosen open condition under its plan's node. Each achieving
 * action then appears under that condition, or gets a "DeadEnd" child when it yields no commit
 * plan. Parents are looked up through findNodeByUserObject, so a parent must be in the tree before
 * its children are added.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.Color;

import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;

/**
 * SearchTree is a DTTree that shows the search of a PartialOrderPlanner.
 */

public class SearchTree extends DTTree {

	private PartialOrderPlanner planner;
	
	public SearchTree(PartialOrderPlanner pop) {
		super();
		planner = pop;
		// The tree must be registered before the search runs; otherwise expandPlan sees a null
		// tree and records nothing.
		planner.setSearchTree(this);
		this.setBorder(new LineBorder(Color.ORANGE, 3));

		// The root node holds the root plan, so the first expansion's addNode(plan, condition)
		// call finds a parent to attach to.
		rootNode.setUserObject(planner.getRoot().getPlan());
		initCellRenderer();
	}

	private void initCellRenderer() {
		setCellRenderer(new SearchTreeCellRenderer());
	}
	
	/**
	 * The new node's user object is the commit plan, so when that plan is expanded later, its
	 * conditions hang beneath this action node.
	 */
	public void addNode(Literal cond, Action ac, PartialOrderPlan cp) {
		DefaultMutableTreeNode parentNode = null;
		parentNode = findNodeByUserObject(cond);
		SearchTreeActionNode acNode = new SearchTreeActionNode(ac,cp);
		addNodeAndExpand(parentNode, acNode);
	}

	public void addNode(Object parentObject, Object childObject) {
		DefaultMutableTreeNode parentNode = null;
		parentNode = findNodeByUserObject(parentObject);
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(childObject);
		addNodeAndExpand(parentNode, childNode);
	}
	
	private void addNode(DefaultMutableTreeNode parent, Literal lit) {
		DefaultMutableTreeNode child = null;
		child = new LiteralTreeNode(lit);
		addNodeAndExpand(parent, child);
	}
}
