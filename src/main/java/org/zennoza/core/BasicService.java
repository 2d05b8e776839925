/*
 * Provides shared static plumbing for services. At class load it reads a platform-specific
 * properties file from the conf directory under the home path, then resolves settings such as the
 * CPU-limit wrapper through getSystemProperty, which checks JVM system properties before that
 * file. Instances add a temporary directory and file read and write helpers that report failure by
 * returning null or false instead of throwing. Commands run through /bin/sh -c, either
 * synchronously via exec, where drain threads consume stdout and stderr so the child cannot stall
 * on a full pipe, or asynchronously through CommandThread.
 */
package org.zennoza.core;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.FileAppender;
import org.apache.log4j.SimpleLayout;
import org.zennoza.util.BasicProperties;
import org.zennoza.util.ExpandedProperties;

/**
 * <p>
 * <b>M</b>
 * athWeb <b>Serv</b>
 * er is a set of servers using XML-RPC as communication protocol for
 * executing services related to mathematical knowledge processing like
 * various provers.
 * </p>
 */
public class BasicService
{
   //properties
   private static boolean verbose = false ;

   /**
    * Null when the JVM was started without this property; getProperties then fills it in before
    * building the config path.
    */
   public static String msHome = System.getProperty ( "mathserv.home" ) ;
   protected static final String sep = File.separator ;
   /**
    * Static fields initialise in textual order, so this name must exist before props is built
    * below; on a typical Linux x86-64 JVM it becomes "Linux-amd64.config".
    */
   private static String defaultPropFileName =    
        System.getProperty ( "os.name" ) + "-" + 
        System.getProperty ( "os.arch" ) + ".config" ;
   /**
    * Must stay above cpuLimitedRun, because getSystemProperty falls back to props, and moving this
    * line below would leave props null during that lookup.
    */
   protected static BasicProperties props = getProperties() ;

   /**
    * @uml.property name="cpuLimitedRun"
    */
   public static String cpuLimitedRun =
      getSystemProperty ( "cpu.limited.run" , "CPU_LIMITED_RUN" ) ;

   /**
    * @uml.property name="tempDir"
    */
   public File tempDir ;
   
   /**
    * Loads the platform specific configuration file from the conf
    * directory below the MathServe home.
    */
   public static BasicProperties getProperties()
   {
	   // An ExpandedProperties is filled, but callers only see it through the BasicProperties
	   // return type.
	   ExpandedProperties props = new ExpandedProperties() ;
	   String propsFileName = defaultPropFileName ;
	   FileInputStream fis = null ;
	   try
	   {
		   // When mathserv.home is unset, the home falls back to two directories above the servlet
		   // container's home, e.g. catalina.home /opt/tc gives /opt/tc/../.. as the home.
		   if (msHome == null) {
		     msHome = System.getProperty ( "catalina.home" ) + sep + ".." + sep + ".." ;
		   }
		   if (msHome == null) {
		     System.out.println("Could not fine MathServe Home!!!") ;
			 System.exit(-1) ;
		   }
		   // For home /srv/ms on Linux amd64 this yields /srv/ms/conf/Linux-amd64.config.
		   propsFileName = msHome + sep + "conf" + sep + propsFileName ;
		   fis = new FileInputStream ( propsFileName ) ;
		   if ( fis!=null ) {
			  props.load ( fis ) ;
		   }
	   }
	   catch(IOException e)
	   {
		   // A missing or unreadable config file ends the JVM. Any other exception is only
		   // printed, and the props loaded so far, possibly none, are returned.
		   System.err.println("Error reading property file:" + propsFileName) ;
		   System.exit(-1) ;
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
	   finally
	   {
		   // The stream is closed here on every path, and any close failure is ignored.
		   if(fis!=null)
		   {
			   try
			   {
				   fis.close();
			   }
			   catch(Exception e)
			   {
			   }
		   }
	   }
	   return props;
   }

   private String[] presentedArgs = null;

   /**
    * @return the presented arguments
    * @uml.property name="presentedArgs"
    */
   public Object[] getArguments()
   {
     return presentedArgs;
   }
   
   /**
    * Opens the log file with append set to false, so an existing file is truncated; returns null
    * instead of throwing if the appender cannot be created.
    */
   public static FileAppender newAppender(String logfileName)
   {
     FileAppender fa = null;
     try
     {
       fa = new FileAppender(new SimpleLayout(), 
                             logfileName, false);
     }
     catch(Exception e) { }
     return fa;
   }

   /**
    * Returns the first non-null value from four places, in this order: JVM property name1, JVM
    * property name2, config-file name1, config-file name2. For example, with neither JVM property
    * set and only CPU_LIMITED_RUN in the config file, the fourth lookup supplies the value. When
    * all four are null it throws IllegalStateException, which during static initialisation makes
    * the class fail to load.
    */
   public static String getSystemProperty(String name1,String name2)
   {
      Object value = null ;

      value = System.getProperty ( name1 ) ;
      if ( value != null )
         return (String)value ;

      value = System.getProperty ( name2 ) ;
      if ( value != null )
         return (String)value ;

      value = props.getProperty ( name1 ) ;
      if ( value != null )
         return (String)value ;

      value = props.getProperty ( name2 ) ;
      if ( value != null )
         return (String)value ;

      throw new IllegalStateException (
         "The properties " + name1 + " and " + name2 + 
         "  is not set or has wrong type. This class refuses now to load." ) ;
   }

   /**
    * Returns the absolute path of dirname/exe1 if that is a regular file, else of dirname/exe2.
    * exe1 wins when both exist, and IllegalStateException is thrown when neither does.
    */
   public static String findSystemExecutable ( String dirname , String exe1 , String exe2 )
   {
      File f = new File ( dirname + sep + exe1 ) ;
      if ( f.isFile() )
      {
         return f.getAbsolutePath() ;
      }
      else
      {
         f = new File ( dirname + sep + exe2 ) ;
         if ( f.isFile() )
         {
            return f.getAbsolutePath() ;
         }
         else
         {
            throw new IllegalStateException (
               "The system executable cannot be found. Is " +  dirname +
               " properly defined, it should contain an executable file called \"" +
               exe1 + "\" or \"" + exe2 + "\"." ) ;
         }
      }
   }

   /**
    * Creates a temporary directory.
    */
   public void mkTempDir(String prefix)
   {
      try
      {
         // createTempFile reserves a unique name by creating an empty file. Deleting that file and
         // making a directory at the same path turns the name into the temp directory; the results
         // of delete and mkdir are not checked.
         tempDir = File.createTempFile ( prefix ,  "") ;
         tempDir.delete () ;
         tempDir.mkdir () ;
      }
      catch ( IOException e )
      {
         // On an IOException it retries once with an empty prefix; an IOException there leaves
         // tempDir null, which callers must handle.
         System.err.println ( 
            "Temporary directory with prefix " + prefix +
            "could not be created. Choosing another name." );
         try
         {
            tempDir = File.createTempFile (  "" ,  "") ;
            tempDir.delete () ;
            tempDir.mkdir () ;
         }
         catch ( IOException ee )
         {
            tempDir = null ;
         }
      }
   }

   /**
    * Deletes the temporary directory and drops the reference to it.
    */
   public void removeTempDir ()
   {
  
      // Does nothing when no directory is held. The reference is cleared whether or not the delete
      // succeeded, so a second call does nothing.
      if ( tempDir != null )
      {
         tempDir.delete () ;
         tempDir = null ;
      }
   }

   /**
    * Reads the file one byte at a time and widens each byte to a char, so bytes map one-to-one
    * onto chars 0 to 255 with no charset decoding. Returns null on any IOException, including a
    * missing file.
    */
   public static String readFile ( String filename )
   {
      FileInputStream fis = null ;
      try
      {
         fis = new FileInputStream ( filename ) ;
         StringBuffer sb = new StringBuffer () ;
         int symbol = fis.read () ;
         while ( symbol > -1 )
         {
            sb.append ( ( char ) symbol ) ;
            symbol = fis.read () ;
         }
         fis.close () ;
         return sb.toString() ;
      }
      catch ( IOException ioe )
      {
         return null ;
      }
      finally
      {
         if ( fis != null )
         {
            try
            {
               fis.close () ;
            }
            catch ( Exception e )
            {
            }
         }
      }
   }

   /**
    * Same byte-per-char reading as the static String overload, taking a File instead of a name.
    */
   public String readFile ( File f )
   {
      FileInputStream fis = null ;
      try
      {
         fis = new FileInputStream ( f ) ;
         StringBuffer sb = new StringBuffer () ;
         int symbol = fis.read () ;
         while ( symbol > -1 )
         {
            sb.append ( ( char ) symbol ) ;
            symbol = fis.read () ;
         }
         fis.close () ;
         return sb.toString() ;
      }
      catch ( IOException ioe )
      {
         return null ;
      }
      finally
      {
         if ( fis != null )
         {
            try
            {
               fis.close () ;
            }
            catch ( Exception e )
            {
            }
         }
      }
   }

  /**
   * Encodes content with the platform default charset and replaces any existing file; returns
   * false instead of throwing on IOException.
   */
  public boolean writeFile(String filename, String content )
   {
      FileOutputStream fos = null ;
      try
      {
         fos = new FileOutputStream ( filename ) ;
         fos.write ( content.getBytes() ) ;
         fos.close () ;
         return true ;
      }
      catch ( IOException ioe )
      {
         return false ;
      }
      finally
      {
         if ( fos != null )
         {
            try
            {
               fos.close () ;
            }
            catch ( Exception e )
            {
            }
         }
      }
   }

  /**
   * Same as the filename overload, but writes to the given File.
   */
  public boolean writeFile(File f, String content )
   {
      FileOutputStream fos = null ;
      try
      {
         fos = new FileOutputStream ( f ) ;
         fos.write ( content.getBytes() ) ;
         fos.close () ;
         return true ;
      }
      catch ( IOException ioe )
      {
         return false ;
      }
      finally
      {
         if ( fos != null )
         {
            try
            {
               fos.close () ;
            }
            catch ( Exception e )
            {
            }
         }
      }
   }

   private static void storeTime(String which)
   {
   }

  /**
   * Starts a CommandThread with its default settings and returns it at once; the caller can poll
   * isFinished or call shutdown on it.
   */
  public CommandThread  runThreaded(String command, String[] envs)
   {
      CommandThread myCT = new CommandThread(command, envs);
      myCT.start();
      return myCT;
   }
  
  /**
   * Passes nice, maxCPU and waitFor through to CommandThread, where a maxCPU below 1 means no CPU
   * wrapper.
   */
  public CommandThread  startThreaded (String command, String[] envs, int nice, int maxCPU, boolean waitFor)
   {
      CommandThread myCT = new CommandThread(command, envs, nice, maxCPU, waitFor);
      myCT.start();
      return myCT;
   }

   /**
    * Runs a command synchronously on the calling thread. A maxCPU of 0 runs it unwrapped; any
    * other value passes it twice to the cpuLimitedRun wrapper, so maxCPU 30 and command "p x"
    * become "<wrapper> 30 30 p x".
    */
   protected void start(String command, String[] envs, int nice, int maxCPU)
   {
      String cmdStr;
      if ( maxCPU == 0 )
      {
         cmdStr = command ;
      }
      else
      {
         cmdStr = cpuLimitedRun + " " + maxCPU + " " + maxCPU + " " + command ;
      }

      // Going through /bin/sh -c lets the single string carry arguments, pipes and redirections,
      // and requires a POSIX shell at that path.
      String[] cmd1
         = new String[] { "/bin/sh", "-c", cmdStr };

      this.storeTime("start1");
      // printOutput is false and waitForEnd is true, so the call blocks until the shell exits and
      // its output is discarded.
      this.exec(cmd1,
                envs,
                false,
                true
                );
      this.storeTime("end1");
   }

   /**
    * Picks one of three modes. With printOutput, stdout is echoed line by line, stderr is drained,
    * and true is returned only for exit code 0. Otherwise waitForEnd drains both streams, waits,
    * and again returns true only for exit code 0. With neither flag the process is left running
    * and true is returned as soon as it starts. A launch failure returns false.
    */
   public static boolean exec ( String[] cmd ,
                                String[] envs ,
                                boolean printOutput ,
                                boolean waitForEnd
                                )
   {
      Process p = null ;
      boolean success = false;

      try
      {
         p = Runtime.getRuntime () .exec ( cmd ,  envs ) ;

         if ( printOutput )
         {
            // stderr must be drained in the background while stdout is read here; otherwise a
            // child that fills its stderr pipe would block, and readLine would never reach end of
            // stream.
            drain ( p.getErrorStream () ) ;
            BufferedInputStream result =
               new BufferedInputStream ( p.getInputStream () ) ;

            String s = null ;
            BufferedReader resultReader =
               new BufferedReader ( new InputStreamReader ( result ) ) ;

            try
            {
               while ( ( s = resultReader.readLine () ) != null )
               {
                  System.out.println ( s ) ;
               }
               resultReader.close () ;

               if ( p.waitFor () != 0 )
               {
                  if(verbose) printError(cmd +
                                         " -- p.exitValue() != 0");
                  return false;
               } else return true;
            }
            catch ( Exception e ) { return false; }
         }
         else if ( waitForEnd )
         {
            try
            {
               // Both streams are drained before waitFor so the child cannot block writing to a
               // full pipe while this thread waits for it to exit.
               drain ( p.getInputStream () ) ;
               drain ( p.getErrorStream () ) ;
               if ( p.waitFor () == 0 )
               {
                  success = true;
               } else
               {
                  if(verbose) printError(cmd);
                  success = false;
               }
            }
            catch ( Exception e )
            {
               e.printStackTrace();
               if(verbose) printError(cmd, e);
               success = false;
            }
            return success ;
         } else
         {
            // Fire-and-forget mode: the streams are still drained so the detached child keeps
            // running, and the finally block leaves this process alive.
            drain ( p.getInputStream () ) ;
            drain ( p.getErrorStream () ) ;
            return true;
         }
      }
      catch ( Exception e )
      {
         e.printStackTrace();
         if(verbose) printError(cmd, e);
         success = false ;
      }
      finally
      {
         // Streams are closed and the process destroyed only in the two waiting modes, after the
         // child has exited or the wait failed.
         if ( p != null && ( printOutput || waitForEnd ) )
         {
            try
            {
               p.getErrorStream ().close () ;
            }
            catch ( Exception e ) { e.printStackTrace(); }

            try
            {
               p.getInputStream ().close () ;
            }
            catch ( Exception e ) { e.printStackTrace(); }

            try
            {
               p.getOutputStream ().close () ;
            }
            catch ( Exception e ) { e.printStackTrace(); }

            p.destroy () ;
         }
      }
      return success ;
   }

   /**
    * Reads and discards the stream until end of stream on a new thread, then closes it. Daemon
    * status keeps these reader threads from holding the JVM open.
    */
   static void drain ( final InputStream in )
   {
      Thread t = new Thread ()
      {
         public void run ()
         {
            try
            {
               byte[] buf = new byte[4096] ;
               while ( in.read ( buf ) != -1 ) { }
            }
            catch ( IOException e ) { }
            finally
            {
               try { in.close () ; } catch ( IOException e ) { }
            }
         }
      } ;
      t.setDaemon ( true ) ;
      t.start () ;
   }

   protected static void printError(String cmd, Exception e)
   {
      System.out.println("Error doing exec(" + cmd + "): " +
                         e.getMessage());
      System.out.println("Did you specify the full pathname?");
   }
   
   /**
    * The array forms of printError join the elements with leading spaces, so {"/bin/sh","-c","ls"}
    * prints as " /bin/sh -c ls".
    */
   protected static void printError(String[] cmd, Exception e)
   {
     String cmdStr = "";
     for (int i=0; i<cmd.length; i++){
       cmdStr += " " + cmd[i];
     }
      System.out.println("Error doing exec(" + cmdStr + "): " +
                         e.getMessage());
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

  public void startup(){
   
  }
  
  public void shutdown(){
   
  }
  
  /**
   * Busy-waits for the given number of milliseconds.
   * @param wait
   */
  public static void waitMillis(long wait){
  	// Spins on the clock, keeping a CPU busy for the whole wait; a wait of zero or less returns at
  	// once.
  	long curTime = System.currentTimeMillis() ;
  	while ((System.currentTimeMillis() - curTime) < wait) { }; 
  }
}
