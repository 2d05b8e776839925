/*
 * Named symbol used as an action's task. rename appends an underscore and a generated suffix, and
 * equalsByOriginalName strips such a suffix to compare base names.
 */
package org.zennoza.reasoning.planning;

import org.zennoza.reasoning.logic.Symbol;
import org.zennoza.reasoning.partialorderplanner.NameGen;

public class Task extends Symbol
{
	public Task(String taskName)
	{
		super(taskName);
	}

	public boolean equals(Task t)
	{
		return super.equals(t);
	}

	public boolean equals(Object t)
	{
		try
		{
			return equals((Task) t);
		}
		catch (ClassCastException e)
		{
			return false;
		}
	}

	// compares only the part of the names before the first "_"
	public boolean equalsByOriginalName(Task t)
	{
		String s = getName();
		// Example: "move_3" is reduced to "move", while a name with no underscore is kept whole.
		String[] parts = s.split("_");
		if (parts.length > 1)
		{
			s = parts[0];
		}

		String name1 = s;

		s = t.getName();
		parts = s.split("_");
		String name2;
		if (parts.length > 1)
		{
			name2 = parts[0];
		}
		else
		{
			name2 = t.getName();
		}

		return name1.equals(name2);
	}
	
	public Task rename(NameGen n)
	{
		return new Task(getName() + "_" + n.getNext());
	}
}
