/*
 * Shows one action as a tree inside a scroll pane, framed by a thick red border. resetTree builds
 * a new tree and scroll pane for another action, so a tree obtained earlier through getTree no
 * longer matches what is displayed.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import org.zennoza.reasoning.planning.Action;

public class ActionPanel extends JPanel
{
	private ActionTree tree;

	private JScrollPane treeView;

	public ActionPanel( Action action )
	{
		this.setBorder( new LineBorder( Color.red, 3 ) );
		setLayout( new BorderLayout() );

		// Create a tree for the action and put it
		// into a scrollpane.
		tree = new ActionTree( action );
		treeView = new JScrollPane( tree );
		// With a BorderLayout, add without a constraint places the scroll pane in the centre, the
		// same slot resetTree uses.
		add( treeView );
	}

	public ActionTree getTree()
	{
		return tree;
	}

	public void resetTree( Action action )
	{
		tree = new ActionTree( action );
		// The old scroll pane is removed before the new one is added, so the panel holds only one
		// of them.
		remove( treeView );
		treeView = new JScrollPane( tree );
		add( treeView, BorderLayout.CENTER );
		updateUI();
	}
}
