package com.tridium.nmilestone;

import com.tridium.ndriver.comm.ICommFilter;
import com.tridium.ndriver.comm.NMessage;
import com.tridium.ndriver.comm.http.NHttpRequest;
import com.tridium.ndriver.comm.tcp.ITcpEventListener;
import com.tridium.ndriver.comm.tcp.TcpLinkLayer;
import com.tridium.ndriver.datatypes.BIpAddress;
import com.tridium.ndriver.util.SfUtil;
import com.tridium.nmilestone.comm.MilestoneTcpListener;
import com.tridium.nmilestone.messages.MilestoneCentralReq;
import com.tridium.nmilestone.util.BMilestoneImageServerUserNameAndPassword;
import com.tridium.nmilestone.util.MilestoneHttpUtil;
import com.tridium.nvideo.camera.BCameraDeviceExt;
import com.tridium.nvideo.dvr.BVideoDvr;
import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.IVideoDestination;
import com.tridium.videoDriver.videoStream.IVideoSession;
import com.tridium.videoDriver.videoStream.decoder.IVideoDecoder;

import java.util.StringTokenizer;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XText;

/**
 * This is the core class that manages talking to the Milestone DVR.  It
 * maintains the http and tcp sessions and the Milestone session related data.
 * It also has the actions that are performed on the DVR itself like
 * startSession.
 */
public class BMilestoneDvr
  extends BVideoDvr
  implements ITcpEventListener
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -- DO NOT EDIT BELOW +[p!] ------------ +*/
// @formatter:off
  // Property "cameras"
  /**
   * Slot for the {@code cameras} property.
   * @see #getCameras
   * @see #setCameras
   */
  public static final Property cameras = newProperty(0, new BMilestoneCameraDeviceExt(),null);

  /**
   * Get the {@code cameras} property.
   * @see #cameras
   */
  public BCameraDeviceExt getCameras() { return (BCameraDeviceExt)get(cameras); }

  /**
   * Set the {@code cameras} property.
   * @see #cameras
   */
  public void setCameras(BCameraDeviceExt v) { set(cameras,v,null); }


  //-------------------------------------------------------------
  // Property: milestoneEngineIpAddress
  //-------------------------------------------------------------

  /**
   * Slot for the {@code milestoneEngineIpAddress} property field.
   * Address of image database server
   * @see #getMilestoneEngineIpAddress
   * @see #setMilestoneEngineIpAddress
   */
  public static final Property milestoneEngineIpAddress = newProperty(0, "###.###.###.###", SfUtil.incl("ed"));

  /**
   * Get the {@code milestoneEngineIpAddress} property field.
   * Address of image database server
   * @see #milestoneEngineIpAddress
   */
  public String getMilestoneEngineIpAddress() { return getString(milestoneEngineIpAddress); }

  /**
   * Set the {@code milestoneEngineIpAddress} property field.
   * Address of image database server
   * @see #milestoneEngineIpAddress
   */
  public void setMilestoneEngineIpAddress(String v) { setString(milestoneEngineIpAddress,v,null); }

  //-------------------------------------------------------------
  // Property: milestoneImageServerPort
  //-------------------------------------------------------------

  /**
   * Slot for the {@code milestoneImageServerPort} property field.
   * Port of image database server
   * @see #getMilestoneImageServerPort
   * @see #setMilestoneImageServerPort
   */
  public static final Property milestoneImageServerPort = newProperty(0, 80, SfUtil.incl("ed.un"));

  /**
   * Get the {@code milestoneImageServerPort} property field.
   * Port of image database server
   * @see #milestoneImageServerPort
   */
  public int getMilestoneImageServerPort() { return getInt(milestoneImageServerPort); }

  /**
   * Set the {@code milestoneImageServerPort} property field.
   * Port of image database server
   * @see #milestoneImageServerPort
   */
  public void setMilestoneImageServerPort(int v) { setInt(milestoneImageServerPort,v,null); }

  //-------------------------------------------------------------
  // Property: milestoneCentralPort
  //-------------------------------------------------------------

  /**
   * Slot for the {@code milestoneCentralPort} property field.
   * The Milestone TCP central port
   * @see #getMilestoneCentralPort
   * @see #setMilestoneCentralPort
   */
  public static final Property milestoneCentralPort = newProperty(0, 1237, SfUtil.incl("ed.un"));

  /**
   * Get the {@code milestoneCentralPort} property field.
   * The Milestone TCP central port
   * @see #milestoneCentralPort
   */
  public int getMilestoneCentralPort() { return getInt(milestoneCentralPort); }

  /**
   * Set the {@code milestoneCentralPort} property field.
   * The Milestone TCP central port
   * @see #milestoneCentralPort
   */
  public void setMilestoneCentralPort(int v) { setInt(milestoneCentralPort,v,null); }

  //-------------------------------------------------------------
  // Property: uploadEventsPort
  //-------------------------------------------------------------

  /**
   * Slot for the {@code uploadEventsPort} property field.
   * The TCP port to upload events to
   * @see #getUploadEventsPort
   * @see #setUploadEventsPort
   */
  public static final Property uploadEventsPort = newProperty(0, 1234, SfUtil.incl("ed.un"));

  /**
   * Get the {@code uploadEventsPort} property field.
   * The TCP port to upload events to
   * @see #uploadEventsPort
   */
  public int getUploadEventsPort() { return getInt(uploadEventsPort); }

  /**
   * Set the {@code uploadEventsPort} property field.
   * The TCP port to upload events to
   * @see #uploadEventsPort
   */
  public void setUploadEventsPort(int v) { setInt(uploadEventsPort,v,null); }

  //-------------------------------------------------------------
  // Property: credentials
  //-------------------------------------------------------------

  /**
   * Slot for the {@code credentials} property field.
   * The credentials to authenticate a user with
   * @see #getCredentials
   * @see #setCredentials
   */
  public static final Property credentials = newProperty(0, new BUsernameAndPassword(), SfUtil.incl("ed.un"));

  /**
   * Get the {@code credentials} property field.
   * The credentials to authenticate a user with
   * @see #credentials
   */
  public BUsernameAndPassword getCredentials() { return (BUsernameAndPassword)get(credentials); }

  /**
   * Set the {@code credentials} property field.
   * The credentials to authenticate a user with
   * @see #credentials
   */
  public void setCredentials(BUsernameAndPassword v) { set(credentials,v,null); }

  //-------------------------------------------------------------
  // Property: milestoneCentralCredentials
  //-------------------------------------------------------------

  /**
   * Slot for the {@code milestoneCentralCredentials} property field.
   * The credentials to authenticate a user with
   * @see #getMilestoneCentralCredentials
   * @see #setMilestoneCentralCredentials
   */
  public static final Property milestoneCentralCredentials = newProperty(0, new BMilestoneImageServerUserNameAndPassword(), SfUtil.incl("ed.un"));

  /**
   * Get the {@code milestoneCentralCredentials} property field.
   * The credentials to authenticate a user with
   * @see #milestoneCentralCredentials
   */
  public BMilestoneImageServerUserNameAndPassword getMilestoneCentralCredentials() { return (BMilestoneImageServerUserNameAndPassword)get(milestoneCentralCredentials); }

  /**
   * Set the {@code milestoneCentralCredentials} property field.
   * The credentials to authenticate a user with
   * @see #milestoneCentralCredentials
   */
  public void setMilestoneCentralCredentials(BMilestoneImageServerUserNameAndPassword v) { set(milestoneCentralCredentials,v,null); }

  //-------------------------------------------------------------
  // Property: recentSessionIds
  //-------------------------------------------------------------

  /**
   * Slot for the {@code recentSessionIds} property field.
   * Ids of recently started Milestone sessions, separated by ';', which are
   * closed before a new session is started.
   * @see #getRecentSessionIds
   * @see #setRecentSessionIds
   */
  public static final Property recentSessionIds = newProperty(4, "", null);

  /**
   * Get the {@code recentSessionIds} property field.
   * @see #recentSessionIds
   */
  public String getRecentSessionIds() { return getString(recentSessionIds); }

  /**
   * Set the {@code recentSessionIds} property field.
   * @see #recentSessionIds
   */
  public void setRecentSessionIds(String v) { setString(recentSessionIds,v,null); }

  //-------------------------------------------------------------
  // Property: maxRecentSessionsToClose
  //-------------------------------------------------------------

  /**
   * Slot for the {@code maxRecentSessionsToClose} property field.
   * @see #getMaxRecentSessionsToClose
   * @see #setMaxRecentSessionsToClose
   */
  public static final Property maxRecentSessionsToClose = newProperty(4, 100, null);

  /**
   * Get the {@code maxRecentSessionsToClose} property field.
   * @see #maxRecentSessionsToClose
   */
  public int getMaxRecentSessionsToClose() { return getInt(maxRecentSessionsToClose); }

  /**
   * Set the {@code maxRecentSessionsToClose} property field.
   * @see #maxRecentSessionsToClose
   */
  public void setMaxRecentSessionsToClose(int v) { setInt(maxRecentSessionsToClose,v,null); }

  //-------------------------------------------------------------
  // Action "startSession"
  //-------------------------------------------------------------

  /**
   * Slot for the {@code startSession} action.
   * @see #startSession()
   */
  public static final Action startSession = newAction(0, null);

  /**
   * Invoke the {@code startSession} action.
   * @see #startSession
   */
  public void startSession() { invoke(startSession,null,null); }

  //-------------------------------------------------------------
  // Action "stopSession"
  //-------------------------------------------------------------

  /**
   * Slot for the {@code stopSession} action.
   * @see #stopSession()
   */
  public static final Action stopSession = newAction(0, null);

  /**
   * Invoke the {@code stopSession} action.
   * @see #stopSession
   */
  public void stopSession() { invoke(stopSession,null,null); }

  //-------------------------------------------------------------
  // Type
  //-------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneDvr.class);
// @formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  @Override
  public void videoDvrStarted()
    throws Exception
  {
    setRecentSessionIds("");  // ensures no residual sessions that won't be stopped
    postAsync(new Runnable(){public void run() {milestoneDvrStarted();}});

    super.videoDvrStarted();
  }


  public void milestoneDvrStarted()
  {
    try
    {
      System.out.println(  "Milestone DVR started....");
      ((TcpLinkLayer)getMilestoneNetwork().tcpcomm().getLinkLayer()).registerTcpEvenListener(this);
      this.listener = new MilestoneTcpListener(this);
      getMilestoneNetwork().tcpcomm().registerCommListener(listener, getFilter(), false);
      startTcpIsSession();
      startTcpCpSession();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new BajaRuntimeException(e);
    }
    postAsync(new Runnable(){public void run() { doStartSession(); }});
  }


  public void startTcpIsSession()
    throws Exception
  {
    tcpIsSession = new MilestoneTcpSession(httpAddress());
    tcpIsSession.start();
  }


  public void startTcpCpSession()
    throws Exception
  {
    tcpCpSession = new MilestoneTcpSession(tcpAddress());
    tcpCpSession.start();
    // Send a hello message
    MilestoneCentralReq hello = new MilestoneCentralReq("\r\n\r\n".getBytes());
    tcpCpSession.sendMessage(hello);
  }


  ICommFilter getFilter()
  {
    return new ICommFilter()
    {
      public boolean accept(NMessage msg)
      {
        return true;
      }
    };
  }


  public void stopped()
    throws Exception
  {
    try
    {
      getMilestoneNetwork().tcpcomm().unregisterCommListener(listener, null);
      milestoneDvrStopped();
      super.stopped();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }


  public void milestoneDvrStopped()
    throws Exception
  {
    stopCommunicating();
    if (tcpIsSession != null) { tcpIsSession.stop(); }
    if (tcpCpSession != null) { tcpCpSession.stop(); }
  }


  public void stopCommunicating()
  {
    if (sessionPingTimer != null)
    {
      sessionPingTimer.stopPingTimer();
    }

    if (milestoneSessionId != null)
    {
      if (getLog().isTraceOn()) getLog().trace("Sending stop...");

      doStopSession(milestoneSessionId);
    }
  }


  public BMilestoneNetwork getMilestoneNetwork()
  {
    if (network != null) return network;

    BDeviceNetwork deviceNetwork = null;
    for(BComplex c = this.getParent(); c != null; c = c.getParent())
     if (c instanceof BDeviceNetwork)
      { deviceNetwork = (BDeviceNetwork)c; break; }
    network = (BMilestoneNetwork)deviceNetwork;
    return network;
  }


  BMilestoneNetwork network;
  MilestoneTcpListener listener;
  private MilestoneTcpSession tcpIsSession;  // The Tcp image server port
  private MilestoneTcpSession tcpCpSession;  // The Tcp central port


  @Override
  public boolean supportsMultistream()
  {
    return false; //Milestone does not support multistream
  }


  @Override
  public Type getVideoCameraType() { return BMilestoneCamera.TYPE; }


  @Override
  public void initPlaybackParams(BPlaybackParams params, IVideoSession session)
  {
  } // initPlaybackParams


  @Override
  public Type getNetworkType()
  {
    return BMilestoneNetwork.TYPE;
  } // getNetworkType


  @Override
  public void streamToDestination(BPlaybackParams params, IVideoDestination destination)
  {
  } // streamToDestination


  @Override
  public void doPing()
  {
    if (!isRunning()) return;
    try
    {
      MilestoneHttpUtil.getDvrStatus(
        getMilestoneNetwork().hcomm(),
        httpAddress(),
        getMilestoneCentralCredentials()
      );
      pingOk();
    }
    catch(Exception e)
    {
      pingFail(e.getLocalizedMessage());
    }
  }


  @Override
  public IVideoDecoder makeVideoDecoder(BPlaybackParams params) {
    return null;
  }


  public void doStartSession()
  {
    postAsync(new Runnable(){
      public void run()
      {
        closeRecentMilestoneSessions();  // attempt to gracefully close stale sessions in case
                                         // they are preventing new sessions from starting
        doStartSessionSync();
      }
    });
  } // doStartSession


  /**
   * When a session starts successfully, remember its session ID in case
   * it needs to be stopped if lost track of otherwise (ex. local Niagara
   * station goes down before remote DvR session terminates).
   */
  public void rememberMilestoneSession(String milestoneSessionId)
  {
    synchronized (sessionTracking)
    {
      int maxSessions = this.getMaxRecentSessionsToClose();
      String recentSessionIds = getRecentSessionIds();
      String newSessionIds = "";
      StringTokenizer tokenizer = new StringTokenizer(recentSessionIds, ";");
      int tokenPosItr = 0;
      while (tokenizer.hasMoreTokens() && (++tokenPosItr < maxSessions))
      {
        String nextToken = tokenizer.nextToken();
        newSessionIds = nextToken + ';' + newSessionIds;
      }

      newSessionIds = milestoneSessionId + ';' + newSessionIds;

      setRecentSessionIds( newSessionIds );
    } // end synchronized
  } // rememberMilestoneSession


  /**
   * Close recent sessions that were not properly shut down.  Ensures no hanging
   * sessions occur if local Niagara station goes down before session successfully
   * closes.
   */
  protected void closeRecentMilestoneSessions()
  {
    synchronized (sessionTracking)
    {
      int maxSessions = getMaxRecentSessionsToClose();
      String recentSessionIds = getRecentSessionIds();
      StringTokenizer tokenizer = new StringTokenizer(recentSessionIds, ";");
      int itr = 0;

      while (tokenizer.hasMoreTokens() && (itr++ < maxSessions))
      {
        String nextToken = tokenizer.nextToken();
        doStopSessionSync(nextToken);
      }

      // assume any sessions not successfully closed will hang indefinitely on Milestone DVR-side
      setRecentSessionIds("");
    } // end synchronized
  } // closeRecentMilestoneSessions


  public boolean doStartSessionSync()
  {
    if (isRunning())
    {
      return doSessionStartSync();
    }
    return false;
  } // doStartSessionSync


  public void doStopSession()
  {
    doStopSession(milestoneSessionId);
  }


  public void doStopSession(String msSessionId)
  {
    postAsync(new Runnable(){
      public void run()
      {
        doStopSessionSync(msSessionId);
      }
    });
  }


  public boolean doStopSessionSync(String sessionId)
  {
    try
    {
      String methodName = "GET";
      String requestUri = "/sessionhandler.xml?command=sessionend&sessionid=" + sessionId;

      NHttpRequest req = new NHttpRequest(
        new BIpAddress(
          this.getMilestoneEngineIpAddress(),
          this.getMilestoneImageServerPort()
         ),
         methodName, requestUri
      );
      req.addBasicAuthorization(
        getMilestoneCentralCredentials().getUsername(),
        getMilestoneCentralCredentials().getPassword().getString()
      );

      req.setAddress(httpAddress());
      NMessage msg = getMilestoneNetwork().hcomm().sendRequest(req);

      byte[] content = msg.getData();

      XElem rootTag = null;
      try
      {
        rootTag = XParser.make(new String(content, 0, content.length)).parse();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new Exception("Unable to parse the expected XML response",e);
      }

      if (rootTag == null)
      {
        throw new Exception("SessionStop - No <methodresponse> tag.");
      }

      XElem resultTag = rootTag.elem("result");
      XText resultText = (resultTag == null) ? null : resultTag.text();
      String resultString = (resultText == null) ? "" : resultText.string();

      if ("ok".equals(resultString) == false)
      {
        return false;
      }

      return true;
    }
    catch(Exception e)
    {
      System.out.println(  "Error in Milestone Session Stop");
      e.printStackTrace();
      return false;
    }
  }


  public boolean doSessionStartSync()
  {
    boolean firstTry = true;  // for comm fail status stuff

    try
    {
      NHttpRequest req = new NHttpRequest(
        new BIpAddress(
          this.getMilestoneEngineIpAddress(),
          this.getMilestoneImageServerPort()
        ),
        "GET",
        "/sessionhandler.xml?command=sessionstart"
      );
      req.addBasicAuthorization(
        getMilestoneCentralCredentials().getUsername(),
        getMilestoneCentralCredentials().getPassword().getString()
      );


      /* A single attempt at starting a session */
      for(int i = 0; i < 1; i++, firstTry = false)
      {
        req.setAddress(httpAddress());
        NMessage msg = getMilestoneNetwork().hcomm().sendRequest(req);

        byte[] content = msg.getData();

        if (isSuccessfulSessionStart(content))
        {
          if (firstTry == false)
          {
            configOk();
          }

          rememberMilestoneSession(milestoneSessionId);
          if (sessionPingTimer != null)
          {
            sessionPingTimer.stopPingTimer();
          }
          sessionPingTimer = new SessionPingTimer(this);
          sessionPingTimer.start();
          return true; //No need to try again
        }
      }

      // from here on, the session start has failed

      milestoneSessionId = null;

      try
      {
        Clock.schedule(this, BRelTime.make(FORTY_FIVE_SECONDS), startSession, null);
      }
      catch (NotRunningException e)
      {
      }
      return false;
    }
    catch(Exception e)
    {
      System.out.println(  "Error in Milestone Session Start");
      e.printStackTrace();
      return false;
    }
  }


  public boolean isSuccessfulSessionStart(byte[] content) throws Exception
  {
    String resultString = "";
    String sessionIdString = null;
    XElem rootTag = null;
    XElem resultTag = null;
    XText resultText = null;
    XElem sessionIdTag = null;
    XText sessionIdText = null;

    try
    {
      rootTag = XParser.make(new String(content, 0, content.length)).parse();
    }
    catch (Exception e)
    {
      throw new Exception("Unable to parse the expected XML response",e);
    }

    if (rootTag == null)
    {
      throw new Exception("SesionStart - No <methodresponse> tag.");
    }

    resultTag = rootTag.elem("result");

    if (resultTag != null)
    {
      resultText = resultTag.text();
      if (resultText != null)
      {
        resultString = resultText.string();
        if ("ok".equals(resultString) == false)
        {
          throw new Exception("SesionStart - "+
            "<result> ... </result> tag contains bad result: " + resultString);
        }
      }
      else
      {
        throw new Exception("SesionStart - No <result> tag.");
      }
    }
    else
    {
      throw new Exception("SesionStart - No <result> tag.");
    }

    sessionIdTag = rootTag.elem("sessionid");
    if (sessionIdTag != null)
    {
      sessionIdText = sessionIdTag.text();
      if (sessionIdText != null)
      {
        sessionIdString = sessionIdText.string().trim();

        if (sessionIdString.length() > 0)
        {
          milestoneSessionId = sessionIdString;
        }
        else
        {
          throw new Exception("Milestone sessionid string is an empty string.");
        }
      }
      else
      {
        throw new Exception("SesionStart - "
          + "<sessionid> ... </sessionid> tag contains no text.");
      }
    }
    else
    {
      throw new Exception("SesionStart - No <sessionid> tag.");
    }

    return true;
  }


  public BBoolean doPingSession()
  {
    try
    {
      String methodName = "GET";
      String requestUri = "/sessionhandler.xml?command=sessionping&sessionid=" + milestoneSessionId;

      NHttpRequest req = new NHttpRequest(
        new BIpAddress(
          this.getMilestoneEngineIpAddress(),
          this.getMilestoneImageServerPort()
        ),
        methodName, requestUri
      );
      req.addBasicAuthorization(
        getMilestoneCentralCredentials().getUsername(),
        getMilestoneCentralCredentials().getPassword().getString()
      );

      req.setAddress(httpAddress());
      NMessage msg = getMilestoneNetwork().hcomm().sendRequest(req);

      byte[] content = msg.getData();

      if (isSuccessfulPingResponse(content))
      {
        return BBoolean.TRUE;
      }
      else
      {
        return BBoolean.FALSE;
      }
    }
    catch(Exception e)
    {
      System.out.println(  "Error in Milestone Session Ping");
      e.printStackTrace();
      return BBoolean.FALSE;
    }
  }


  public boolean isSuccessfulPingResponse(byte[] content)
  {
    String resultString = "";
    String sessionIdString = null;
    XElem rootTag = null;
    XElem resultTag = null;
    XText resultText = null;
    XElem sessionIdTag = null;
    XText sessionIdText = null;

    try
    {
      rootTag = XParser.make(new String(content, 0, content.length)).parse();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }

    if (rootTag == null)
    {
      System.out.println(  "SessionPing - No <methodresponse> tag." + "  ");
      return false;
    }

    resultTag = rootTag.elem("result");

    if (resultTag != null)
    {
      resultText = resultTag.text();
      if (resultText != null)
      {
        resultString = resultText.string();
        if ("ok".equals(resultString) == false)
        {
          System.out.println(  "SessionPing - "+
            "<result> ... </result> tag contains bad result: " + resultString + ".  ");
          return false;
        }
      }
      else
      {
        System.out.println(  "SessionPing - No <result> tag." + "  ");
        return false;
      }
    }
    else
    {
      System.out.println(  "SessionPing - No <result> tag." + "  ");
      return false;
    }

    sessionIdTag = rootTag.elem("sessionid");
    if (sessionIdTag != null)
    {
      sessionIdText = sessionIdTag.text();
      if (sessionIdText != null)
      {
        sessionIdString = sessionIdText.string().trim();

        if (sessionIdString.length() > 0)
        {
          milestoneSessionId = sessionIdString;
        }
        else
        {
          System.out.println(  "Milestone sessionid string is an empty string." + "  ");
          return false;
        }
      }
      else
      {
        System.out.println(  "SessionPing - " +
          "<sessionid> ... </sessionid> tag contains no text." + "  ");
        return false;
      }
    }

    return true;
  }


  public String getMilestoneSessionId()
  {
    return milestoneSessionId;
  }


  public BIpAddress httpAddress()
  {
    return new BIpAddress(getMilestoneEngineIpAddress(), getMilestoneImageServerPort());
  }


  public BIpAddress tcpAddress()
  {
    return new BIpAddress(getMilestoneEngineIpAddress(), getMilestoneCentralPort());
  }


  private TcpLinkLayer link()
  {
    return (TcpLinkLayer)getMilestoneNetwork().tcpcomm().getLinkLayer();
  }

  @Override
  public void socketTerminated(BIpAddress ipAddress, boolean b)
  {
    int linkSessionId = ipAddress.getSessionId();
    if (linkSessionId < 0)
    {
      // Not one of ours, not an error
      return;
    }

    if ( tcpIsSession.getLinkSessionId() == linkSessionId )
    {
      tcpIsSession.sessionTerminated();
    }

    if ( tcpCpSession.getLinkSessionId() == linkSessionId )
    {
      tcpCpSession.sessionTerminated();
    }
  } // socketTerminated

  public MilestoneTcpSession getTcpIsSession()
    throws Exception
  {
    if( tcpIsSession == null ) { startTcpIsSession(); }
    if( !tcpIsSession.isActive() ) { tcpIsSession.start(); }
    return tcpIsSession;
  }

  public MilestoneTcpSession getTcpCpSession()
    throws Exception
  {
    if( tcpCpSession == null ) { startTcpCpSession(); }
    if( !tcpCpSession.isActive() ) { tcpCpSession.start(); }
    return tcpCpSession;
  }

  public class MilestoneTcpSession
    extends MilestoneSession
  {
    public MilestoneTcpSession(BIpAddress ipAddress)
    {
      super(ipAddress);
    }

  }

  public class MilestoneSession
  {
    public MilestoneSession(BIpAddress ipAddress)
    {
        this.address = ipAddress;
    }


    synchronized void init()  throws Exception
    {
      int linkSessionId = link().createSession(address);
      address.setSessionId(linkSessionId);
    }


    synchronized void sessionTerminated()
    {
      if( state == SESSION_ACTIVE )
      {
        try { start(); }
        catch( Exception e ) {}
      }
      else
      {
        address.setSessionId(-1);
        state = SESSION_STOPPED;
      }
    }


    synchronized void stop()  throws Exception
    {

      if( address == null) return;
      link().closeSession(address.getSessionId());
      address.setSessionId(-1);
      state = SESSION_STOPPED;

    }

    public synchronized void sendMessage(NMessage m)  throws Exception
    {
      if( address == null ) init();

      m.setAddress(address);
      getMilestoneNetwork().tcpcomm().sendMessage(m);

    }

    public synchronized NMessage sendRequest(NMessage req)  throws Exception
    {
      if( address == null ) init();

      req.setAddress(address);
      return getMilestoneNetwork().tcpcomm().sendRequest(req);

    }

    public void restart() throws Exception
    {
      if(address != null) stop();
      start();
    }

    public boolean isActive() { return state == SESSION_ACTIVE; }

    synchronized void start() throws Exception
    {
      try
      {
        state = SESSION_STARTING;
        init();
        state = SESSION_ACTIVE;
      }
      catch(Exception e)
      {
        state = SESSION_FAULT;
        throw e;
      }
    }

    synchronized int getLinkSessionId()
    {
      return address  == null ? -1 : address.getSessionId();
    }

    int state = SESSION_INIT;
    String status = "";

    BIpAddress address;
  }


  protected Object sessionTracking = new Object();
  static final int SESSION_INIT =0;
  static final int SESSION_STARTING =1;
  static final int SESSION_ACTIVE=2;
  static final int SESSION_FAULT=4;
  static final int SESSION_STOPPED =5;

  public static int nextSessionPingTimerId = 1;
  public String milestoneSessionId = null;  // the milestone session ID (not the niagara session id
                          // of the link layer)
  protected boolean milestoneSessionFailure1 = false;

  protected Object access = new Object();

  protected SessionPingTimer sessionPingTimer = null;

  public static final long FORTY_FIVE_SECONDS = 45000;

  /**
   * One thread per MilestoneDvr session that will ping milestone every 45 seconds to
   * keep the session alive.
   */
  public static class SessionPingTimer
    extends Thread
  {

    public SessionPingTimer(BMilestoneDvr milestoneDvr)
    {
      super("milestone.sessionPing." + nextSessionPingTimerId++);
      dvr = milestoneDvr;
      running = true;
    }


    public void run()
    {
      try
      {
        while (running)
        {
          Thread.sleep(FORTY_FIVE_SECONDS);
          dvr.doPingSession();
        }
      }
      catch(InterruptedException e)
      {}
    }


    public void stopPingTimer()
    {
      running = false;
      interrupt();
    }


    public boolean running;
    BMilestoneDvr dvr;
  }


  protected Object commSynchronizer = new Object();
}
