package com.tridium.nmilestone.comm;

import com.tridium.ndriver.comm.ICommListener;
import com.tridium.ndriver.comm.NMessage;
import com.tridium.nmilestone.BMilestoneDvr;

/**
 * Hears what a Milestone DVR sends on its TCP sessions, and reports each
 * message in the DVR's log.
 */
public class MilestoneTcpListener
  implements ICommListener
{
  public MilestoneTcpListener(BMilestoneDvr dvr)
  {
    this.dvr = dvr;
  }


  public void receive(NMessage msg)
  {
    if (dvr.getLog().isTraceOn())
    {
      byte[] content = msg.getData();
      dvr.getLog().trace("Received from " + msg.getAddress() + ": " + new String(content, 0, content.length));
    }
  }


  private final BMilestoneDvr dvr;
}
