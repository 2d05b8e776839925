// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** A term: a variable, a constant or a function symbol applied to terms. */
public abstract class Term {
  private final String symbol;

  protected Term(String symbol) { this.symbol = symbol; }

  public String getSymbol() { return symbol; }

  /** The kind of term, by its class name. */
  public String getType() { return getClass().getSimpleName(); }

  public String toString() { return symbol; }
}
