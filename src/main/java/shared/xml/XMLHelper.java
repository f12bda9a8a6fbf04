package shared.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM- und XPath-Hilfen für die Loader.
 */
public class XMLHelper {

    // die Suche nach einer XPathFactory ist teuer; eine Factory ist nicht threadsicher
    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

    private XMLHelper() {
        // Hide
    }

    /**
     * Liest ein XML-Dokument ohne Namensräume (die XPath-Ausdrücke der Loader haben
     * kein Präfix) und ohne externe DTDs. Leere Textknoten und Kommentare werden
     * entfernt, da die Loader Kindelemente über ihre Position ansprechen.
     */
    public static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        // External entities and DTD loading are switched off, so parsing reads only the given
        // string. setFeature throws if the parser lacks a feature.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // Whitespace is removed right after parsing, before any XPath sees the document.
        removeWhitespaceNodes(doc.getDocumentElement());
        return doc;
    }

    public static NodeList getNodeList(Node node, String xpath) throws Exception {
        XPath path;
        // The shared factory is not thread-safe, so only creation is locked. Each call gets its
        // own XPath.
        synchronized (XPATH_FACTORY) {
            path = XPATH_FACTORY.newXPath();
        }
        return (NodeList) path.evaluate(xpath, node, XPathConstants.NODESET);
    }

    // "" wenn das Attribut fehlt
    public static String getAttributeValue(Node node, String name) {
        if (node instanceof Element) {
            // DOM getAttribute gives "" for a missing attribute, matching the non-element case.
            return ((Element) node).getAttribute(name);
        }
        return "";
    }

    private static void removeWhitespaceNodes(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            // next is read before removal, since removeChild detaches the child from its siblings.
            Node next = child.getNextSibling();
            // Only whitespace-only text nodes go. Text with content stays, and comments are
            // already dropped by the factory.
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeWhitespaceNodes(child);
            }
            child = next;
        }
    }
}
