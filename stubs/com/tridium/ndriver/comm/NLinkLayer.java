/*
 * Stand-in for the station framework's link layer (the framework cannot be had
 * here): moves an NComm's messages over the wire.
 */
package com.tridium.ndriver.comm;

public abstract class NLinkLayer
{
  public abstract void sendMessage(NMessage msg) throws Exception;

  /** Sends the message and returns the reply. */
  public abstract NMessage sendRequest(NMessage msg) throws Exception;

  /** The comm that this link layer belongs to, which receives what arrives. */
  protected NComm comm;
}
