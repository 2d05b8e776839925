/*
 * Builds a tree view of an action. The root is labelled with the action's task, and three expanded
 * branches list its preconditions, postconditions and binding constraints in that order.
 */
package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.planning.Action;

public class ActionTree
	extends DTTree
{
	Action action;

	public ActionTree( Action action )
	{
		super();
		this.action = action;
		// The root node comes from the DTTree constructor, so only its label is replaced here.
		rootNode.setUserObject( action.getTask() );
		createNodes();
	}

	/**
	 * An empty collection gives its branch a single "None" child, through addAllChildren.
	 */
	public void createNodes()
	{
		DefaultMutableTreeNode secondaryNode;

		secondaryNode = new DefaultMutableTreeNode( "Preconditions" );
		addNodeAndExpand( rootNode, secondaryNode );
		addAllChildren( action.copyPreconditions(), secondaryNode );

		secondaryNode = new DefaultMutableTreeNode( "PostConditions" );
		addNodeAndExpand( rootNode, secondaryNode );
		addAllChildren( action.copyPostconditions(), secondaryNode );

		secondaryNode = new DefaultMutableTreeNode( "Binding Constraints" );
		addNodeAndExpand( rootNode, secondaryNode );
		addAllChildren( action.getBindingConstraints().getSet(), secondaryNode );
	}
}
