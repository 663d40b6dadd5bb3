/*
 * Stand-in for the station framework's com.tridium.nvideo.camera.BCameraDeviceExt
 * (the framework cannot be had here): a DVR's camera folder.
 */
package com.tridium.nvideo.camera;

import javax.baja.sys.BComponent;

public abstract class BCameraDeviceExt
  extends BComponent
{
}
