// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph;

/** An edge directed from getVertexA() to getVertexB(). */
public interface DirectedEdge extends Edge {}
