/*
 * Tree node that holds a literal both as its user object and in a field, labelled with the
 * literal's own text.
 */
package org.zennoza.reasoning.partialorderplanner;

import javax.swing.tree.DefaultMutableTreeNode;

import org.zennoza.reasoning.logic.Literal;

public class LiteralTreeNode
	extends DefaultMutableTreeNode
{
	Literal literal;

	public LiteralTreeNode(Literal l)
	{
		super(l);
		this.literal = l;
	}

	public String toString()
	{
		return literal.toString();
	}
}
