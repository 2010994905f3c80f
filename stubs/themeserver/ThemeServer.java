package themeserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the theme server: answers the routes of net/Api.java on 127.0.0.1 from the JSON
 * files beside it, serves the images that they name, and keeps each push registration. start()
 * points NetService at it through the theme.cdn and theme.api system properties.
 */
public class ThemeServer implements HttpHandler {
	public static final File DATA = new File("stubs/themeserver");
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static HttpServer server;
	private static String base;

	/** What the settings and updates routes answer; read from settings.json and updates.json. */
	public static ObjectNode settings;
	public static ObjectNode updates;
	/** While set, the settings and updates routes answer 500. */
	public static volatile boolean failing;
	/** The form fields of each registration received. */
	public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();

	/** Starts the server once, and sets its data back to the files'. Returns its address. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new ThemeServer());
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("theme.cdn", base);
			System.setProperty("theme.api", base);
		}
		settings = (ObjectNode) MAPPER.readTree(new File(DATA, "settings.json"));
		updates = (ObjectNode) MAPPER.readTree(new File(DATA, "updates.json"));
		failing = false;
		registrations.clear();
		return base;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api/theme/settings") || path.equals("/api/theme/updates")) {
			if (failing) {
				send(exchange, 500, "application/json", "{\"error\":\"unavailable\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				String json = MAPPER.writeValueAsString(path.endsWith("settings") ? settings : updates);
				send(exchange, 200, "application/json", json.replace("${base}", base).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.equals("/api/theme/register") && exchange.getRequestMethod().equals("POST")) {
			registrations.add(form(exchange.getRequestBody()));
			send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		} else {
			File image = new File(DATA, path.substring(1));
			if (path.endsWith(".png") && image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
