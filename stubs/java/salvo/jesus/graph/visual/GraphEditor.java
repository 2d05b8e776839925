// Stand-in for OpenJGraph, written for this project: only what the project calls.
package salvo.jesus.graph.visual;

import java.awt.BorderLayout;
import javax.swing.*;
import salvo.jesus.graph.Edge;
import salvo.jesus.graph.Graph;
import salvo.jesus.graph.Vertex;

/** A panel that lists the vertices and edges of its visual graph as text (no drawing, no editing). */
public class GraphEditor extends JPanel {
  private final JTextArea text = new JTextArea();

  /**
   * OpenJGraph's GraphEditor draws the graph and lets the user edit it; this stub only fills a
   * read-only text area.
   */
  public GraphEditor() {
    super(new BorderLayout());
    text.setEditable(false);
    add(new JScrollPane(text), BorderLayout.CENTER);
  }

  /** Shows the graph the visual graph holds at the time of this call. */
  public void setVisualGraph(VisualGraph visualGraph) {
    Graph g = visualGraph == null ? null : visualGraph.getGraph();
    StringBuilder sb = new StringBuilder();
    if (g != null) {
      sb.append("Vertices:\n");
      for (Vertex v : g.getVertexSet()) sb.append("  ").append(v.getLabel()).append('\n');
      sb.append("Edges:\n");
      for (Edge e : g.getEdgeSet())
        sb.append("  ").append(e.getVertexA().getLabel()).append(" -> ").append(e.getVertexB().getLabel())
          .append("  ").append(e.getLabel()).append('\n');
    }
    text.setText(sb.toString());
  }
}
