package com.tridium.nmilestone;

import com.tridium.nvideo.camera.BCameraDeviceExt;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The folder of a Milestone DVR's cameras.
 */
public class BMilestoneCameraDeviceExt
  extends BCameraDeviceExt
{


  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE -- DO NOT EDIT BELOW +[p!] ------------ +*/
// @formatter:off
  //-------------------------------------------------------------
  // Type
  //-------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneCameraDeviceExt.class);
// @formatter:on
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
