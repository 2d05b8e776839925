/*
 * Wraps a public name string, null until assigned, which toString returns.
 */
package org.zennoza.serv;

public class OWLClass {
    public String name;

    public OWLClass() {
    }

    public String getName(){
        return name;
    }

    public String toString() {
        return name;
    }
}
