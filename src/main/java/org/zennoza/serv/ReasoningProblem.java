/*
 * Holds the description of one reasoning problem: its name and header, its inputs and outputs, a
 * map of locals, its preconditions, its effects and its stochastic effects. Inputs and outputs are
 * added one at a time and found again by position or by a linear search on name. The other lists
 * are swapped out whole through setters. Each getter returns the field's own list object, so
 * changes made through it show up in this problem.
 */
package org.zennoza.serv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class  ReasoningProblem {

    public String name= "";
    public String header;

    /**
     * Holds Input objects; getInput casts each element, so any other type stored here fails with a
     * ClassCastException when looked up.
     */
    public List inputs = new ArrayList();
    public List outputs = new ArrayList();
    /**
     * Has no initializer, so getLocals returns null until this field is assigned directly.
     */
    public HashMap locals;
    public List preconds = new ArrayList(); //all precondition
    public List staticPreconds = null; // static precondition
    public List dynamicPreconds = null; // dynamic precondition
    public List effects = new ArrayList();
    public List stochEffects = new ArrayList(); // list of stochastic effects



    public void addInput(Input input){
	inputs.add(input);
    }

    public void addOutput(Output output){
	outputs.add(output);
    }


    public String getName() {
	return name;
    }

    public List getInputs() {
	return inputs;
    }

    public Input getInput(int pos){
	return (Input)inputs.get(pos);
    }


    /**
     * Returns the first input whose name equals the argument (case-sensitive) and null when none
     * matches; duplicate names hide every later entry.
     */
    public Input getInput(String name){
	// find the input and return the object!
	for (int i=0;i<inputs.size();i++){
	    Input in = (Input)inputs.get(i);
	    if (in.getName().equals(name))
		return in;
	}
	return null;
    }

    public List getOutputs() {
	return outputs;
    }


    public Output getOutput(int pos){
	return (Output)outputs.get(pos);
    }

    /**
     * Same first-match search as getInput(String), over the outputs list.
     */
    public Output getOutput(String name){
	// find the output and return the object!
	for (int i=0;i<outputs.size();i++){
	    Output out = (Output)outputs.get(i);
	    if (out.getName().equals(name))
		return out;
	}
	return null;
    }


    public List getPreconds() {
	    return preconds;
    }


    public HashMap getLocals() {
	return locals;
    }


    public List getStaticPreconds() {
	return preconds;
    }


    /**
     * Stores the caller's list itself, so later changes to that list change this problem's
     * preconditions.
     */
    public void setPreconds(ArrayList pl) {
	preconds = pl;
    }

    public List getEffects() {
	return effects;
    }

    public void setEffects(List el) {
	effects = el;
    }

    public List getStochasticEffects() {
	return stochEffects;
    }

    public void setStochEffects(List l) {
	stochEffects = l;
    }


    /**
     * header has no default value, so it must be set before this is called or trim throws a
     * NullPointerException.
     */
    public void trim(){
	name = name.trim();
	header = header.trim();
    }



    /**
     * Inputs go one per line, while outputs, preconditions and effects each go on a single
     * space-separated line; locals and stochastic effects are left out.
     */
    public String toString(){
	StringBuffer buf = new StringBuffer();
	buf.append(" problem `"+name+"'\n    with inputs: \n");
	for (int i=0;i<inputs.size();i++){
	    buf.append("  "+inputs.get(i).toString()+"\n");
	}

	buf.append("\n    outputs:\n");
	for (int i=0;i<outputs.size();i++){
	    buf.append("  "+outputs.get(i).toString()+" ");
	}

	buf.append("\n    preconditions: ");
	for (int i=0;i<preconds.size();i++){
	    buf.append("  "+preconds.get(i).toString()+" ");
	}
	
	buf.append("\n    effects: ");
	for (int i=0;i<effects.size();i++){
	    buf.append("  "+effects.get(i).toString()+" ");
	}

	buf.append("\n");
	return buf.toString();
    }

}
