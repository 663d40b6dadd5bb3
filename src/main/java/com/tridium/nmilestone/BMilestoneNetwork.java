package com.tridium.nmilestone;

import com.tridium.ndriver.comm.NComm;
import com.tridium.ndriver.comm.http.HttpLinkLayer;
import com.tridium.ndriver.comm.tcp.TcpLinkLayer;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The network of Milestone DVRs.  It owns the TCP comm, over which the DVRs
 * hold their image server and central port sessions, and the HTTP comm, over
 * which they talk to the image server.
 */
public class BMilestoneNetwork
  extends BDeviceNetwork
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -- DO NOT EDIT BELOW +[p!] ------------ +*/
// @formatter:off
  //-------------------------------------------------------------
  // Type
  //-------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneNetwork.class);
// @formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  public NComm tcpcomm()
  {
    return tcpcomm;
  }


  public NComm hcomm()
  {
    return hcomm;
  }


  private final NComm tcpcomm = new NComm(new TcpLinkLayer());
  private final NComm hcomm = new NComm(new HttpLinkLayer());
}
