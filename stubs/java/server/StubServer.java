package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.tormera.TayoX.network.MZCryptoUtils;

/**
 * Replacement, on this machine, for the app's stats server (BASE_URL http://stats.example/app/,
 * reached through the JVM's http.proxyHost and http.proxyPort set to this server). It reads the
 * Mezzo-Value header with MZCryptoUtils' scheme, keeps every request it received, answers the
 * commands device, intro, pop and pns, and serves the images of stubs/data/img under /img/.
 *
 * It also stands in for the dmpcontrol SDK's ad delivery server: /dmp/request answers a slot's ad
 * from stubs/data/ads.properties (no ad for an unknown slot), /dmp/log keeps the display, click
 * and play-time logs, and /page/ and /video/ serve the ads' pages and clips.
 * Text files in stubs/data name this server's own address as {base}.
 *
 * Start it by hand with: java -cp target/classes server.StubServer [port]
 */
public class StubServer {

	/** Every stats request received, oldest first: its decrypted fields and "cmd". */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer http;
	private final Path data;

	public StubServer(int port, Path data) throws IOException {
		this.data = data.toAbsolutePath().normalize();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/app/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stats(exchange);
			}
		});
		http.createContext("/dmp/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				delivery(exchange);
			}
		});
		HttpHandler files = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				file(exchange);
			}
		};
		http.createContext("/img/", files);
		http.createContext("/page/", files);
		http.createContext("/video/", files);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** This server's own address, e.g. http://127.0.0.1:8080 */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last request received for the command, or null. */
	public Map<String, String> last(String cmd) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (cmd.equals(received.get(i).get("cmd"))) {
					return received.get(i);
				}
			}
		}
		return null;
	}

	private void stats(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String cmd = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> fields;
		try {
			fields = decode(new MZCryptoUtils().aesDecode(exchange.getRequestHeaders().getFirst("Mezzo-Value")));
		} catch (Exception e) {
			send(exchange, 400, "{\"msg\":\"BAD HEADER\"}");
			return;
		}
		fields.put("cmd", cmd);
		if (cmd.equals("device") || cmd.equals("pop") || cmd.equals("pns")) {
			received.add(fields);
			send(exchange, 200, "{\"msg\":\"OK\"}");
		} else if (cmd.equals("intro")) {
			received.add(fields);
			send(exchange, 200, "{\"msg\":\"OK\",\"intros\":" + text("intros.json") + "}");
		} else {
			send(exchange, 404, "{\"msg\":\"UNKNOWN COMMAND\"}");
		}
	}

	private void delivery(HttpExchange exchange) throws IOException {
		Map<String, String> fields = decode(exchange.getRequestURI().getRawQuery());
		String cmd = exchange.getRequestURI().getPath().substring("/dmp/".length());
		fields.put("cmd", cmd);
		received.add(fields);
		if (cmd.equals("log")) {
			send(exchange, 200, "{\"result\":0}");
		} else if (cmd.equals("request")) {
			Properties ads = new Properties();
			try (InputStream in = Files.newInputStream(data.resolve("ads.properties"))) {
				ads.load(in);
			}
			String ad = ads.getProperty(String.valueOf(fields.get("slotid")));
			String deviceId = fields.getOrDefault("deviceid", "");
			if (ad == null) {
				send(exchange, 200, "{\"result\":4,\"msg\":\"NO AD\"}");
			} else {
				send(exchange, 200, "{\"result\":0,\"deviceId\":\"" + (deviceId.isEmpty() ? "DMP" + UUID.randomUUID() : deviceId)
						+ "\",\"ad\":" + ad.replace("{base}", base()) + "}");
			}
		} else {
			send(exchange, 404, "{\"result\":1}");
		}
	}

	/** Splits url-encoded key=value pairs joined by &. */
	static Map<String, String> decode(String query) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return fields;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** A text file of stubs/data, with {base} replaced by this server's address. */
	String text(String name) throws IOException {
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base());
	}

	private void file(HttpExchange exchange) throws IOException {
		Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(data) || !Files.isRegularFile(file)) {
			send(exchange, 404, "not found");
			return;
		}
		String name = file.getFileName().toString();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=utf-8");
		send(exchange, 200, Files.readAllBytes(file));
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs", "data"));
		System.out.println("StubServer on " + server.base() + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
	}
}
