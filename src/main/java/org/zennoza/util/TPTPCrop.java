/*
 * Scans plain-text result lists and raw result logs under the msHome tree, using the inherited
 * readFile to load them and writeFile to store what is kept. filter keeps only the lines whose
 * named problem file exists and prints the names it drops. extractRunTimes turns successful RESULT
 * lines into tab-separated CPU and wall-clock milliseconds. main runs only extractRunTimes, on the
 * first argument.
 */
package org.zennoza.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.zennoza.core.BasicService;

 public class TPTPCrop extends BasicService {
   /**
    * Any IOException is turned into a false return instead of being thrown; the text is written
    * with the platform default charset.
    */
   public boolean writeFile(String filename, String source) {
   	try {
   		FileOutputStream out;
   		out = new FileOutputStream(filename);
   		out.write(source.getBytes());
   		out.close();
   		return true;
   	} catch (IOException e) {
   		return false;
   	}
   }

   public void filter(String filename) {
   	try {
   		String s = readFile(filename);
   		StringBuffer sb = new StringBuffer();
   		String[] list = s.split("\n");
   		for (int i=0;i<list.length;i++) {
   			String thisLine = list[i];
   			// Columns are split on exactly three spaces, so a line without that separator gives
   			// one column and is skipped.
   			String[] columns = thisLine.split("   ");
   			if (columns.length > 1) {
   				String problem = columns[0];
			   	// The first three characters of the problem name pick its subdirectory, e.g.
			   	// "ABC001-1" maps to Problems/ABC/ABC001-1.p.
			   	String path = problem.substring(0,3);
			   	String filePath = msHome+"thirdParty/TPTPWorld/TPTP/Problems/"+path+"/"+problem+".p";
			   	if (!(new File(filePath).exists()))
			   		System.out.println("   "+problem);
			   	else { 
			   		sb.append(thisLine);
			   		sb.append("\n"); 
			   	}
			   }
   		}	
   		writeFile(msHome+"thirdParty/TPTPWorld/SPCLists/new/"+filename,sb.toString());
   	} catch (Exception e) {
   		e.printStackTrace();
   	}	
   }
   
   public void extractRunTimes(String filename) {
   	try {
   		String s = readFile(msHome+"/thirdParty/TPTPWorld/rawdata/"+filename);
   		StringBuffer sb = new StringBuffer();
   		String[] list = s.split("\n");
   		boolean remove = true;
   		for (int i=0;i<list.length;i++) {
   			String thisLine = list[i];
   			// remove starts true and becomes false at the first line lacking "being prepared";
   			// from then on every RESULT line is considered.
   			if (remove && (thisLine.indexOf("being prepared")==-1)) { remove = false; }
   			if (!remove && thisLine.startsWith("RESULT") && thisLine.indexOf("Timeout")==-1) {
   				// The times are read at fixed offsets after "CPU = ": characters 5–13 for CPU and
   				// 20–27 for wall clock.
   				int openpos = thisLine.indexOf("CPU = ",20);
   				String cputimes = thisLine.substring(openpos+5,openpos+14);
   				System.out.println("cpustr: "+cputimes);
   				String wctimes = thisLine.substring(openpos+20,openpos+28);
   				System.out.println("wcstr: "+wctimes);
   				// Seconds become milliseconds and intValue truncates, e.g. "1.2345" gives 1234.5
   				// and then 1234.
   				Float cpufrac = new Float(Float.parseFloat(cputimes)*1000);
   				Float wcfrac = new Float(Float.parseFloat(wctimes)*1000);
   				sb.append(cpufrac.intValue()+"\t"+wcfrac.intValue()+"\n");
   			}
   		}	
   		System.out.println(sb);
   		writeFile(msHome+"/etc/data/eval/"+filename,sb.toString());
   	} catch (Exception e) {
   		e.printStackTrace();
   	}	
   }   
   
   public static void main(String[] args) {
		(new TPTPCrop()).extractRunTimes(args[0]);
		System.exit(0);
	}
}
