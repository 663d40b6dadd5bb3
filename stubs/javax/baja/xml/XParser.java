/*
 * Stand-in for the station framework's javax.baja.xml.XParser (the framework
 * cannot be had here): hands the parsing to the JDK's XML parser.
 */
package javax.baja.xml;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

public final class XParser
{
  public static XParser make(String xml) { return new XParser(xml); }

  private XParser(String xml) { this.xml = xml; }

  /** Parses the document and returns its root element. */
  public XElem parse() throws Exception
  {
    return new XElem(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader(xml))).getDocumentElement());
  }

  private final String xml;
}
