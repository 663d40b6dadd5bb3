/*
 * Stand-in for the station framework's com.tridium.ndriver.util.SfUtil (the
 * framework cannot be had here): slot facets are kept as their flag string.
 */
package com.tridium.ndriver.util;

public final class SfUtil
{
  public static String incl(String flags) { return flags; }
}
