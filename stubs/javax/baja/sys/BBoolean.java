/*
 * Stand-in for the station framework's javax.baja.sys.BBoolean (the framework
 * cannot be had here).
 */
package javax.baja.sys;

public final class BBoolean
{
  public static final BBoolean TRUE = new BBoolean();
  public static final BBoolean FALSE = new BBoolean();

  private BBoolean() {}
}
