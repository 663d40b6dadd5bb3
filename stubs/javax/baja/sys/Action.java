/*
 * Stand-in for the station framework's javax.baja.sys.Action (the framework
 * cannot be had here): an action slot, run by BComponent.invoke.
 */
package javax.baja.sys;

public final class Action
{
  Action() {}
}
