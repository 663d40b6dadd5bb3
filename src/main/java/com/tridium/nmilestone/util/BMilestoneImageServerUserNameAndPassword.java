package com.tridium.nmilestone.util;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The user name and password with which a Milestone DVR's image server is
 * asked for sessions and status.
 */
public class BMilestoneImageServerUserNameAndPassword
  extends BUsernameAndPassword
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -- DO NOT EDIT BELOW +[p!] ------------ +*/
// @formatter:off
  //-------------------------------------------------------------
  // Type
  //-------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneImageServerUserNameAndPassword.class);
// @formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  public BMilestoneImageServerUserNameAndPassword()
  {
  }


  public BMilestoneImageServerUserNameAndPassword(String username, String password)
  {
    super(username, password);
  }
}
