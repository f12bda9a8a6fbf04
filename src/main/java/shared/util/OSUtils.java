package shared.util;

import java.io.IOException;
import java.util.Locale;

/**
 * Angaben zum Betriebssystem und Aufruf seiner Programme.
 */
public class OSUtils {

    /**
     * Zeilenumbruch des Betriebssystems.
     */
    public static final String LINE_BREAK = System.lineSeparator();

    private OSUtils() {
        // Hide
    }

    public static String getOSName() {
        return System.getProperty("os.name");
    }

    public static String getOSVersion() {
        return System.getProperty("os.version");
    }

    public static String getOSArch() {
        return System.getProperty("os.arch");
    }

    public static boolean isMac() {
        return getOSName().toLowerCase(Locale.ROOT).startsWith("mac");
    }

    public static boolean isWindows() {
        return getOSName().toLowerCase(Locale.ROOT).startsWith("windows");
    }

    /**
     * Öffnet die Adresse mit dem Programm des Betriebssystems (xdg-open unter
     * Linux, open unter macOS, der Standardbrowser unter Windows).
     */
    public static void openUrl(String url) throws IOException {
        ProcessBuilder builder;
        if (isWindows())
            builder = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
        else if (isMac())
            builder = new ProcessBuilder("open", url);
        else
            builder = new ProcessBuilder("xdg-open", url);
        builder.inheritIO().start();
    }
}
