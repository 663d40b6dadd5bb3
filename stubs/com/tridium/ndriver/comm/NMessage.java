/*
 * Stand-in for the station framework's com.tridium.ndriver.comm.NMessage (the
 * framework cannot be had here): message bytes and the address they go to or
 * came from.
 */
package com.tridium.ndriver.comm;

import com.tridium.ndriver.datatypes.BIpAddress;

public class NMessage
{
  public NMessage(byte[] data) { this.data = data; }

  public byte[] getData() { return data; }

  public BIpAddress getAddress() { return address; }

  public void setAddress(BIpAddress address) { this.address = address; }

  private final byte[] data;
  private BIpAddress address;
}
