/*
 * Stand-in for the station framework's javax.baja.sys.Sys (the framework
 * cannot be had here).
 */
package javax.baja.sys;

public final class Sys
{
  public static Type loadType(Class<?> typeClass) { return new Type(typeClass); }
}
