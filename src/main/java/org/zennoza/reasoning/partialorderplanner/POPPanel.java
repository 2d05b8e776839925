/*
 * Shows a plan tree in a scroll pane and rebuilds both to show one plan or two plans together.
 * Each rebuild makes a new POPTree, so a tree obtained earlier from getTree no longer reflects
 * what is shown.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class POPPanel extends JPanel
{
	private POPTree tree;

	private JScrollPane treeView;

	public POPPanel( PartialOrderPlan pop )
	{
		setLayout( new BorderLayout() );

		// Create a tree for the plan and put it
		// into a scrollpane.
		tree = new POPTree( pop );
		treeView = new JScrollPane( tree );
		add( treeView, BorderLayout.CENTER );
	}

	public POPTree getTree()
	{
		return tree;
	}

	public void resetTree( PartialOrderPlan pop )
	{
		tree = new POPTree( pop );
	  // The old scroll pane is removed first, so only one component stays in the centre.
	  remove( treeView );
		treeView = new JScrollPane( tree );
		add( treeView, BorderLayout.CENTER );
		updateUI();
	}
	
	public void resetTree( PartialOrderPlan pop1, PartialOrderPlan pop2 )
	{
		tree = new POPTree( pop1, pop2 );
	  remove( treeView );
		treeView = new JScrollPane( tree );
		add( treeView, BorderLayout.CENTER );
		// updateUI is called after the swap, so the new components get the current look and feel.
		updateUI();
	}
}
