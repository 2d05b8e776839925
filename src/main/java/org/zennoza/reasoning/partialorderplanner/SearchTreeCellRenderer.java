/*
 * Colors search-tree cells by kind. Nodes whose user object is exactly a Literal are blue,
 * SearchTreeActionNode cells are red, and everything else keeps the default color.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.zennoza.reasoning.logic.Literal;

public class SearchTreeCellRenderer extends DefaultTreeCellRenderer {

	public SearchTreeCellRenderer() {
		super();
	}
	
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
		Component renderedComponent = super.getTreeCellRendererComponent(
				tree, 
				value,
				sel,
				expanded,
				leaf,
				row,
				hasFocus);
		
		// Exact class comparison, so subclasses keep the default color. Every value must be a
		// DefaultMutableTreeNode with a non-null user object, or this line throws.
		if (((DefaultMutableTreeNode)value).getUserObject().getClass() == Literal.class) {
			//literal nodes are drawn blue
			renderedComponent.setForeground(Color.BLUE);
		} 
		else if (value.getClass() == SearchTreeActionNode.class) {
			//action nodes are drawn red
			renderedComponent.setForeground(Color.RED);
		}
		return renderedComponent;
	}
	
}
