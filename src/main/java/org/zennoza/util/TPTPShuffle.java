/*
 * Builds a random sample of problem-list lines, with each list's share set by its weight.
 * shuffleSPCs reads a "name count" weight file under the mathserv.home system property. It then
 * loads each named list, draws lines with replacement from the clock-seeded random field and
 * writes them to a file stamped with the time and the requested total.
 */
package org.zennoza.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class TPTPShuffle {


private Random random;

public TPTPShuffle() {
	// Seeding from the current time makes each run draw a different sample.
	random = new Random(System.currentTimeMillis());
}

/**
 * Bytes are read one at a time and each is cast straight to a char, so no charset decoding takes
 * place; null is returned on IOException.
 */
public String readFile(String filenames) {
	String ret;
	try {
		FileInputStream fis = new FileInputStream(filenames);
		StringBuffer sb = new StringBuffer();
		int n = fis.read();
		while (n>-1) {
			sb.append((char) n);
			n = fis.read();
		}
		fis.close();
		ret = sb.toString();
		return ret;
	} catch (IOException excp) {
		return null;
	}
}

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

public void shuffleSPCs (int problems) {
	String home = (String) System.getProperty("mathserv.home");
	try {
		String s = readFile(home+"/thirdParty/TPTPWorld/NewSPCLists/probNumbers");
		StringBuffer sb = new StringBuffer();
		String[] list = s.split("\n");
		String[] names = new String[list.length];
		Double[] rates = new Double[list.length];
		double divisor = 0;
		for (int i=0;i<list.length;i++){
			String thisLine = list[i];
			// A line with fewer than two space-separated columns leaves names[i] and rates[i]
			// null.
			String[] columns = thisLine.split(" ");
			if (columns.length > 1) {
				names[i] = columns[0].trim();
				String arg1 = columns[1].trim();
				int num = (new Integer(arg1)).intValue();
				divisor += num;
				rates[i] = new Double(num);
			}
		}
		StringBuffer sb2 = new StringBuffer();
		int count = 0;
		for (int i=0;i<list.length;i++){
			String polls = readFile(home+"/thirdParty/TPTPWorld/NewSPCLists/"+names[i]);
			String[] pollList = polls.split("\n");
			int size = pollList.length;
			System.out.println("rates "+rates[i]);
			// Share = weight / total weight × problems, truncated. For example, weights 3 and 1
			// with 500 give 375 and 125, and truncation can make count fall below problems.
			int problemsNow = (new Double((rates[i].doubleValue()/divisor)*(double)problems)).intValue();
			count += problemsNow;
			System.out.println("choosing " + problemsNow+ " problems out of "+ names[i]);
			for (int p=0;p<problemsNow;p++) {
				// nextInt draws with replacement, so the same line may be picked more than once.
				int index = random.nextInt(size);
				sb2.append(pollList[index]);
				sb2.append("\n");
			}
		}
		System.out.println("picked " + count);
		
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// The file name carries year, month (one-based), day, hour:minute and the requested count.
		writeFile(home+"/thirdParty/TPTPWorld/NewSPCLists/RandomCollection-"+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+"-"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+"-"+problems,sb2.toString());

	} catch (Exception e) {
		e.printStackTrace();
	}	
}

public static void main(String[] args) {
	TPTPShuffle obj = new TPTPShuffle();
	obj.shuffleSPCs(500);
	System.exit(0);
} 
}
