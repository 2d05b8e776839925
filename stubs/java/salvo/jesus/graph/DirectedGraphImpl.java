// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

import java.util.*;

/** Directed graph: each edge runs from its vertex A to its vertex B. */
public class DirectedGraphImpl extends GraphImpl implements DirectedGraph {
  public DirectedGraphImpl() {}

  public DirectedEdge addEdge(Vertex a, Vertex b) {
    DirectedEdge e = new DirectedEdgeImpl(a, b);
    addEdge(e);
    return e;
  }

  public DirectedEdge getEdge(Vertex a, Vertex b) {
    for (Edge e : incident.getOrDefault(a, List.of()))
      if (e.getVertexA() == a && e.getVertexB() == b && e instanceof DirectedEdge d) return d;
    return null;
  }

  public List<Edge> getOutgoingEdges(Vertex v) {
    List<Edge> out = new ArrayList<>();
    for (Edge e : incident.getOrDefault(v, List.of())) if (e.getVertexA() == v) out.add(e);
    return out;
  }

  public List<Vertex> getIncomingAdjacentVertices(Vertex v) {
    Set<Vertex> in = new LinkedHashSet<>();
    for (Edge e : incident.getOrDefault(v, List.of())) if (e.getVertexB() == v) in.add(e.getVertexA());
    return new ArrayList<>(in);
  }

  public List<Vertex> getOutgoingAdjacentVertices(Vertex v) {
    Set<Vertex> out = new LinkedHashSet<>();
    for (Edge e : getOutgoingEdges(v)) out.add(e.getVertexB());
    return new ArrayList<>(out);
  }

  public int lengthOfLongestPath(Vertex from, Vertex to) {
    if (!incident.containsKey(from) || !incident.containsKey(to)) return -1;
    return longest(from, to, new HashSet<>(), isAcyclic() ? new HashMap<>() : null);
  }

  // Depth-first over simple paths; on an acyclic graph each vertex's result is cached (memo != null).
  private int longest(Vertex v, Vertex to, Set<Vertex> onPath, Map<Vertex, Integer> memo) {
    if (v == to) return 0;
    if (memo != null && memo.containsKey(v)) return memo.get(v);
    onPath.add(v);
    int best = -1;
    for (Vertex w : getOutgoingAdjacentVertices(v)) {
      if (onPath.contains(w)) continue;
      int len = longest(w, to, onPath, memo);
      if (len >= 0) best = Math.max(best, len + 1);
    }
    onPath.remove(v);
    if (memo != null) memo.put(v, best);
    return best;
  }

  // Kahn's algorithm: acyclic iff every vertex can be removed in topological order.
  private boolean isAcyclic() {
    Map<Vertex, Integer> inDegree = new HashMap<>();
    for (Vertex v : incident.keySet()) inDegree.put(v, 0);
    for (Edge e : edges) inDegree.merge(e.getVertexB(), 1, Integer::sum);
    Deque<Vertex> ready = new ArrayDeque<>();
    inDegree.forEach((v, d) -> { if (d == 0) ready.add(v); });
    int removed = 0;
    while (!ready.isEmpty()) {
      Vertex v = ready.poll();
      removed++;
      for (Edge e : getOutgoingEdges(v)) if (inDegree.merge(e.getVertexB(), -1, Integer::sum) == 0) ready.add(e.getVertexB());
    }
    return removed == incident.size();
  }
}
