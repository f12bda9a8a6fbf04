/*
 * An ArrayList of key/value pairs with case-insensitive lookup by key or by value and a
 * case-insensitive in-place sort by key; duplicate keys are allowed.
 */
package shared.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Listendatenstruktur mit eingebauten Suchfunktionen
 * auf Schlüssel und Wert.
 */
public class KeyValuePairList extends ArrayList<KeyValuePair> {

    private static final long serialVersionUID = 0L;

    public void addRow(String key, String value) {
        add(new KeyValuePair(key, value));
    }
    
    /**
     * A linear scan in which "ID" matches "id"; an empty list gives false.
     */
    public boolean containsKey(String key) {
        for (KeyValuePair pair : this)
            if (pair.getKey().equalsIgnoreCase(key))
                return true;
        
        return false;
    }
    
    public boolean containsValue(String value) {
        for (KeyValuePair pair : this)
            if (pair.getValue().equalsIgnoreCase(value))
                return true;
        
        return false;
    }

    public void sort() {
        // Collections.sort is stable, so keys that differ only in case, such as "b" and "B", keep
        // their insertion order.
        Collections.sort(this, 
                new Comparator<KeyValuePair>() {
                    @Override
                    public int compare(KeyValuePair pair1, KeyValuePair pair2) {
                        return pair1.getKey().compareToIgnoreCase(pair2.getKey());
                    }
                });
    }
}
