// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** Told about every edge newly added to a graph it is registered with. */
public interface GraphAddEdgeListener extends java.util.EventListener {
  void edgeAdded(GraphAddEdgeEvent event);
}
