/*
 * Base tree view for the planner's display panels. It installs a model with a visible root and
 * provides helpers that insert nodes through that model, so the view refreshes. Subclasses fill
 * rootNode after this constructor runs, and findNodeByUserObject searches what they built.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class DTTree extends JTree
{
	protected DefaultMutableTreeNode rootNode;

	protected DefaultTreeModel treeModel;

	public DTTree()
	{
		super();
		setRootVisible( true );
		rootNode = new DefaultMutableTreeNode( "Root" );
		treeModel = new DefaultTreeModel( rootNode );
		setModel( treeModel );
	}

	/**
		* A convenience method for adding node containers 
		*/
	protected void addAllChildren( Collection s,
								   DefaultMutableTreeNode parentNode )
	{
		// The "None" placeholder is added directly on the node rather than through the model, so
		// no insert event fires and nothing is expanded.
		if( s.size() == 0 )
		{
			parentNode.add( new DefaultMutableTreeNode( "None" ) );
			return;
		}

		// Each element becomes the user object of a new child, so its toString supplies the label.
		for( Iterator i1 = s.iterator(); i1.hasNext(); )
			addNodeAndExpand( parentNode,
							  new DefaultMutableTreeNode( i1.next() ) );
	}

	protected void addNode( DefaultMutableTreeNode parent, DefaultMutableTreeNode child )
	{
		// Inserting through the model fires the insert event a shown tree needs; the index appends
		// after existing children.
		treeModel.insertNodeInto( child, parent, parent.getChildCount() );
	}

	protected void addNodeAndExpand(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
	{
		addNode( parent, child );
		// Expanding the parent and making the child visible keeps each newly added node on screen.
		expandPath( new TreePath( treeModel.getPathToRoot( parent ) ) );
		makeVisible( new TreePath( treeModel.getPathToRoot( child ) ) );
	}

	public DefaultMutableTreeNode findNodeByUserObject( Object o )
	{
		// Depth-first enumeration visits children before parents, so the root is checked last. The
		// first match is returned, or null if none matches.
		for( Enumeration e = rootNode.depthFirstEnumeration();
			 e.hasMoreElements(); )
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			if( n.getUserObject().equals( o ) )
				return n;
		}
		return null;
	}
}
