/*
 * Stand-in for the station framework's javax.baja.sys.BajaRuntimeException
 * (the framework cannot be had here).
 */
package javax.baja.sys;

public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException() {}

  public BajaRuntimeException(Throwable cause) { super(cause); }
}
