/*
 * Hands out increasing integers from one shared instance that starts at 1000. reset returns the
 * counter to that start.
 */
package org.zennoza.reasoning.partialorderplanner;

/**
 * A quick and dirty global name generator.
 */
public class NameGen
{
	private int next;
	private int initial;
	private static NameGen theInstance = null;

	private NameGen( int initial )
	{
		next = initial;
		this.initial = initial;
	}    

	public static NameGen getNameGen()
	{
		if( theInstance == null )
			theInstance = new NameGen( 1000 );

		return theInstance;
	}    

	public int getNext()
	{
		return next++;
	}

	public void reset()
	{
		next = initial;
	}

	public Object clone()
	{
		// The copy continues from the current counter but keeps the original start, so reset on it
		// goes back to 1000, not to the counter at copying.
		NameGen g = new NameGen( next );
		g.initial = initial;
		return g;
	}
}
