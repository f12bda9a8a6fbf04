/*
 * Parses a file or stream into a DOM after rebuilding each self-closed meta tag so its quoted
 * attribute values go through HtmlEditorKit.buildEntities. Files are decoded with the charset that
 * IOManager.proberCharset guesses, while streams are always read as UTF-8. checkMetaData finds
 * each tag, editMetaTag rebuilds it, and a temporary tag name marks the tags already done.
 */
package com.melderel.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.w3c.dom.Document;

import shared.util.FileHelper;
import shared.ws.HtmlEditorKit;
import shared.xml.XMLHelper;

public class DocumentBuilder {
    private DocumentBuilder() { }

    public static Document correctAndParse(File file) throws Exception {
        Charset charset = IOManager.proberCharset(file);
        String text = FileHelper.readAllLines(file, charset);
        return XMLHelper.parse(checkMetaData(text), charset);
    }

    public static Document correctAndParse(InputStream istream) throws Exception {
        Charset charset = StandardCharsets.UTF_8;
        String text = FileHelper.readAllLines(istream, charset);
        return XMLHelper.parse(checkMetaData(text), charset);
    }

    /**
     * Each rebuilt tag is renamed to "<atem " so the next indexOf skips it, and the final
     * replaceAll restores the name. Any "<atem " already in the input is therefore also turned
     * into "<meta ".
     */
    private static String checkMetaData(String str) {
        int i;
        do {
            i = str.indexOf("<meta ");
            if (i != -1) {
                int j = str.indexOf("/>", i);
                // Unclosed meta tag: stop instead of finding it again forever
                if (j == -1)  break;
                j += "/>".length();
                String tag = editMetaTag(str.substring(i, j));
                str = str.substring(0, i) + tag.replaceFirst("<meta ", "<atem ") + str.substring(j);
            }
        } while (i != -1);
        return str.replaceAll("<atem ", "<meta ");
    }

    /**
     * Sorts the start offsets of the four known attributes and of "/>", then slices the tag
     * between each pair of neighboring offsets, so each slice holds one attribute up to the next.
     * Missing attributes give -1, sort to the front and are skipped by the first loop. For
     * example, {-1,6,15,-1,27} sorts to {-1,-1,6,15,27}, i becomes 2, and the slices are 6..15 and
     * 15..27.
     */
    private static String editMetaTag(String str) {
        int[] positions = new int[5];
        positions[0] = str.indexOf("http-equiv=");
        positions[1] = str.indexOf("name=");
        positions[2] = str.indexOf("content=");
        positions[3] = str.indexOf("scheme=");
        positions[4] = str.indexOf("/>");
        Arrays.sort(positions);
        int i = 0;
        for (int j = 0; j < positions.length; j++) {
            if (positions[j] != -1) {
                i = j;
                break;
            }
        }
        String result = "<meta ";
        // "/>" is always found because the caller cuts the tag so it ends there, so the last
        // offset is never -1. Text before the first attribute, and slices with no quoted pair, are
        // left out of the result.
        for (int j = i; j < positions.length - 1; j++) {
            String part = str.substring(positions[j], positions[j+1]);
            int k = part.indexOf("\"");
            int l = part.lastIndexOf("\"");
            // Only the text between a slice's first and last quote is entity-encoded; the quotes
            // and the text around them are copied unchanged.
            if (k != -1 && l != -1 && k < l) {
                ++k;
                result += part.substring(0, k) + HtmlEditorKit.buildEntities(part.substring(k, l))
                        + part.substring(l);
            }
        }
        result += "/>";
        return result;
    }
}
