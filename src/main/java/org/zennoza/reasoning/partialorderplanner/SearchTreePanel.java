/*
 * Wraps a new SearchTree for the given planner in a scroll pane that fills the panel. Building the
 * panel also registers that tree with the planner.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SearchTreePanel extends JPanel {

	private SearchTree tree;
	private JScrollPane treeView;
	private PartialOrderPlanner planner;
	
	public SearchTreePanel(PartialOrderPlanner pop) {
		super();
		planner = pop;
		setLayout(new BorderLayout());
		tree = new SearchTree(pop);
		treeView = new JScrollPane(tree);
		add(treeView);
	}
	
	public SearchTree getTree() {
		return tree;
	}

}
