/*
 * Stand-in for the station framework's javax.baja.xml.XText (the framework
 * cannot be had here): the text of an element.
 */
package javax.baja.xml;

public final class XText
{
  XText(String string) { this.string = string; }

  public String string() { return string; }

  private final String string;
}
