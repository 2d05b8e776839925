// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph.visual;

import salvo.jesus.graph.Graph;
import salvo.jesus.graph.visual.layout.GraphLayoutManager;

/** Holds the graph to show and its layout manager; no geometry is kept. */
public class VisualGraph {
  private Graph graph;
  private GraphLayoutManager layoutManager;

  public VisualGraph() {}

  public void setGraph(Graph graph) { this.graph = graph; }
  public void setGraphLayoutManager(GraphLayoutManager layoutManager) { this.layoutManager = layoutManager; }
  Graph getGraph() { return graph; }
}
