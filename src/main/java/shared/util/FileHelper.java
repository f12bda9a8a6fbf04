package shared.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.program.Program;

/**
 * Hilfsfunktionen für Dateien und Ordner.
 */
public class FileHelper {

    /**
     * Zeichen, die in Datei- und Ordnernamen nicht erlaubt sind.
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private FileHelper() {
        // Hide
    }

    /**
     * Liest den ganzen Inhalt (UTF-8) als einen String.
     */
    public static String readAllLines(InputStream stream) throws IOException {
        // The stream is closed here even if reading fails, so the caller must not use it
        // afterwards.
        try (InputStream in = stream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Liefert die Endung ohne Punkt ("" wenn keine).
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 means a name that starts with its only dot, like ".hidden", has no extension;
        // "a.tar.gz" gives "gz".
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Liefert den Dateinamen ohne Endung.
     */
    public static String getFilenameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Same rule as getExtension: ".hidden" stays whole, and "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Prüft ohne Beachtung der Groß-/Kleinschreibung, ob der Name auf die Endung
     * (mit Punkt, z.B. ".zip") endet.
     */
    public static boolean hasExtension(String name, String extension) {
        // Locale.ROOT keeps the lowercasing independent of the default locale. Without the dot in
        // extension, "azip" would match "zip".
        return name.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean hasExtension(File file, String extension) {
        return hasExtension(file.getName(), extension);
    }

    /**
     * Liefert die unerlaubten Zeichen des Namens, "" wenn der Name gültig ist.
     */
    public static String getInvalidChars(String name) {
        // A LinkedHashSet keeps each character once, in first-seen order: "a:b:c?" gives ":?".
        Set<Character> found = new LinkedHashSet<>();
        for (char c : name.toCharArray())
            if (isInvalidChar(c))
                found.add(c);
        StringBuilder result = new StringBuilder();
        for (char c : found)
            result.append(c);
        return result.toString();
    }

    /**
     * Entfernt die unerlaubten Zeichen aus dem Namen.
     */
    public static String removeInvalidChars(String name) {
        StringBuilder result = new StringBuilder();
        for (char c : name.toCharArray())
            if (!isInvalidChar(c))
                result.append(c);
        // Trimmed after removal, so a name made only of invalid characters or spaces becomes "".
        return result.toString().trim();
    }

    /**
     * Liefert die Größe einer Datei bzw. aller Dateien eines Ordners
     * (mit recursive auch die der Unterordner).
     */
    public static long getDirectoryOrFileSize(File file, boolean recursive) {
        // For a directory, listFiles returns null when it cannot be read, and the size is then 0.
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                if (child.isFile())
                    size += child.length();
                else if (recursive)
                    size += getDirectoryOrFileSize(child, true);
        return size;
    }

    /**
     * Liefert die Größe lesbar, z.B. "12.3 MB".
     */
    public static String formatFileSize(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double value = size;
        int unit = 0;
        // The loop stops at TB. 1536 gives "1.5 KB", while 1023 stays "1023 B" with no decimal.
        // String.format uses the default locale, so the separator may be a comma.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0)
            return size + " " + units[0];
        return String.format("%.1f %s", value, units[unit]);
    }

    /**
     * Liefert das Datum der letzten Änderung als "yyyy-MM-dd".
     */
    public static String formatLastModified(File file) {
        // Formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified()));
    }

    /**
     * Löscht eine Datei oder einen Ordner samt Inhalt.
     */
    public static boolean deleteDirectoryOrFile(File file) {
        // A symbolic link is deleted itself and never followed. Children go first because
        // File.delete fails on a non-empty directory, and only the top result is returned.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null)
            for (File child : children)
                deleteDirectoryOrFile(child);
        return file.delete();
    }

    public static boolean isEmptyDirectory(File file) {
        String[] children = file.list();
        // list returns null for a non-directory or on error, which gives false.
        return children != null && children.length == 0;
    }

    /**
     * Zeigt den Ordner im Dateimanager des Betriebssystems.
     */
    public static void showFolder(String path) throws IOException {
        // Program.launch returns false when nothing can open the path; the path becomes the
        // message.
        if (!Program.launch(path))
            throw new IOException(path);
    }

    private static boolean isInvalidChar(char c) {
        // Control characters below 32 are invalid as well.
        return c < 32 || INVALID_CHARS.indexOf(c) >= 0;
    }
}
