/*
 * Stand-in for the station framework's javax.baja.sys.BComponent (the framework
 * cannot be had here): children, actions and the started/stopped lifecycle.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BComponent
  extends BComplex
{
  public static Action newAction(int flags, Object facets)
  {
    return new Action();
  }

  /** Adds a child under this component. */
  public void add(BComponent child) { child.parent = this; }

  public void start() throws Exception
  {
    running = true;
    started();
  }

  public void stop() throws Exception
  {
    stopped();
    running = false;
  }

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public boolean isRunning() { return running; }

  /** Runs the public method "do" + the action's slot name. */
  public Object invoke(Action action, Object arg, Object context)
  {
    try
    {
      for (Field f : getClass().getFields())
      {
        if (Modifier.isStatic(f.getModifiers()) && f.get(null) == action)
        {
          String name = f.getName();
          return getClass().getMethod("do" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(this);
        }
      }
      throw new IllegalArgumentException("not an action of " + getType());
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
  }

  private volatile boolean running;
}
