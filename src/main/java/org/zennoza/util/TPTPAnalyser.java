/*
 * Summarises prover result logs into one-line performance records. Each extract method reads a raw
 * log, counts lines and solved problems, sums times, and writes a space-separated line of rates
 * and means to a results file. extractGologResults parses tab-separated evaluation logs, and the
 * two extractResults methods parse space-separated TPTP raw data. readFile and writeFile report
 * failure by returning null and false.
 */
package org.zennoza.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;



public class TPTPAnalyser {

	public String readFile(String fileName) {
		FileInputStream fileInStream = null;
		try {
			fileInStream = new FileInputStream(fileName);
			StringBuffer content = new StringBuffer();
			// Each byte is widened to one char, so multi-byte characters are not decoded.
			int i = fileInStream.read();
			while (i > -1) {
				
				
				content.append((char)i);
				
				i = fileInStream.read();
				
			}
			fileInStream.close();
			return content.toString();
		} catch (IOException e) {
			return null;
		} finally {
			// Closing in finally also covers a read that throws, and closing an already closed
			// FileInputStream has no effect.
			if (fileInStream != null) {
				try {
					fileInStream.close();
				} catch (IOException e) {
					
				}
			}
		}	        
	}
	
public boolean writeFile(String fileName, String fileValue) {

	try {
	    FileOutputStream fileOutStream = new FileOutputStream(fileName);
	    // getBytes uses the platform default charset.
	    fileOutStream.write(fileValue.getBytes());
	    fileOutStream.close();
	    return true;
	} catch (IOException e) {
		// Callers see only false, and the extract methods ignore the result.
		return false;
	} 	
	
}
	
public void extractGologResults(String fileName) {
	    
  	 String mathservHome = System.getProperty("mathserv.home");
  	 
  	 try {
  		 
  	       // If the read fails, content is null and the split below throws. The outer catch prints
  	       // that, and no result file is written.
  	       String content = readFile(mathservHome+"/etc/eval/"+fileName);
  	       StringBuffer text = new StringBuffer();
  	       String [] lines = content.split("\n");
  	       double nLines = 0;
  	       double nSolved = 0;
  	       double time1 = 0;
  	       double time2 = 0;
  	       double time3 = 0;
  	       double nFailed = 0;
  	       for (int i=0; i<lines.length; i++) {
  	    	 String line = lines[i];
  	    	 // Collapses each pair of adjacent tabs into one before splitting, so a run of three
  	    	 // tabs becomes two.
  	    	 line = line.replaceAll("\t\t", "\t");
  	    	 String [] entries = line.split("\t");
  	    	 // Lines with at least five fields are counted: field 0 is the problem, 1 its time, 2
  	    	 // a second value, and 4 the status. Other lines are echoed and ignored.
  	    	 if (entries.length > 4) {
  	    	  nLines++;
  	    	  String problemTime = entries[1].trim();
  	    	  String problemValue = entries[2].trim();
  	    	  String problem = entries[0].trim();
  	    	  String status = entries[4].trim(); 
  	    	  
  	    	  // the answer is the part after '#', if any
  	    	  String [] s = status.split("#");
  	    	  String answer;
  	    	  if (s.length > 1) {
  	    		answer = s[1].trim();
  	    	  } else {
  	    		answer = status;
  	          }
  	    	  
  	    	  System.out.println("problem "+problem);
  	    	  System.out.println("answer "+answer);
  	    	  
  	    	  if (answer!=null && (answer.equals("Unsatisfiable") || answer.equals("CounterSatisfiable") || answer.equals("Satisfiable") || answer.equals("Theorem"))) {
  	    		nSolved++;
  	    		try {
  	    		  // Both values must parse as integers. On a parse failure the line still counts
  	    		  // as solved but adds nothing to these sums.
  	    		  time2 += new Float(new Integer(problemTime).floatValue()).doubleValue();
  	    		  time3 += new Float(new Integer(problemValue).floatValue()).doubleValue();
  	    		} catch (Exception e) { }	  	    		
  	    	  } else {
  	    	     if (answer.equals("")) {
  	    		    System.out.println("failure status: "+answer);
  	    	     }
  	    	     nFailed++;
  	          }
  	    		
  	          try {
  	    	    // Every counted line, solved or not, adds its second value to time1.
  	    	    time1 += new Float(new Integer(problemValue).floatValue()).doubleValue();
  	          } catch (Exception e) { } 	  	    		
  	    	
    	      } else {
    	    	System.out.println(line);  
    	      }
  	       
  	       }
  	       
  	       System.out.println(nLines+" "+nSolved+" "+nFailed+" "+time2+" "+time1);
  	       double iMeanTime;
  	       if (nLines==0) {
  	         iMeanTime = 0;
  	       } else {
  	    	 iMeanTime = time1 / nLines;
  	       }
  	       
  	       double iTotalRate;
  	       // nSolved > 0 implies nLines > 0, so the rate division never divides by zero.
  	       if (nSolved==0) {
  	    	 iTotalRate = 0;  	    		
  	       } else {
  	         iTotalRate = (double) nSolved/ (double) nLines;  		
  	       }
  	       
  	       double iSolvedMeanTime;
  	       if (nSolved==0) {
  	    	 iSolvedMeanTime = 0;  	    		
  	       } else {
  	    	 iSolvedMeanTime = (double) time2 / (double) nSolved;
  	       }
  	       
  	       double iSolvedTime;
  	       if (nSolved==0) {
  	    	 iSolvedTime = 0;
  	       } else {
  	         iSolvedTime = (double) time3 / (double) nSolved;	
  	       }
  	           	    		    		  
  	       
	       
	       // The output gives the solved rate, then the mean time of solved lines, the mean second
	       // value of solved lines, and the mean second value over all lines. For example, 4 lines
	       // with 2 solved, taking times 100 and 300, start with "0.5 200.0".
	       String newLine = (float) iTotalRate+" "+(float) iSolvedMeanTime+" "+(float) iSolvedTime+" "+(float) iMeanTime+"\n";
  	       
	       
  	       
  	       writeFile(mathservHome+"/etc/eval/results/"+fileName, newLine);
  	       
  	       
	     } catch (Exception e) {
	    	e.printStackTrace(); 
	     }
	
}


  
public void extractResults(String fileName) {
	    
  	 String mathservHome = System.getProperty("mathserv.home");
  	 
  	 try {
  		 
  	       String content = readFile(mathservHome+"/thirdParty/TPTPWorld/rawdata/2006/"+fileName);  	       
  	       StringBuffer text = new StringBuffer();
  	       String [] lines = content.split("\n");
  	       double nLines = 0;
  	       double nSolved = 0;
  	       double time = 0;
  	       
  	       for (int i=0; i<lines.length; i++) {
  	    	 String line = lines[i];
  	    	 i++;
  	    	 nLines++;
  	    	 String [] entries = line.split(" ");
  	    	 // Field 1 is the status and field 2 the time in seconds, and a line needs at least
  	    	 // four fields.
  	    	 if (entries.length > 3) {
  	    	  String problem = entries[0].trim();
  	    	  String status = entries[1].trim();
  	    	  String spentTime = entries[2].trim();
  	    	  if (status.equals("Unsatisfiable") || status.equals("CounterSatisfiable") || status.equals("Satisfiable") || status.equals("Theorem")) {
  	    		nSolved++;
  	    		// Seconds become milliseconds, so "0.25" adds 250. A time that is not a number
  	    		// throws and ends the method before anything is written.
  	    		time += new Float(Float.parseFloat(spentTime)*1000).doubleValue();
    	      } 	
    	    } 
          } 
  	    
  	      System.out.println(nLines+" "+nSolved+" "+time);
  	      
  	      double iSolutionRate;
	      // This default is written when no line was counted.
	      String newLine = "0.5 0.0 \n";

	      if (nLines > 0) {
  	    	 iSolutionRate = (double) nSolved/ (double) nLines;
  	         if (iSolutionRate==0) {
  	        	// A zero rate is raised to 0.001, so the written rate is never zero.
  	        	iSolutionRate = (double) 0.001;
  	         }

  	       double iMeanTime;
  	       if (nSolved==0) {
  	    	 iMeanTime = 0;
  	       } else {
  	         iMeanTime = (double) time / (double) nSolved;
  	       }
  	       
  	       // For example, 10 counted lines with 2 solved, taking 250 and 750 ms, give "0.2 500.0".
  	       newLine = (float) iSolutionRate+" "+(float) iMeanTime+"\n";
  	      
  	      }

  	             
  	      writeFile(mathservHome+"/thirdParty/TPTPWorld/performance/2006/"+fileName, newLine);
  	       
	    } catch (Exception e) {
	    	e.printStackTrace(); 
	    }
	
}

/**
 * Does the same computation as extractResults(String), but with explicit input and output paths.
 */
public void extractResults(String rawDataPath, String targetPath) {
    
  	 String mathservHome = System.getProperty("mathserv.home");
  	 
  	 System.out.println(rawDataPath);
  	 System.out.println(targetPath);  	 
  	 
  	 try {
  		 
  	       String content = readFile(rawDataPath);  	       
  	       StringBuffer text = new StringBuffer();
  	       String [] lines = content.split("\n");
  	       double nLines = 0;
  	       double nSolved = 0;
  	       double time = 0;
  	       
  	       for (int i=0; i<lines.length; i++) {
  	    	 String line = lines[i];
  	    	 i++;
  	    	 nLines++;
  	    	 String [] entries = line.split(" ");
  	    	 if (entries.length > 3) {
  	    	  String problem = entries[0].trim();
  	    	  String status = entries[1].trim();
  	    	  String spentTime = entries[2].trim();
  	    	  if (status.equals("Unsatisfiable") || status.equals("CounterSatisfiable") || status.equals("Satisfiable") || status.equals("Theorem")) {
  	    		nSolved++;
  	    		time += new Float(Float.parseFloat(spentTime)*1000).doubleValue();
    	      } 	
    	    } 
          } 
  	    
  	      System.out.println(nLines+" "+nSolved+" "+time);
  	      
  	      double iSolutionRate;
	      String newLine = "0.5 0.0 \n";

	      if (nLines > 0) {
  	    	 iSolutionRate = (double) nSolved/ (double) nLines;
  	         if (iSolutionRate==0) {
  	        	iSolutionRate = (double) 0.001;
  	         }

  	       double iMeanTime;
  	       if (nSolved==0) {
  	    	 iMeanTime = 0;
  	       } else {
  	         iMeanTime = (double) time / (double) nSolved;
  	       }
  	       
  	       newLine = (float) iSolutionRate+" "+(float) iMeanTime+"\n";
  	      
  	      }

  	      writeFile(targetPath, newLine);
	      
  	       
	    } catch (Exception e) {
	    	e.printStackTrace(); 
	    }
	
}

   
/**
 * Expects the raw data path first and the target path second, and a missing argument throws before
 * any work is done.
 */
public static void main(String[] args) {
    	
    new TPTPAnalyser().extractResults(args[0], args[1]);
    System.exit(0);
    
    }

}
