/*
 * Pairs a URI with a code string; trim requires both to be non-null.
 */
package org.zennoza.serv;

public class TaxonomyEntry {

    public String uri;
    public String code;

    public TaxonomyEntry(String u, String c) {
	uri = u;
	code = c;
    }
    
    public void trim(){
	uri = uri.trim();
	code = code.trim();
    }

}
