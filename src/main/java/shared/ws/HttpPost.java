/*
 * Adds form-field and file-part methods to HttpGet; only the file-part method declares
 * IOException.
 */
package shared.ws;

import java.io.File;
import java.io.IOException;

public interface HttpPost extends HttpGet {
    void addFormField(String name, String value);

    void addFilePart(String fieldName, File file) throws IOException;
}
