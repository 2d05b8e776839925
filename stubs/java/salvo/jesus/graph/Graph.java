// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** A graph of vertices and edges. Returned sets and lists are fresh copies the caller may change. */
public interface Graph {
  /** Adds the vertex; adding one that is already there does nothing. */
  void add(Vertex v);
  /** Adds the edge and any end vertex not yet in the graph; a repeated edge is ignored. */
  void addEdge(Edge e);
  /** All edges that touch v (empty if v is not in the graph). */
  List<Edge> getEdges(Vertex v);
  Set<Edge> getEdgeSet();
  Set<Vertex> getVertexSet();
  int getVerticesCount();
  Iterator<Vertex> getVerticesIterator();
}
