/*
 * Declares a reasoner contract over an ontology: boolean checks on class membership and subclass
 * relations, telling and untelling individuals given as string descriptions, asserting literals by
 * URI, and querying values and names as strings.
 */
package org.zennoza.onto;

import java.net.URI;

public interface OntoReasoner {

  public boolean hasClass(String problemID, String className);

  public boolean subClassOf(String subClassName, String superClassName);

  public boolean tellIndividual(String individualDescription);

  public boolean untellIndividual(String individualDescription);

  public void assertLiteral(String individualID, URI property, URI literal);

  public String nameOfLastIndividual(String className);
  
  public StringBuffer getProdigyClassTree();

  public String valueOf(String problemID, URI property);
  
  public String valueOf(String problemID, String className);

  public boolean isValid();
}
