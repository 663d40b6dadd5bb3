/*
 * Stand-in for the station framework's com.tridium.ndriver.comm.tcp.ITcpEventListener
 * (the framework cannot be had here).
 */
package com.tridium.ndriver.comm.tcp;

import com.tridium.ndriver.datatypes.BIpAddress;

public interface ITcpEventListener
{
  /** The peer closed the session of that address, or its socket failed. */
  void socketTerminated(BIpAddress address, boolean unused);
}
