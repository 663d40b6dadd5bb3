/*
 * Stand-in for the station framework's HTTP link layer (the framework cannot be
 * had here): sends an NHttpRequest with the JDK's HttpURLConnection and returns
 * the response body; a refused connection or an error status throws.
 */
package com.tridium.ndriver.comm.http;

import com.tridium.ndriver.comm.NLinkLayer;
import com.tridium.ndriver.comm.NMessage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpLinkLayer
  extends NLinkLayer
{
  public void sendMessage(NMessage msg) throws Exception { sendRequest(msg); }

  public NMessage sendRequest(NMessage msg) throws Exception
  {
    NHttpRequest req = (NHttpRequest)msg;
    URL url = new URL("http://" + req.getAddress().getHost() + ":" + req.getAddress().getPort() + req.getUri());
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    connection.setRequestMethod(req.getMethod());
    if (req.getAuthorization() != null) connection.setRequestProperty("Authorization", req.getAuthorization());
    try (InputStream in = connection.getInputStream())
    {
      NMessage reply = new NMessage(in.readAllBytes());
      reply.setAddress(req.getAddress());
      return reply;
    }
  }
}
