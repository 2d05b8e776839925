/*
 * Task subtype that adds nothing beyond the name handling of Task.
 */
package org.zennoza.reasoning.planning;

public class PrimitiveTask extends Task
{
	public PrimitiveTask(String name)
	{
		super(name);
	}
}
