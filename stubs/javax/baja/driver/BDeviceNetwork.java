/*
 * Stand-in for the station framework's javax.baja.driver.BDeviceNetwork (the
 * framework cannot be had here): the parent of a driver's devices.
 */
package javax.baja.driver;

import javax.baja.sys.BComponent;

public abstract class BDeviceNetwork
  extends BComponent
{
}
