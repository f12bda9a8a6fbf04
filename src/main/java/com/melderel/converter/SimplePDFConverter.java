/*
 * Converts a PDF file into an array of HTML strings, one per child of the rendered body. toHTML
 * loads the PDF with PDFBox, renders it to one HTML string with PDFDomTree and hands it to
 * process. process re-parses that string and builds a separate document for each page, copying the
 * shared head into each one. Within a page, consecutive text blocks whose style starts with the
 * same top value are merged into one paragraph of spans, and other children are copied as they
 * are.
 */
package com.melderel.converter;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.fit.pdfdom.PDFDomTree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shared.xml.XMLHelper;

public class SimplePDFConverter {
    private SimplePDFConverter() { }

    public static String[] toHTML(File file) throws Exception {
        PDDocument pdf = PDDocument.load(file);
        try {
            // Parse the PDF as DOM tree
            PDFDomTree parser = new PDFDomTree();
            Writer writer = new StringWriter();
            parser.writeText(pdf, writer);
            return process(writer.toString());
        } finally {
            // Closing in finally releases the PDF even when rendering or parsing throws.
            pdf.close();
        }
    }

    private static String[] process(String htmlString) throws Exception {
        Document entireDoc = XMLHelper.parse(htmlString, StandardCharsets.UTF_8);
        // Every direct child of the first body element counts as a page, whitespace text nodes
        // included, so the array length equals the number of those children.
        NodeList pages = entireDoc.getElementsByTagName("body").item(0).getChildNodes();
        String[] results = new String[pages.getLength()];
        for (int i = 0; i < pages.getLength(); i++) {
            Document singleDoc = XMLHelper.createEmptyDocument();
            Element htmlNode = singleDoc.createElement("html");
            singleDoc.appendChild(htmlNode);
            Element headNode = singleDoc.createElement("head");
            htmlNode.appendChild(headNode);
            XMLHelper.cloneNode(singleDoc,
                    entireDoc.getElementsByTagName("head").item(0),
                    headNode, true);
            Element bodyNode = singleDoc.createElement("body");
            htmlNode.appendChild(bodyNode);
            Element pageNode = singleDoc.createElement("div");
            bodyNode.appendChild(pageNode);
            // The page node is copied with the flag false, while its children are rebuilt one by
            // one by the loop below.
            XMLHelper.cloneNode(singleDoc, pages.item(i), pageNode, false);
            NodeList elements = pages.item(i).getChildNodes();
            List<Element> line = new ArrayList<>();
            // corner holds the first two style tokens of the line being built, for example
            // "top:10pt;left:5pt;", while top holds only the first token; an empty top means no
            // line has started yet.
            String corner = "";
            String top = "";
            for (int j = 0; j < elements.getLength(); j++) {
                Node elem = elements.item(j);
                // An element can be text or others
                if (!elem.getNodeName().equals("div")
                        || !XMLHelper.getAttributeValue(elem, "class").equals("p")) {
                    Element anyNode = singleDoc.createElement(elem.getNodeName());
                    pageNode.appendChild(anyNode);
                    XMLHelper.cloneNode(singleDoc, elem, anyNode, true);
                    continue;
                }
                String style = XMLHelper.getAttributeValue(elem, "style");
                if (style.startsWith("top:")) {
                    String[] styleTokens = style.split(";");
                    String topNew = styleTokens[0];
                    // A block with the same top joins the current line, so styles
                    // "top:10pt;left:5pt;..." and "top:10pt;left:40pt;..." end up as two spans in
                    // one div styled "top:10pt;left:5pt;".
                    if (topNew.equals(top)) {
                        Element span = singleDoc.createElement("span");
                        span.setAttribute("style", joinWithoutCorner(styleTokens));
                        span.appendChild(singleDoc.createTextNode(elem.getTextContent()));
                        line.add(span);
                    } else {
                        // New corner detected
                        if (!top.equals("")) {
                            Element p = singleDoc.createElement("div");
                            pageNode.appendChild(p);
                            p.setAttribute("class", "p");
                            p.setAttribute("style", corner);
                            for (Element word : line) {
                                p.appendChild(word);
                                p.appendChild(singleDoc.createTextNode(" "));
                            }
                        }
                        Element span = singleDoc.createElement("span");
                        span.setAttribute("style", joinWithoutCorner(styleTokens));
                        span.appendChild(singleDoc.createTextNode(elem.getTextContent()));
                        line.clear();
                        line.add(span);
                        // This needs at least two style tokens.
                        corner = styleTokens[0] + ";" + styleTokens[1] + ";";
                        top = topNew;
                    }
                } else {
                    Element anyNode = singleDoc.createElement(elem.getNodeName());
                    pageNode.appendChild(anyNode);
                    XMLHelper.cloneNode(singleDoc, elem, anyNode, true);
                }
            }
            // The last line on a page is never followed by a new top, so it is flushed here.
            if (!line.isEmpty()) {
                Element p = singleDoc.createElement("div");
                pageNode.appendChild(p);
                p.setAttribute("class", "p");
                p.setAttribute("style", corner);
                for (Element word : line) {
                    p.appendChild(word);
                    p.appendChild(singleDoc.createTextNode(" "));
                }
            }
            results[i] = XMLHelper.getTextRepresentation(singleDoc, StandardCharsets.UTF_8);
        }
        return results;
    }

    /**
     * Skips the first two tokens, which are already in the paragraph style, and any empty tokens,
     * adding ";" after each kept one. For example, {"top:1pt","left:2pt","font-size:9pt"} gives
     * "font-size:9pt;".
     */
    private static String joinWithoutCorner(String[] styleTokens) {
        String style = "";
        for (int i = 2; i < styleTokens.length; i++) {
            if (!styleTokens[i].equals(""))
                style += styleTokens[i] + ";";
        }
        return style;
    }
}
