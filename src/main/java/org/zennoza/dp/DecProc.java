package org.zennoza.dp;

import java.io.File;

import org.zennoza.mg.ModelChecker;

/**
 * Common code for all decision procedure services: a problem is decided the
 * way a model generator checks it, by the procedure's
 * {@link #callDecProc}, and the result is an individual of class
 * <CODE>DecProcResult</CODE> with status Satisfiable, Unsatisfiable or
 * Unknown.
 */
public class DecProc extends ModelChecker {

    /**
     * Name of the decision method's concept.
     */
    public String methodConcept;

    public DecProc() {
        // Results built by findModel are individuals of DecProcResult, the class that
        // decideProblem promises to return.
        resultConcept = "DecProcResult";
    }

    /**
     * Calls the external decision procedure on the given problem.
     * This is just a do-nothing method, you have to 'override' it.
     * @return <CODE>{ status, output or null, text message or null }</CODE>
     */
    public String[] callDecProc(File inFile, String inputFormat, int timeLimit, String options) throws Exception {
        return new String[] { "Failure", null, "Please override method DecProc.callDecProc()." };
    }

    /**
     * Routes the model checker's call to callDecProc, so a subclass overrides callDecProc only;
     * outFormat is not passed on.
     */
    public String[] callMC(File inFile, String inFormat, String outFormat, int timeLimit, String options) throws Exception {
        return callDecProc(inFile, inFormat, timeLimit, options);
    }

    /**
     * Decides the problem in the OWL description within the time in the
     * time individual.
     * @return an XML description of an OWL individual of class <CODE>DecProcResult</CODE>
     */
    public String decideProblem(String owlProblem, String timeIndividual) {
        // Same result as findModel. Unless callDecProc is overridden, the status comes back as
        // Failure with the "override" message.
        return findModel(owlProblem, timeIndividual);
    }
}
