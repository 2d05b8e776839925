package org.zennoza.reasoning.partialorderplanner;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.zennoza.core.BasicService;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.State;
import org.zennoza.reasoning.planning.Task;
import org.zennoza.reasoning.search.Queue;

/**
 * Plans by searching over partial-order plans: a node's plan is expanded by closing one open
 * condition, children that still have open conditions go back on the fringe, and complete plans
 * are returned one at a time.
 */
public class PartialOrderPlanner extends BasicService {
	public static Logger logger =
		Logger.getLogger(PartialOrderPlanner.class);
	private static String logFileName =
	    getSystemProperty(
	        "pop.log.file", 
	        "POP_LOG_FILE"
	        );
	
	private LogicSystem system;
	private Action startA;
	private Action finishA;
	
	private POPNode root;
	Queue fringe = new Queue();
	int numGenerated = 1;
	int numFullPlans = 1;
	int maxFullPlans = 100;

	private SearchTree searchTree = null;
	
	public PartialOrderPlanner(LogicSystem system,
							   State initialState,
							   State goalLiterals) {
		this.system = system;
		this.root = new POPNode(0,createInitialPlan(initialState, goalLiterals));
		// Logging is switched off here, so the appender below receives nothing unless the level is
		// raised elsewhere.
		logger.setLevel(Level.OFF);
		FileAppender appender = null;
		if (!logger.getAllAppenders().hasMoreElements()) {
		try	{
		    // The log file is opened in overwrite mode, so the first planner in a process truncates
		    // the previous log.
		    appender = new FileAppender(new SimpleLayout(), logFileName, false);
		} catch (Exception e) { }
		logger.addAppender(appender);
		}
    }

	

	public void setSearchTree(SearchTree searchTree)	{
	    this.searchTree = searchTree;
	}
	/**
	 * 
	 * @param maxPlans The number of solution plans this POP will return before "removing" all elements from the Queue.
	 */
    public void setMaxPlans(int maxPlans)	{
        maxFullPlans = maxPlans;
    }
	/**
	 * Start has no preconditions and posts the initial state; Finish posts nothing and requires
	 * the goals, so every goal becomes an open condition of Finish.
	 */
	private PartialOrderPlan createInitialPlan(State initialState,
	                                           State goalLiterals) {
		//Build conditionless actions representing the initial and goal states
		Literal[] initialStateLits = new Literal[initialState.getLiteralsCount()];
		Literal[] goalStateLits = new Literal[goalLiterals.getLiteralsCount()];
		
		startA = new Action(
				new Task("Start"), 
				new Literal[]{},
				initialState.copyLiteralsInto(initialStateLits),
				new BindingConstraints());
		
		finishA = new Action(
				new Task("Finish"), 
				goalLiterals.copyLiteralsInto(goalStateLits), 
				new Literal[]{},
				new BindingConstraints());
		
		//Initial plan only has an ordering constraint between startA ad finishA
		PartialOrderPlan pop = 
			new PartialOrderPlan(startA, finishA).addOrderConstraint(
					new OrderConstraint(startA, finishA));
		
		//Add all the open preconditions of finishA to the new plan
		for (int i=0; i < finishA.getNumPreconditions(); i++) {
			pop = pop.addOpenCondition(
					new OpenCondition(finishA.getPrecondition(i), finishA));
		}
		
		logger.info("POPner: initial Plan: \n" + pop + "\n");
		return pop;
	}
	
	/**
	 * Interactive choice: reads one ASCII digit plus two more bytes (the line ending) from
	 * standard input, so only indices 0 to 9 are reachable; for example typing "3" then Enter
	 * selects the fourth condition.
	 */
	public OpenCondition chooseOpenCondition(PartialOrderPlan plan) {
		logger.info("Choose an open precondition");
		Vector conds = new Vector(plan.getOpenPreconditions());
		int i = 0;
		Iterator it = conds.iterator();
		while (it.hasNext()) {
			logger.info(i + ": " + it.next());
			++i;
		}
		try {
			int a = System.in.read();
			System.in.read();
			System.in.read();
			Collection ret = new Vector(1);
			// Any bad input, such as a non-digit or an out-of-range index, throws and falls
			// through to return null.
			return (OpenCondition) conds.get(a - (byte)'0');
		}
		catch (Exception e) {
			logger.info(e);
		}
		return null;
	}
	
	/**
	 * Same interactive digit selection as chooseOpenCondition, returning the chosen action/binding
	 * pair wrapped in a one-element collection, or null on bad input.
	 */
	private Collection chooseAchievingAction(Collection actionBindings) {
		logger.info("Choose an achieving action");
		Vector pairs = new Vector(actionBindings);
		int i = 0;
		Iterator it = pairs.iterator();
		while (it.hasNext()) {
			logger.info(i + ": " + ((Action)(((Object[])it.next())[0])).toMediumString());
			++i;
		}
		try {
			int a = System.in.read();
			System.in.read();
			System.in.read();
			Collection ret = new Vector(1);
			ret.add(pairs.get(a - (byte)'0'));
			return ret;
		}
		catch (Exception e) {
			logger.info(e);
		}
		return null;
	}
	
	public POPNode getRoot() {
		return root;
	}
	
	/**
	 * Returns the set of successor plans for one open condition; an empty set means no action can
	 * achieve it, so this branch is a dead end.
	 */
	public Set expandPlan(PartialOrderPlan plan) {
		//1. Choose a single open precondition
		OpenCondition openCond = plan.getAnOpenCondition();
		PartialOrderPlan reducedPlan = plan.removeOpenCondition(openCond);

		//2. Choose any action to satisfy the open condition
		HashSet acts = reducedPlan.getActions();
		Literal condition = openCond.getCondition();
		if (searchTree != null) searchTree.addNode(plan,condition);

    	// Actions are renamed with fresh names before matching so that new action instances do not
    	// clash with those already in the plan.
    	system = system.renameActions(NameGen.getNameGen());
		Collection ret = 
		    system.getAchievingActionsPOP(condition, reducedPlan.getBindingConstraints(), acts);

		//3. Return a commitPlan for every pre-existing and newly found action satisfying the 
		//open condition.
		Set nodeSet = new HashSet();
		BindingTable bt;
		HashMap bindings;
		Action ac;
		Iterator it = ret.iterator();
		while (it.hasNext()) {
			// Each result is an Object[] pair: the achieving Action at index 0 and its
			// BindingTable at index 1.
			Object[] pair = (Object[])it.next();
			bt = (BindingTable)pair[1];
			bindings = bt.compressBindings(NameGen.getNameGen());
			ac = (Action)pair[0];

		    Set commitPlans = reducedPlan.achievePrecondition(ac, condition, openCond.getOwner(), bindings);
		    nodeSet.addAll(commitPlans);
		    if (null != searchTree)	addSearchTreeNodes(plan, commitPlans, openCond, ac);
		}
		
		return nodeSet;
	}

	private void addSearchTreeNodes(PartialOrderPlan plan, Set nodeSet, OpenCondition openCond, Action ac)	{
		
		// No successor plans for this action: the tree records it under the condition and marks it
		// as a dead end.
		if(nodeSet.size()==0)	{
		    searchTree.addNode(openCond.getCondition(),ac);
		    searchTree.addNode(ac,"DeadEnd");
		}
		
		Iterator cpIt = nodeSet.iterator();
		
		while(cpIt.hasNext())	{
            searchTree.addNode(openCond.getCondition(), ac, (PartialOrderPlan)cpIt.next());
		}
	}
	
	/**
	 * Expands one fringe node and returns the first complete plan among its children, or null when
	 * none is complete, which makes the callers loop again.
	 */
	public PartialOrderPlan generateNext() {
		try {
		POPNode node = (POPNode)fringe.getNext();
		// Name generation restarts whenever the root is expanded, so a fresh search reuses the
		// same variable names.
		if (node.equals(root)) NameGen.getNameGen().reset();
		Set nextNodes = expandPlan(node.getPlan());
		PartialOrderPlan nextPlan;
		PartialOrderPlan result = null;
		
		numGenerated += nextNodes.size();
		
		Iterator nodeIt = nextNodes.iterator();
		while (nodeIt.hasNext()) {
			nextPlan = (PartialOrderPlan)nodeIt.next();
			// Once more than 1000 plans have been generated, the next child is returned even if it
			// still has open conditions.
			if (numGenerated > 1000) return nextPlan;
			
			if (nextPlan.hasNoOpenConditions()) {
				if (result == null) {
					numFullPlans += 1;
					result = nextPlan;
				}
			}
			else {
				// Children that are not complete go on the fringe one level deeper than their
				// parent.
				fringe.addToFringe(new POPNode(node.getDepth() + 1, nextPlan));
			}
			}
		if (result != null) {
			//Enough complete plans found: drop the rest of the fringe
			if (numFullPlans > maxFullPlans) fringe = new Queue();
			return result;
		}
		return null;
		} 
		catch (Exception e)	{
		    e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Resets the fringe so the search starts again from the root; numGenerated and numFullPlans
	 * are not reset.
	 */
	public PartialOrderPlan generatePlan() {
		fringe = new Queue();

		//1. Put the root in the fringe
		fringe.addToFringe(root);
		//2. As long as there are nodes on the fringe, continue looking for plans
		while (fringe.hasNext()) {
			//Retrieve the next plan to be expanded
		    PartialOrderPlan result = this.generateNext();
		    if (null != result)	{
				return result;
		    }
		}
		return null;
	}
	
	/**
	 * Returns the next plan found on the fringe. The fringe must already have 
	 * been initialized by calling generatePlan at least once before calling this
	 * method.
	 */
	public PartialOrderPlan generateNextPlan() {
		//As long as there are nodes on the fringe, continue looking for plans
		while (fringe.hasNext()) {
		    PartialOrderPlan check = this.generateNext();
		    if (null != check)	return check;
		}
		return null;
	}
}
