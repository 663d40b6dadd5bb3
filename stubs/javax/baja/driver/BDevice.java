/*
 * Stand-in for the station framework's javax.baja.driver.BDevice (the framework
 * cannot be had here): posted work on one worker thread, ping and status.
 */
package javax.baja.driver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;

public abstract class BDevice
  extends BComponent
{
  /** Runs the task on the device's worker thread, after those posted before it. */
  public void postAsync(Runnable task) { worker.execute(task); }

  public abstract void doPing();

  public void pingOk()
  {
    status = "ok";
    faultCause = "";
  }

  public void pingFail(String cause)
  {
    status = "down";
    faultCause = cause;
  }

  public void configOk() { status = "ok"; }

  public String getStatus() { return status; }

  public String getFaultCause() { return faultCause; }

  public Log getLog() { return log; }

  private volatile String status = "unknown";
  private volatile String faultCause = "";
  private final Log log = new Log(getClass().getSimpleName());
  private final ExecutorService worker = Executors.newSingleThreadExecutor(task ->
  {
    Thread thread = new Thread(task, "device.worker");
    thread.setDaemon(true);
    return thread;
  });
}
