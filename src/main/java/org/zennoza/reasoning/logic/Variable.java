/*
 * Argument that reports itself as a variable and can carry an optional type string, which stays
 * null unless the two-argument constructor sets it.
 */
package org.zennoza.reasoning.logic;

public class Variable extends Argument
{
    private String type = null;

    public Variable( String n ) {
        super( n );
    }
    public Variable( String n, String t ) {
        super( n );
        type = t;
    }
   
    public String toString() {
        return super.toString();
    }

    public boolean isVariable() {
	return true;
    }

    public String getType() {
	return type;
    }

    public boolean equals( Variable var )
    {
	return super.equals( (Argument)var );
    }

    /**
     * Only Variable instances can be equal here; any other object returns false.
     */
    public boolean equals( Object o ) {
	try {
	    return equals( (Variable)o );
	}
	catch (ClassCastException e) {
	    return false;
	}
    }


	/**
	 * The new variable has the given name and no type.
	 */
	public Variable rename(String string) {
		return new Variable(string);
	}

	/**
	 * Replaces any "@" suffix of the name with "@" followed by the given number.
	 */
	public Variable rename(int matchNumber) {
		// Only the text before the first @ is kept, e.g. x@2 with 5 gives x@5, and x with 5 also
		// gives x@5.
		String oldName = this.getName();
		String [] parts = oldName.split("@");
		if (parts.length > 0) {
			oldName = parts[0];
		}
		
		return rename(oldName + "@" + matchNumber);
	}
}
