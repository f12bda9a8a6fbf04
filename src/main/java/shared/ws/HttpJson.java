/*
 * Adds to HttpGet one method that takes a JSON string.
 */
package shared.ws;

public interface HttpJson extends HttpGet {
    void addJSONString(String json);
}
