/*
 * Mutable container for one reasoning problem: raw lists of Input and Output objects,
 * preconditions and postconditions, plus a name and header. The lists start empty and callers fill
 * them through addInput, addOutput and setPreconds, or through the public fields directly. Lookups
 * go by index or by exact name, and trim normalises names before the problem is used.
 */
package org.zennoza.msdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zennoza.serv.Input;
import org.zennoza.serv.Output;

/**
 * A reasoning problem with its inputs, outputs,
 * pre-conditions and post-conditions.
 */
public class ReasoningProblem {

    /** ID of the problem */
    public String name = "";
    /**
     * Null until assigned from outside; trim dereferences it, so it must be set before trim is
     * called.
     */
    public String header;

    /** Inputs of the problem */
    public List inputs;

    /** Outputs of the problem */
    public List outputs;

    /**
     * The constructor does not create this map, so getLocals returns null until someone assigns
     * it.
     */
    public HashMap locals;
    public List preconds;

    /**
     * Both stay null after construction; no method here assigns them.
     */
    public List staticPreconds = null;  //Pre-conditions
    public List dynamicPreconds = null; //Pre-conditions

    public List postconds;  //Post-conditions

    public ReasoningProblem() {
        inputs = new ArrayList();
        outputs = new ArrayList();

        preconds = new ArrayList();

        dynamicPreconds = null;

        postconds = new ArrayList();
    }

    public void addInput (Input in) {
        inputs.add(in);
    }
    public void addOutput (Output out) {
        outputs.add(out);
    }

    /**
     * Returns the name of this reasoning problem.
     */
    public String getName () {
        return name;
    }

    public List getInputs(){
        return inputs;
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside the list, and ClassCastException if a
     * non-Input element was put into the public list.
     */
    public Input getInput(int i){
        return (Input)inputs.get(i);
    }
    /**
     * Matches with case-sensitive equals, returns the first input that matches, and returns null
     * when none does.
     */
    public Input getInput(String name){
        for(int i=0; i<inputs.size(); i++){
            Input input = (Input) inputs.get(i);
            if(input.getName().equals(name))  return input;
        }
        return null;
    }
    public List getOutputs(){
        return outputs;
    }
    public Output getOutput(int i){
        return (Output)outputs.get(i);
    }
    public Output getOutput(String name){
        for(int i=0; i<outputs.size(); i++){
            Output out = (Output) outputs.get(i);
            if(out.getName().equals(name))  return out;
        }
        return null;
    }
    public List getPreconds(){
        return preconds;
    }

    public HashMap getLocals(){
        return locals;
    }

    public List getStaticPreconds(){
        return preconds;
    }


    public List getPostconds(){
        return postconds;
    }

    
    /**
     * The given list itself is stored, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public void setPreconds(ArrayList prec){
    	this.preconds = prec;
    }

    /**
     * Only the name, header, inputs and outputs are trimmed; the conditions are left as they are.
     */
    public void trim () {

        this.name = this.name.trim();
        this.header = this.header.trim();

        for(int i=0; i<inputs.size(); i++) {
            Input in = (Input) inputs.get(i);
            in.trim();
        }

        for(int i=0; i<outputs.size(); i++) {
            Output out = (Output) outputs.get(i);
            out.trim();
        }
    }

    /**
     * Returns a string representation of this problem.
     */
    public String toString () {

        StringBuffer sb = new StringBuffer();

        sb.append(
                " problem `" + name + "'\n"
                        + "    with inputs: \n"
        );
        // Each input goes on its own line, while outputs, preconditions and effects are joined by
        // spaces on one line each.
        for(int i = 0; i < inputs.size(); i ++)   sb.append("  " +  inputs.get(i).toString() + "\n");
        sb.append("\n" + "    outputs:\n");
        for(int i = 0; i < outputs.size(); i ++)   sb.append("  " +  outputs.get(i).toString() + " ");
        sb.append("\n" + "    preconditions: ");
        for(int i = 0; i < preconds.size(); i ++)   sb.append("  " +  preconds.get(i).toString() + " ");
        sb.append("\n" + "    effects: ");
        for(int i = 0; i < postconds.size(); i ++)   sb.append("  " +  postconds.get(i).toString() + " ");

        sb.append("\n");
        return sb.toString();
    }



}
