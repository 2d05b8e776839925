/*
 * Extends Parameter with an optional contents string; the two-argument constructor leaves contents
 * null.
 */
package org.zennoza.serv;

public class Input extends Parameter {
    public String contents;

    public Input(String name, String type) {
	super(name, type);
	contents = null;
    }
    
    public Input(String name, String type, String contents) {
	super(name, type);
	this.contents = contents;
    }
    
    public String getContents() {
	return contents;
    }
}
