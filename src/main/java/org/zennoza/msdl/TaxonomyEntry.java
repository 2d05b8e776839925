package org.zennoza.msdl;

/**
 * A taxonomy entry.
 */
public class TaxonomyEntry {
   /**
    * The URI of the taxonomy.
    */
   public String uri;

   /**
    * The code of the entry.
    */
   public String code;

   /**
    * Trims any leading or trailing whitespace from all entries.
    */
   public void trim() {
      // Both fields must be set, otherwise a NullPointerException is thrown.
      uri = uri.trim();
      code = code.trim();
   }
}
