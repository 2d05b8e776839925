// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** A vertex with a label (empty by default) and an optional attached object; toString gives the label. */
public class VertexImpl implements Vertex {
  private String label = "";
  private Object object;

  public VertexImpl() {}
  public VertexImpl(String label) { setLabel(label); }

  public String getLabel() { return label; }
  public void setLabel(String label) { this.label = label == null ? "" : label; }
  public Object getObject() { return object; }
  public void setObject(Object object) { this.object = object; }
  @Override public String toString() { return label; }
}
