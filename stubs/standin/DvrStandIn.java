/*
 * Stand-in for the Milestone DVR (the device cannot be had here). HTTP on the
 * image server port: /sessionhandler.xml (sessionstart, sessionping, sessionend)
 * and the status document /status.xml, each checked against Basic credentials.
 * TCP on the central port: prints what clients send; each line typed on
 * standard input goes to every client, and the line "drop" closes them.
 * Arguments: image server port, central port, user name, password.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DvrStandIn
{
  public static void main(String[] args) throws Exception
  {
    DvrStandIn dvr = new DvrStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) dvr.central(line);
    dvr.close();
  }

  /** Port 0 takes a free port; imagePort and centralPort tell which. */
  public DvrStandIn(int imagePort, int centralPort, String user, String password) throws IOException
  {
    authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    // Both servers listen only on the loopback address, so only clients on this host can reach
    // them, unlike a DVR on a network, which answers other hosts too.
    InetAddress loopback = InetAddress.getLoopbackAddress();
    http = HttpServer.create(new InetSocketAddress(loopback, imagePort), 0);
    http.createContext("/", this::handle);
    http.start();
    central = new ServerSocket(centralPort, 50, loopback);
    this.imagePort = http.getAddress().getPort();
    this.centralPort = central.getLocalPort();
    start(this::accept);
    System.out.println("DVR stand-in: image server port " + this.imagePort + ", central port " + this.centralPort);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = new HashMap<>();
    String rawQuery = exchange.getRequestURI().getQuery();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
    {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? kv[1] : "");
    }
    String command = query.getOrDefault("command", ""), id = query.get("sessionid"), reply;
    int code = 200;
    if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
    {
      code = 401;
      reply = "unauthorized";
    }
    else if (path.equals("/status.xml"))
    {
      reply = "<status><sessions>" + sessions.size() + "</sessions></status>";
    }
    else if (path.equals("/sessionhandler.xml"))
    {
      boolean ok;
      if (command.equals("sessionstart"))
      {
        id = "S" + nextSessionId.incrementAndGet();
        ok = sessions.add(id);
      }
      else if (command.equals("sessionping")) ok = sessions.contains(id);
      else if (command.equals("sessionend")) ok = sessions.remove(id);
      else ok = false;
      reply = "<methodresponse><result>" + (ok ? "ok" : "error") + "</result>"
        + (ok ? "<sessionid>" + id + "</sessionid>" : "") + "</methodresponse>";
    }
    else
    {
      code = 404;
      reply = "not found";
    }
    System.out.println("http: " + path + " command=" + command + " sessionid=" + id + " -> " + code + " " + reply);
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(code, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private void accept()
  {
    try
    {
      while (true)
      {
        Socket client = central.accept();
        clients.add(client);
        System.out.println("central: connection from " + client.getRemoteSocketAddress());
        start(() -> read(client));
      }
    }
    catch (IOException e)
    {
      // closed
    }
  }

  private void read(Socket client)
  {
    byte[] buffer = new byte[4096];
    try (InputStream in = client.getInputStream())
    {
      for (int n; (n = in.read(buffer)) > 0; )
      {
        String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
        System.out.println("central: received " + text.replace("\r", "\\r").replace("\n", "\\n"));
      }
    }
    catch (IOException e)
    {
    }
    clients.remove(client);
    System.out.println("central: connection closed " + client.getRemoteSocketAddress());
  }

  /** Sends the line to every central port client, or closes them for "drop". */
  public void central(String line) throws IOException
  {
    for (Socket client : clients)
    {
      if (line.equals("drop")) client.close();
      else client.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
    System.out.println("central: " + (line.equals("drop") ? "dropped " : "sent to ") + clients.size() + " client(s)");
  }

  public void close() throws IOException
  {
    http.stop(0);
    central.close();
    central("drop");
  }

  private static void start(Runnable task)
  {
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
  }

  public final int imagePort;
  public final int centralPort;
  /** The ids of the open DVR sessions. */
  public final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final AtomicInteger nextSessionId = new AtomicInteger();
  private final String authorization;
  private final HttpServer http;
  private final ServerSocket central;
  private final List<Socket> clients = new CopyOnWriteArrayList<>();
}
