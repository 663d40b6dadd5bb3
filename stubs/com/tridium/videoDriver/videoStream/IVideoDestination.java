/*
 * Stand-in for the station framework's com.tridium.videoDriver.videoStream.IVideoDestination
 * (the framework cannot be had here); the driver streams no video.
 */
package com.tridium.videoDriver.videoStream;

public interface IVideoDestination
{
}
