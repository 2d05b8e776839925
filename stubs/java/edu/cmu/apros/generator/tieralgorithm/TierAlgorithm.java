// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.generator.tieralgorithm;

import edu.cmu.apros.language.AtomicFormula;
import edu.cmu.apros.language.ComplexTerm;
import edu.cmu.apros.language.Existential;
import edu.cmu.apros.language.Formula;
import edu.cmu.apros.language.Term;
import edu.cmu.apros.language.Universal;
import edu.cmu.apros.language.Variable;
import edu.cmu.apros.proof.Proof;
import edu.cmu.apros.theory.Assertion;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proof search for an assertion, run in a thread of its own. The search is handed on to the E prover
 * (the "eprover" program): the assertion is written as a TPTP FOF problem (premises as axioms, the
 * goal as the conjecture) and E is run with "--auto --tstp-in -s --proof-object". A proof is found
 * when E answers "# SZS status Theorem" (or ContradictoryAxioms); the Proof holds E's proof object.
 * Any other answer leaves isProofFound() false.
 */
public class TierAlgorithm {
  private final boolean verbose;
  private Assertion assertion;
  private volatile boolean proofFound;
  private volatile boolean stopRequested;
  private volatile Proof proof;
  private volatile Process process;
  private Map<String, String> variableNames;

  /** @param verbose when true, E's problem and answer are printed to standard output */
  public TierAlgorithm(boolean verbose) {
    this.verbose = verbose;
  }

  public void initialize(Assertion assertion) {
    this.assertion = assertion;
    proofFound = false;
    stopRequested = false;
    proof = null;
  }

  /** Starts the search in the background; isProofFound() tells when it has succeeded. */
  public void start() {
    Thread t = new Thread(this::search, "TierAlgorithm");
    t.setDaemon(true);
    t.start();
  }

  public boolean isProofFound() { return proofFound; }

  public Proof getProof() { return proof; }

  /** Stops the search, ending E if it still runs. */
  public synchronized void requestStop() {
    stopRequested = true;
    Process p = process;
    if (p != null) p.destroy();
  }

  private void search() {
    File problem = null;
    try {
      problem = File.createTempFile("apros", ".p");
      String tptp = toTptp(assertion);
      Files.write(problem.toPath(), tptp.getBytes(StandardCharsets.UTF_8));
      if (verbose) System.out.print(tptp);
      ProcessBuilder pb = new ProcessBuilder("eprover", "--auto", "--tstp-in", "-s", "--proof-object", problem.getPath());
      pb.redirectErrorStream(true);
      synchronized (this) {
        if (stopRequested) return;
        process = pb.start();
      }
      String status = null;
      List<String> proofLines = new ArrayList<String>();
      boolean inProof = false;
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
      for (String line; (line = in.readLine()) != null; ) {
        if (verbose) System.out.println(line);
        if (line.startsWith("# SZS status ")) status = line.substring(13).trim().split("\\s+")[0];
        else if (line.startsWith("# SZS output start")) inProof = true;
        else if (line.startsWith("# SZS output end")) inProof = false;
        else if (inProof) proofLines.add(line);
      }
      process.waitFor();
      if (!stopRequested && ("Theorem".equals(status) || "ContradictoryAxioms".equals(status))) {
        proof = new Proof(assertion.getName(), proofLines);
        proofFound = true;
      }
    } catch (Exception e) {
      if (!stopRequested) e.printStackTrace();
    } finally {
      if (problem != null) problem.delete();
    }
  }

  private String toTptp(Assertion a) {
    variableNames = new HashMap<String, String>();
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < a.getNumPremises(); i++)
      b.append("fof(premise").append(i).append(", axiom, ").append(formula(a.getPremise(i))).append(").\n");
    return b.append("fof(goal, conjecture, ").append(formula(a.getGoal())).append(").\n").toString();
  }

  private String formula(Formula f) {
    switch (f.getType()) {
      case ATOMIC:
        AtomicFormula af = (AtomicFormula) f;
        String r = af.getRelationSymbol();
        if (r.equals("=") && af.getNumTerms() == 2) return "(" + term(af.getTerm(0)) + " = " + term(af.getTerm(1)) + ")";
        Term[] args = new Term[af.getNumTerms()];
        for (int i = 0; i < args.length; i++) args[i] = af.getTerm(i);
        return applied(r.equals("$true") || r.equals("$false") ? r : quote(r), args);
      case NEGATION: return "~" + formula(f.getSubformula(0));
      case CONJUNCTION: return "(" + formula(f.getSubformula(0)) + " & " + formula(f.getSubformula(1)) + ")";
      case DISJUNCTION: return "(" + formula(f.getSubformula(0)) + " | " + formula(f.getSubformula(1)) + ")";
      case IMPLICATION: return "(" + formula(f.getSubformula(0)) + " => " + formula(f.getSubformula(1)) + ")";
      case UNIVERSAL: return "(! [" + variable(((Universal) f).getVariable()) + "] : " + formula(f.getSubformula(0)) + ")";
      default: return "(? [" + variable(((Existential) f).getVariable()) + "] : " + formula(f.getSubformula(0)) + ")";
    }
  }

  private String term(Term t) {
    if (t instanceof Variable) return variable((Variable) t);
    if (!(t instanceof ComplexTerm)) return quote(t.getSymbol());
    ComplexTerm ct = (ComplexTerm) t;
    Term[] args = new Term[ct.getNumSubterms()];
    for (int i = 0; i < args.length; i++) args[i] = ct.getSubterm(i);
    return applied(quote(ct.getSymbol()), args);
  }

  private String applied(String symbol, Term[] args) {
    StringBuilder b = new StringBuilder(symbol);
    for (int i = 0; i < args.length; i++) b.append(i == 0 ? "(" : ",").append(term(args[i]));
    return args.length == 0 ? symbol : b.append(")").toString();
  }

  /** Each variable name gets its own TPTP variable X0, X1, ... */
  private String variable(Variable v) {
    String n = variableNames.get(v.getSymbol());
    if (n == null) variableNames.put(v.getSymbol(), n = "X" + variableNames.size());
    return n;
  }

  private static String quote(String symbol) {
    return "'" + symbol.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }
}
