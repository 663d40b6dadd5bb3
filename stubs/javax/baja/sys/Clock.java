/*
 * Stand-in for the station framework's javax.baja.sys.Clock (the framework
 * cannot be had here): invokes an action after a delay.
 */
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

public final class Clock
{
  public static void schedule(BComponent component, BRelTime delay, Action action, Object arg)
  {
    if (!component.isRunning()) throw new NotRunningException();
    timer.schedule(new TimerTask()
    {
      public void run() { component.invoke(action, arg, null); }
    }, delay.getMillis());
  }

  private static final Timer timer = new Timer("clock", true);
}
