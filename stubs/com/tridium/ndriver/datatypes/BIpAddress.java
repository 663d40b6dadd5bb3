/*
 * Stand-in for the station framework's com.tridium.ndriver.datatypes.BIpAddress
 * (the framework cannot be had here): host, port and link session id.
 */
package com.tridium.ndriver.datatypes;

public class BIpAddress
{
  public BIpAddress(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  public String getHost() { return host; }

  public int getPort() { return port; }

  /** The link layer's session id, -1 until a session is made. */
  public int getSessionId() { return sessionId; }

  public void setSessionId(int sessionId) { this.sessionId = sessionId; }

  public String toString() { return host + ":" + port; }

  private final String host;
  private final int port;
  private volatile int sessionId = -1;
}
