/*
 * Search node that carries a partial order plan. Equality and the hash combine the base node's own
 * checks with the plan, so two nodes match only when both agree.
 */
package org.zennoza.reasoning.partialorderplanner;

import org.zennoza.reasoning.search.Node;

public class POPNode extends Node
{
	private final PartialOrderPlan plan;
	
	public POPNode(int id, PartialOrderPlan plan)
	{
		super(id);
		this.plan = plan;
	}
	
	public PartialOrderPlan getPlan()
	{
		return plan;
	}
	
	public int hashCode()
	{
		// XOR of the base hash and the plan hash, consistent with equals, which checks both.
		return super.hashCode()^plan.hashCode();
	}
	
	public boolean equals(POPNode partialOrderPlanNode)
	{
		return super.equals(partialOrderPlanNode) && plan.equals(partialOrderPlanNode.plan);
	}
	
	/**
	 * The Object overload casts and delegates; any other type gives false.
	 */
	public boolean equals(Object object)
	{
		try
		{
			return equals((POPNode)object);
		}
		catch(ClassCastException e)
		{
			return false;
		}
	}
	
	public String toString()
	{
		return super.toString()+", plan: "+plan;
	}
}
