/*
 * Stand-in for the station framework's com.tridium.ndriver.comm.ICommFilter
 * (the framework cannot be had here).
 */
package com.tridium.ndriver.comm;

public interface ICommFilter
{
  boolean accept(NMessage msg);
}
