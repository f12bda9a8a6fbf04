/*
 * Immutable pair of a key string and a value string, fixed by the constructor and read through two
 * getters.
 */
package shared.util;

/**
 * Ein Paar aus Schlüssel und Wert.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
