package org.zennoza.atp;

/**
 *  class for timeout events in ATP
 */
public class TimeoutException extends RuntimeException
{
  /**
   * Unchecked, so it can be thrown without a throws clause.
   */
  public TimeoutException()
  {
    super();
  }

  /**
   * @param  s  a given message string
   */
  public TimeoutException(String s)
  {
    super(s);
  }
}
