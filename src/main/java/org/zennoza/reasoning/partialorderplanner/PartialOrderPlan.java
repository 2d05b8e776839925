package org.zennoza.reasoning.partialorderplanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraint;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;

import salvo.jesus.graph.DirectedEdgeImpl;
import salvo.jesus.graph.DirectedGraph;
import salvo.jesus.graph.DirectedGraphImpl;
import salvo.jesus.graph.GraphAddEdgeEvent;
import salvo.jesus.graph.GraphAddEdgeListener;
import salvo.jesus.graph.Vertex;
import salvo.jesus.graph.VertexImpl;

/**
 * Implementation of a partial order plan.
 * <br>
 * contains a DAG of <code>Action</code>s, and
 * <code>BindingConstraint</code>s, and a set of
 * <code>OpenCondition</code>s.<br>
 * The base case is when there are no open preconditions,
 * and the plan graph is acyclic, since PartialOrderPlans
 * are essentially immutable (ie functional) in nature,
 * this means that making changes to them, creates new
 * plans, rather than changing the current plans in place.
 * <br>
 * Plans can have the following methods called on them:<br>
 * <UL>
 *   <LI><code>addAction(action)</code>: add a new <code>Action</code>
 *   to the plan,
 *   <LI><code>removeOpenCondition(OpenCondition)</code>: remove an open
 *   condition
 *   <LI><code>achievePrecondition(initialState, goal, goalAction,
 *   consequentActionBindings)</code>: add new plans where <code>goal</code>
 *   is achieved by <code>initialState</code>, which leads to
 *   <code>goalAction</code>
 * </UL>
 */
public class PartialOrderPlan extends CachedHashCodeObject {
	/**
	 * A set of actions whose elements have ordereing or
	 * binding constraints
	 */
	public final HashSet actions;
	public final HashSet orderConstraints;
	public final HashSet causalLinks;
	public final HashSet openConditions;
	public BindingConstraints bindingConstraints;
	/**
	 * A plan must have a start and finish action
	 */
	public final Action startA, finishA;
	
	private static Logger logger = PartialOrderPlanner.logger;
	
	public PartialOrderPlan(Action startA, Action finishA) {
		this.actions = new HashSet();
		this.orderConstraints = new HashSet();
		this.causalLinks = new HashSet();
		this.openConditions = new HashSet();
		this.bindingConstraints = new BindingConstraints();
		this.startA = startA;
		this.finishA = finishA;
		this.actions.add(startA);
		this.actions.add(finishA);
	}
	
	/**
	 * copying constructor for extending the plan
	 * @param oldPlan
	 */
	public PartialOrderPlan(PartialOrderPlan oldPlan) {
		// The sets are cloned shallowly, so plans share their element objects but not their
		// collections. The binding constraints are shared by reference, and every method that
		// changes bindings replaces that object with the one returned by addAll, addConstraint or
		// applyBindings.
		this.actions = (HashSet) oldPlan.actions.clone();
		this.orderConstraints = (HashSet) oldPlan.orderConstraints.clone();
		this.causalLinks = (HashSet) oldPlan.causalLinks.clone();
		this.openConditions = (HashSet) oldPlan.openConditions.clone();
		this.bindingConstraints = oldPlan.bindingConstraints;
		this.startA = oldPlan.startA;
		this.finishA = oldPlan.finishA;
	} 

	/**
	 * copying constructor for extending the plan
	 * @param oldPlan
	 */
	private PartialOrderPlan(PartialOrderPlan oldPlan, BindingConstraints constraints) {
		this.actions = (HashSet) oldPlan.actions.clone();
		this.orderConstraints = (HashSet) oldPlan.orderConstraints.clone();
		this.causalLinks = (HashSet) oldPlan.causalLinks.clone();
		this.openConditions = (HashSet) oldPlan.openConditions.clone();
		this.bindingConstraints = constraints;
		this.startA = oldPlan.startA;
		this.finishA = oldPlan.finishA;
		// Adding start and finish again has no effect when they are already present in the cloned
		// set.
		this.actions.add(startA);
		this.actions.add(finishA);
	} 
	
	/**
	 * @return <code>java.util.Set</code>
	 */
	public Set getOrderingConstraints() {
		return (Set) this.orderConstraints.clone();
	}
	
	/**
	 * @return <code>java.util.Set</code>
	 */
	public Set getCausalLinks() {
		return (Set) this.causalLinks.clone();
	}
	
	/**
	 * @return <code>java.util.Set</code>
	 */
	public Set getOpenPreconditions() {
		return (Set) this.openConditions.clone();
	}

	
	/**
	 * The hash combines every component with XOR. Because it is cached, the plan's sets must not
	 * change after the hash has been computed, which is why every change builds a new plan.
	 */
	protected void computeHashCode() {
		this.myhashcode = this.actions.hashCode();
		this.myhashcode ^= orderConstraints.hashCode();
		this.myhashcode ^= causalLinks.hashCode();
		this.myhashcode ^= openConditions.hashCode();
		this.myhashcode ^= bindingConstraints.hashCode();
	}
	
	
	/**
	 * This overload is chosen only when the static argument type is PartialOrderPlan; other
	 * callers go through the Object version below.
	 */
	public boolean equals(PartialOrderPlan p) {
		return ((this.actions.equals(p.actions)) && (this.orderConstraints.equals(p.orderConstraints))
			&& (this.causalLinks.equals(p.causalLinks)) && (this.openConditions.equals(p.openConditions))
			&& (this.bindingConstraints.equals(p.bindingConstraints)));
	}
	
	public boolean equals(Object o) {
		try {
			// A null argument raises NullPointerException here, because it is not caught.
			return this.equals((PartialOrderPlan) o);
		} catch (java.lang.ClassCastException ex) {
			return false;
		}
	}
	
	/**
	 * @return <code>boolean</code>
	 */
	public boolean hasNoOpenConditions() {
		return this.openConditions.isEmpty();
	}
	
	/**
	 * Add a new action to the plan, copies the binding constraints
	 * over from the action (this method is different to <code>achievePrecondition</code>
	 * in that it does not add any <code>CausalLink</code>s).
	 * @param action
	 * @returns <code>PartialOrderPlan</code>
	 */
	public PartialOrderPlan addAction(Action action) {
		// The new action's binding constraints are merged into the plan's constraints before the
		// copy is made.
		PartialOrderPlan result = new PartialOrderPlan(this,this.bindingConstraints.addAll(action.getBindingConstraints()));
		result.actions.add(action);
		return result;		
	}
	
	/**
	 * Add a new ordering constraint to the plan
	 * @param early The earlier action in the ordering
	 * @param late The later action in the ordering
	 */
	public PartialOrderPlan addOrderConstraint(Action early, Action late) {
		return this.addOrderConstraint(new OrderConstraint(early,late));
	}
	
	/**
	 * Add a new ordering constraint to the plan
	 * @param constraint
	 */
	public PartialOrderPlan addOrderConstraint(OrderConstraint constraint) {
		PartialOrderPlan result = new PartialOrderPlan(this);
		logger.info( " adding new order constr " +constraint);
		result.orderConstraints.add(constraint);
		return result;
	}
	
	/**
	 * Add a new causal link to the plan.
	 * @param link
	 */
	public PartialOrderPlan addCausalLink(CausalLink link) {
		PartialOrderPlan result = new PartialOrderPlan(this);
		logger.info(" adding new causal " + link); 
		result.causalLinks.add(link);
		return result;
	}

	/**
	 * @param condition
	 * @return <code>PartialOrderPlan</code> which includes the
	 * open condition condition
	 */
	public PartialOrderPlan addOpenCondition(OpenCondition condition) {
		PartialOrderPlan result = new PartialOrderPlan(this);
		result.openConditions.add(condition);
		return result;
	}
	
	/**
	 * @param conditions
	 * @return PartialOrderPlan which includes the
	 * open conditions of newAction
	 */
	public PartialOrderPlan addAllOpenConditions(Vector conditions, Action newAction) {
		PartialOrderPlan result = new PartialOrderPlan(this);
		Iterator it = conditions.iterator();
		while (it.hasNext()) {
			OpenCondition o = new OpenCondition((Literal) it.next(),newAction);
			logger.info("addding new open cond " + o);
			result.openConditions.add(o);
		}
		return result;
	}

	/**
	 * @param ast1
	 * @param ast2
	 * @return a PartialOrderPlan which includes the binding Constraint of its two arguments
	 */
	public PartialOrderPlan addBindingConstraint(Argument ast1,Argument ast2) {
		return new PartialOrderPlan(this,this.bindingConstraints.addConstraint(ast1,ast2));
	}
	
	/**
	 * @param constraints
	 * @return PartialOrderPlan based on this plan, but with all of the
	 * constraints of the constraints parameter added
	 */
	public PartialOrderPlan addAllConstraints(BindingConstraints constraints) {
		return new PartialOrderPlan(this,this.bindingConstraints.addAll(constraints));
	}

	/**
	 * @return <code>BindingConstraints</code>
	 */
	public BindingConstraints getBindingConstraints() {
		return this.bindingConstraints;
	}
	
	/**
	 * @param action
	 * @return <code>boolean</code>
	 */
	public boolean hasAction(Action action) {
		for (Action o : (HashSet<Action>)actions) {
			if (action.equals(o)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return <code>boolean</code>
	 */
	public boolean hasOrderConstraint(OrderConstraint constraint) {
		return this.orderConstraints.contains(constraint);
	}
	
	/**
	 * @return <code>boolean</code>
	 */
	public boolean hasCausalLink(CausalLink link) {
		return this.causalLinks.contains(link);
	}

	/**
	 * @return <code>boolean</code>
	 */
	public boolean hasBindingConstraint(BindingConstraint constraint) {
		return this.bindingConstraints.getSet().contains(constraint);
	}

	/**
	 * @return <code>boolean</code>
	 */
	public boolean hasOpenCondition(OpenCondition condition) {
		return this.openConditions.contains(condition);
	}

	/**
	 * @return <code>java.util.HashSet</code>
	 */
	public HashSet getActions() {
		return (HashSet) this.actions.clone();
	}

	/**
	 * @return an <code>OpenCondition</code>
	 */
	public OpenCondition getAnOpenCondition() {
		// Callers should check hasNoOpenConditions first; an empty set throws an exception here.
		// The condition returned depends on hash iteration order.
		if (this.openConditions.isEmpty()) {
			throw new IllegalArgumentException("There are no more open preconditions, this plan is complete!");
		}
		return (OpenCondition) this.openConditions.iterator().next();
	}
	
	/**
	 * 
	 * @param condition
	 * @return <code>PartialOrderPlan</code> which has condition
	 * removed
	 */
	public PartialOrderPlan removeOpenCondition(OpenCondition condition) {
		PartialOrderPlan result = new PartialOrderPlan(this);
		result.openConditions.remove(condition);
		return result;
	}
	
	
	/**
	 * Set of new plans by finding an action to achieve the goal
	 * @param initialState the action achieving goal
	 * @param goalAction the descendant of initialState, which has goal
	 * as a precondition
	 * @param goal the precondition that goalAction needs
	 * @param consequentActionBindings the bindings needed for the descendant
	 */
	public Set achievePrecondition(Action initialState, Literal goal, Action goalAction, HashMap consequentActionBindings) {
		// Bindings are applied to a copy of this plan first, so every later step works on the
		// instantiated actions, links and conditions.
		PartialOrderPlan top = (new PartialOrderPlan(this)).applyBindings(consequentActionBindings); // make sure bindings applied already
		HashSet spanplan = new HashSet();
		boolean contains_init_action = false;
		// Membership is tested before bindings are applied to initialState, so an achiever that is
		// already in the plan does not get its preconditions added again as open conditions.
		if (this.actions.contains(initialState)) contains_init_action = true;
		initialState = initialState.applyBindings(consequentActionBindings);
		goal = goal.applyBindings(consequentActionBindings);
		goalAction = goalAction.applyBindings(consequentActionBindings);
		// An achiever whose original name matches the goal action would link the action to itself,
		// so no plans are produced.
		if (initialState.equalsByOriginalName(goalAction)) {
			// a frame-no-op, this is not a new plan...
			return new HashSet();
		}
		PartialOrderPlan result1 = top.addAction(initialState);
		OrderConstraint c =  new OrderConstraint(initialState,goalAction);
		// The order constraint achiever-before-needer is tested for a cycle before it is added; if
		// it would create one, the achiever is rejected and the returned set is empty.
		if (result1.causesConflict(c)) {
			logger.info(" achiever " + initialState + " causes conflict!");
			return new HashSet();
		}
		PartialOrderPlan result2 = result1.addOrderConstraint(c);
		// Every achiever must also come before the finish action.
		PartialOrderPlan result3 = result2.addOrderConstraint(initialState,finishA);
		if (!contains_init_action) result3 = result3.addAllOpenConditions(initialState.copyPreconditions(),initialState);
		// The start action is never ordered after itself; every other achiever is placed after it.
		if (!initialState.equals(startA)) result3 = result3.addOrderConstraint(startA,initialState);
		CausalLink link = new CausalLink(initialState,goalAction,goal);
		result3 = result3.addCausalLink(link);
		// Threats are resolved in two passes: first against existing links that the new achiever
		// might threaten, then for every action that might threaten the new link; each pass can
		// branch into several plans.
		Set result4 = result3.addOrderingsFor(initialState);
		for ( Object o: result4) {
			PartialOrderPlan p = (PartialOrderPlan) o;
			logger.info(" after orderings " + initialState + " " + p);
			Set result5 = p.addOrderingsFor(link);
			spanplan.addAll(result5);
		}
		return spanplan;
	}
	
	/**
	 * Accumulate the constraints necessary to ensure that action i is not in conflict
	 * from link,action using resolveThreats, then add orderings to this
	 */

	public Set addOrderingsFor(Action action) {
		// init holds the alternative plans found so far. Each causal link replaces it with the
		// union of the resolutions of every plan in it, so the result is a set of alternatives and
		// not one merged plan.
		Set init = new HashSet(); // only accumulate affects; not conjunction of them
		Set tembed=new HashSet();
		init.add(this); // trying for conflict-free
		for (CausalLink l : (HashSet<CausalLink>)causalLinks) {
			// An action does not threaten a link it takes part in.
			if (action.equals(l.getNeeder()) || action.equals(l.getAchiever())) continue;
			tembed= new HashSet(); // join
			for (PartialOrderPlan pl: (Set<PartialOrderPlan>)init) {
				tembed.addAll(resolveThreatsToPlans(pl,l,action));  // need to run over all elements
				}
			// If some link leaves no consistent resolution for any plan, init becomes empty, and
			// the empty set is returned.
			init=tembed;
		}
		return init;
	}

	
	
	/**
	 * Accumulate all constraints necessary to ensure that no action is in conflict
	 * from link,action using resolveThreats, then add orderings to this
	 */
	public Set addOrderingsFor(CausalLink link) {
		Set init = new HashSet();
		Set tembed=new HashSet();
		init.add(this);
		for (Action action : (HashSet<Action>) this.actions) {
			// The link's own achiever and needer are skipped for the same reason as in the action
			// version.
			if (action.equals(link.getNeeder()) || action.equals(link.getAchiever())) continue;
			tembed=new HashSet();  // join for this action
			for	(PartialOrderPlan pl : (Set<PartialOrderPlan>)init) {
				tembed.addAll(resolveThreatsToPlans(pl, link,action));
			}	
			init=tembed;
		}

		return init;
	}
	
	

	/**
	 * @param action
	 * @return <code>Set</code> of <code>OrderConstraint</code>s where
	 * the parameter <code>Action</code> is the early elt.
	 */
	
	private Set getOCsFor(Action action) {
		HashSet result = new HashSet();
		for (OrderConstraint oc : (HashSet<OrderConstraint>) this.orderConstraints) {
			if (oc.getEarly().equals(action)) {
				result.add(oc);
			}
		}
		return result;
	}
	
	/**
	 * @param constraint
	 * @return <code>true</code> if constraint would cause
	 * a cycle in the graph, <code>false</code> otherwise
	 */
	public boolean causesConflict(OrderConstraint constraint) {
		// The early action is marked visited first, so the search from the late action reports a
		// conflict when it reaches the early action, and also when it reaches any cycle already in
		// the orderings.
		HashSet visitedNodes = new HashSet();
		visitedNodes.add(constraint.getEarly());
		return inConflict(constraint.getLate(),visitedNodes);
	}

	/**
	 * @param action
	 * @param visitedNodes
	 * @return <code>boolean</code>
	 */
	private boolean inConflict(Action action, HashSet visitedNodes) {
		if (visitedNodes.contains(action)) {
			return true;
		}
		visitedNodes.add(action);
		for (OrderConstraint oc : (Set<OrderConstraint>) this.getOCsFor(action)) {
			// Each branch gets its own copy of the visited set, so this check follows paths and
			// not nodes: two converging paths are not a cycle, but the search can take time
			// exponential in the number of orderings.
			if (inConflict(oc.getLate(),(HashSet) visitedNodes.clone())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param plan
	 * @param link
	 * @return <code>Set</code> of orderings which maintain the validity
	 * of link
	 */
	private HashSet resolveThreatsToPlans(PartialOrderPlan plan, CausalLink link,Action a) {
		HashSet resultPlans = new HashSet();
		// A null result means a does not threaten the link, so the plan is returned unchanged. A
		// non-empty result gives a separating binding resolution as one alternative.
		BindingConstraints resolutionBindings = this.resolveThreats(link,a,plan.bindingConstraints);
		logger.info(a + " causes threads " + resolutionBindings);
		HashMap bindingTable = null;
		if (resolutionBindings == null) {
			resultPlans.add(plan);
			return resultPlans;
		}
		if (!resolutionBindings.isEmpty()) {
			resultPlans.add(plan.addAllConstraints(resolutionBindings));
			// The binding table is built only when resolution bindings exist, and it is also
			// applied to the promotion and demotion plans below.
			bindingTable = resolutionBindings.toBindingTable(plan.getBindingConstraints()).compressBindings(NameGen.getNameGen());
		}
		// Promotion: the threat is moved before the achiever. Demotion: the threat is moved after
		// the needer. Each is kept only if it adds no cycle, so the method can return an empty
		// set.
		OrderConstraint o = new OrderConstraint(a,link.getAchiever());
		if (!plan.causesConflict(o)) {
			PartialOrderPlan resultPlan = plan.addOrderConstraint(o);
			if (bindingTable != null) {
				resultPlan = resultPlan.applyBindings(bindingTable);
			}
			resultPlans.add(resultPlan);
		}
		OrderConstraint oc = new OrderConstraint(link.getNeeder(),a);
		if (!plan.causesConflict(oc)) {
			PartialOrderPlan resultPlan = plan.addOrderConstraint(oc);
			if (bindingTable != null) {
				resultPlan = resultPlan.applyBindings(bindingTable);
			}
			resultPlans.add(resultPlan);
		}
		return resultPlans;
	}
	
	/**
	 * @param link
	 * @param bindings <code>BindingConstraints</code> from plan into
	 * which new bindings can be safely added
	 * @return the <code>BindingConstraints</code> found by the action
	 * for the threat to the link's condition
	 */
	private BindingConstraints resolveThreats(CausalLink link, Action a,BindingConstraints bindings) {
		return a.resolveThreats(link.getCondition(),bindings,null);
	}
	
	/**
	 * 
	 * @param bindingTable
	 * @return a new <code>PartialOrderPlan</code> which
	 * has been instantiated 
	 */
	public PartialOrderPlan applyBindings(HashMap bindingTable) {
		// A fresh plan is built from the start and finish actions with the bindings applied to
		// them, so startA and finishA match their entries in actions.
		PartialOrderPlan result = new PartialOrderPlan(startA.applyBindings(bindingTable),finishA.applyBindings(bindingTable));
		for (Action a : (HashSet<Action>)this.actions) {
			a = a.applyBindings(bindingTable);
			result.actions.add(a);
		}
		for (OrderConstraint oc : (HashSet<OrderConstraint>)this.orderConstraints) {
			oc = oc.applyBindings(bindingTable);
			result.orderConstraints.add(oc);
		}
		for (CausalLink cl : (HashSet<CausalLink>)this.causalLinks) {
			cl = cl.applyBindings(bindingTable);
			result.causalLinks.add(cl);
		}		
		for (OpenCondition oc : (HashSet<OpenCondition>)this.openConditions) {
			oc = oc.applyBindings(bindingTable);
			result.openConditions.add(oc);
		}
		result.bindingConstraints = this.bindingConstraints.applyBindings(bindingTable);
		// Returning this when nothing changed keeps the same object and its cached hash.
		if (result.equals(this)) return this;
		return result;
	}

	public String toString() {
		String result = "Partial Order Plan::\n";
		
		result += "\tActions:{\n"; 
		for (Iterator it = this.actions.iterator(); it.hasNext() ;) {
  		result += "\t\t" + ((Action)it.next()).toLongString() + "\n";
		}
		result += "\t}\n\tOrderings:{\n";
		for (Iterator it = this.orderConstraints.iterator(); it.hasNext() ;) {
  		result += "\t\t" + it.next() + "\n";
		}
		result += "\t}\n\tCausalLinks:{\n";
		for (Iterator it = this.causalLinks.iterator(); it.hasNext() ;) {
  		result += "\t\t" + it.next() + "\n";
		}
		result += "\t}\n\tOpen Conditions:{\n";
		for (Iterator it = this.openConditions.iterator(); it.hasNext() ;) {
  		result += "\t\t" + it.next() + "\n";
		}
		result += "\t}\n\tBinding Constraints:{\n";
		result += this.bindingConstraints;
		return result + "\t}";
	}
	
	private boolean isBefore(Action a, Action b) {
		return orderConstraints.contains(new OrderConstraint(a,b));
	}
	
	private boolean isAfter(Action a, Action b) {
		return orderConstraints.contains(new OrderConstraint(b,a));
	}

	
	/**
	 * @return an <code>ArrayList</code> of <code>Action</code>s
	 * sorted in a linear ordering, according to the plan orderings
	 * via a bubble sort  (move items that, according to the isBefore
	 * relationship, are before each action backwards in the list
	 */
	public ArrayList linearize() {
		HashSet acts = this.actions;
		ArrayList list = new ArrayList(acts);
		Action a, b;
		logger.info("unsorted: ");
		for(int i = 0; i<list.size(); i++)
			logger.info(list.get(i));

		for(int i = 0; i<list.size(); i++) {
			a = (Action)list.get(i);
			for(int j = i+1; j<list.size(); j++) {
				b = (Action)list.get(j);
				// After a swap, the inner loop stops and the same position i is checked again,
				// so each position ends up holding an action that no later action is directly
				// ordered before.
				if(isBefore(b,a)) {
					logger.info("action " + b + " is before " + a);
					list.set(j, a);
					list.set(i, b);
					j = list.size();
					i--;
				}
			}
		}

		logger.info("sorted: ");
		for(int i = 0; i<list.size(); i++)
			logger.info(list.get(i));
		
		return list;
	}
	
	/**
	 * @return a DirectedGraph of the plan
	 * The causalLinks with the type(X,Y) predicate
	 * are used to construct the DirectedGraph
	 */
	public DirectedGraph toGraph(Hashtable typeMappings) {
		String name, type;
		ArrayList l = new ArrayList(this.actions);
		VertexImpl v1;
		DirectedEdgeImpl e;
		Vertex vs, vt;
		Hashtable table = new Hashtable();
		DirectedGraph g = new DirectedGraphImpl();
		
		try {
			for(int i = 0; i<l.size(); i++) {
				name = ((Action)l.get(i)).toString();
				type = name;
				// The vertex type is the part of the action name before the first underscore, and
				// it selects the object stored from typeMappings. Actions with equal names share
				// one vertex.
				String[] s = name.split("_");
				if (s.length>0) type = s[0];
				v1 = new VertexImpl(name);
				v1.setObject(typeMappings.get(type));
				if(!table.containsKey(name)) {
					table.put(name, v1);
					g.add(v1);
				}
			}

			//get all the links
			Literal lit;
			Argument arg;
			for(CausalLink link : (HashSet<CausalLink>) causalLinks) {
				
				lit = link.getCondition();
				name = lit.getPredicate().getName();
				// Only causal links whose predicate is type become edges, and the edge label is
				// the first argument with everything from the first "@" removed, followed by "::"
				// and the second argument.
				if(name.equals("type")) {
					Action src = link.getAchiever();
					Action tgt = link.getNeeder();
					if (!l.contains(src) || !l.contains(tgt)) continue; // end points not included in graph
					
					String vsStr = src.toString();
					String vtStr = tgt.toString();
					vs = (Vertex) table.get(vsStr);
					vt = (Vertex) table.get(vtStr);
					e = new DirectedEdgeImpl(vs, vt);
					e.setFollowVertexLabel(false);
					arg = lit.getArgument(0);
					Argument hLabel = lit.getArgument(1);
					String hL = arg.toString();
					String[] s = hL.split("@");
					if (s.length>0) hL=s[0];
					e.setLabel(hL+"::"+ (hLabel.toString()));
					
					g.getEdges(vs);
					g.addEdge(e);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return g;
	}   
	
	public int getNumCausalLinks() {
		return causalLinks.size();
	}

	/**
	 * Listener for edges added to a graph; ignores the events.
	 */
	private class MyListener implements GraphAddEdgeListener {
		public void edgeAdded(GraphAddEdgeEvent evt) {}
	}
	
}
