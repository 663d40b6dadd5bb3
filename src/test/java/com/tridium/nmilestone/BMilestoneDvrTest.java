/*
 * Tests that drive a BMilestoneDvr, added to a BMilestoneNetwork, against a DvrStandIn listening
 * on local ports, covering session start and stop, pings, TCP reconnects, remembered session ids
 * and reply parsing. Effects are read from System.out, which setUp swaps for a byte buffer; the
 * device log prints its trace lines there while trace is on. Asynchronous results are polled with
 * await, which allows each condition five seconds. Most tests start the network and device through
 * startDvr, and tearDown stops the device, closes the server and restores the console.
 */
package com.tridium.nmilestone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tridium.ndriver.comm.NMessage;
import com.tridium.nmilestone.messages.MilestoneCentralReq;
import com.tridium.nmilestone.util.BMilestoneImageServerUserNameAndPassword;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.baja.sys.BBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.DvrStandIn;

/**
 * The jobs of BMilestoneDvr, run under a BMilestoneNetwork against the DVR
 * stand-in, and the rules and error paths that they rest on.
 */
public class BMilestoneDvrTest
{
  @Before
  public void setUp() throws Exception
  {
    // System.out is redirected before anything traces, so every log line from here on lands in
    // printed.
    System.setOut(new PrintStream(printed, true));
    // The ports are passed as 0 and read back from imagePort and centralPort on the next lines, so
    // the DVR is pointed at wherever the server actually listens.
    standIn = new DvrStandIn(0, 0, "admin", "secret");
    network.add(dvr);
    dvr.setMilestoneEngineIpAddress("127.0.0.1");
    dvr.setMilestoneImageServerPort(standIn.imagePort);
    dvr.setMilestoneCentralPort(standIn.centralPort);
    dvr.setMilestoneCentralCredentials(new BMilestoneImageServerUserNameAndPassword("admin", "secret"));
    // MilestoneTcpListener logs only while trace is on, and most assertions search printed for
    // trace lines, so they depend on this.
    dvr.getLog().setTraceOn(true);
  }

  @After
  public void tearDown() throws Exception
  {
    // Some tests never start the device and some stop it themselves, so stop runs only on a device
    // that is still running.
    if (dvr.isRunning()) dvr.stop();
    standIn.close();
    System.setOut(console);
  }

  @Test
  public void startOpensBothTcpSessionsSendsHelloAndStartsSession() throws Exception
  {
    // A stale id is seeded; the later asserts expect start to drop it from the list without ending
    // it, since no "sessionid=stale" request may be printed.
    dvr.setRecentSessionIds("stale;");
    String id = startDvr();
    assertEquals(Set.of(id), standIn.sessions);
    assertEquals(id + ";", dvr.getRecentSessionIds());
    assertFalse("recentSessionIds not cleared", printed().contains("sessionid=stale"));
    // The doubled backslashes make the searched text the four characters backslash r backslash n,
    // twice, as the log prints the central hello.
    assertTrue(printed().contains("central: received \\r\\n\\r\\n"));
    // The TcpLinkLayer counter starts at 0 and adds 1 per createSession, so ids 1 and 2 show the
    // image server session was opened before the central one.
    assertEquals(1, dvr.getTcpIsSession().getLinkSessionId());
    assertEquals(2, dvr.getTcpCpSession().getLinkSessionId());
  }

  @Test
  public void startSessionEndsRememberedSessionAndStartsAnother() throws Exception
  {
    String first = startDvr();
    // The first keep-alive is kept so that, after startSession replaces it, the test can check the
    // old thread ended.
    BMilestoneDvr.SessionPingTimer firstTimer = dvr.sessionPingTimer;
    dvr.startSession();
    // The recent list must hold only the new id, which shows the first session was ended and
    // forgotten rather than kept beside it.
    await(() -> !first.equals(dvr.getMilestoneSessionId())
      && dvr.getRecentSessionIds().equals(dvr.getMilestoneSessionId() + ";"));
    assertEquals(Set.of(dvr.getMilestoneSessionId()), standIn.sessions);
    // The join is bounded to 1000 ms, so a thread that never ends fails the assertion instead of
    // hanging the test.
    firstTimer.join(1000);
    assertFalse("first keep-alive still runs", firstTimer.isAlive());
  }

  @Test
  public void stopSessionEndsSessionOnDvr() throws Exception
  {
    String id = startDvr();
    dvr.stopSession();
    await(() -> standIn.sessions.isEmpty());
    assertFalse(dvr.doStopSessionSync(id));
    // S9 is put on the server directly, so a true result shows doStopSessionSync ends a session
    // this device never started.
    standIn.sessions.add("S9");
    assertTrue(dvr.doStopSessionSync("S9"));
  }

  @Test
  public void pingSessionKeepsOpenSessionAlive() throws Exception
  {
    String id = startDvr();
    assertSame(BBoolean.TRUE, dvr.doPingSession());
    // The session is removed on the server, so the next ping finds it unknown and must give FALSE.
    standIn.sessions.remove(id);
    assertSame(BBoolean.FALSE, dvr.doPingSession());
  }

  @Test
  public void pingReadsStatusDocument() throws Exception
  {
    startDvr();
    dvr.doPing();
    assertEquals("ok", dvr.getStatus());
  }

  @Test
  public void stopEndsSessionKeepAliveAndTcpSessions() throws Exception
  {
    startDvr();
    BMilestoneDvr.SessionPingTimer timer = dvr.sessionPingTimer;
    dvr.stop();
    await(() -> standIn.sessions.isEmpty() && printed().contains("central: connection closed"));
    timer.join(1000);
    assertFalse(timer.isAlive());
  }

  @Test
  public void tcpSessionReconnectsRestartsAndCarriesMessagesAndRequests() throws Exception
  {
    startDvr();
    BMilestoneDvr.MilestoneSession central = dvr.getTcpCpSession();
    standIn.central("drop");
    // A second "connection from" line means the central session reconnected after the server
    // dropped it.
    await(() -> count("central: connection from") == 2 && central.isActive());
    assertSame(central, dvr.getTcpCpSession());
    central.restart();
    await(() -> count("central: connection from") == 3);
    central.sendMessage(new MilestoneCentralReq("note\r\n".getBytes()));
    await(() -> printed().contains("central: received note"));
    // sendRequest blocks until a reply arrives, up to ten seconds in TcpLinkLayer, so it runs on
    // another thread while the test plays the server.
    Future<NMessage> reply = Executors.newSingleThreadExecutor()
      .submit(() -> central.sendRequest(new MilestoneCentralReq("query\r\n".getBytes())));
    // The reply future is registered before the request is written, so once the server has the
    // query, its answer is taken as the reply and not passed to the listener.
    await(() -> printed().contains("central: received query"));
    standIn.central("answer");
    assertEquals("answer\r\n", new String(reply.get(5, TimeUnit.SECONDS).getData()));
  }

  @Test
  public void messageFromDvrIsReportedInLog() throws Exception
  {
    startDvr();
    standIn.central("event 42");
    // The address prints as host:port, so the expected text carries the central port the server
    // listens on.
    await(() -> printed().contains("Received from 127.0.0.1:" + standIn.centralPort + ": event 42"));
  }

  @Test
  public void describesItselfToStation()
  {
    assertSame(BMilestoneNetwork.TYPE, dvr.getNetworkType());
    assertSame(BMilestoneCamera.TYPE, dvr.getVideoCameraType());
    assertTrue(dvr.getCameras() instanceof BMilestoneCameraDeviceExt);
    assertFalse(dvr.supportsMultistream());
  }

  @Test
  public void replyChecksRejectMissingBadOrEmptyParts() throws Exception
  {
    // The cases are a missing result, a result other than ok, an empty result, a blank or empty
    // sessionid, and a reply that is not XML; each must fail the ping check and make session start
    // throw.
    String[] bad = {
      "<methodresponse><sessionid>S1</sessionid></methodresponse>",
      "<methodresponse><result>error</result><sessionid>S1</sessionid></methodresponse>",
      "<methodresponse><result/><sessionid>S1</sessionid></methodresponse>",
      "<methodresponse><result>ok</result><sessionid> </sessionid></methodresponse>",
      "<methodresponse><result>ok</result><sessionid/></methodresponse>",
      "not xml" };
    for (String reply : bad)
    {
      assertFalse(reply, dvr.isSuccessfulPingResponse(reply.getBytes()));
      assertStartRejects(reply);
    }
    // A reply without a sessionid is enough for a ping but not for starting a session.
    String noSessionId = "<methodresponse><result>ok</result></methodresponse>";
    assertTrue(dvr.isSuccessfulPingResponse(noSessionId.getBytes()));
    assertStartRejects(noSessionId);
    // The spaces around S7 are expected to be trimmed before the id is stored.
    assertTrue(dvr.isSuccessfulSessionStart("<methodresponse><result>ok</result><sessionid> S7 </sessionid></methodresponse>".getBytes()));
    assertEquals("S7", dvr.getMilestoneSessionId());
  }

  @Test
  public void wrongCredentialsStartNoSessionAndFailPing() throws Exception
  {
    dvr.setMilestoneCentralCredentials(new BMilestoneImageServerUserNameAndPassword("admin", "wrong"));
    network.start();
    dvr.start();
    await(() -> printed().contains("Error in Milestone Session Start"));
    assertNull(dvr.getMilestoneSessionId());
    assertTrue(standIn.sessions.isEmpty());
    assertEquals("", dvr.getRecentSessionIds());
    dvr.doPing();
    assertEquals("down", dvr.getStatus());
    // HttpURLConnection throws from getInputStream on a 401 status, and its message carries the
    // code, which becomes the fault cause.
    assertTrue(dvr.getFaultCause().contains("401"));
  }

  @Test
  public void dvrDownAtStartAndPingThenGettersStartTcpSessions() throws Exception
  {
    // The server is closed before start, so both TCP connects and the HTTP ping are refused.
    standIn.close();
    network.start();
    dvr.start();
    CountDownLatch posted = new CountDownLatch(1);
    // postAsync runs tasks one at a time in order, so when this task counts down, the start work
    // posted before it has finished.
    dvr.postAsync(posted::countDown);
    assertTrue(posted.await(5, TimeUnit.SECONDS));
    assertNull(dvr.getMilestoneSessionId());
    dvr.doPing();
    assertEquals("down", dvr.getStatus());
    // A refused connect makes the JDK throw a ConnectException whose message is "Connection
    // refused".
    assertTrue(dvr.getFaultCause().contains("Connection refused"));
    dvr.milestoneDvrStopped();  // the central TCP session was never made

    // The server is reopened on the same ports, and the getters alone are expected to open the TCP
    // sessions again.
    standIn = new DvrStandIn(standIn.imagePort, standIn.centralPort, "admin", "secret");
    assertTrue(dvr.getTcpIsSession().isActive());
    assertTrue(dvr.getTcpCpSession().isActive());
    await(() -> printed().contains("central: received \\r\\n\\r\\n"));
  }

  @Test
  public void rememberedSessionsAreBoundedThenEndedAndCleared() throws Exception
  {
    dvr.setMaxRecentSessionsToClose(2);
    dvr.rememberMilestoneSession("A");
    dvr.rememberMilestoneSession("B");
    dvr.rememberMilestoneSession("C");
    // With a bound of 2, the newest id comes first and the oldest is dropped: A, B, C gives
    // "C;B;".
    assertEquals("C;B;", dvr.getRecentSessionIds());
    standIn.sessions.addAll(List.of("B", "C"));
    dvr.setMaxRecentSessionsToClose(1);
    // With the bound lowered to 1, only C, the newest, is ended, so B stays on the server; the
    // list is still cleared in full.
    dvr.closeRecentMilestoneSessions();
    assertEquals(Set.of("B"), standIn.sessions);
    assertEquals("", dvr.getRecentSessionIds());
  }

  private String startDvr() throws Exception
  {
    network.start();
    dvr.start();
    // A live keep-alive thread is taken as the sign that start has finished and a session id is
    // set.
    await(() -> dvr.sessionPingTimer != null && dvr.sessionPingTimer.isAlive());
    return dvr.getMilestoneSessionId();
  }

  private void assertStartRejects(String reply)
  {
    try
    {
      // fail throws an AssertionError, which is not an Exception, so the catch below does not
      // swallow an accepted reply.
      dvr.isSuccessfulSessionStart(reply.getBytes());
      fail("accepted " + reply);
    }
    catch (Exception expected)
    {
    }
  }

  private static void await(BooleanSupplier condition) throws InterruptedException
  {
    // The condition is polled every 20 ms, and the assertion fails once 5000 ms have passed
    // without it holding.
    for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20))
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  private int count(String text)
  {
    // The text is used as a regular expression, and the -1 limit keeps trailing empty pieces, so a
    // match at the very end still counts. For example, "x a x" split on "x" gives 3 pieces, so the
    // count is 2.
    return printed().split(text, -1).length - 1;
  }

  private String printed()
  {
    return printed.toString();
  }

  /**
   * The real console is captured when the test object is built, which is before setUp redirects
   * System.out.
   */
  private final PrintStream console = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * JUnit builds a new test object for each test method, so every test gets a fresh network and
   * DVR.
   */
  private final BMilestoneNetwork network = new BMilestoneNetwork();
  private final BMilestoneDvr dvr = new BMilestoneDvr();
  private DvrStandIn standIn;
}
