/*
 * Post-processes tab-separated evaluation result files and prints the outcome to standard output.
 * readFile and writeFile do whole-file I/O and report failure as null or false. merge, unsolved
 * and checkE all read through readFile, and an unreadable file ends each of them in its own catch
 * block with a stack trace. merge prints, for each line of a problem list, the result line with
 * the same first field if one exists; unsolved filters out the result lines whose status shows no
 * answer; checkE scans a per-problem listing block by block. main runs only checkE.
 */
package org.zennoza.eval;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.zennoza.onto.OWLJDom;

public class Merge {

    private static int delay = 1;
    protected static String msHome = System.getProperty("mathserv.home");
    public String TPTP_HOME = msHome + "/thirdParty/TPTPWorld";
    
    private static OWLJDom owlJDom = OWLJDom.getInstance();
    private boolean busy = false;
    
    /**
     * Each byte read becomes one char of the same value, so multi-byte encodings are not decoded;
     * any IOException yields null.
     */
    public String readFile(String outFileName) {
    	String result;
    	FileInputStream in = null;
    	try{
    		in = new FileInputStream(outFileName);
          	StringBuffer buff = new StringBuffer();
          	int c = in.read();
          	while(c>-1) {
	          	buff.append((char) c);
	          	c = in.read();
          	}
          	in.close();
          	result = buff.toString();
         	return result;
    	}catch(IOException ex) {
    		return null;
    	}finally{
    		try {
    			if( in != null ) in.close();
    		}catch(Exception ex) { }
    	}
    }

    /** 
     * write string s to file filename,
     * return true, iff write does not fail. */
    protected boolean writeFile(String filename, String s) {
    	FileOutputStream out = null; // declare a file output object
    	try{
	    	// open the file for writing.
	      	// If file already exists, override it!
	      	out = new FileOutputStream(filename);
	      	// The text is encoded with the platform default charset.
	      	out.write(s.getBytes());
	      	out.close();
	      	return true;
    	}catch(IOException ex) {
	    	return false;
    	}finally{
    		try {
    			if( out != null ) out.close();
    		}catch(Exception ex) { }
    	}
    }
    
    public void merge(String outFileName, String inFileName) {
    	try{
    		String text = readFile(outFileName);
    		String problemText = readFile(inFileName);
    		String[] outLines = text.split("\n");
    		String[] inLines = problemText.split("\n");
    		Hashtable probHash = new  Hashtable();
       		for( int i=0; i<outLines.length; i++ ) {
       			String aLine = outLines[i];
       			// Collapsing a tab pair keeps an empty column from shifting the later fields;
       			// replaceAll works on non-overlapping pairs, so three tabs in a row still leave
       			// two, and with them one empty field.
       			aLine = aLine.replaceAll("\t\t","\t");
       			String[] fields = aLine.split("\t");
       			// Lines with fewer than five fields are ignored; of the rest, only field 0 and the
       			// whole line are kept in the table.
       			if( fields.length > 4 ) {
       				String probName = fields[0].trim();
       				String cpuTime = fields[1].trim();
       				String wallTime = fields[2].trim();
       				String status = fields[4].trim();
       				String[] statusFields = status.split("#");
       				if( statusFields.length > 1 ) {
       					status = statusFields[1].trim();
       				} else {
       					status = status;
       				}
       				// Hashtable.put replaces an existing entry, so a name that occurs twice keeps
       				// its last line.
       				probHash.put(probName,aLine);
       			}
       		}
    		
       		double unknowns = 0;
       		double sats = 0;
       		double unsats = 0;
       		double thms = 0;
       		double others = 0;
       		
       		for( int i=0; i<inLines.length; i++ ) {
       			String aLine = inLines[i];
       			aLine = aLine.replaceAll("\t\t","\t");
       			String[] fields = aLine.split("\t");

       			if( fields.length > 4 ) {
       				String class1 = fields[0].trim();
       				String problemName = fields[1].trim();
       				String expectation = fields[2].trim();
       				String status = fields[4].trim();
       				// The key is the list line's first field, which must equal a result line's
       				// first field; unmatched list lines are echoed unchanged, and lines with too
       				// few fields get a FAIL prefix.
       				if( probHash.containsKey(class1) ) {
       					System.out.println(probHash.get(class1));
       				} else {
       					System.out.println(aLine);
       				}
       			} else {
       				System.out.println("FAIL " + aLine);
       			}
       		}
       	}catch(Exception ex) {
       		ex.printStackTrace();
       	}
    }
    
    public void unsolved(String outFileName) {
    	try{
    		String text = readFile(outFileName);
    		String[] outLines = text.split("\n");
    		Hashtable probHash = new  Hashtable();
       		for( int i=0; i<outLines.length; i++ ) {
       			String aLine = outLines[i];
       			aLine = aLine.replaceAll("\t\t","\t");
       			String[] fields = aLine.split("\t");
       			if( fields.length > 4 ) {
       				String cpuTime = fields[1].trim();
       				String wallTime = fields[2].trim();
       				String probName = fields[0].trim();
       				String status = fields[4].trim();
       				// A status is reduced to its second #-separated part, so x#GaveUp gives
       				// GaveUp, while a bare GaveUp is kept whole and also matches below.
       				String[] statusFields = status.split("#");
       				if( statusFields.length > 1 ) {
       					status = statusFields[1].trim();
       				} else {
       					status = status;
       				}
       				if( status.equals("Unknown")
       					|| status.equals("GaveUp") 
       					|| status.equals("ResourceOut") ) {
       					System.out.println(aLine);
       				}
       			}
       		}
       	}catch(Exception ex) {
       		ex.printStackTrace();
       	}
    }

    public void checkE(String tptpFileName, String version, String class1) {
    	Hashtable probHash = new Hashtable();
    	try {
    		String text = readFile(tptpFileName);
    		String[] lines = text.split("\n");
    		int n = lines.length;
    		for( int i=0; i<n; ) {
    			String aLine = null;
    			boolean found = false;
    			boolean eof = false;
    			// Skips forward to the next header line, which is longer than two characters and
    			// does not start with two spaces; reaching the end leaves found false, and the
    			// outer loop then stops because i has reached n.
    			while( ! found && !eof ) {
	    			if( i >= lines.length ) {
	    				eof = true;
	    			} else {
	    				aLine = lines[i];
	    				i++;
	        			if( aLine.length() > 2
	        					&& (! aLine.substring(0,2).equals("  ")) ) {
	        				found = true; // if line does not start with two spaces
	        			}
	        			if( i > lines.length ) {
	        				eof = true;
	        			}
	    			}
    			}
    			if( found ) {
    				// The problem name is the header's first space-separated token and is printed
    				// without a newline, which starts that problem's output row.
    				String name = aLine.split(" ")[0];
    				System.out.print(name + "\t");
	    			found = false;
        			eof = false;
        			// Searches the block under the header for the line starting with the fixed EP
        			// prefix; a blank line ends the block, so a block without that line prints an
        			// empty result.
        			while( ! found && ! eof ) {
    	    			if( i >= lines.length ) {
    	    				eof = true;
    	    			} else {
    	    				aLine = lines[i];
    	    				i++;
    	    				if( aLine.equals("") ){
    	    					eof = true;
    	    				} else {
		    	    			if( aLine.length() > 19
		    	    					&& aLine.substring(0,20).equals("   EP           0.99") ) {
		    	    				found = true;
		    	    			}
		        			}
    	    			}
        			}
        			if( ! found ) {
        				System.out.println("");
        			}
        			String result = null;
        			if( found && aLine.length() > 35 ) {
        				// Columns 29 to 35 hold a seven-character code: UNS-Ref maps to
        				// Unsatisfiable and THM-Ass to Theorem, and any other code is printed as
        				// it stands.
        				result = aLine.substring(29,36).trim();
        				if( result.equals("UNS-Ref")
        					|| result.equals("UNS-Ass") ) {
        					result = "Unsatisfiable";
        				} else if( result.equals("SAT-Ass") ) {
        					result = "Satisfiable";
        				} else if( result.equals("THM-Ass")
        						|| result.equals("THM-Ref") ) {
        					result = "Theorem";
        				} 
        				probHash.put(name + ".p",result);
        				System.out.println(result);
        			}
    			}
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public static void main(String[] args) {
    	Merge merge = new Merge();
    	
    	merge.checkE(args[0],args[1],args[2]);
    }
    
}
