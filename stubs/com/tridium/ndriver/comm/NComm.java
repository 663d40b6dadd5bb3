/*
 * Stand-in for the station framework's comm class (the framework cannot be had
 * here): sends through its link layer and hands received messages to the
 * listeners whose filter accepts them.
 */
package com.tridium.ndriver.comm;

import java.util.LinkedHashMap;
import java.util.Map;

public class NComm
{
  public NComm(NLinkLayer linkLayer)
  {
    this.linkLayer = linkLayer;
    linkLayer.comm = this;
  }

  public NLinkLayer getLinkLayer() { return linkLayer; }

  public synchronized void registerCommListener(ICommListener listener, ICommFilter filter, boolean unused)
  {
    listeners.put(listener, filter);
  }

  public synchronized void unregisterCommListener(ICommListener listener, ICommFilter filter)
  {
    listeners.remove(listener);
  }

  public void sendMessage(NMessage msg) throws Exception { linkLayer.sendMessage(msg); }

  public NMessage sendRequest(NMessage msg) throws Exception { return linkLayer.sendRequest(msg); }

  /** Called by the link layer for each message that is not a reply. */
  public void receive(NMessage msg)
  {
    Map<ICommListener, ICommFilter> copy;
    synchronized (this) { copy = new LinkedHashMap<>(listeners); }
    copy.forEach((listener, filter) -> { if (filter.accept(msg)) listener.receive(msg); });
  }

  private final NLinkLayer linkLayer;
  private final Map<ICommListener, ICommFilter> listeners = new LinkedHashMap<>();
}
