/*
 * Stand-in for the station framework's javax.baja.sys.Property (the framework
 * cannot be had here): a property slot with its default value.
 */
package javax.baja.sys;

public final class Property
{
  Property(Object defaultValue) { this.defaultValue = defaultValue; }

  final Object defaultValue;
}
