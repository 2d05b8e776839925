/*
 * Tree node labelled with its action's task text. It sets no user object and keeps the action only
 * in a field.
 */
package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.planning.Action;

public class ActionTreeNode extends DefaultMutableTreeNode
{
	Action action;

	public ActionTreeNode(Action action)
	{
		super();
		this.action = action;
	}
	
	public String toString()
	{
		return action.getTask().toString();
	}
}
