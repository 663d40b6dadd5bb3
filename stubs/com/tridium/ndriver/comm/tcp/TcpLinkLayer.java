/*
 * Stand-in for the station framework's com.tridium.ndriver.comm.tcp.TcpLinkLayer
 * (the framework cannot be had here): TCP sessions over java.net.Socket, with a
 * reader thread each.
 */
package com.tridium.ndriver.comm.tcp;

import com.tridium.ndriver.comm.NLinkLayer;
import com.tridium.ndriver.comm.NMessage;
import com.tridium.ndriver.datatypes.BIpAddress;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpLinkLayer
  extends NLinkLayer
{
  public void registerTcpEvenListener(ITcpEventListener listener) { eventListeners.add(listener); }

  /** Connects to the address and returns the new session's id. */
  public int createSession(BIpAddress address) throws IOException
  {
    Socket socket = new Socket(address.getHost(), address.getPort());
    int id = nextSessionId.incrementAndGet();
    BIpAddress sessionAddress = new BIpAddress(address.getHost(), address.getPort());
    sessionAddress.setSessionId(id);
    sockets.put(id, socket);
    Thread reader = new Thread(() -> read(id, socket, sessionAddress), "tcp.session." + id);
    reader.setDaemon(true);
    reader.start();
    return id;
  }

  public void closeSession(int id) throws IOException
  {
    Socket socket = sockets.remove(id);
    if (socket != null) socket.close();
  }

  public void sendMessage(NMessage msg) throws IOException
  {
    Socket socket = sockets.get(msg.getAddress().getSessionId());
    if (socket == null) throw new IOException("No TCP session " + msg.getAddress().getSessionId());
    socket.getOutputStream().write(msg.getData());
  }

  /** Sends the message and returns the next chunk that arrives on its session. */
  public NMessage sendRequest(NMessage msg) throws Exception
  {
    CompletableFuture<NMessage> reply = new CompletableFuture<>();
    replies.put(msg.getAddress().getSessionId(), reply);
    sendMessage(msg);
    return reply.get(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
  }

  private void read(int id, Socket socket, BIpAddress address)
  {
    byte[] buffer = new byte[4096];
    try (socket)
    {
      InputStream in = socket.getInputStream();
      for (int n; (n = in.read(buffer)) > 0; )
      {
        NMessage msg = new NMessage(Arrays.copyOf(buffer, n));
        msg.setAddress(address);
        CompletableFuture<NMessage> reply = replies.remove(id);
        if (reply != null) reply.complete(msg);
        else comm.receive(msg);
      }
    }
    catch (IOException e)
    {
    }
    // a session still listed was not closed by closeSession: the peer or the socket ended it
    if (sockets.remove(id, socket))
    {
      eventListeners.forEach(listener -> listener.socketTerminated(address, false));
    }
  }

  static final int REPLY_TIMEOUT_SECONDS = 10;

  private final AtomicInteger nextSessionId = new AtomicInteger();
  private final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();
  private final Map<Integer, CompletableFuture<NMessage>> replies = new ConcurrentHashMap<>();
  private final List<ITcpEventListener> eventListeners = new CopyOnWriteArrayList<>();
}
