/*
 * Loads a planning problem from an action definition file, runs the partial order planner on it
 * and shows the resulting plan as a graph in a window. The String constructor parses the file into
 * the planner and builds an empty graph editor. main then generates the plan, linearizes it,
 * converts it to a graph and hands that to draw, which swaps the graph in and lays it out. Closing
 * the window ends the JVM.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.util.Hashtable;

import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.LogicSystem;

import salvo.jesus.graph.Graph;
import salvo.jesus.graph.GraphImpl;
import salvo.jesus.graph.Vertex;
import salvo.jesus.graph.visual.GraphEditor;
import salvo.jesus.graph.visual.VisualGraph;
import salvo.jesus.graph.visual.layout.ForceDirectedLayout;
import salvo.jesus.graph.visual.layout.OrthogonalLineLayout;

/**
 * This class is mainly needed for debugging POP outside the GUI.
 * It loads an action definition file as input,
 * generates the corresponding plan and draws it onscreen.
 * An example can be run from the main selecting the action definition file to load.
 */ 

public class POPTest extends javax.swing.JFrame {
    /**
     * Set only by loadPlanner, so it stays null with the no-argument constructor or when loading
     * fails; generatePlan needs a successfully loaded file.
     */
    PartialOrderPlanner planner;
    
    Vertex v1;
    Vertex v2;
    Vertex v3;
    Vertex v4;
    Vertex v5;
    Vertex v6;
    Vertex v7;
    Vertex v8;
    Vertex v9;
    Vertex v10;
    Vertex v11;
    Vertex v12;
    Vertex v13;
    Vertex v14;
    Vertex v15;
    Vertex v16;
    Vertex v17;
    Vertex v18;
    Vertex v19;
    
    /**
     * These form a chain: the editor shows vGraph, which renders graph, and draw later points
     * vGraph at a different graph.
     */
    Graph graph;
    VisualGraph vGraph;
    GraphEditor gEdit;
    ForceDirectedLayout layout;

     /**
      * Builds the window and an empty graph view without loading any planning problem; any
      * exception during setup is only printed.
      */
     public POPTest() {
	try {
	    graph  = new GraphImpl();
	    vGraph = new VisualGraph();
	    gEdit  = new GraphEditor();
	    vGraph.setGraph(graph);
	    gEdit.setVisualGraph(vGraph);
	    
	    this.getContentPane().setLayout(new java.awt.GridLayout(1, 2));
	    this.getContentPane().add(gEdit);

	    
	    layout = new ForceDirectedLayout(vGraph);
	    vGraph.setGraphLayoutManager(layout);
	    
	    // construct the window
	    this.addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent we) {
			System.exit(0);
		    }
		});
	    
	    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	    // The frame is 80 pixels smaller than the screen in each dimension and centred, so on a
	    // 1920x1080 screen it is 1840x1000 placed at (40, 40).
	    java.awt.Dimension frameSize = new java.awt.Dimension(screenSize.width - 80, screenSize.height - 80);
	    
	    this.setSize(frameSize);
	    this.setLocation((int) (screenSize.getWidth()-frameSize.getWidth())/2, (int) (screenSize.getHeight()-frameSize.getHeight())/2);
	    
	    }
	catch (Exception e)
	    {
	    System.out.println(e);		
	    }
    }
    
    /**
     * Same window setup as the no-argument constructor, preceded by loading the planner from the
     * given file.
     */
    public POPTest(String definitionFile) {
	loadPlanner(definitionFile);
	
	try {	    
	    graph  = new GraphImpl();
	    vGraph = new VisualGraph();
	    gEdit  = new GraphEditor();
	    vGraph.setGraph(graph);
	    gEdit.setVisualGraph(vGraph);
	    
	    this.getContentPane().setLayout(new java.awt.GridLayout(1, 2));
	    this.getContentPane().add(gEdit);

	    layout = new ForceDirectedLayout(vGraph);
	    vGraph.setGraphLayoutManager(layout);
	    
	    // construct the window
	    this.addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent we) {
			System.exit(0);
		    }
		});
	    
	    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	    java.awt.Dimension frameSize = new java.awt.Dimension(screenSize.width - 80, screenSize.height - 80);
	    
	    this.setSize(frameSize);
	    this.setLocation((int) (screenSize.getWidth()-frameSize.getWidth())/2, (int) (screenSize.getHeight()-frameSize.getHeight())/2);
	    
	}
	catch (Exception e)
	    {
	    System.out.println(e);		
	    }
    }
    
    /**
     * Parses the file into actions, initial state and goal state, and wraps the actions in a
     * LogicSystem for the planner; failures are only printed, leaving planner unset.
     */
    private void loadPlanner(String definitionFile) {
	try {
	    // read the action definitions from file
	    // then generate actions for our planner
	    System.out.println("loading planning problem...");
	    Parser parser = Parser.loadFromFile(definitionFile);
			
	    System.out.println("...done");
	    
	    planner = new PartialOrderPlanner(new LogicSystem(parser.getActions()),
					      parser.getInitialState(),
					      parser.getGoalState());
	    
	    System.out.println("planner: " + planner);

	}
	catch (Exception e) {
	    System.out.println(e);
	}
    }

    public PartialOrderPlan generatePlan() {
	return(planner.generatePlan());
    }
    
    /**
     * Shows the frame, points the existing visual graph at the given graph and replaces the
     * force-directed layout with an orthogonal line layout before laying it out. Each call also
     * adds the editor and a window-closing listener again and resizes the frame as the
     * constructors do.
     */
    public void draw(Graph graph) throws Exception {
	this.setTitle("Graph output");
	this.setVisible(true);
	
	vGraph.setGraph(graph);
	gEdit.setVisualGraph(vGraph);
	System.out.println("graph:" + graph);
	this.getContentPane().setLayout(new java.awt.GridLayout(1, 2));
	this.getContentPane().add(gEdit);
	// create the graph layout manager
	OrthogonalLineLayout layout = new OrthogonalLineLayout(vGraph);
	
	vGraph.setGraphLayoutManager(layout);
	
	// construct the window
	this.addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent we) {
		    System.exit(0);
		}
	    });
	
	java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	java.awt.Dimension frameSize = new java.awt.Dimension(screenSize.width - 80, screenSize.height - 80);
	
	this.setSize(frameSize);
	this.setLocation((int) (screenSize.getWidth()-frameSize.getWidth())/2, (int) (screenSize.getHeight()-frameSize.getHeight())/2);
		    
	// lay out the graph
	layout.layout();
    }
    
    /**
     * Expects the definition file path as the first argument; without it the index error is caught
     * and its stack trace printed.
     */
    public static void main(String args[]) {
	try {
	    POPTest pt = new POPTest(args[0]);
	    
	    pt.setTitle("Graph output");
	    pt.setVisible(true);
	    PartialOrderPlan plan = pt.generatePlan();
	    // linearize runs before toGraph, which receives a new empty Hashtable.
	    plan.linearize();
	    
	    pt.draw(plan.toGraph(new Hashtable()));
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
