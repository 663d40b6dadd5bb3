/*
 * Stand-in for the station framework's javax.baja.sys.BComplex (the framework
 * cannot be had here): an object with per-instance property values.
 */
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

public abstract class BComplex
{
  /**
   * The flags and facets are dropped in this stub, unlike the framework's Property, which keeps
   * both on the slot.
   */
  public static Property newProperty(int flags, Object defaultValue, Object facets)
  {
    return new Property(defaultValue);
  }

  public abstract Type getType();

  public BComplex getParent() { return parent; }

  public synchronized Object get(Property property)
  {
    return values.containsKey(property) ? values.get(property) : property.defaultValue;
  }

  public synchronized void set(Property property, Object value, Object context)
  {
    values.put(property, value);
  }

  public String getString(Property property) { return (String)get(property); }

  public void setString(Property property, String value, Object context) { set(property, value, context); }

  public int getInt(Property property) { return (Integer)get(property); }

  public void setInt(Property property, int value, Object context) { set(property, value, context); }

  BComplex parent;
  private final Map<Property, Object> values = new HashMap<>();
}
