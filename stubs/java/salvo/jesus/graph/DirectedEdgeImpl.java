// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** A directed edge from a to b; edges compare by identity, so parallel edges are distinct. */
public class DirectedEdgeImpl implements DirectedEdge {
  private final Vertex a, b;
  private String label = "";
  private boolean followVertexLabel = true;

  public DirectedEdgeImpl(Vertex a, Vertex b) {
    if (a == null || b == null) throw new IllegalArgumentException("edge end is null");
    this.a = a;
    this.b = b;
  }

  public Vertex getVertexA() { return a; }
  public Vertex getVertexB() { return b; }
  public String getLabel() { return followVertexLabel ? a.getLabel() + " -> " + b.getLabel() : label; }
  public void setLabel(String label) { this.label = label == null ? "" : label; }
  public void setFollowVertexLabel(boolean follow) { followVertexLabel = follow; }
  @Override public String toString() { return a + " -> " + b + (followVertexLabel ? "" : " [" + label + "]"); }
}
