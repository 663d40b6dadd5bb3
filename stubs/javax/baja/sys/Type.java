/*
 * Stand-in for the station framework's javax.baja.sys.Type (the framework
 * cannot be had here): the type of a class, made by Sys.loadType.
 */
package javax.baja.sys;

public final class Type
{
  Type(Class<?> typeClass) { this.typeClass = typeClass; }

  public String toString() { return typeClass.getName(); }

  private final Class<?> typeClass;
}
