// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

import java.util.*;

/** Graph kept as insertion-ordered vertex and edge sets plus, per vertex, the edges touching it. */
public class GraphImpl implements Graph {
  protected final Map<Vertex, List<Edge>> incident = new LinkedHashMap<>();
  protected final Set<Edge> edges = new LinkedHashSet<>();

  public GraphImpl() {}

  public void add(Vertex v) {
    if (v == null) throw new IllegalArgumentException("vertex is null");
    incident.computeIfAbsent(v, k -> new ArrayList<>());
  }

  public void addEdge(Edge e) {
    if (!edges.add(e)) return;
    add(e.getVertexA());
    add(e.getVertexB());
    incident.get(e.getVertexA()).add(e);
    if (e.getVertexB() != e.getVertexA()) incident.get(e.getVertexB()).add(e);
  }

  public List<Edge> getEdges(Vertex v) { return new ArrayList<>(incident.getOrDefault(v, List.of())); }
  public Set<Edge> getEdgeSet() { return new LinkedHashSet<>(edges); }
  public Set<Vertex> getVertexSet() { return new LinkedHashSet<>(incident.keySet()); }
  public int getVerticesCount() { return incident.size(); }
  public Iterator<Vertex> getVerticesIterator() { return getVertexSet().iterator(); }

  @Override public String toString() { return "V = " + incident.keySet() + ", E = " + edges; }
}
