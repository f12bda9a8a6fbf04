package shared.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.mozilla.universalchardet.CharsetListener;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Diese Klasse dient der Hilfe bei der Zeichenkodierung.
 */
public class CharsetUtils
{
    /**
     * Standardzeichenkodierung. 
     */
    public static final Charset DEFAULT = StandardCharsets.UTF_8;

    /**
     * Constructor der Klasse CharsetUtils.
     */
    private CharsetUtils()
    {
    }

    /**
     * Wandelt einen Input-Stream ggf. in einen String mit der UTF-8-Zeichenkodierung um. 
     *
     * @param istream - Input-Stream, welcher umgewandelt werden soll.
     * @return UFT-8 Zeichenkette.
     * @throws IOException Wird geworfen, wenn der Input-Stream nicht gelesen werden kann.
     */
    public static String convertToUtf8(InputStream istream) throws IOException
    {
        // Input-Stream in ein Bytefeld umwandeln
        byte[] byteArray = toByteArray(istream);
        
        // Standardzeichenkodierung eintragen
        Charset charset = CharsetUtils.DEFAULT;

        // Zeichenkodierung bestimmen
        try(final ByteArrayInputStream bais = new ByteArrayInputStream(byteArray))
        {
            charset = proberCharset(bais);
        }

        // Muss eine Umwandlung in die UTF-8-Zeichenkodierung erfolgen?
        if (!charset.equals(DEFAULT))
        {
            // Zeichenkodierung umwandeln
            ByteBuffer bb = ByteBuffer.wrap(byteArray);
            CharBuffer cb = charset.decode(bb);
            bb = DEFAULT.encode(cb);
            
            // Umzwandeltes Bytefeld übernehmen
            byteArray = bb.array();
        }

        // Bytefeld in einen String umwandeln
        String str = new String(byteArray, DEFAULT);
        
        // Die Zeichenkodierung muss auf UTF-8 gesetzt werden
         str = str.replaceFirst("charset=.+?\"", "charset=utf-8\"");
         str = str.replaceFirst("encoding=\".+?\"", "encoding=\"utf-8\"");
        
        // Es wird der umwangeltete String geliefert
        return str.trim();
   }
   
    /**
     * Prüft eine Datei und liefert die vermutliche Zeichenkodierung.
     * 
     * @param file - Datei, deren Zeichenkodierung ermittelt werden soll.
     * @return Die erkannte Zeichenkodierung oder UTF-8, wenn keine Zeichenkodierung ermittelt werden konnte.
     * @throws IOException Wird geworfen, wenn die Datei nicht gelesen werden kann.
     */
    public static Charset proberCharset(File file) throws IOException
    {
        // Datei öffnen und prüfen
        try (final FileInputStream fis = new FileInputStream(file))
        {
        	return proberCharset(fis);
        }
    }

    /**
     * Prüft einen Stream und liefert die vermutliche Zeichenkodierung.
     * 
     * @param istream - Input-Stream, dessen Zeichenkodierung ermittelt werden soll.
     * @return Die erkannte Zeichenkodierung oder UTF-8, wenn keine Zeichenkodierung ermittelt werden konnte.
     * @throws IOException Wird geworfen, wenn der Input-Stream nicht gelesen werden kann.
     */
    public static Charset proberCharset(InputStream istream) throws IOException
    {
		// Listener für den Rückgabewert erstellen.
        CharsetReporter cReporter = new CharsetReporter();
        UniversalDetector uDetector = new UniversalDetector (cReporter);

        // Puffer für das Lesen und Lesezähler
        byte[] buffer = new byte[4096];
    	int nread;
    
    	// Innerhalb des Puffers bis zum Ende der Datei suchen
    	// oder der Universal-Detector abgeschlossen hat
    	while ((nread = istream.read(buffer)) > 0 && !uDetector.isDone())
    	{
    		// Inhalt übergeben
            uDetector.handleData(buffer, 0, nread);
    	}
    
    	// Allles eingelesen
        uDetector.dataEnd();
        
        // Rückgabewert liefern
        return cReporter.getCharset();
    }

    /**
     * Wandelt einen Input-Stream in ein Bytefeld um.
     * 
     * @param input - Input-Stream, welcher umgewandelt werden soll.
     * @return Bytefeld, welches den Input-Stream enthält.
     * @throws IOException Wird geworfen, wenn der Input-Stream nicht gelesen werden kann.
     */
    private static byte[] toByteArray(final InputStream input) throws IOException
    {
        // Erzeuge einen temporären Puffer, um das Leseergebnis zu erfassen
        try (final ByteArrayOutputStream output = new ByteArrayOutputStream())
        {
            // Puffer für das Lesen und Lesezähler
            byte[] buffer = new byte[4096];
            int number;

            // Innerhalb des Puffers bis zum Ende der Datei suchen
            while ((number = input.read(buffer)) != -1)
            {
                // Gelesene Anzahl an Bytes in den Puffer schreiben
                output.write(buffer, 0, number);
            }

            // Rückgabe des Bytefeldes
            return output.toByteArray();
        }
    }

    /**
     * Diese Klasse definiert einen externen Auswerter für die Zeichenkodierung.
     */
    private static class CharsetReporter implements CharsetListener
    {
        /**
         * Erkannte Zeichenkodierung.
         */
        private Charset charset = CharsetUtils.DEFAULT;
        
        /**
         * Constructor der Klasse CharsetReporter.
         */
        public CharsetReporter()
        {
            
        }

        /**
         * @return Die erkannte Zeichenkodierung.
         */
        public Charset getCharset()
        {
            // Rückgabe der erkannten Zeichenkodierung
            return charset;
        }

        @Override
        public void report(final String charset)
        {
            this.charset = Charset.forName(charset);
        }
        
    }
}
