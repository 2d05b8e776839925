package org.zennoza.reasoning.planning;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.zennoza.onto.OntoReasoner;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.partialorderplanner.NameGen;

// this class is immutable

public class LogicSystem
{
	/**
	 * Immutability rests on every change going to a cloned vector. The clone is shallow, so Action
	 * objects are shared.
	 */
	private Vector actions; // all are of class Action
	private OntoReasoner reasoner = null;

	// actionList must be a vector containing only Action objects
	public LogicSystem(Vector actionList)
	{
		actions = (Vector) actionList.clone();
	}

	// actionList must be a vector containing only Action objects
	public LogicSystem(Vector actionList, OntoReasoner reasoner)
	{
		actions = (Vector) actionList.clone();
		this.reasoner = reasoner;
	}

	/**
	 * Returns a new system whose actions have renamed variables, with the same reasoner.
	 */
	public LogicSystem renameActions(NameGen n)
	{
		Vector newActions = new Vector(actions.size());

		Iterator i = actions.iterator();
		while (i.hasNext())
		{
			newActions.add(((Action) i.next()).renameVariables(n));
		}

		return new LogicSystem(newActions, reasoner);
	}

	// add an action and return the resulting system
	public LogicSystem addAction(Action a)
	{
		// Adds to the copy's vector, leaving this system unchanged.
		LogicSystem l = new LogicSystem((Vector) actions.clone(), reasoner);
		l.actions.add(a);
		return l;
	}

	// returns a vector of successor states
	public Vector generateSuccessors(State s)
	{
		// One successor per applicable bound action, so an action that binds in several ways
		// yields several states. Nothing applicable gives an empty vector.
		Vector list = new Vector();

		Iterator iActions = getApplicableActions(s).iterator();

		while (iActions.hasNext())
		{
			// Rewrapping throws IllegalArgumentException if any variable was left free.
			BoundAction a = new BoundAction((Action) iActions.next());
			State s1 = a.applyAction(s);
			list.add(s1);
		}

		return list;
	}

	public Vector getApplicableActions(State s)
	{
		Vector a = new Vector();
		Iterator i = actions.iterator();

		while (i.hasNext())
		{
			Action act = (Action) i.next();

			// Each table is one way the action's preconditions hold in s.
			Iterator i2 = act.bindPreconditionsToState(s, this.reasoner).iterator();
			while (i2.hasNext())
			{
				BindingTable bt = (BindingTable) i2.next();
				HashMap sparse = bt.compressBindings(null);

				// since the BindingsTable is generated from bindLiteral which in turn checks the
				// constraints, it must be safe to assume that the constraints will results in true
				// when applied here, even if there is no stored BindingConstraints to check against
				Action a1 = act.applyBindings(sparse);
				// Throws if the bindings left a variable of the action free.
				BoundAction ba = new BoundAction(a1);

				a.add(ba);
			}
		}
		return a;
	}

	// returns array of arrays of two entries
	// first is Action
	// second is BindingsTable necessary
	// reruns Vector(Object[] {Action,BindingsTable})
	public Vector getAchievingActions(Literal l)
	{
		// Index 0 holds the action with bindings applied, index 1 the table before compressing.
		Vector a = new Vector();
		Iterator i = actions.iterator();

		while (i.hasNext())
		{
			Action act = (Action) i.next();
			Iterator i2 = act.bindPostconditionsToLiteral(l, this.reasoner).iterator();

			while (i2.hasNext())
			{
				Object[] o = new Object[2];
				o[1] = i2.next();
				// o[1] is filled first because o[0] is built from it.
				o[0] = act.applyBindings(((BindingTable) o[1]).compressBindings(null));
				a.add(o);
			}
		}

		return a;
	}

	// Gets all the actions that can be applied to achieve the goal
	// examine the set of actions for actions which unify with a goal
	//returns collection of Object[] {Action, BindingTable}
	private Collection getAchievingActionsBackchaining(Literal goal, BindingConstraints BC, Collection actions)
	{	Collection ret = new Vector();
		Iterator i = actions.iterator();
		while (i.hasNext())
		{
			Action a = (Action) i.next();
			//a currently has: precons and posticons -> unknown bindings/ constraints 
			Iterator i2 = a.bindPostconditionsToLiteral(goal, BC, this.reasoner).iterator();
			//find bindings that make effects of this action unifyable with goal
			
			while (i2.hasNext())
			{   
				Object[] o = new Object[2];
				BindingTable ba = (BindingTable) i2.next();
				o[1] = ba;
				// The action is stored as given; the caller must apply the table itself.
				o[0] = a;
				ret.add(o);
			}
		}
		return ret;
	}

	//gets actions relevent for the unifiable goal
	// returns collection of Object[] {Action, BindingTable}
	private Collection getAchievingActionsBackchainingWithSubsumption(Literal goal, BindingConstraints BC,  Collection actions)
	{   
		Collection ret = new Vector();
		Iterator i = actions.iterator();

		while (i.hasNext())
		{
			Action a = (Action) i.next();
			//a currently has: precons and posticons -> unknown bindings/ constraints 

			Iterator i2 = a.bindPostconditionsToLiteral(goal, BC, this.reasoner).iterator();
			//find bindings that make effects of this action unifyable with goal
			while (i2.hasNext())
			{   
				Object[] o = new Object[2];
				BindingTable ba = (BindingTable) i2.next();
				o[1] = ba;
				o[0] = a;
				ret.add(o);
			}
		}
		return ret;
	}

	// returns collection of Object[] {Action, BindingTable} achieving the goal,
	// taken from the given actions followed by the actions of this system
	public Collection getAchievingActionsPOP(Literal goal, BindingConstraints BC, Set pActions)
	{	
		// Results from pActions come first, then those of this system. Order within pActions
		// follows the Set's iterator.
		Collection ret = this.getAchievingActionsBackchainingWithSubsumption(goal, BC,pActions); //the given actions
		ret.addAll(this.getAchievingActionsBackchainingWithSubsumption(goal, BC, this.actions)); //the actions in this instance
		return ret;
	}

	public OntoReasoner getReasoner()
	{
		return reasoner;
	}

	public String toString()
	{
		String s = "{";

		Iterator i = actions.iterator();
		while (i.hasNext())
		{
			// Actions are joined with no separator.
			s += i.next();
		}

		return s + "}";
	}
}
