package com.tridium.nmilestone.util;

import com.tridium.ndriver.comm.NComm;
import com.tridium.ndriver.comm.NMessage;
import com.tridium.ndriver.comm.http.NHttpRequest;
import com.tridium.ndriver.datatypes.BIpAddress;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * HTTP requests to a Milestone DVR's image server.
 */
public class MilestoneHttpUtil
{
  /**
   * Reads the image server's status document with the credentials and
   * returns its root element.  Throws when the server is down, refuses the
   * credentials or answers no XML.
   */
  public static XElem getDvrStatus(NComm hcomm, BIpAddress address, BUsernameAndPassword credentials)
    throws Exception
  {
    NHttpRequest req = new NHttpRequest(address, "GET", STATUS_URI);
    req.addBasicAuthorization(credentials.getUsername(), credentials.getPassword().getString());
    NMessage msg = hcomm.sendRequest(req);

    byte[] content = msg.getData();
    return XParser.make(new String(content, 0, content.length)).parse();
  }


  public static final String STATUS_URI = "/status.xml";
}
