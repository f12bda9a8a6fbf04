package shared.util;

import java.util.ArrayList;

/**
 * List-Datenstruktur mit eingebauter Suchfunktion.
 */
public class StringList extends ArrayList<String> {

    private static final long serialVersionUID = 0L;
    
    // Vergleich ohne Beachtung der Groß-/Kleinschreibung
    public boolean contains(String text) {
        for (String s : this)
            if (s.equalsIgnoreCase(text))
                return true;
        
        return false;
    }
    
}
