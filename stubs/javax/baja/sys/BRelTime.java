/*
 * Stand-in for the station framework's javax.baja.sys.BRelTime (the framework
 * cannot be had here): a relative time in milliseconds.
 */
package javax.baja.sys;

public final class BRelTime
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  private final long millis;
}
