/*
 * Stand-in for the station framework's com.tridium.videoDriver.videoStream.BPlaybackParams
 * (the framework cannot be had here); the driver streams no video.
 */
package com.tridium.videoDriver.videoStream;

public class BPlaybackParams
{
}
