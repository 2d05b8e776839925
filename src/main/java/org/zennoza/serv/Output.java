/*
 * Extends Parameter without added state; the no-argument form passes empty name and type.
 */
package org.zennoza.serv;

public class Output extends Parameter {

    public Output() {
	super("", "");
    }

    public Output(String name, String type) {
	super(name, type);
    }
}
