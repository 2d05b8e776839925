package org.zennoza.graph;

import salvo.jesus.graph.DirectedEdgeImpl;
import salvo.jesus.graph.Vertex;

/**
 * A directed edge of a plan graph that carries an annotation.
 */
public class AnnotatedEdge extends DirectedEdgeImpl {
    private Annotation annotation;

    /**
     * The edge runs from a to b. The annotation is stored as given, with no check, so null is
     * kept.
     */
    public AnnotatedEdge(Vertex a, Vertex b, Annotation annotation) {
        super(a, b);
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
