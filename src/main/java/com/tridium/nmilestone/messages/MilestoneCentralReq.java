package com.tridium.nmilestone.messages;

import com.tridium.ndriver.comm.NMessage;

/**
 * A message to a Milestone DVR's central port.
 */
public class MilestoneCentralReq
  extends NMessage
{
  public MilestoneCentralReq(byte[] data)
  {
    super(data);
  }
}
