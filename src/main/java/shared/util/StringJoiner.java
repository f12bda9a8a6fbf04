/*
 * A static helper that joins strings with a delimiter.
 */
package shared.util;

public class StringJoiner {

    private StringJoiner() {
        
    }
    
    public static String join(String delimiter, String... strings) {
        String result = "";
        
        for (String element : strings)
            result = result + element + delimiter;
        
        // Leere Eingabe enthält keinen abschließenden Trenner
        int end = result.lastIndexOf(delimiter);
        // For example, join(",", "a", "b") builds "a,b," and cuts it at the last comma, giving
        // "a,b".
        return end < 0 ? result : result.substring(0, end);
    }
    
}
