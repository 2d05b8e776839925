/*
 * Pairs a directed graph with a JDOM element in one mutable holder, and each field has its own
 * getter and setter.
 */
package org.zennoza.broker;

import org.jdom.Element;

import salvo.jesus.graph.DirectedGraph;

class ServicePlan {

    private DirectedGraph graph;
    private Element prodigyPlan;

    /**
     * Leaves both fields null, so the getters return null until the setters are called.
     */
    public ServicePlan() {
        this.graph = null;
        this.prodigyPlan = null;
    }

    public ServicePlan(DirectedGraph graph, Element prodigyPlan) {
        this.graph = graph;
        this.prodigyPlan = prodigyPlan;
    }

    public DirectedGraph getGraph() {
        return graph;
    }

    public void setGraph(DirectedGraph graph) {
        this.graph = graph;
    }

    public Element getProdigyPlan() {
        return prodigyPlan;
    }

    public void setProdigyPlan(Element prodigyPlan) {
        this.prodigyPlan = prodigyPlan;
    }
}
