package org.zennoza.serv;

/**
 * A named and typed parameter of a service or query; the type is the URI
 * of its concept.
 */
public class Parameter {
    public String name;
    public String type;

    public Parameter(String name, String type) {
	this.name = name;
	this.type = type;
    }

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    /**
     * Trims both fields in place; a null name or type throws NullPointerException.
     */
    public void trim() {
	name = name.trim();
	type = type.trim();
    }

    /**
     * Name x and type T give "x:T".
     */
    public String toString() {
	return name + ":" + type;
    }
}
