/*
 * Stand-in for the station framework's comm listener type (the framework cannot
 * be had here): gets the received messages that its filter accepts.
 */
package com.tridium.ndriver.comm;

public interface ICommListener
{
  void receive(NMessage msg);
}
