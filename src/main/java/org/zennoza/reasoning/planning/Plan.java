/*
 * Ordered sequence of actions that is never changed in place. Each add returns a new Plan built on
 * a shallow copy of the list, leaving the receiver as it was.
 */
package org.zennoza.reasoning.planning;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class Plan implements Serializable{
	private Vector list;

	public Plan()
	{
		list = new Vector();
	}

	public Plan(Plan p)
	{
		list = (Vector) p.list.clone();
	}

	public Plan addActionToEnd(Action a)
	{
		Plan p = new Plan(this);
		p.list.add(a);
		return p;
	}

	/**
	 * The new action comes first, followed by this plan's actions in their existing order.
	 */
	public Plan addActionToFront(Action a)
	{
		Plan p = new Plan();
		p.list.add(a);
		p.list.addAll(list);
		return p;
	}

	public Iterator iterator()
	{
		return list.iterator();
	}

	public String toString()
	{
		String s = "";

		Iterator i = list.iterator();
		while (i.hasNext())
		{
			Action a = (Action) i.next();
			s += a + "\n";
		}

		return s;
	}
}
