// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.translation.omdoc;

import edu.cmu.apros.proof.Proof;
import nu.xom.Attribute;
import nu.xom.Element;

/**
 * Writes a Proof as an OMDoc &lt;proof for="assertion name"&gt; element: one &lt;derive&gt; per step,
 * holding the step's formula (as text, in a CMP) and a &lt;method&gt; naming its rule, with one
 * &lt;premise&gt; per earlier step it uses. The last step is marked type="conclusion".
 */
public class OmdocRenderer {
  private static final String OMDOC_NS = "http://omdoc.org/ns";
  private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

  public OmdocRenderer() {}

  public Element getElement(Proof proof) {
    Element p = new Element("proof", OMDOC_NS);
    p.addAttribute(new Attribute("for", proof.getAssertionName() == null ? "" : proof.getAssertionName()));
    int n = proof.getSteps().size();
    for (int i = 0; i < n; i++) {
      Proof.Step s = proof.getSteps().get(i);
      Element d = new Element("derive", OMDOC_NS);
      d.addAttribute(new Attribute("xml:id", XML_NS, "step" + s.id));
      if (i == n - 1) d.addAttribute(new Attribute("type", "conclusion"));
      Element cmp = new Element("CMP", OMDOC_NS);
      cmp.appendChild(s.formula);
      d.appendChild(cmp);
      Element method = new Element("method", OMDOC_NS);
      method.addAttribute(new Attribute("xref", s.rule));
      for (String parent : s.parents) {
        Element premise = new Element("premise", OMDOC_NS);
        premise.addAttribute(new Attribute("xref", "#step" + parent));
        method.appendChild(premise);
      }
      d.appendChild(method);
      p.appendChild(d);
    }
    return p;
  }
}
