// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph.visual.layout;

import salvo.jesus.graph.visual.VisualGraph;

/** A layout that does no placement. */
public class OrthogonalLineLayout implements GraphLayoutManager {
  public OrthogonalLineLayout(VisualGraph visualGraph) {}
  public void layout() {}
}
