/*
 * Stand-in for the station framework's javax.baja.sys.NotRunningException
 * (the framework cannot be had here).
 */
package javax.baja.sys;

public class NotRunningException
  extends BajaRuntimeException
{
}
