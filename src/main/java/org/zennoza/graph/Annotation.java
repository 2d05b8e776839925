package org.zennoza.graph;

/**
 * Says which output of the source service feeds which input of the target
 * service along a plan edge.
 */
public class Annotation {
    private String source;
    private String target;

    public Annotation(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Source and target joined by "::": source out and target in give "out::in".
     */
    public String toString() {
        return source + "::" + target;
    }
}
