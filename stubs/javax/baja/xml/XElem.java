/*
 * Stand-in for the station framework's javax.baja.xml.XElem (the framework
 * cannot be had here): an element of a parsed document.
 */
package javax.baja.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class XElem
{
  XElem(Element element) { this.element = element; }

  /** The first child element of that name, or null. */
  public XElem elem(String name)
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && n.getNodeName().equals(name)) return new XElem((Element)n);
    }
    return null;
  }

  /** The first text child, or null. */
  public XText text()
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Text) return new XText(n.getNodeValue());
    }
    return null;
  }

  private final Element element;
}
