/*
 * Named logic symbol whose equality, ordering and hash code all come from its non-null name, so
 * equal symbols sort together and hash alike.
 */
package org.zennoza.reasoning.logic;

public class Symbol extends CachedHashCodeObject implements Comparable
{
    private String name;

    public Symbol( String theName )
    {
        if( theName == null ) {
            throw new IllegalArgumentException( "Symbol with null name" );
        }
        name = theName;
    }

    public String toString() {
        return name; 
    }

    public boolean equals( Symbol s )
    {
	// based on String.equals():
	return name.equals( s.name );
    }

    public boolean equals( Object o )
    {
	try {
	    return equals( (Symbol)o );
	}
	catch (ClassCastException e) {
	    return false;
	}
    }

    public String getName() {
	return name;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o)
    {
        // A non-Symbol argument throws ClassCastException.
        Symbol end = ((Symbol) o);
        return name.compareTo(end.name);
    }

    /**
     * Fills the myhashcode field inherited from CachedHashCodeObject with the name's hash.
     */
    protected void computeHashCode() {
	myhashcode = name.hashCode();
    }
}
