/*
 * Stand-in for the station framework's com.tridium.ndriver.comm.http.NHttpRequest
 * (the framework cannot be had here): an HTTP request to an address.
 */
package com.tridium.ndriver.comm.http;

import com.tridium.ndriver.comm.NMessage;
import com.tridium.ndriver.datatypes.BIpAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class NHttpRequest
  extends NMessage
{
  public NHttpRequest(BIpAddress address, String method, String uri)
  {
    super(new byte[0]);
    setAddress(address);
    this.method = method;
    this.uri = uri;
  }

  public void addBasicAuthorization(String user, String password)
  {
    authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public String getMethod() { return method; }

  public String getUri() { return uri; }

  public String getAuthorization() { return authorization; }

  private final String method;
  private final String uri;
  private String authorization;
}
