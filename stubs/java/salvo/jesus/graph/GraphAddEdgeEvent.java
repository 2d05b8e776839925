// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** Told to a listener when an edge was added to a graph (the source). */
public class GraphAddEdgeEvent extends java.util.EventObject {
  public GraphAddEdgeEvent(Graph source) { super(source); }
}
