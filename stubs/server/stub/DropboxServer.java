/*
 * Stand-in for the Dropbox API v2 and its sign-in page (www.dropbox.com, api.dropboxapi.com, content.dropboxapi.com),
 * which the program reaches through the setting -Dmelderel.dropbox=http://127.0.0.1:PORT. The files are kept in a
 * folder; the sign-in page approves (or, after setApprove(false), refuses) and redirects back with a code, which
 * /oauth2/token trades for a token that every /2/files/ endpoint checks.
 * Start by hand: stub.DropboxServer <folder> [port] (port 8092 if none is given).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Imitates the Dropbox sign-in and the files endpoints list_folder, upload and download on the
 * loopback address. Files are kept in one folder, and codes and tokens are held only in memory.
 */
public class DropboxServer
{
	private static final Logger log = Logger.getLogger(DropboxServer.class.getName());

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Path folder;
	/* issued code -> client_id + " " + redirect_uri */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private volatile boolean approve = true;

	public DropboxServer(File folder, int port) throws IOException
	{
		this.folder = folder.toPath().toAbsolutePath().normalize();
		Files.createDirectories(this.folder);
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/", this::handle);
		this.server.setExecutor(this.executor);
		this.server.start();
		log.info("Dropbox stand-in at " + this.getAddress() + ", files in " + this.folder);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: stub.DropboxServer <folder> [port]");
			System.exit(2);
		}
		DropboxServer server = new DropboxServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8092);
		System.out.println("Dropbox stand-in at " + server.getAddress() + " (-Dmelderel.dropbox=" + server.getAddress() + ")");
	}

	public String getAddress()
	{
		return "http://127.0.0.1:" + this.server.getAddress().getPort();
	}

	/** Whether the sign-in page approves the app (the user's choice on Dropbox's page). */
	public void setApprove(boolean approve)
	{
		this.approve = approve;
	}

	/** A token as a sign-in issues it (for a program that starts already connected). */
	public String issueToken()
	{
		String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
		this.tokens.add(token);
		return token;
	}

	public void stop()
	{
		this.server.stop(0);
		this.executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			log.info(exchange.getRequestMethod() + " " + path);
			if (path.equals("/oauth2/authorize"))
				this.authorize(exchange);
			else if (path.equals("/oauth2/token"))
				this.token(exchange);
			else if (!path.startsWith("/2/files/"))
				this.send(exchange, 404, "text/plain", "Unknown API function: " + path);
			else if (!this.tokens.contains(this.bearer(exchange)))
				this.sendError(exchange, 401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
			else if (path.equals("/2/files/list_folder"))
				this.listFolder(exchange);
			else if (path.equals("/2/files/upload"))
				this.upload(exchange);
			else if (path.equals("/2/files/download"))
				this.download(exchange);
			else
				this.send(exchange, 404, "text/plain", "Unknown API function: " + path);
		}
		catch (RuntimeException e)
		{
			log.warning(e.toString());
			this.send(exchange, 400, "text/plain", "Error in call: " + e.getMessage());
		}
		finally
		{
			exchange.close();
		}
	}

	/* GET /oauth2/authorize?client_id&response_type=code&redirect_uri&state: the sign-in page, answered at once. */
	private void authorize(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String redirectUri = query.get("redirect_uri");
		if (redirectUri == null || !"code".equals(query.get("response_type")) || query.get("client_id") == null)
		{
			this.send(exchange, 400, "text/plain", "Invalid authorize request.");
			return;
		}

		String result;
		if (this.approve)
		{
			String code = UUID.randomUUID().toString().replace("-", "");
			this.codes.put(code, query.get("client_id") + " " + redirectUri);
			result = "code=" + encode(code);
		}
		else
			result = "error=access_denied&error_description=" + encode("The user chose not to give your app access.");
		if (query.get("state") != null)
			result += "&state=" + encode(query.get("state"));

		exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + result);
		exchange.sendResponseHeaders(302, -1);
	}

	/* POST /oauth2/token (form grant_type=authorization_code, code, redirect_uri; client id by Basic auth or form). */
	private void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String clientId = form.get("client_id");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic "))
		{
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			// Only the client id before the colon is used, and the secret after it is ignored,
			// whereas Dropbox checks the secret.
			clientId = pair.substring(0, Math.max(pair.indexOf(':'), 0));
		}

		String issued = form.get("code") == null ? null : this.codes.remove(form.get("code"));
		if (!"authorization_code".equals(form.get("grant_type")) || issued == null
				|| !issued.equals(clientId + " " + form.get("redirect_uri")))
		{
			this.send(exchange, 400, "application/json",
					"{\"error\":\"invalid_grant\",\"error_description\":\"code doesn't exist or has expired\"}");
			return;
		}

		JsonObject json = new JsonObject();
		json.addProperty("access_token", this.issueToken());
		json.addProperty("token_type", "bearer");
		// Every sign-in reports this same uid and account_id, where Dropbox reports the account
		// that signed in, and tokens issued here are never expired.
		json.addProperty("uid", "4711");
		json.addProperty("account_id", "dbid:AAStandInAccount");
		this.send(exchange, 200, "application/json", json.toString());
	}

	private void listFolder(HttpExchange exchange) throws IOException
	{
		JsonObject arg = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		Path dir = this.resolve(arg.get("path").getAsString());
		if (!Files.isDirectory(dir))
		{
			this.sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
			return;
		}

		StringBuilder entries = new StringBuilder();
		File[] files = dir.toFile().listFiles();
		// The recursive and limit arguments are ignored, so only the folder's direct children come
		// back, all in one page with has_more false. The cursor is random because
		// list_folder/continue is not served here, unlike Dropbox.
		for (File file : files == null ? new File[0] : files)
		{
			JsonObject entry;
			if (file.isDirectory())
			{
				entry = new JsonObject();
				entry.addProperty(".tag", "folder");
				entry.addProperty("name", file.getName());
				entry.addProperty("id", "id:" + this.hash(this.pathOf(file.toPath()).getBytes(StandardCharsets.UTF_8)).substring(0, 22));
				entry.addProperty("path_lower", this.pathOf(file.toPath()).toLowerCase());
				entry.addProperty("path_display", this.pathOf(file.toPath()));
			}
			else
				entry = this.metadata(file.toPath(), "file");
			entries.append(entries.length() == 0 ? "" : ",").append(entry);
		}
		this.send(exchange, 200, "application/json", "{\"entries\":[" + entries + "],\"cursor\":\"" + UUID.randomUUID() + "\",\"has_more\":false}");
	}

	/* Dropbox-API-Arg {"path", "mode": "add" | "overwrite" | {".tag":"update","update":rev}, "client_modified"...} */
	private void upload(HttpExchange exchange) throws IOException
	{
		JsonObject arg = this.apiArg(exchange);
		byte[] content = exchange.getRequestBody().readAllBytes();
		Path file = this.resolve(arg.get("path").getAsString());

		String mode = "add";
		String rev = null;
		JsonElement modeArg = arg.get("mode");
		if (modeArg != null && modeArg.isJsonPrimitive())
			mode = modeArg.getAsString();
		else if (modeArg != null)
		{
			mode = modeArg.getAsJsonObject().get(".tag").getAsString();
			rev = mode.equals("update") ? modeArg.getAsJsonObject().get("update").getAsString() : null;
		}

		boolean exists = Files.isRegularFile(file);
		boolean conflict;
		if (mode.equals("update"))
			conflict = !exists || !this.hash(Files.readAllBytes(file)).substring(0, 16).equals(rev);
		else if (mode.equals("add"))
			conflict = exists && !this.hash(Files.readAllBytes(file)).equals(this.hash(content));
		else
			conflict = Files.isDirectory(file);
		// The autorename, mute and strict_conflict options are ignored, so a conflict always fails
		// here, where Dropbox with autorename would store the new file under another name.
		if (conflict)
		{
			this.sendError(exchange, 409, "path/conflict/file/",
					"{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"" + UUID.randomUUID() + "\"}");
			return;
		}

		Files.createDirectories(file.getParent());
		Files.write(file, content);
		if (arg.get("client_modified") != null)
			file.toFile().setLastModified(Instant.parse(arg.get("client_modified").getAsString()).toEpochMilli());
		this.send(exchange, 200, "application/json", this.metadata(file, null).toString());
	}

	/* Dropbox-API-Arg {"path"[, "rev"]}; answers the content with the header Dropbox-API-Result. */
	private void download(HttpExchange exchange) throws IOException
	{
		JsonObject arg = this.apiArg(exchange);
		Path file = this.resolve(arg.get("path").getAsString());
		JsonElement rev = arg.get("rev");
		// Any rev other than the file's current one gives not_found here, while Dropbox can
		// download earlier revisions.
		if (!Files.isRegularFile(file) || (rev != null && !rev.isJsonNull() && !rev.getAsString().equals(this.metadata(file, null).get("rev").getAsString())))
		{
			this.sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
			return;
		}

		byte[] content = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Dropbox-API-Result", asciiJson(this.metadata(file, null).toString()));
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(content);
		}
	}

	/* FileMetadata; in a list the ".tag" must come first */
	private JsonObject metadata(Path file, String tag) throws IOException
	{
		byte[] content = Files.readAllBytes(file);
		String modified = Instant.ofEpochMilli(file.toFile().lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
		JsonObject json = new JsonObject();
		if (tag != null)
			json.addProperty(".tag", tag);
		json.addProperty("name", file.getFileName().toString());
		// The id is derived from the path, so it changes whenever the path does, unlike Dropbox,
		// whose ids stay with a file when it is moved.
		json.addProperty("id", "id:" + this.hash(this.pathOf(file).getBytes(StandardCharsets.UTF_8)).substring(0, 22));
		json.addProperty("client_modified", modified);
		// Both times are the file's modification time, whereas Dropbox keeps server_modified
		// separate from the client_modified it was given.
		json.addProperty("server_modified", modified);
		/* the revision follows the content, so an upload over other content makes an earlier revision stale */
		json.addProperty("rev", this.hash(content).substring(0, 16));
		json.addProperty("size", content.length);
		json.addProperty("path_lower", this.pathOf(file).toLowerCase());
		json.addProperty("path_display", this.pathOf(file));
		return json;
	}

	private JsonObject apiArg(HttpExchange exchange)
	{
		String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
		if (arg == null)
			arg = parseForm(exchange.getRequestURI().getRawQuery()).get("arg");
		if (arg == null)
			throw new IllegalArgumentException("Missing Dropbox-API-Arg.");
		return JsonParser.parseString(arg).getAsJsonObject();
	}

	private String bearer(HttpExchange exchange)
	{
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
	}

	/* Dropbox path ("" = root, "/a/b.zip") -> the file in the folder; nothing outside the folder. */
	private Path resolve(String dropboxPath)
	{
		Path path = this.folder.resolve(dropboxPath.replaceFirst("^/+", "")).normalize();
		if (!path.startsWith(this.folder))
			throw new IllegalArgumentException("Malformed path: " + dropboxPath);
		return path;
	}

	private String pathOf(Path file)
	{
		return "/" + this.folder.relativize(file).toString().replace(File.separatorChar, '/');
	}

	private String hash(byte[] data)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void sendError(HttpExchange exchange, int status, String summary, String error) throws IOException
	{
		this.send(exchange, status, "application/json", "{\"error_summary\":" + new Gson().toJson(summary) + ",\"error\":" + error + "}");
	}

	private void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/* HTTP headers carry ASCII only; Dropbox escapes the rest as \\uXXXX. */
	private static String asciiJson(String json)
	{
		StringBuilder result = new StringBuilder();
		for (char c : json.toCharArray())
			result.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return result.toString();
	}

	private static Map<String, String> parseForm(String raw)
	{
		Map<String, String> result = new HashMap<String, String>();
		if (raw == null)
			return result;
		for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
