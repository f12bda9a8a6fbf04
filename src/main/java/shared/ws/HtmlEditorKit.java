package shared.ws;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Wandelt Zeichen in HTML-Entitäten um und zurück.
 */
public class HtmlEditorKit {

    private static final DTD HTML_DTD = loadDTD();
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    private HtmlEditorKit() {
        // Hide
    }

    /**
     * Maskiert &amp; &lt; &gt; und &quot;. Bereits vorhandene Entitäten werden
     * vorher aufgelöst, so dass ein schon maskierter Text unverändert bleibt.
     */
    public static String buildEntities(String text) {
        return resolveEntities(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Löst benannte (&amp;amp; &amp;auml; &amp;nbsp; ...) und numerische Entitäten
     * auf; unbekannte bleiben stehen.
     */
    public static String resolveEntities(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(result, Matcher.quoteReplacement(resolve(m.group(1), m.group())));
        }
        m.appendTail(result);
        return result.toString();
    }

    private static String resolve(String name, String entity) {
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException ex) {
            // zu groß oder kein gültiges Zeichen
            return entity;
        }
        if (name.equals("apos")) {
            return "'";
        }
        Entity found = HTML_DTD.getEntity(name);
        return (found != null) ? new String(found.getData()) : entity;
    }

    // die HTML-DTD des JDK kennt die Entitäten von HTML 4
    private static DTD loadDTD() {
        new ParserDelegator();
        try {
            return DTD.getDTD("html32");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
