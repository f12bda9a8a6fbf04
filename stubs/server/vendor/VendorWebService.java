/*
 * Stand-in for the vendor's web service that Melderel calls through shared.ws.Webservice
 * (https://api.mediashelf.example, https://api.service-host.example, https://api.converter.example; not reachable here).
 * The program reaches it when the system property melderel.webservice holds its base address (http://127.0.0.1:PORT).
 *   POST /rest/oauth          grant_type=client_credentials -> a new bearer token; every other endpoint checks it
 *   GET  /rest/ext/update     the version and release text this server was started with
 *   POST /rest/ext/statistic  keeps the JSON received (in memory), answers success
 *   POST /rest/ext/feedback   keeps the JSON received (in memory), answers success
 *   POST /rest/ext/pdf        JsonFile {filename, content = base64 PDF} -> the text of each page (pdfbox)
 *   anything else             application/problem+json error
 * By hand: main [port [version [text]]], see README.md.
 */
package vendor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class VendorWebService
{
	private static final Logger log = Logger.getLogger(VendorWebService.class.getName());
	private static final Gson gson = new Gson();
	private static final String PROPERTY = "melderel.webservice";

	private final HttpServer server;
	private final String version;
	private final String text;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

	/** Starts the service on 127.0.0.1:port (0 = a free port). */
	public VendorWebService(int port, String version, String text) throws IOException
	{
		this.version = version;
		this.text = text;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Base address for the system property melderel.webservice. */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The JSON objects POSTed to a path (/rest/ext/statistic, /rest/ext/feedback), oldest first. */
	public List<JsonObject> getReceived(String path)
	{
		return received.getOrDefault(path, Collections.emptyList());
	}

	/** Starts on a free loopback port and points the program at it (system property melderel.webservice). */
	public static VendorWebService startForProgram(String version, String text) throws IOException
	{
		VendorWebService service = new VendorWebService(0, version, text);
		System.setProperty(PROPERTY, service.getBaseUrl());
		return service;
	}

	/** Stops the service; clears melderel.webservice if it points here. */
	public void stop()
	{
		if (getBaseUrl().equals(System.getProperty(PROPERTY)))
			System.clearProperty(PROPERTY);
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			log.fine(method + " " + path);

			if (path.equals("/rest/oauth") && method.equals("POST"))
			{
				token(exchange, body);
				return;
			}
			boolean known = path.equals("/rest/ext/update") || path.equals("/rest/ext/statistic")
					|| path.equals("/rest/ext/feedback") || path.equals("/rest/ext/pdf");
			if (!known)
			{
				problem(exchange, 404, "Not Found", "No resource " + path);
				return;
			}
			if (!method.equals(path.equals("/rest/ext/update") ? "GET" : "POST"))
			{
				problem(exchange, 405, "Method Not Allowed", method + " is not allowed on " + path);
				return;
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || !authorization.startsWith("Bearer ")
					|| !tokens.contains(authorization.substring("Bearer ".length()).trim()))
			{
				problem(exchange, 401, "Unauthorized", "Missing or unknown access token");
				return;
			}

			JsonObject answer = new JsonObject();
			JsonObject self = new JsonObject();
			self.addProperty("href", getBaseUrl() + path);
			JsonObject links = new JsonObject();
			links.add("self", self);
			answer.add("_links", links);

			if (path.equals("/rest/ext/update"))
			{
				answer.addProperty("version", version);
				answer.addProperty("text", text);
			}
			else
			{
				JsonObject request;
				try
				{
					request = gson.fromJson(body, JsonObject.class);
				}
				catch (JsonParseException e)
				{
					request = null;
				}
				if (request == null)
				{
					problem(exchange, 400, "Bad Request", "The request body is no JSON object");
					return;
				}
				if (path.equals("/rest/ext/pdf"))
				{
					String filename = request.has("filename") ? request.get("filename").getAsString() : "";
					try
					{
						answer.add("pages", pages(request.get("content").getAsString()));
					}
					catch (IOException | RuntimeException e)
					{
						problem(exchange, 422, "Unprocessable Entity", "No readable PDF in " + filename + ": " + e.getMessage());
						return;
					}
				}
				else
				{
					received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(request);
					log.info(path + " received: " + body);
					answer.addProperty("success", "OK");
				}
			}
			send(exchange, 200, "application/hal+json; charset=utf-8", gson.toJson(answer));
		}
		catch (IOException | RuntimeException e)
		{
			log.severe(e.toString());
			problem(exchange, 500, "Internal Server Error", e.toString());
		}
		finally
		{
			exchange.close();
		}
	}

	/** OAuth 2 token endpoint (client credentials, no client secret: the program holds none). */
	private void token(HttpExchange exchange, String body) throws IOException
	{
		boolean clientCredentials = false;
		for (String pair : body.split("&"))
			if (URLDecoder.decode(pair, StandardCharsets.UTF_8).equals("grant_type=client_credentials"))
				clientCredentials = true;
		JsonObject answer = new JsonObject();
		if (!clientCredentials)
		{
			answer.addProperty("error", "unsupported_grant_type");
			send(exchange, 400, "application/json; charset=utf-8", gson.toJson(answer));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		answer.addProperty("access_token", token);
		answer.addProperty("token_type", "bearer");
		answer.addProperty("expires_in", 3600);
		send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
	}

	/** The text of each page of a base64-encoded PDF. */
	private static JsonArray pages(String base64) throws IOException
	{
		JsonArray pages = new JsonArray();
		try (PDDocument document = PDDocument.load(Base64.getMimeDecoder().decode(base64)))
		{
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 1; i <= document.getNumberOfPages(); i++)
			{
				stripper.setStartPage(i);
				stripper.setEndPage(i);
				JsonObject page = new JsonObject();
				page.addProperty("page", stripper.getText(document));
				pages.add(page);
			}
		}
		return pages;
	}

	private void problem(HttpExchange exchange, int status, String title, String detail) throws IOException
	{
		JsonObject problem = new JsonObject();
		problem.addProperty("type", "about:blank");
		problem.addProperty("title", title);
		problem.addProperty("status", status);
		problem.addProperty("detail", detail);
		problem.addProperty("instance", exchange.getRequestURI().getPath());
		send(exchange, status, "application/problem+json; charset=utf-8", gson.toJson(problem));
	}

	private static void send(HttpExchange exchange, int status, String contentType, String json) throws IOException
	{
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(data);
		}
	}

	/** By hand: [port (8091)] [version (1.9.0)] [release text]. Runs until stopped (Ctrl+C). */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		String version = args.length > 1 ? args[1] : "1.9.0";
		String text = args.length > 2 ? args[2] : "Melderel " + version;
		VendorWebService service = new VendorWebService(port, version, text);
		System.out.println("Vendor web service stand-in at " + service.getBaseUrl() + " (version " + version
				+ "); start Melderel with -Dmelderel.webservice=" + service.getBaseUrl());
	}
}
