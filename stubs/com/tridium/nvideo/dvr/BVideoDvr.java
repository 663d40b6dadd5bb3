/*
 * Stand-in for the station framework's com.tridium.nvideo.dvr.BVideoDvr (the
 * framework cannot be had here): the video DVR device that a driver extends.
 */
package com.tridium.nvideo.dvr;

import com.tridium.videoDriver.videoStream.BPlaybackParams;
import com.tridium.videoDriver.videoStream.IVideoDestination;
import com.tridium.videoDriver.videoStream.IVideoSession;
import com.tridium.videoDriver.videoStream.decoder.IVideoDecoder;
import javax.baja.driver.BDevice;
import javax.baja.sys.Type;

public abstract class BVideoDvr
  extends BDevice
{
  public void started() throws Exception { videoDvrStarted(); }

  public void videoDvrStarted() throws Exception {}

  public abstract boolean supportsMultistream();

  public abstract Type getVideoCameraType();

  public abstract Type getNetworkType();

  public abstract void initPlaybackParams(BPlaybackParams params, IVideoSession session);

  public abstract void streamToDestination(BPlaybackParams params, IVideoDestination destination);

  public abstract IVideoDecoder makeVideoDecoder(BPlaybackParams params);
}
