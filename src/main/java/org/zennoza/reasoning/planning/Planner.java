/*
 * Contract for components that build a Plan from an initial state and a target state.
 */
package org.zennoza.reasoning.planning;

public interface Planner
{
	public Plan generatePlan(State initiialState, State finalState);
}
