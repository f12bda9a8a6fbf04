/*
 * Ordered list of string name/value pairs, in which a name may repeat.
 */
package shared.ws;

import java.util.AbstractMap;
import java.util.ArrayList;

public class Headers extends ArrayList<AbstractMap.SimpleEntry<String, String>> {
    private static final long serialVersionUID = 0L;
}
