/*
 * Reads values from a parsed settings element by tag name. A missing tag falls back to a defaults
 * element parsed once from new Settings().toXml(). Values are read as text and then parsed to int
 * or boolean.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import game.Settings;

/**
 * Reads the values of a settings document. A tag that the document lacks takes its value from a
 * new Settings object, so a missing tag keeps the working default.
 */
public class XmlUtil {
  /**
   * Built lazily on first use by defaults() and shared by every later lookup.
   */
  private static Element defaults;

  public static Element parse(InputStream in) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
  }

  public static String getString(String tag, Element element) {
    // Searches all descendants, so the first match in document order wins, however deeply it is
    // nested.
    NodeList list = element.getElementsByTagName(tag);
    if (list.getLength() == 0) {
      // The defaults element is its own last fallback, which ends the recursion. A tag missing
      // there as well gives null.
      if (element == defaults()) {
        return null;
      }
      return getString(tag, defaults());
    }
    return list.item(0).getTextContent();
  }

  public static int getInt(String tag, Element element) {
    // The value is trimmed first, so " 4 " parses as 4. A null value from a missing tag throws
    // NullPointerException.
    return Integer.parseInt(getString(tag, element).trim());
  }

  public static boolean getBoolean(String tag, Element element) {
    // Any text other than a case-insensitive "true" gives false.
    return Boolean.parseBoolean(getString(tag, element).trim());
  }

  /**
   * Synchronized, so concurrent first calls parse the defaults only once.
   */
  private static synchronized Element defaults() {
    if (defaults == null) {
      try {
        defaults = parse(new ByteArrayInputStream(new Settings().toXml().getBytes(StandardCharsets.UTF_8)));
      } catch (Exception e) {
        // Failing to parse the app's own default settings is treated as a fatal, unchecked error.
        throw new IllegalStateException(e);
      }
    }
    return defaults;
  }
}
