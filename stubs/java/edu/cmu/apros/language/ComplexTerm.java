// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

import java.util.List;

/** A function symbol applied to subterms. */
public class ComplexTerm extends Term {
  private final Term[] subterms;

  public ComplexTerm(String symbol, List<Term> subterms) {
    super(symbol);
    this.subterms = subterms.toArray(new Term[0]);
  }

  public int getNumSubterms() { return subterms.length; }

  public Term getSubterm(int i) { return subterms[i]; }

  public String toString() { return applied(getSymbol(), subterms); }

  static String applied(String symbol, Term[] args) {
    if (args.length == 0) return symbol;
    StringBuilder b = new StringBuilder(symbol).append('(');
    for (int i = 0; i < args.length; i++) b.append(i > 0 ? "," : "").append(args[i]);
    return b.append(')').toString();
  }
}
