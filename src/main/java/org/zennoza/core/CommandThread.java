/*
 * Runs one shell command on its own thread, so a caller can launch a process and later poll or
 * kill it. run wraps the command with BasicService's CPU-limit wrapper when maxCPU is at least 1,
 * then calls exec. exec keeps the Process in myProcess for shutdown and sets finished once it
 * returns. The waitFor flag decides whether exec blocks until the process exits or returns as soon
 * as it is launched.
 */
package org.zennoza.core;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 *
 * <p>
 * <b>M</b>
 * athWeb <b>Serv</b>
 * er is a set of servers using XML-RPC as communication protocol for
 * executing services related to mathematical knowledge processing like
 * various provers.
 * </p>
 *
 */
public class CommandThread extends Thread {
  private String command;
  private String[] envs;
  private Process myProcess;
  private int nice;
  private int maxCPU;
  private boolean wait;
  private boolean finished;

  /**
   * @uml.property name="verbose"
   */
  static boolean verbose = true ;
  
  /**
   * Defaults are maxCPU -1, so run skips the CPU wrapper, and wait true, so the thread lives until
   * the command exits.
   */
  public CommandThread(String command,
                       String[] envs)
  {
    this.command = command;
    this.envs = envs;
    this.nice = -1;
    this.maxCPU = -1;   
    this.wait = true;
  }
  
  public CommandThread(String command,
                       String[] envs,
                       int nice,
                       int maxCPU,
                       boolean waitFor)
  {
    this.command = command;
    this.envs = envs;
    this.nice = nice;
    this.maxCPU = maxCPU;
    this.wait = waitFor;
  }
  
  public void run()
  {
    finished = false;
    String cmdStr;
    // Any maxCPU below 1 runs the command unwrapped; for maxCPU 60 the shell gets "<cpuLimitedRun>
    // 60 60 <command>".
    if ( maxCPU < 1 )
    {
      cmdStr = command ;
    }
    else
    {
      cmdStr = BasicService.cpuLimitedRun + " " + maxCPU + " " + maxCPU + " " + command ;
    }

    String[] cmd
      = new String[] { "/bin/sh", "-c", cmdStr };

    // run always passes printOutput false, so only the waitForEnd branch or the immediate return
    // applies.
    this.exec(cmd,
              envs,
              false,
              wait
              );
  }

  /**
   * finished is set in the finally block on every path, so with waitForEnd false it turns true
   * right after launch, not when the process exits.
   */
  public boolean exec ( String[] cmd ,
                        String[] envs ,
                        boolean printOutput ,
                        boolean waitForEnd )
  {
    boolean success = false;
    try
    {
      // Kept in a field so that shutdown, called from another thread, can destroy this same
      // process.
      myProcess = Runtime.getRuntime () .exec ( cmd ,  envs ) ;

      System.out.println("printing output?: " + printOutput);
      if ( printOutput )
      {
        BufferedInputStream result =
          new BufferedInputStream ( myProcess.getInputStream () ) ;

        String s = null ;
        BufferedReader resultReader =
          new BufferedReader ( new InputStreamReader ( result ) ) ;

        try
        {
          while ( ( s = resultReader.readLine () ) != null )
          {
	      System.out.println("Output: " + s);
          }

          resultReader.close () ;
          
          if ( myProcess.exitValue () != 0 )
          {
            if(verbose) printError(cmd +
                                   " -- myProcess.exitValue() != 0");
            success = false;
          } else return true;
        }
        catch ( Exception e ) { return true; }
      }
      else if ( waitForEnd )
      {
        try
        {
         System.out.println(" reading return value!");
          // Both streams are drained on BasicService threads before waitFor, so full pipes cannot
          // block the child.
          BasicService.drain ( myProcess.getInputStream () ) ;
          BasicService.drain ( myProcess.getErrorStream () ) ;
          if ( myProcess.waitFor () == 0 )
          {
            return true;
          } else
          {
            if(verbose) printError(cmd);
            success = false;
          }
        }
        catch ( Exception e )
        {
          if(verbose) printError(cmd, e);
          success = false;
        }
      } else return true;
    }
    catch ( Exception e )
    {
      if(verbose) printError(cmd, e);
      success = false ;
    }
    finally
    {
      //store the fact that we are done
      finished = true;
    }
    return success ;
  }

  /**
   * @return whether the command has finished
   * @uml.property name="finished"
   */
  public boolean isFinished()
  { 
    return finished;
  }

  protected static void printError(String cmd, Exception e)
  {
    System.out.println("Error doing exec(" + cmd + "): " + e.getMessage());
    System.out.println("Did you specify the full pathname?");
  }
   
  protected static void printError(String[] cmd, Exception e)
  {
    String cmdStr = "";
    for (int i=0; i<cmd.length; i++){
      cmdStr += " " + cmd[i];
    }
    System.out.println("Error doing exec(" + cmdStr + "): " + e.getMessage());
    System.out.println("Did you specify the full pathname?");
  }
   
  protected static void printError(String[] cmd)
  {
    String cmdStr = "";
    for (int i=0; i<cmd.length; i++){
      cmdStr += " " + cmd[i];
    }
    System.out.println("Error doing exec(" + cmdStr + ").");
    System.out.println("Return value not 0 ");
  }
   
  protected static void printError(String cmd)
  {
    System.out.println("Error doing exec(" + cmd + ").");
    System.out.println("Did you specify the full pathname?");
  }
   
  protected static void printError(String cmd, int value)
  {
    System.out.println("Error executing '" + cmd + " " + value + "'.");
  }

  /**
   * Requires that run has already launched the process, since myProcess is assigned only in exec.
   * It kills the process but leaves finished unchanged.
   */
  public void shutdown(){
    myProcess.destroy();
  }
}
