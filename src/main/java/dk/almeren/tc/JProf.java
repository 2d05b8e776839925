/*
 * Reads the current thread's CPU time from a native library loaded at class initialization.
 */
package dk.almeren.tc;

public class JProf
{
  static
  {
    System.loadLibrary("capjprof");
  }

  public static native long getCurrentThreadCpuTime();

  public static long getCurrentThreadCpuMillis()
  {
    return getCurrentThreadCpuTime() / 1000L;
  }
}
