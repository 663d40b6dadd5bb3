package com.tridium.nmilestone;

import javax.baja.sys.BComponent;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A camera of a Milestone DVR.
 */
public class BMilestoneCamera
  extends BComponent
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -- DO NOT EDIT BELOW +[p!] ------------ +*/
// @formatter:off
  //-------------------------------------------------------------
  // Type
  //-------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneCamera.class);
// @formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
