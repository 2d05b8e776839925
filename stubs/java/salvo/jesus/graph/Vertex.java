// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** A graph vertex with a text label; vertices compare by identity. */
public interface Vertex {
  String getLabel();
  void setLabel(String label);
}
