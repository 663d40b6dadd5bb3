/*
 * Stand-in for the station that loads the driver (the station cannot be had
 * here): it makes a BMilestoneNetwork with a BMilestoneDvr under it, starts
 * both, and runs the commands read from standard input: "ping" runs doPing(),
 * "quit" stops the DVR, and any other word is invoked as the DVR's action.
 * Arguments: DVR address, image server port, central port, user, password.
 */
package standin;

import com.tridium.nmilestone.BMilestoneDvr;
import com.tridium.nmilestone.BMilestoneNetwork;
import com.tridium.nmilestone.util.BMilestoneImageServerUserNameAndPassword;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import javax.baja.sys.Action;

public class StationExample
{
  public static void main(String[] args) throws Exception
  {
    BMilestoneNetwork network = new BMilestoneNetwork();
    BMilestoneDvr dvr = new BMilestoneDvr();
    network.add(dvr);
    dvr.setMilestoneEngineIpAddress(args[0]);
    dvr.setMilestoneImageServerPort(Integer.parseInt(args[1]));
    dvr.setMilestoneCentralPort(Integer.parseInt(args[2]));
    dvr.setMilestoneCentralCredentials(new BMilestoneImageServerUserNameAndPassword(args[3], args[4]));
    dvr.getLog().setTraceOn(true);
    network.start();
    dvr.start();

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
    {
      String command = line.trim();
      if (command.isEmpty()) continue;
      try
      {
        if (command.equals("ping"))
        {
          dvr.doPing();
          System.out.println("device status: " + dvr.getStatus() + " " + dvr.getFaultCause());
        }
        else
        {
          dvr.invoke((Action)BMilestoneDvr.class.getField(command).get(null), null, null);
        }
      }
      catch (Exception e)
      {
        System.out.println("cannot run " + command + ": " + e);
      }
      awaitPosted(dvr);
      System.out.println("milestoneSessionId=" + dvr.getMilestoneSessionId() + " recentSessionIds=" + dvr.getRecentSessionIds());
    }
    dvr.stop();
    awaitPosted(dvr);
    network.stop();
    System.exit(0);
  }

  /** Waits for the work that the DVR has posted. */
  private static void awaitPosted(BMilestoneDvr dvr) throws InterruptedException
  {
    CountDownLatch done = new CountDownLatch(1);
    dvr.postAsync(done::countDown);
    done.await();
  }
}
