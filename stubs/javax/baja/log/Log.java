/*
 * Stand-in for the station framework's javax.baja.log.Log (the framework
 * cannot be had here): trace lines are printed while trace is on.
 */
package javax.baja.log;

public class Log
{
  public Log(String name) { this.name = name; }

  public boolean isTraceOn() { return traceOn; }

  public void setTraceOn(boolean traceOn) { this.traceOn = traceOn; }

  public void trace(String message)
  {
    if (traceOn) System.out.println("TRACE [" + name + "] " + message);
  }

  private final String name;
  private volatile boolean traceOn;
}
