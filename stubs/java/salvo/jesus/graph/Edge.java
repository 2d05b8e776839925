// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** An edge between vertex A and vertex B; in a directed graph it runs from A to B. */
public interface Edge {
  Vertex getVertexA();
  Vertex getVertexB();
  /** The label set by setLabel, or one built from the end vertices' labels while following them. */
  String getLabel();
  void setLabel(String label);
  /** While true (the default) the label is "labelA -> labelB", tracking later vertex relabelling. */
  void setFollowVertexLabel(boolean follow);
}
