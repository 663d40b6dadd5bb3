/*
 * Stand-in for the station framework's javax.baja.security.BUsernameAndPassword
 * (the framework cannot be had here).
 */
package javax.baja.security;

import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUsernameAndPassword
  extends BComplex
{
  public BUsernameAndPassword() { this("", ""); }

  public BUsernameAndPassword(String username, String password)
  {
    this.username = username;
    this.password = new BPassword(password);
  }

  public String getUsername() { return username; }

  public BPassword getPassword() { return password; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUsernameAndPassword.class);

  private final String username;
  private final BPassword password;
}
