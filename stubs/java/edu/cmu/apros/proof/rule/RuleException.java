// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.proof.rule;

/** A proof step that does not follow by its rule from what comes before it. */
public class RuleException extends Exception {
  public RuleException(String message) { super(message); }
}
