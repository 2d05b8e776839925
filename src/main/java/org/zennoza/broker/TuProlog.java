/*
 * Wraps a tuProlog engine and registers itself in the engine's Java library under the atom engine,
 * so Prolog code can call back into holds and execute. A caller first sets the theory and goal, as
 * test does, then calls spawn, which runs body on a new thread; body installs the theory and
 * solves the goal once. The theory text takes precedence over the input stream, and the engine's
 * output, warnings and spy messages all go to standard output.
 */
package org.zennoza.broker;

import alice.tuprolog.event.OutputEvent;
import alice.tuprolog.event.OutputListener;
import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.event.SpyEvent;
import alice.tuprolog.event.SpyListener;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;
import alice.tuprolog.Theory;
import alice.tuprolog.event.WarningEvent;
import alice.tuprolog.event.WarningListener;
import alice.tuprolog.lib.JavaLibrary;

import java.io.InputStream;
import java.util.ArrayList;

import org.zennoza.core.BasicService;

/**
 * TuProlog agent.
 *
 **/
public class TuProlog extends BasicService {

    private Prolog core;
    private String theoryText;
    private InputStream theoryInputStream;
    private String goalText;
    private static boolean spy = false;
	
	/**
	 * Suffix for generated result names in execute; it keeps growing across calls until test
	 * resets it to zero.
	 */
	private int counter = 0;

	private OutputListener defaultOutputListener = new OutputListener() {
		public void onOutput(OutputEvent ev) { System.out.println(ev.getMsg()); }
    };
   
	private WarningListener defaultWarningListener = new WarningListener() {
		public void onWarning(WarningEvent ev) { System.out.println(ev.getMsg()); }
    };

    private SpyListener defaultSpyListener = new SpyListener() {
		public void onSpy(SpyEvent ev) { System.out.println(ev.getMsg()); }
    };

	/**
	 * If the Java library fails to load or register, the exception is ignored and Prolog calls to
	 * engine will fail later.
	 */
	public TuProlog() {
	        System.out.println("foo");
		theoryText = null;
	        goalText = null;
	        core = new Prolog();
	        core.setWarning(true);
	        core.setSpy(spy);

	        try {
	            JavaLibrary l = (JavaLibrary) core.loadLibrary("alice.tuprolog.lib.JavaLibrary");
	            l.register(new Struct("engine"), this);
	        } catch (Exception e) {
	        }

	        core.addOutputListener(defaultOutputListener);
	        core.addWarningListener(defaultWarningListener);
	        core.addSpyListener(defaultSpyListener);
	}

	/**
	 * Prints the arguments and always answers "true"; the string array it fills is not returned.
	 */
	public String holds(ArrayList args) {
		String[] res = new String[args.size()];
		System.out.println("[java] holds : " + args);
		for (int i = 0; i < args.size(); i++) {
			res[i] = args.get(i).toString();
		}
		return "true";
	}

	public String[] execute(ArrayList args) {
          String[] res = new String[args.size()];
          if (args.size() > 0) {
            String name = (String)args.get(0);
            if (name.equals("stop")) {
              System.exit(0);
            }
	    ArrayList res2 = new ArrayList();
	    res2.add(name);
            System.out.println("[java]: executing " + args);
            for (int i = 1; i < args.size(); i++) {
              Object arg = args.get(i);
              if (arg != null) {
		res2.add(arg);
	      } else {
		// unbound argument: generate a fresh result name
		counter++;
                res2.add(new Struct("http://www.foo.org/service#result" + counter));
	      }
            }
	    // res2 always holds exactly args.size() entries here, so it fills res without overflow.
	    for (int i = 0; i < res2.size(); i++) {
	        res[i] = res2.get(i).toString();
	    }
          }
          System.out.print("[java] result: ");
	  for (int i = 0; i < res.length; i++) {
	      System.out.print(res[i]);
	      System.out.print(" ");
	  }
	  System.out.println("");
	  return res;
	}
	
	/**
	 * Returns at once; the solve runs concurrently, so theory and goal must be set before this
	 * call.
	 */
	public final void spawn() {
		TuPrologThread t = new TuPrologThread(this);
		t.start();
	}

    /**
     * Without a goal only the theory is installed; any parse or solve error is printed rather than
     * thrown.
     */
    public void body() {
                    try {
			if (theoryText == null)
			        core.setTheory(new Theory(theoryInputStream));
			else {
			  System.out.println("setTheory");
                          core.setTheory(new Theory(theoryText));
			}
			if (goalText != null) {
	                	SolveInfo info = core.solve(goalText);
		  		Term sol = info.getSolution();
				System.out.println("info: " + info.isSuccess());
				System.out.println("sol: " + sol);
			} 
                    } catch (Exception e) {
                        System.err.println("invalid theory or goal." + e.getMessage());
                        e.printStackTrace();
                    }
	    }

	public static class TuPrologThread extends Thread {
		TuProlog agent;
		
		TuPrologThread(TuProlog core) {
			agent = core;
		}
		
		public final void run() {
			agent.body();
		}
	}
  
    	public void test() {
	        String msHome = System.getProperty("mathserv.home");
              System.out.println("bar");
              theoryText = readFile(msHome + "/thirdParty/golog/dtgolog/interpreter.tupl");
              // Asks the interpreter to run the comp program for one query problem, leaving N
              // unbound for the engine to bind.
              goalText = "run(comp('http://www.foo.org/owl/queries/ResultQuery1.owl#fof_problem12345', N)).";
		counter = 0;
	}

	public static void main(String[] args) {
		TuProlog core = null;
		try {
			core = new TuProlog();
			core.test();
			core.spawn();
		} catch (Exception e) {
			System.err.println("invalid theory." + e.getMessage());
			e.printStackTrace();
		}
	}
}
