// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph.visual.layout;

/** Common type of the layouts, so VisualGraph can take either. */
public interface GraphLayoutManager {
  /** Lays out the visual graph; the stand-in layouts have no geometry, so this does nothing. */
  void layout();
}
