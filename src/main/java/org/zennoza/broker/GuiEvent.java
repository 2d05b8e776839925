/*
 * Holds a source object, an integer type code and parameters kept in the order they are added;
 * callers read the parameters back by position or through an iterator.
 */
package org.zennoza.broker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the event the Broker sends to the GUI.
 */
public class GuiEvent {

    protected Object source;
    protected int type;
    private List parameters;

    public GuiEvent(Object source, int type) {
        this.source = source;
        this.type = type;
        this.parameters = new ArrayList();
    }

    public int getType() {
    	return this.type;
    }
    
    public Object getSource() {
        return this.source;
    }

    public void addParameter(Object param) {
        this.parameters.add(param);
    }

    /**
     * The index is the position in insertion order, and an index outside the list makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public Object getParameter(int num) {
        return this.parameters.get(num);
    }

    public Iterator getAllParameter() {
        return this.parameters.iterator();
    }
}
