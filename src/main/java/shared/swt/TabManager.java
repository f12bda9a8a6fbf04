/*
 * Keeps a static, JVM-wide map from dialog class name to a tab index; put overwrites any earlier
 * entry.
 */
package shared.swt;

import java.util.HashMap;
import java.util.Map;

public class TabManager {

    private static Map<String, Integer> map = new HashMap<String, Integer>();
    
    private TabManager() {
        
    }
    
    public static int get(String dialogClass) {
        // Unknown names give index 0.
        if (map.containsKey(dialogClass))
            return map.get(dialogClass).intValue();
        else 
            return 0;
    }
    
    public static void put(String dialogClass, int tabIndex) {
        map.put(dialogClass, tabIndex);
    }
    
}
