package org.zennoza.broker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.zennoza.core.BasicService;
import org.zennoza.graph.AnnotatedEdge;
import org.zennoza.graph.Annotation;

import salvo.jesus.graph.DirectedGraph;
import salvo.jesus.graph.DirectedGraphImpl;
import salvo.jesus.graph.Edge;
import salvo.jesus.graph.Vertex;
import salvo.jesus.graph.VertexImpl;

/**
 * Builds merged service graphs out of sets of path graphs that all start at one initial vertex.
 * The counter and edgeMap fields are shared state, so one instance must not run merge() from
 * several threads at once.
 */
class ServiceMerger extends BasicService {

  private Logger logger = Logger.getLogger("ServiceMerger");
  private String logFileName =
        getSystemProperty("merger.log.file", "MERGER_LOG_FILE");
  private int counter = 0;
  /**
   * Rebuilt on every merge() call. Keys are vertex strings plus annotations, and they stop the
   * same in edge or copied edge from being added twice within one merge.
   */
  private HashMap edgeMap = null;

  public ServiceMerger()  {
    // setup logging
    logger.setLevel((Level) Level.DEBUG);
    FileAppender appender = null;
    try {
      // The file is opened with append false, so every new ServiceMerger truncates the log file.
      // If opening fails, the exception is swallowed and appender stays null before it reaches
      // addAppender.
      appender = new FileAppender(new SimpleLayout(), logFileName, false);
    } catch (Exception e) {}
    logger.addAppender(appender);
  }

  /**
   * Transforms objects into a list.
   * Returns an empty list for null, and a singleton list for objects.
   */
  public static List obj2array(Object obj) {
    // convert to empty list for null
    if (obj == null) {
      return new ArrayList(); // the empty list
    }
    // treat objects as singleton lists
    List list = new ArrayList();
    list.add(obj);
    return list;
  }

  /**
   * Unites two Sets.
   */
  public static Set unite(Set set1, Set set2) {
    Set united = new HashSet(set1);
    united.addAll(set2);
    return united;
  }

  /**
   * Determines whether set1 is a proper subset of set2.
   * set1 and set2 are Sets.
   */
  public boolean subsetNeq(Set set1, Set set2) {
    // The size test makes equal sets return false, so two merges over the same graphs never remove
    // each other.
    return (set1.size() < set2.size())  && set2.containsAll(set1);
  }

  /**
   * Creates the powerset of its argument, which is expected to be a set.
   */
  public static Set powerSet(Set set) {
    // Elements that are not Sets are wrapped as singleton sets, so the result is a set of unions
    // of the elements rather than a set of subsets of the original set.
    Object objs[] = set.toArray();
    // in case of non-Set Objects convert to Set
    for (int i = 0; i<objs.length; i++)
      if (objs[i] instanceof Set)
        continue;
      else
        objs[i] = new HashSet(obj2array(objs[i]));
    // the powerset, initially without any element
    Set pSet = null;
    switch (objs.length) {
      // only the empty set
    case 0:
      // Holds only the empty set. With zero elements the power set has exactly one member.
      pSet = new HashSet(obj2array(new HashSet()));
      break;
      // two sets: the empty set and the set itself
    case 1:
      pSet = new HashSet();
      pSet.add(new HashSet());
      // Adds the set itself, not its wrapped element. For {a} the result is {{}, {a}}, with a left
      // unwrapped.
      pSet.add(set);
      break;
      // the recursion base
    case 2:
      // Starts from the empty set, then adds each element and their union. For two elements this
      // gives four members.
      pSet = new HashSet(obj2array(new HashSet()));
      pSet.add(objs[0]);
      pSet.add(objs[1]);
      pSet.add(unite((Set)objs[0], (Set)objs[1]));
      break;
      // compute recursively
    default:
    {
      // The last element is held back. The power set of the first n-1 elements is computed
      // recursively, and a second copy with the last element united into each member is added.
      // With 3 elements this gives 4 + 4 = 8 members.
      Object objsLessOne[] = new Object[objs.length - 1];
      System.arraycopy(objs, 0, objsLessOne, 0, objsLessOne.length);
      // set before the last element
      List pseList = new ArrayList();
      for (int i = 0; i<objsLessOne.length; i++)  {
        pseList.add(objsLessOne[i]);
      }
      // The array goes through a fresh HashSet, so the order of the remaining elements depends on
      // hashing and may differ from objs. Equal elements collapse into one.
      Set pSetLessOne = powerSet(new HashSet(pseList));
      // pSet is a superset of pSetLessOne
      pSet = new HashSet(pSetLessOne);
      // add last element to all sets of pSetLessOne and add them too
      for (Iterator setIter = pSetLessOne.iterator(); setIter.hasNext(); )  {
        Set member = (Set)setIter.next();
        pSet.add(unite((Set)objs[objsLessOne.length], member));
        pSet.add(objs[objsLessOne.length]);
      }
      // add the last element of objs (all by itself)
      pSet.add(objs[objsLessOne.length]);
    }
    }
    return pSet;
  }

  /**
   * Return a list of sinks of an n-ary tree. A sink is a node without
   * outgoing edges.
   * @param graph <code>DirectedGraph</code>.
   * @return list A <code>List</code> of sinks of the input tree.
   */
  public List sinks(DirectedGraph graph) {
    List sinks = new ArrayList();
    Set allV = graph.getVertexSet();
    Iterator iter = allV.iterator();
    while (iter.hasNext()) {
      Vertex tmp = (Vertex) iter.next();
      List outgoing = graph.getOutgoingEdges(tmp);
      if (outgoing.isEmpty())
        sinks.add(tmp);
    }
    return sinks;
  }

  // picks an element of sets (returns null for the empty set)
  private Object pick(Set sets) {
    // Returns the first element in iteration order. For a HashSet that element is arbitrary but
    // fixed until the set changes.
    for (Iterator setIter = sets.iterator(); setIter.hasNext(); ) {
      return (setIter.next());
    }
    return null;
  }

  /**
   * Compose input graphs to more complicated graphs. The result is a
   * set of graphs that model all possible combinations of input graphs
   * starting in an initial node.
   * @param g <code>Set</code> of all graphs.
   * @param initial The initial node the graphs build on.
   * @return mergeGraphs <code>Set</code> of result graphs.
   */
  public Set compose(Set g, Vertex initial) {
    // compute the power-set of the set of graphs
    Set paths = powerSet(g);
    // construct a set of (merged) paths, and their GGCCSs
    Set pathsGGCCses = new HashSet();
    // The power set grows as 2^n, so the number of input graphs must stay small.
    for (Iterator iter = paths.iterator(); iter.hasNext();) {
      Set path = (Set)iter.next();
      // discard the empty set
      if (path.isEmpty())  continue;
      // compute GGCCS of the paths of one set pathGGCCS is a graph
      DirectedGraph pathGGCCS = gccs(path,initial);
      // A library failure in gccs aborts the whole composition, and the method returns null
      // instead of a partial set.
      if (pathGGCCS == null)
        return null;
      // add the initial set of the merge to the set of merges,
      // if the GCCS is not empty
      if (pathGGCCS.getVerticesCount() > 1)
        pathsGGCCses.add(new MSet(path, pathGGCCS));
    }
    // remove those paths/graphs already contained within another
    Set powerPaths = powerSet(pathsGGCCses);
    // Only the two-element subsets are used. The walk compares every pair of merges and keeps
    // those whose graph set is not a proper subset of another.
    for (Iterator iter = powerPaths.iterator(); iter.hasNext(); ) {
      Set member = (Set)iter.next();
      if (member.size()==2) {
        Object underTest[] = member.toArray();
        MSet set0 = (MSet) underTest[0];
        MSet set1 = (MSet) underTest[1];
        if (subsetNeq(set0.getGraphs(), set1.getGraphs()))
          pathsGGCCses.remove(set0);
        if (subsetNeq(set1.getGraphs(), set0.getGraphs()))
          pathsGGCCses.remove(set1);
      }
    }
    // merge paths in the set
    Set mergeGraphs = new HashSet();
    for (Iterator iter = pathsGGCCses.iterator(); iter.hasNext();) {
      MSet merge = (MSet)iter.next();
      // merge a merge
      DirectedGraph merged = merge(merge);
      mergeGraphs.add(merged);
    }
    // return the set of result graphs
    return mergeGraphs;
  }

  /**
   * Returns the greatest common connecting component of the set of
   * input graphs.
   * @param g <code>Set</code> Set of graphs which form the GGCC.
   * @param initial The initial node the graphs build on.
   * @return DirectedGraph The GCC, or null if the graph library fails.
   */
  public DirectedGraph gccs(Set g, Vertex initial) {
    DirectedGraph gccs = new DirectedGraphImpl();
    // try / catch for JESUS exceptions
    try {
      // The result always holds initial, so a count of 1 in compose() means nothing is shared
      // beyond the start.
      gccs.add(initial);
      // if no path, gccs is only initial
      if (g.isEmpty())
        return gccs;
      // pick an arbitrary graph to build paths on
      DirectedGraph pick = (DirectedGraph) pick(g);
      // the other graphs of the set
      Set restGraphs = new HashSet(g);
      // With a single graph the result is just initial. A lone graph therefore never yields a
      // merge in compose().
      restGraphs.remove(pick);
      // if there is no rest, all paths are the same
      if (restGraphs.isEmpty())
        return gccs;
      /*
       * Nodes are either included in every graph or not added.  This
       * guarantees the gccs is a path/tree (if all input graphs are).
       * To do this, the inputvalue of included must be an initial
       * node.
       */
      Set parentNodes = new HashSet();
      parentNodes.add(initial);
      // any vertex reachable in one set of the same label in all
      // graphs is added to gccs
      do  {
        // Breadth-first over layers: each pass grows only from the vertices added in the previous
        // pass, and the loop ends when a layer adds nothing.
        Set wGrowing = parentNodes;
        parentNodes = new HashSet();
        // forAll vertices of parentNodes
        for (Iterator vIter = wGrowing.iterator(); vIter.hasNext();)  {
          Vertex vertex = (Vertex)vIter.next();
          // Nothing is expanded from an End vertex, although the End child check below already
          // keeps End out of the result.
          if (vertex.getLabel().equals("End"))
            continue;
          List outgoing = pick.getOutgoingEdges(vertex);
          // these vertices are children of vertex
          List vertices = new ArrayList();
          for (Iterator oIter = outgoing.iterator(); oIter.hasNext();) {
            Edge edge = (Edge)oIter.next();
            Vertex child = edge.getVertexB();
            // check for a loop;
            // loops of lengths 1 are fixed points, which are not checked here
            // but they should be removed in paths passed on to ggccs
            if (pick.lengthOfLongestPath(vertex,child) > 1)
              continue;
            // the end node is never taken into the gccs
            if (child.getLabel().equals("End"))  continue;
            vertices.add(child);
          }
          for (Iterator cIter = vertices.iterator(); cIter.hasNext();) {
            Vertex child = (Vertex)cIter.next();
            boolean all = true;
            // check that same edge exists in all graphs
            for (Iterator pathIter = restGraphs.iterator();
                           pathIter.hasNext() && all==true; ) {
              DirectedGraph path = (DirectedGraph)pathIter.next();
              // does path contain child?
              Set vs = path.getVertexSet();
              // A child must appear in every other graph and be joined by the same vertex pair
              // there, so the result holds only vertices and edges shared by all graphs.
              if (!vs.contains(child))
                all = false;
              // does path contain similar edge?
              Edge edge = path.getEdge(vertex,child);
              if (edge == null)  all = false;
            } // foreach restGraph
            // add vertex to gccs
            if (all == true)  {
              gccs.add(child);
              gccs.addEdge(pick.getEdge(vertex,child));
              parentNodes.add(child);
            }
            // next child
          } // foreach child
          // next vertex in wGrowing
        } // foreach vertex
      } while (!parentNodes.isEmpty());
      // return the gccs
      return gccs;
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Merges graphs developed out of path set. Paths consist of sets of graphs
   * and their GGCCS. This GGCCS serves as the initial graph that merged parts
   * are added to.
   * @param merge <code>MSet</code> holding the graphs and their GGCCS.
   * @return The merged graph.
   */
  public DirectedGraph merge(MSet merge) {
    // get the necessary objects
    edgeMap = new HashMap();
    Set graphs = merge.getGraphs();
    DirectedGraph ggccs = merge.getGgccs();
    // add choice nodes for every sink contained within the GGCCS
    int choiceCount = 1;
    Set blockedEdges = new HashSet();
    // Sinks are taken before any choice vertices are added, so the new choice vertices, which are
    // sinks themselves, do not get choices of their own.
    List ggccsSinks = sinks(ggccs);
    // i) determine the sinks
    try    {
      Set sharedEdges = new HashSet(ggccs.getEdgeSet());
      for (Iterator sinkIter = ggccsSinks.iterator(); sinkIter.hasNext();) {
        // for each sink do
        Vertex sink = (Vertex)sinkIter.next();
        Vertex choice = new VertexImpl();
        // Choice labels are numbered from 1 within each merge() call, so labels repeat across
        // different merged graphs.
        choice.setLabel(new StringBuffer().append("Choice")
                                  .append(choiceCount++).toString());
        ggccs.add(choice);
        for (Iterator graphIter = graphs.iterator(); graphIter.hasNext();) {
          DirectedGraph graph = (DirectedGraph)graphIter.next();
          // find the outgoing vertices for the sink
          List sinkOutgoing = graph.getOutgoingEdges(sink);
          for (Iterator iter = sinkOutgoing.iterator(); iter.hasNext(); ) {
            AnnotatedEdge edge = (AnnotatedEdge)iter.next();
            // check that the vertex is not in a cycle
            if (graph.lengthOfLongestPath(sink,edge.getVertexB())>1)
              continue;
            // ii) get labels of current edge
            Annotation ann = (Annotation)edge.getAnnotation();
            String inAnn = ann.getSource();
            // iii) add edge from ggccs sink through choice to
            // graphs[x]outgoing vertex
            // add graphs[x]outgoing vertex to the ggccs
            Vertex outNode = edge.getVertexB();
            ggccs.add(outNode);
            AnnotatedEdge inEdge;
            // create in and out edges (look them up in the edgeMap)
            // in edge: label in0
            // out edge: keeps the annotation of the original edge
            // check if the in edge created earlier in the edgeMap
            String key = new StringBuffer().append(sink.toString())
                                 .append(choice).append(inAnn).append("in0").toString();
            // The original edge is blocked so the graph copy step below does not add it a second
            // time.
            blockedEdges.add(edge);
            if (edgeMap.containsKey(key))
              inEdge = (AnnotatedEdge) edgeMap.get(key);
            else {
              inEdge = new AnnotatedEdge(sink, choice,
                                                            new Annotation(inAnn,"in0"));
              edgeMap.put(key,inEdge);
              ggccs.addEdge(inEdge);
            }
            String outKey = new StringBuffer().append(choice.toString())
                                 .append(outNode).append(inAnn).append(ann.getTarget()).toString();
            if (!edgeMap.containsKey(outKey)) {
              AnnotatedEdge outEdge = new AnnotatedEdge(choice, outNode, ann);
              edgeMap.put(outKey,outEdge);
              ggccs.addEdge(outEdge);
            }
            // next vertex in sinkOutgoing
          }
          // next graph
        }
        // next sink
      }
      // iv) merge graphs one at a time into ggccs:
      // copy all vertices different from the end node in the graph but
      // not in the ggccs
      // counter is used to get non-equal names even in multiple
      // calls of merge() and to allow for multiple Instances in one
      // call
      counter = 1;
      for (Iterator graphIter = graphs.iterator(); graphIter.hasNext();) {
        DirectedGraph graph = (DirectedGraph)graphIter.next();
        Set vertices = new HashSet(graph.getVertexSet());
        // find the end node
        Vertex endNode = null;
        for (Iterator vIter = vertices.iterator(); vIter.hasNext();) {
          Vertex endCandidate = (Vertex)vIter.next();
          if (endCandidate.getLabel().equals("End"))
            endNode = endCandidate;
        }
        // remove all vertices contained in ggccs to prevent diagramm from getting circular or
        // multigraphs
        vertices.removeAll(ggccs.getVertexSet());
        // the end node is shared instead of copied
        if (vertices.remove(endNode))
          ggccs.add(endNode);
        Set graphEdges = new HashSet(graph.getEdgeSet());
        // remove edges already in ggccs
        graphEdges.removeAll(blockedEdges);
        for (Iterator eIter = graphEdges.iterator(); eIter.hasNext();) {
          Edge edge = (Edge)eIter.next();
          Set ggccsVertices = ggccs.getVertexSet();
          if (ggccsVertices.contains(edge.getVertexA())
              && ggccsVertices.contains(edge.getVertexB())
              && sharedEdges.contains(ggccs.getEdge(edge.getVertexA(), edge.getVertexB())))
            eIter.remove();
        }
        // copy edges and vertices
        HashMap map = copyNodes(vertices);
        Set newEdges = modifyEdges(graphEdges, map);
        // populate ggccs with new vertices
        HashSet mapValues = new HashSet(map.values());
        for (Iterator vIter = mapValues.iterator(); vIter.hasNext();) {
          Vertex vertex  = (Vertex)vIter.next();
          ggccs.add(vertex);
        }
        for (Iterator eIter = newEdges.iterator(); eIter.hasNext();) {
          AnnotatedEdge edge = (AnnotatedEdge)eIter.next();
          Vertex nodeA = edge.getVertexA();
          Vertex nodeB = edge.getVertexB();
          Annotation ann = edge.getAnnotation();
          // create unique id for every edge
          String inAnn = ann.getSource();
          String outAnn = ann.getTarget();
          String id = new StringBuffer().append(nodeA.toString())
                                 .append(nodeB).append(inAnn).append(outAnn).toString();
          // add edge only if it isn't already in the ggccs
          if (!edgeMap.containsKey(id)) {
            edgeMap.put(id,edge);
            ggccs.addEdge(edge);
          }
        }
      }
      // end foreach
    }
    catch (Exception e) {
      // Failures are printed and the partly merged graph is still returned.
      System.out.println(e);
      e.printStackTrace();
    }
    // v) return the merged graph
    return ggccs;
  }

  /**
   * Copies the annotated edges of a set, redirecting their ends to the
   * copied vertices given in the map. Ends without a copy are kept.
   * @param edges <code>Set</code> of edges to copy.
   * @param oVertices The <code>HashMap</code> mapping from old vertices to new vertices.
   * @return The <code>Set</code> of copied edges.
   */
  public Set modifyEdges(Set edges, HashMap oVertices) {
    Set result = new HashSet();
    Iterator edgeIter = edges.iterator();
    while (edgeIter.hasNext()) {
      Object object = edgeIter.next();
      // Edges that are not AnnotatedEdge are dropped silently.
      if (object instanceof AnnotatedEdge) {
        AnnotatedEdge edge = (AnnotatedEdge) object;
        Vertex nodeA = edge.getVertexA();
        Vertex nodeB = edge.getVertexB();
        Vertex newA = (Vertex) oVertices.get(nodeA);
        Vertex newB = (Vertex) oVertices.get(nodeB);
        // use old nodes if no new nodes given
        if (newA != null)
          nodeA = newA;
        if (newB != null)
          nodeB = newB;
        Edge newEdge = new AnnotatedEdge(nodeA,nodeB,
                                         (Annotation)edge.getAnnotation());
        // Labels are copied explicitly instead of being taken from the new vertex labels, which
        // carry numeric suffixes.
        newEdge.setFollowVertexLabel(false);
        newEdge.setLabel(edge.getLabel());
        result.add(newEdge);
      }
    }
    return result;
  }

  /**
   * Copy every vertex of a set and map the originals to their copies.
   * @param mvertices The <code>Set</code> of vertices to copy.
   * @return The map from the original vertices to their new
   * counterparts.
   */
  public HashMap copyNodes(Set mvertices)  {
    // copy vertices and map the copies to the originals
    HashMap copies = new HashMap();
    Set vertices = new HashSet(mvertices);
    for (Iterator vIter = vertices.iterator(); vIter.hasNext();) {
      Vertex v = (Vertex)vIter.next();
      Vertex newV = new VertexImpl();
      // change label to make unique
      newV.setLabel(new StringBuffer().append(v.getLabel())
                             .append(counter++).toString());
      copies.put(v,newV);
    }
    return (copies);
  }

  /**
   * Used for testing purposes in isolation from the merger module.
   */
    public static void main(String argv[]) throws Exception  {
      // Output files are written under the mathserv.home system property. If it is unset, the path
      // starts with "null".
      String base = System.getProperty("mathserv.home");
      ServiceMerger merger = new ServiceMerger();
      DirectedGraph pathTreeA = new DirectedGraphImpl();
      DirectedGraph pathTreeB = new DirectedGraphImpl();
      DirectedGraph pathTreeC = new DirectedGraphImpl();

      Vertex inp = new VertexImpl();
      inp.setLabel("Start");
      Vertex outp = new VertexImpl();
      outp.setLabel("End");
      Vertex tramp = new VertexImpl();
      tramp.setLabel("TrampCNF");
      Vertex otter = new VertexImpl();
      otter.setLabel("Otter");
      Vertex spass = new VertexImpl();
      spass.setLabel("SPASS");
      Vertex ep = new VertexImpl();
      ep.setLabel("Ep");
      Vertex otterfier = new VertexImpl();
      otterfier.setLabel("Otterfier");
      Vertex nd4fof = new VertexImpl();
      nd4fof.setLabel("NDforFOF");

      Vertex ho2fo = new VertexImpl();
      ho2fo.setLabel("HO2FO");

      AnnotatedEdge inpTramp = new AnnotatedEdge(inp,tramp,new Annotation("fof","fof"));
      AnnotatedEdge inpNd=new AnnotatedEdge(inp,nd4fof,new Annotation("fof","fof"));
      AnnotatedEdge trampOtter = new AnnotatedEdge(tramp,otter,new Annotation("cnf","tstp"));
      AnnotatedEdge trampSpass = new AnnotatedEdge(tramp,spass,new Annotation("cnf","tstp"));
      AnnotatedEdge trampEp = new AnnotatedEdge(tramp,ep,new Annotation("cnf","tstp"));
      AnnotatedEdge trampNd = new AnnotatedEdge(tramp,nd4fof,new Annotation("delta","delta"));
      AnnotatedEdge otternd = new AnnotatedEdge(otter,nd4fof,new Annotation("res","res"));
      AnnotatedEdge epOtterfier = new AnnotatedEdge(ep,otterfier,new Annotation("res","oldres"));
      AnnotatedEdge spassOtterfier = new AnnotatedEdge(spass,otterfier,new Annotation("res","oldres"));
      AnnotatedEdge otterfierNd = new AnnotatedEdge(otterfier,nd4fof,new Annotation("newres","res"));
      AnnotatedEdge nd2outp = new AnnotatedEdge(nd4fof,outp,new Annotation("ndpr","ndpr"));
      AnnotatedEdge inpHo = new AnnotatedEdge(inp,ho2fo,new Annotation("ho","ho"));
      AnnotatedEdge ho2Tramp = new AnnotatedEdge(ho2fo,tramp,new Annotation("fo","fo"));

      pathTreeA.add(inp);
      pathTreeA.add(outp);
      pathTreeA.add(tramp);
      pathTreeA.add(otter);
      pathTreeA.add(nd4fof);

      pathTreeB.add(inp);
      pathTreeB.add(outp);
      pathTreeB.add(tramp);
      pathTreeB.add(spass);
      pathTreeB.add(otterfier);
      pathTreeB.add(nd4fof);

      pathTreeC.add(inp);
      pathTreeC.add(outp);
      pathTreeC.add(tramp);
      pathTreeC.add(ep);
      pathTreeC.add(otterfier);
      pathTreeC.add(nd4fof);

      pathTreeA.addEdge(inpTramp);
      pathTreeB.addEdge(inpTramp);
      pathTreeC.addEdge(inpTramp);

      pathTreeA.addEdge(inpNd);
      pathTreeA.addEdge(trampOtter);
      pathTreeA.addEdge(trampNd);
      pathTreeA.addEdge(otternd);
      pathTreeA.addEdge(nd2outp);

      pathTreeB.addEdge(inpNd);
      pathTreeB.addEdge(trampSpass);
      pathTreeB.addEdge(trampNd);
      pathTreeB.addEdge(spassOtterfier);
      pathTreeB.addEdge(otterfierNd);
      pathTreeB.addEdge(nd2outp);

      pathTreeC.addEdge(inpNd);
      pathTreeC.addEdge(trampEp);
      pathTreeC.addEdge(trampNd);
      pathTreeC.addEdge(epOtterfier);
      pathTreeC.addEdge(otterfierNd);
      pathTreeC.addEdge(nd2outp);

      Set set = new HashSet();
      set.add(pathTreeA);
      set.add(pathTreeB);
      set.add(pathTreeC);
      Set planSet = merger.compose(set,inp);

      int counter = 1;
      for (Iterator iter = planSet.iterator(); iter.hasNext();)  {
        DirectedGraph plan = (DirectedGraph) iter.next();
        System.out.println(new StringBuffer().append("merge-graph: ").append(plan).toString());
        String dgraph = ServicePlanner.graph2Dot(plan);
        merger.writeFile(new StringBuffer().append(base).append("/etc/data/graph/graph").append(counter)
                                   .append(".dot").toString(),dgraph);
        counter++;
      }
    } // end main

  /**
   * Pairs a set of graphs with the shared component built from them. It is an inner class, so it
   * cannot be created without a ServiceMerger instance.
   */
  public class MSet {
    private Set graphs = null;
    private DirectedGraph ggccs = null;
    public MSet(Set g, DirectedGraph c)  {
      graphs = g;
      ggccs = c;
    }
    /**
     * Both fields stay null, so the getters return null until the other constructor is used.
     */
    public MSet()  {
      this(null,null);
    }
    public DirectedGraph getGgccs()  {
      return ggccs;
    }
    public Set getGraphs()  {
      return graphs;
    }
  } // end MSet
}
