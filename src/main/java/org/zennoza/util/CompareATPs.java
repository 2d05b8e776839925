/*
 * Reads one performance file per prover and parses its SPC lines into per-prover maps of rounded
 * percentage score and integer cost. It then renders a comparison table, as an HTML page in
 * compare or a LaTeX tabular in compareTex, with one row per SPC and the best prover in each row
 * marked. Both methods repeat the same parsing and best-prover selection over the static arrays
 * filled in the static block. main runs only the LaTeX variant and writes its result to a file.
 * Any exception is printed and makes the method return null, while a malformed data line ends the
 * whole JVM.
 */
package org.zennoza.util;

import java.io.File;
import java.util.Hashtable;

import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

/**
 * Builds HTML and LaTeX tables comparing prover performance per SPC
 * from TPTP performance data.
 */
public class CompareATPs extends BasicService {

  private Quoter quoter;
    
  private static String xmlBase;
  
  private static OWLJDom owlJDom;
  
  private static String sep;

    /**
     * Appended to each prover name after a hyphen to form the data file name, so vampire is read
     * from vampire-600.
     */
    private static int time;
    
    /**
     * This order fixes the column order of both tables and the index of each scores and costs map.
     * The LaTeX header hard-codes six prover columns in this order, so adding a prover also means
     * editing that header.
     */
    private static String[] provers;

    /**
     * spcs, texSpcs and texNums are parallel arrays of 21 entries each; compareTex reads texSpcs
     * and texNums at the index of spcs, so an entry added to one must be added to all three in the
     * same position.
     */
    private static String[] spcs;

    private static String[] texSpcs;

    /**
     * Printed verbatim in the No. Probs column of the LaTeX row with the same index; compare does
     * not use it.
     */
    private static int[] texNums;
    
    /**
     * Rows whose SPC appears here are shown in red in HTML and with a bold name in LaTeX.
     */
    private static String[] cascSpcs;
    
  static {
    xmlBase = "http://www.tptp.org/Problems#";
    owlJDom = OWLJDom.getInstance();
    sep = File.separator;
    time = 600;
    provers = new String[] {"dctp", "e", "paradox", "spass", "vampire", "waldmeister"};
     spcs = new String[] {"FOF_CSA_EPR", "FOF_CSA_RFO", "FOF_SAT_EPR", "FOF_SAT_RFO", "FOF_NKC_EPR", "FOF_NKC_RFO_EQU", "FOF_NKC_RFO_NEQ", "FOF_NKS_NUN_EPR", "FOF_NKS_NUN_RFO_NEQ", 
                          "FOF_NKS_NUN_RFO_EQU", "CNF_NKS_EPR", "CNF_NKS_RFO_NEQ_NHN", "CNF_SAT_EPR", "CNF_SAT_RFO_NEQ", "CNF_SAT_RFO_EQU_NUE", "CNF_SAT_RFO_PEQ_UEQ", "CNF_NKS_RFO_NEQ_HRN", "CNF_NKS_RFO_SEQ_HRN", "CNF_NKS_RFO_SEQ_NHN", "CNF_NKS_RFO_PEQ_NUE", "CNF_NKS_RFO_PEQ_UEQ"};
     texSpcs = new String[] {"FOF\\_CSA\\_EPR", "FOF\\_CSA\\_RFO", "FOF\\_SAT\\_EPR", "FOF\\_SAT\\_RFO", "FOF\\_NKC\\_EPR", "FOF\\_NKC\\_RFO\\_EQU", "FOF\\_NKC\\_RFO\\_NEQ", "FOF\\_NKS\\_NUN\\_EPR", "FOF\\_NKS\\_NUN\\_RFO\\_NEQ",
     "FOF\\_NKS\\_NUN\\_RFO\\_EQU", "CNF\\_NKS\\_EPR", "CNF\\_NKS\\_RFO\\_NEQ\\_NHN", "CNF\\_SAT\\_EPR", "CNF\\_SAT\\_RFO\\_NEQ", "CNF\\_SAT\\_RFO\\_EQU\\_NUE", "CNF\\_SAT\\_RFO\\_PEQ\\_UEQ", "CNF\\_NKS\\_RFO\\_NEQ\\_HRN", "CNF\\_NKS\\_RFO\\_SEQ\\_HRN", "CNF\\_NKS\\_RFO\\_SEQ\\_NHN", "CNF\\_NKS\\_RFO\\_PEQ\\_NUE", "CNF\\_NKS\\_RFO\\_PEQ\\_UEQ"};
    texNums = new int[] {321, 46, 48, 17, 504, 1231, 39, 116, 1, 0, 480, 543, 221, 276, 224, 94, 462, 391, 1816, 417, 765};
    cascSpcs = new String[] {"CNF_NKS_RFO_PEQ_NUE", "CNF_NKS_EPR", "CNF_NKS_RFO_NEQ_NHN", "CNF_NKS_RFO_PEQ_UEQ", "CNF_NKS_RFO_SEQ_NHN", "FOF_NKC_RFO_NEQ", "FOF_NKC_RFO_EQU"};
  }

  public CompareATPs() {
    this.quoter = new Quoter();
  }


 public String compare() {
    // One map per prover, indexed like provers, from SPC name to a Float percent and to an Integer
    // cost.
    Hashtable[] scores = new Hashtable[provers.length];
    Hashtable[] costs = new Hashtable[provers.length];
    try {
      for (int p = 0; p < provers.length; p++) {
        String data = this.readFile(this.msHome + this.sep + "thirdParty" + this.sep + "TPTPWorld" + this.sep + "performance" + this.sep + "2006"
                                    + this.sep + provers[p] + "-" + time);
        String[] lines = data.split("\n");
        System.out.println("data " + data);
        scores[p] = new Hashtable();
        costs[p] = new Hashtable();
        if (lines.length > 0) {
          String header = lines[0];
          for (int l = 1; l < lines.length; l++) {
            System.out.println("line " + lines[l]);
            String fields[] = lines[l].split(" ");
            // A line with fewer than three fields, including a blank line, which splits into one
            // empty field, ends the program with status 1 instead of being skipped.
            if (fields.length > 2) {
              String spc = fields[0];
              // A non-numeric field throws NumberFormatException, which the outer catch turns into
              // a null result.
              Float rate = new Float(fields[1]);
              Float costValue = new Float(fields[2]);
              // The cost is truncated, not rounded: 12.9 becomes 12.
              Integer costInt = new Integer(costValue.intValue());
              // The rate is scaled to a whole percent: 0.456 gives round(45.6) = 46, stored as
              // 46.0.
              Float percent = new Float(Math.round(rate.floatValue() * 100.0f));
              // If an SPC occurs twice in one file, the later line overwrites the earlier one.
              scores[p].put(spc, percent);
              costs[p].put(spc, costInt);
            } else {
              System.out.println("invalid entry " + lines[l]);
              System.exit(1);
            }
          }
        }
      }
      StringBuffer buffer = new StringBuffer();
      buffer.append("<html><head><meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\"><title></title></head><body>");
      buffer.append("This table has been generated automatically from TPTP performance data. Table rows in red indicate SPCs populated by CASC-20 problems. Bold figures indicate the best prover in an SPC.");
      buffer.append("<font size=-1><table style=\"width: 100%; text-align: left;\" border=\"1\" cellpadding=\"2\"cellspacing=\"2\"><tbody>");
      buffer.append("<tr>");
      buffer.append("<td>");
      buffer.append("SPC");
      buffer.append("</td>");
      for (int p = 0; p < provers.length; p++) {
        buffer.append("<td>");
        buffer.append(provers[p]);
        buffer.append("</td>");
      }
      buffer.append("<td>");
      buffer.append("Best");
      buffer.append("</td>");
      buffer.append("</tr>");
      // Rows follow the order of spcs, not file order; SPCs present in a file but absent from spcs
      // are never shown.
      for (int spcIndex = 0; spcIndex < spcs.length; spcIndex++) {
        
        int casc = 0;
        // Sets casc to 1 if this SPC is listed in cascSpcs.
        for (int cascIndex = 0; cascIndex < cascSpcs.length; cascIndex++) {
          if (casc == 0 && spcs[spcIndex].equals(cascSpcs[cascIndex])) {
            casc = 1;
          }
        }
        
        buffer.append("<tr>");
        buffer.append("<td>");
        if (casc != 0) {
          buffer.append("<font color=\"red\">");
        }
        buffer.append(spcs[spcIndex]);
        if (casc != 0) {
          buffer.append("</font>");
        }
        buffer.append("</td>");
        // Because bestRate starts at 0, a row where every rate is 0 keeps best empty unless some
        // cost is negative, so no cell is bold and the Best cell is blank.
        float bestRate = 0.0f;
        String best = "";
        int bestCost = 0;
        String costNote = "";
        // best prover: highest rate, ties broken by lower cost
        for (int p = 0; p < provers.length; p++) {
          // get yields null when a prover's file lacks this SPC, and unboxing it then throws, so
          // every SPC must be present in every prover's file.
          Float percent = (Float) scores[p].get(spcs[spcIndex]);
          // Example: percents 80, 95, 95 with costs 10, 30, 20. The second prover takes the lead
          // at 95 with cost 30. The third ties at 95, and its cost 20 is below 30, so it wins and
          // costNote becomes " (cost)".
          if (percent > bestRate) {
            bestRate = percent;
            best = provers[p];
            bestCost = ((Integer) costs[p].get(spcs[spcIndex])).intValue();
          } else if (percent.floatValue() == bestRate) {
            int cost = ((Integer) costs[p].get(spcs[spcIndex])).intValue();
            if (cost < bestCost) {
              bestRate = percent;
              best = provers[p];
              bestCost = cost;
              costNote = " (cost)";
            }
          }
        }
        for (int p = 0; p < provers.length; p++) {
          buffer.append("<td>");
          // Bolding is matched by prover name, so it applies to the single winner found above.
          if (provers[p].equals(best)) {
            buffer.append("<b>");
          }
          if (casc != 0) {
            buffer.append("<font color=\"red\">");
          }
          // The Float is appended through its toString, so 46 appears as 46.0.
          buffer.append(scores[p].get(spcs[spcIndex]));
          if (casc != 0) {
            buffer.append("</font>");
          }
          if (provers[p].equals(best)) {
            buffer.append("</b>");
          }
          buffer.append("</td>");
        }
        buffer.append("<td>");
        if (casc != 0) {
          buffer.append("<font color=\"red\">");
        }
        buffer.append(best);
        buffer.append(costNote);
        if (casc != 0) {
          buffer.append("</font>");
        }
        buffer.append("</td>");
        buffer.append("</tr>");
      }
      buffer.append("</tbody></table></font><br></body></html>");
      return buffer.toString();
    } catch (Exception e) {
      // On any exception the trace is printed and the method falls through to return null.
      e.printStackTrace();
    }
    return null;
  }

  public String compareTex() {
    Hashtable[] scores = new Hashtable[provers.length];
    Hashtable[] costs = new Hashtable[provers.length];
    try {
      // Parses the files exactly as compare does, and also prints each parsed entry.
      for (int p = 0; p < provers.length; p++) {
        String data = this.readFile(this.msHome + this.sep + "thirdParty" + this.sep + "TPTPWorld" + this.sep + "performance" + this.sep + "2006"
                                    + this.sep + provers[p] + "-" + time);
        String[] lines = data.split("\n");
        System.out.println("data " + data);
        scores[p] = new Hashtable();
        costs[p] = new Hashtable();
        if (lines.length > 0) {
          String header = lines[0];
          for (int l = 1; l < lines.length; l++) {
            System.out.println("line " + lines[l]);
            String fields[] = lines[l].split(" ");
            if (fields.length > 2) {
              String spc = fields[0];
              Float rate = new Float(fields[1]);
              Float costValue = new Float(fields[2]);
              Integer costInt = new Integer(costValue.intValue());
              Float percent = new Float(Math.round(rate.floatValue() * 100.0f));
              scores[p].put(spc, percent);
              costs[p].put(spc, costInt);
              System.out.println(provers[p] + " " + spc + " " + percent);
            } else {
              System.out.println("invalid entry " + lines[l]);
              System.exit(1);
            }
          }
        }
      }
      StringBuffer buffer = new StringBuffer();
      // Eight columns: SPC name, problem count, then the six provers in provers order.
      buffer.append("\\begin{tabular}[h]{|l|r|r|r|r|r|r|r|}\\hline\n");
      buffer.append("\\multicolumn{1}{|c|}{Specialists} & \\multicolumn{1}{c|}{No.} & \\multicolumn{1}{c|}{\\dctp} & \\multicolumn{1}{c|}{\\eprover}  & \\multicolumn{1}{c|}{\\paradox}  & \\multicolumn{1}{c|}{\\spass}   & \\multicolumn{1}{c|}{\\vampire}  & \\multicolumn{1}{c|}{\\waldmeister}\\\\\n");
      buffer.append("\\multicolumn{1}{|c|}{Problem Class} & Probs & &&&&&\\\\\\hline\\hline\n");
      for (int spcIndex = 0; spcIndex < spcs.length; spcIndex++) {
        
        int casc = 0;
        for (int cascIndex = 0; cascIndex < cascSpcs.length; cascIndex++) {
          if (casc == 0 && spcs[spcIndex].equals(cascSpcs[cascIndex])) {
            casc = 1;
          }
        }
        
        // In LaTeX, rows from cascSpcs are marked by a bold SPC name instead of a colour.
        if (casc != 0) {
          buffer.append("{\\bf ");
        }
        buffer.append(texSpcs[spcIndex]);
        if (casc != 0) {
          buffer.append("}");
        }
        // Tabs only align the LaTeX source. A name under 14 characters gets three tabs, such as
        // CNF\_NKS\_EPR at 13 characters; a longer name gets one tab when highlighted and two
        // otherwise.
        if (texSpcs[spcIndex].length() < 14) {
          buffer.append("\t");
        }
        if (texSpcs[spcIndex].length() > 13 && casc != 0) {
          buffer.append("\t");
        } else {
          buffer.append("\t\t");
        }
        buffer.append(" & ");
        buffer.append(texNums[spcIndex] + "");
        buffer.append("\t & ");
        float bestRate = 0.0f;
        String best = "";
        int bestCost = 0;
        String costNote = "";
        // best prover: highest rate, ties broken by lower cost
        for (int p = 0; p < provers.length; p++) {
          // Same best-prover rule as in compare, including the " (cost)" note, though costNote is
          // not printed in the LaTeX row.
          Float percent = (Float) scores[p].get(spcs[spcIndex]);
          if (percent > bestRate) {
            bestRate = percent;
            best = provers[p];
            bestCost = ((Integer) costs[p].get(spcs[spcIndex])).intValue();
          } else if (percent.floatValue() == bestRate) {
            int cost = ((Integer) costs[p].get(spcs[spcIndex])).intValue();
            if (cost < bestCost) {
              bestRate = percent;
              best = provers[p];
              bestCost = cost;
              costNote = " (cost)";
            }
          }
        }
        // FOF_NKS_NUN_RFO_NEQ is always printed as 0.0 without highlighting
        for (int p = 0; p < provers.length; p++) {
          if (provers[p].equals(best) && ! texSpcs[spcIndex].equals("FOF\\_NKS\\_NUN\\_RFO\\_NEQ")) {
            buffer.append("{\\bf ");
          }
          if (texSpcs[spcIndex].equals("FOF\\_NKS\\_NUN\\_RFO\\_NEQ")) {
            buffer.append("0.0");
          } else {
            buffer.append(scores[p].get(spcs[spcIndex]));
          }
          if (provers[p].equals(best) && ! texSpcs[spcIndex].equals("FOF\\_NKS\\_NUN\\_RFO\\_NEQ")) {
            buffer.append("}");
          }
          // The " &" separator goes only between prover cells, so the last cell is followed
          // directly by the row end.
          if (p < provers.length - 1) {
            buffer.append("\t &");
          }
        }
        // Ends the row with a LaTeX line break and a horizontal rule.
        buffer.append("\\\\\\hline\n");
      }
      buffer.append("\\end{tabular}\n\n\n");
      // Editor local-variables trailer naming "main" as the master document, so the output can be
      // included as a fragment of a larger document.
      buffer.append("%%% Local Variables: \n");
      buffer.append("%%% mode: latex\n");
      buffer.append("%%% TeX-master: \"main\"\n");
      buffer.append("%%% End:\n");
      return buffer.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   *  Writes the LaTeX comparison table to a file and prints it.
   *
   *  @param av     An array of arguments from the command line.
   */
  public static void main(String av[] ) {

     // The constructor only creates the Quoter; the static block has already filled every table.
     CompareATPs test = new CompareATPs();

     String result = test.compareTex();

    // The output path is built with "/" rather than sep, and compareTex returns null on failure,
    // so its result is passed on here unchecked.
    test.writeFile(msHome + "/etc/data/util/comparison.tex", result);
      System.out.println(result);
    // The JVM exits with status 0 once the table has been written and printed.
    System.exit(0);
  }

 }
