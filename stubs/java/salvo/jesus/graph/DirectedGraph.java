// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

import java.util.List;

/** A graph whose edges run from vertex A to vertex B. Unknown vertices give empty lists. */
public interface DirectedGraph extends Graph {
  /** Adds a new directed edge from a to b (and the vertices, if missing) and returns it. */
  DirectedEdge addEdge(Vertex a, Vertex b);
  /** The first edge added from a to b, or null. */
  DirectedEdge getEdge(Vertex a, Vertex b);
  List<Edge> getOutgoingEdges(Vertex v);
  /** Distinct vertices with an edge into v, in edge insertion order. */
  List<Vertex> getIncomingAdjacentVertices(Vertex v);
  /** Distinct vertices that v has an edge to, in edge insertion order. */
  List<Vertex> getOutgoingAdjacentVertices(Vertex v);
  /**
   * Number of edges on the longest path from 'from' to 'to' that repeats no vertex: 0 if they are
   * the same vertex, -1 if 'to' cannot be reached.
   */
  int lengthOfLongestPath(Vertex from, Vertex to);
}
