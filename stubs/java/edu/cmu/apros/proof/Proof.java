// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.proof;

import edu.cmu.apros.proof.rule.RuleException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A proof of an assertion, found by the E prover: the steps of E's proof object, each a formula with
 * the rule (E's inference) that derives it and the earlier steps it uses. The last step is the
 * contradiction (empty clause) that refutes the negated goal.
 */
public class Proof {
  private static final Pattern NUMBER = Pattern.compile("\\b\\d+\\b");

  /** One derivation step. */
  public static final class Step {
    public final String id, formula, rule;
    public final List<String> parents;

    Step(String id, String formula, String rule, List<String> parents) {
      this.id = id;
      this.formula = formula;
      this.rule = rule;
      this.parents = parents;
    }
  }

  private final String assertionName;
  private final List<Step> steps = new ArrayList<Step>();

  /** Reads E's proof lines ("id : role : formula : justification [: annotation]"). */
  public Proof(String assertionName, List<String> eProofLines) {
    this.assertionName = assertionName;
    for (String line : eProofLines) {
      String[] p = line.trim().split(" : ");
      if (p.length < 4) continue;
      String just = p[3];
      int paren = just.indexOf('(');
      List<String> parents = new ArrayList<String>();
      Matcher m = NUMBER.matcher(just.replaceAll("\"[^\"]*\"", ""));
      while (m.find()) parents.add(m.group());
      steps.add(new Step(p[0], p[2], paren < 0 ? just : just.substring(0, paren), parents));
    }
  }

  public String getAssertionName() { return assertionName; }

  public List<Step> getSteps() { return Collections.unmodifiableList(steps); }

  /** Checks that every step uses only earlier steps and that the last one is the contradiction. */
  public void check() throws RuleException {
    if (steps.isEmpty()) throw new RuleException("the proof has no steps");
    List<String> seen = new ArrayList<String>();
    for (Step s : steps) {
      for (String parent : s.parents)
        if (!seen.contains(parent))
          throw new RuleException("step " + s.id + " (" + s.rule + ") uses step " + parent + ", which does not come before it");
      seen.add(s.id);
    }
    String last = steps.get(steps.size() - 1).formula;
    if (!last.equals("[]") && !last.equals("$false"))
      throw new RuleException("the proof ends in " + last + ", not in a contradiction");
  }
}
