package shared.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Kodiert Dateien in Base64.
 */
public class Base64Coder {

    private Base64Coder() {
        // Hide
    }

    /**
     * Liefert den Inhalt einer Datei Base64-kodiert.
     */
    public static String encodeFileToBase64Binary(File file) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }
}
