// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph.visual.layout;

import salvo.jesus.graph.visual.VisualGraph;

/** A layout that does no placement. */
public class ForceDirectedLayout implements GraphLayoutManager {
  public ForceDirectedLayout(VisualGraph visualGraph) {}
  /**
   * Does nothing in this stub, while OpenJGraph's ForceDirectedLayout moves vertices by simulated
   * forces.
   */
  public void layout() {}
}
