/*
 * Builds HTTP requests and runs each one lazily. The first response accessor calls execute.
 * execute may fetch an OAuth bearer token, then either POSTs the JSON text or does a GET, and
 * reads the whole body. Only then does it store the connection, so a request runs once and
 * addJSONString must come before any response access. Every address passes through resolve, which
 * can swap its scheme and host for a base from a system property.
 */
package shared.ws;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Erzeugt Anfragen an den Webservice des Herstellers (GET bzw. POST eines JSON-Textes).
 * Ist die System-Property "melderel.webservice" gesetzt (z.B. http://127.0.0.1:8091), ersetzt sie
 * Schema und Host der Herstelleradressen (https://api.*.example/).
 */
public class Webservice {
    private static final Logger log = Logger.getLogger(Webservice.class.getName());

    private static final String PROPERTY = "melderel.webservice";

    private Webservice() {
    }

    public static HttpGet createGet(String url) {
        return new Request(url, null);
    }

    public static HttpGet createGet(String url, String oauthUrl) {
        return new Request(url, oauthUrl);
    }

    public static HttpJson createJson(String url, String oauthUrl) {
        return new Request(url, oauthUrl);
    }

    /**
     * Liefert die Adresse, ggf. mit der Basisadresse aus "melderel.webservice".
     */
    static String resolve(String url) {
        // An unset or blank property leaves every address as given.
        String base = System.getProperty(PROPERTY, "").trim();
        if (base.isEmpty())
            return url;
        // Trailing slashes are stripped from the base and exactly one is added. A base B or B/
        // both turn a matching prefix followed by v1/books into B/v1/books; addresses without that
        // prefix are returned unchanged.
        return url.replaceFirst("^https://api\\.[^/]+\\.example/", base.replaceFirst("/+$", "") + "/");
    }

    /**
     * Eine Anfrage; sie wird beim ersten Zugriff auf die Antwort (finish() usw.) ausgeführt.
     */
    private static class Request implements HttpJson {
        private final String url;
        private final String oauthUrl;
        /**
         * Set only by addJSONString; when it is non-null the request is a POST instead of a GET.
         */
        private String json;
        /**
         * Stays null until execute has completed, so it marks that the request has run. It is
         * assigned last, so if execute throws, the next access tries the whole request again.
         */
        private HttpURLConnection connection;
        private String body;

        Request(String url, String oauthUrl) {
            this.url = url;
            this.oauthUrl = oauthUrl;
        }

        @Override
        public void addJSONString(String json) {
            this.json = json;
        }

        @Override
        public int getResponseCode() throws IOException {
            execute();
            return connection.getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            execute();
            return connection.getResponseMessage();
        }

        @Override
        public String getContentType() throws IOException {
            execute();
            String contentType = connection.getContentType();
            if (contentType == null)
                return "";
            // nur der Medientyp, ohne Parameter wie "; charset=utf-8"
            return contentType.split(";")[0].trim().toLowerCase();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            // Does not call execute; before the request has run, the result is an empty map.
            return connection == null ? Map.of() : connection.getHeaderFields();
        }

        @Override
        public String finish() throws IOException {
            execute();
            return body;
        }

        private void execute() throws IOException {
            if (connection != null)
                return;
            // The token is fetched before the main connection is opened. If fetching it fails, the
            // IOException aborts the request and leaves connection null.
            String token = oauthUrl == null ? null : fetchToken();
            String address = resolve(url);
            log.fine(address);
            HttpURLConnection con = open(address);
            if (token != null)
                con.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null)
                send(con, "application/json; charset=utf-8", json);
            else
                con.setRequestMethod("GET");
            body = readBody(con);
            connection = con;
        }

        /**
         * Holt ein Zugriffstoken (OAuth 2, client_credentials) vom Token-Endpunkt.
         */
        private String fetchToken() throws IOException {
            HttpURLConnection con = open(resolve(oauthUrl));
            send(con, "application/x-www-form-urlencoded", "grant_type=client_credentials");
            String answer = readBody(con);
            // The body is read before the status check so that the server's text can go into the
            // exception message.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("No access token (" + con.getResponseCode() + "): " + answer);
            try {
                JsonObject object = new Gson().fromJson(answer, JsonObject.class);
                return object.get("access_token").getAsString();
            } catch (JsonParseException | NullPointerException | IllegalStateException | UnsupportedOperationException e) {
                throw new IOException("No access token: " + answer);
            }
        }

        private static HttpURLConnection open(String address) throws IOException {
            HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
            // Connecting may take up to 15 seconds and each read may wait up to 120 seconds before
            // a SocketTimeoutException.
            con.setConnectTimeout(15000);
            con.setReadTimeout(120000);
            con.setRequestProperty("Accept", "application/hal+json, application/problem+json, application/json");
            return con;
        }

        private static void send(HttpURLConnection con, String contentType, String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            // Sends the exact UTF-8 byte count as Content-Length instead of buffering the body; it
            // must be set before getOutputStream is called.
            con.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(data);
            }
        }

        /**
         * Liest den Rumpf der Antwort, auch bei Fehlercodes (problem+json).
         */
        private static String readBody(HttpURLConnection con) throws IOException {
            // Codes of 400 or more are read from the error stream, which can be null when the
            // server sent no body; that case gives an empty string.
            InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in == null)
                return "";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
            return bytes.toString(charsetOf(con.getContentType()));
        }

        private static Charset charsetOf(String contentType) {
            if (contentType != null) {
                // For example, text/plain; charset="ISO-8859-1" yields the pair charset and
                // "ISO-8859-1". The quotes are removed before lookup, and the parameter name is
                // matched ignoring case.
                for (String parameter : contentType.split(";")) {
                    String[] pair = parameter.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                        try {
                            return Charset.forName(pair[1].trim().replace("\"", ""));
                        } catch (IllegalArgumentException e) {
                            // An unknown or malformed name is logged and the loop goes on to later
                            // parameters, ending at UTF-8 if none works.
                            log.warning(e.toString());
                        }
                    }
                }
            }
            return StandardCharsets.UTF_8;
        }
    }
}
