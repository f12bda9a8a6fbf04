/*
 * Declares read accessors for a response plus finish(), which returns a String; all but
 * getHeaderFields may throw IOException.
 */
package shared.ws;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpGet {

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;

    String getContentType() throws IOException;

    Map<String, List<String>> getHeaderFields();

    String finish() throws IOException;

}
