/*
 * Window that places three panels around a planner: the current plan on the left, one action's
 * details on the right and the search tree in the middle. Mouse listeners connect them. Clicking
 * an action in the plan tree shows it in the action panel. Clicking plans in the search tree shows
 * one or two of them in the plan panel, and a double click expands a plan. The listeners read the
 * frame's tree fields, so popTree must be refreshed whenever the plan panel rebuilds its tree.
 * main loads a problem file named by the first argument and runs the planner.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.LogicSystem;

public class POPGUI extends JFrame
{

	POPPanel popPanel;
	ActionPanel actionPanel;
	SearchTreePanel searchTreePanel;
	PartialOrderPlanner planner;

	ActionTree actionTree;
	POPTree popTree;
	SearchTree searchTree;

	public POPGUI( String configPath )
	{
		super();
		// The planner is loaded before any panel is built, because every panel reads from it.
		loadPlanner( configPath );

		getContentPane().setLayout( new BorderLayout() );

		popPanel = new POPPanel( planner.getRoot().getPlan() );
		getContentPane().add( popPanel, BorderLayout.WEST );

		PartialOrderPlan pop = planner.getRoot().getPlan();
		// The action panel starts on whichever action the plan's collection yields first, so the
		// root plan must hold at least one action.
		Action a = (Action)(pop.getActions().iterator().next());
		actionPanel = new ActionPanel( a );
		getContentPane().add( actionPanel, BorderLayout.EAST );

		searchTreePanel = new SearchTreePanel( planner );
		getContentPane().add( searchTreePanel, BorderLayout.CENTER );

		popTree = popPanel.getTree();
		popTree.addMouseListener( new POPTreeMouseListener( this ) );

		actionTree = actionPanel.getTree();

		searchTree = searchTreePanel.getTree();
		searchTree.addMouseListener( new SearchTreeMouseListener( this ) );

		setSize( 1000, 400 );

		setVisible( true );
	}

	/**
	 * Builds the same layout for a planner created elsewhere, and also sets a title, a gray
	 * background and a shifted position.
	 */
	public POPGUI( PartialOrderPlanner planner )
	{
		super();
		this.planner = planner;

		getContentPane().setLayout( new BorderLayout() );

		popPanel = new POPPanel( this.planner.getRoot().getPlan() );
		getContentPane().add( popPanel, BorderLayout.WEST );

		PartialOrderPlan pop = this.planner.getRoot().getPlan();
		Action a = (Action)(pop.getActions().iterator().next());
		actionPanel = new ActionPanel( a );
		getContentPane().add( actionPanel, BorderLayout.EAST );

		searchTreePanel = new SearchTreePanel( this.planner );
		getContentPane().add( searchTreePanel, BorderLayout.CENTER );

		popTree = popPanel.getTree();
		popTree.addMouseListener( new POPTreeMouseListener( this ) );

		actionTree = actionPanel.getTree();

		searchTree = searchTreePanel.getTree();
		searchTree.addMouseListener( new SearchTreeMouseListener( this ) );

		setTitle( "MathServ POP GUI");

		setSize( 1000, 400 );
		setBackground( Color.gray );

		// Offset the frame from its default position
		Rectangle bounds = getBounds();
		setLocation( 15 + bounds.x, 15 + bounds.y );

		setVisible( true );
	}

	/**
	 * If parsing or planner construction throws, the exception is only printed and planner keeps
	 * its previous value.
	 */
	private void loadPlanner( String ppFile )
	{
		try
		{
			System.out.println( "loading planning problem..." );
			Parser pp = Parser.loadFromFile( ppFile );
			System.out.println( "...done" );
			planner = new PartialOrderPlanner( new LogicSystem( pp.getActions() ),
											   pp.getInitialState(), pp.getGoalState() );
		}
		catch( Exception e )
		{
			System.out.println( e );
		}
	}

	/**
	 * Runs the planner's search; main calls this only after the window has been shown.
	 */
	public PartialOrderPlan generatePlan()
	{
		return planner.generatePlan();
	}

	public void resetPopTree( PartialOrderPlan pop )
	{
		resetPopTree( pop, null );
	}

	/**
	 * The panel builds a new POPTree, so the frame fetches it and attaches a fresh listener;
	 * without this, clicks on the new tree would not update the action panel. The single-plan
	 * overload passes null as the second plan.
	 */
	public void resetPopTree( PartialOrderPlan pop1, PartialOrderPlan pop2 )
	{
		popPanel.resetTree( pop1, pop2 );

		popTree = popPanel.getTree();
		popTree.addMouseListener( new POPTreeMouseListener( this ) );
	}

	public static void main( String[] args )
	{
		// args[0] must name the problem file; without an argument this throws before any window
		// appears.
		new POPGUI( args[0] ).generatePlan();
	}

	private static class POPTreeMouseListener
		extends MouseAdapter
	{
		private final POPGUI gui;

		private POPTreeMouseListener( POPGUI gui )
		{
			this.gui = gui;
		}

		public void mousePressed( MouseEvent e )
		{
			// Only the first selected path is used, and only its last node.
			TreePath[] selectedTreePaths = gui.popTree.getSelectionPaths();
			if( selectedTreePaths != null )
			{
				/*
					*  Take the last node of the first selected path
					*/
				DefaultMutableTreeNode l =
				(DefaultMutableTreeNode)selectedTreePaths[0].getPathComponent(
								selectedTreePaths[0].getPathCount()-1 );

				Object userObject = l.getUserObject();
				// Only a user object whose class is exactly Action updates the action panel;
				// instances of subclasses do not match.
				if( userObject.getClass() == Action.class )
				{
					gui.actionPanel.resetTree( (Action)userObject );
				}
			}
		}
	}

	private static class SearchTreeMouseListener
		extends MouseAdapter
	{
		private final POPGUI gui;

		private SearchTreeMouseListener( POPGUI gui )
		{
			this.gui = gui;
		}

		public void mousePressed( MouseEvent e )
		{
			TreePath[] selectedTreePaths = gui.searchTree.getSelectionPaths();
			if( selectedTreePaths != null )
			{
				/*
					*  One selected plan is shown (or expanded on double click),
					*  two selected plans are shown together
					*/
				Object[] userObjects = getTerminalUserObjects( selectedTreePaths );

				// A node that does not hold a plan makes the cast throw; the exception is caught,
				// so the click does nothing.
				if( userObjects.length == 1 )
				{
					try
					{
						// A double click delivers a press with count 1 before the press with count
						// 2, so the plan is shown first and then expanded.
						if( e.getClickCount() == 1 )
						{
							gui.resetPopTree( (PartialOrderPlan)userObjects[0] );
						}
						else if( e.getClickCount() == 2 )
						{
							System.out.println( "HI" );
							gui.planner.expandPlan( (PartialOrderPlan)userObjects[0] );
						}
					}
					catch( ClassCastException ex ) {}
				}
				else if( userObjects.length == 2 )
				{
					try
					{
						gui.resetPopTree( 
											(PartialOrderPlan)userObjects[0],
											(PartialOrderPlan)userObjects[1] );
					}
					catch( ClassCastException ex ) {}
				}
			}
		}

		/**
		 * Returns the user object of each path's last node, in the order of the paths; every node
		 * must be a DefaultMutableTreeNode.
		 */
		public Object[] getTerminalUserObjects( TreePath[] treePaths )
		{
			Object[] userObjects = new Object[treePaths.length];
			for( int i = 0; i < treePaths.length; ++i )
			{
				DefaultMutableTreeNode l =
					(DefaultMutableTreeNode)treePaths[i].getPathComponent(
																treePaths[i].getPathCount()-1 );
				userObjects[i] = l.getUserObject();
			}

			return userObjects;
		}
	}
}
