/*
 * Stand-in for the station framework's javax.baja.security.BPassword (the
 * framework cannot be had here).
 */
package javax.baja.security;

public final class BPassword
{
  public BPassword(String value) { this.value = value; }

  public String getString() { return value; }

  private final String value;
}
