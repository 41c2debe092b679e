// Stand-in for the ad server and install tracker that com.torvito talks to (neither can be had).
// It listens on this machine, on https (443) for the ad requests and the install tracker and on
// http (80) for the ad images and the tracking links; a hosts file and a trust store given to the
// JVM (see pom.xml) point the SDK's fixed host names here. Each answer is built from the request:
// a space id a run registered gets an ad of that space's type, any other space gets no ad (type 0).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class AdServer {

	private static AdServer instance;

	private final Map<String, Integer> spaces = new ConcurrentHashMap<String, Integer>();
	private final List<String> installs = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once; keystore and password come from adserver.keystore and adserver.storepass. */
	public static synchronized AdServer start() throws Exception {
		if (instance == null) {
			AdServer server = new AdServer();
			char[] password = System.getProperty("adserver.storepass").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("adserver.keystore"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);

			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", server.new AdHandler());
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", server.new AdHandler());
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			instance = server;
		}
		return instance;
	}

	/** Registers a space id with its ad type: 6 banner, 1 interstitial, 2 pop-up. */
	public void registerSpace(String spaceId, int adType) {
		spaces.put(spaceId, adType);
	}

	/** The bodies of the install posts received, in order. */
	public List<String> getInstalls() {
		return installs;
	}

	private class AdHandler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
				if ("get_ad".equals(query.get("act")) || path.startsWith("/get_ad")) {
					send(exchange, 200, "application/json", ad(host, query.get("sid")).getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/img/")) {
					send(exchange, 200, "image/png", image(path.substring(5)));
				} else if (path.startsWith("/track_install") && exchange instanceof HttpsExchange) {
					installs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/click/")) {
					send(exchange, 200, "text/html", "<html><body>thanks</body></html>".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private String ad(String host, String spaceId) throws Exception {
		Integer type = spaceId == null ? null : spaces.get(spaceId);
		JSONObject json = new JSONObject();
		json.put("sid", spaceId == null ? "" : spaceId);
		json.put("ad_type", String.valueOf(type == null ? 0 : type));
		if (type == null) {
			json.put("ads", "");
			return json.toString();
		}
		String base = "http://" + host;
		String tracking = base + "/click/" + spaceId;
		json.put("app_name", "App " + spaceId);
		json.put("app_icon_view", base + "/img/icon_" + spaceId + ".png");
		json.put("ads", "<div class=\"ad\"><a href=\"" + tracking + "\"><img src=\"" + base + "/img/ad_" + type + "_"
				+ spaceId + ".png\"/></a><a class=\"close\" href=\"javascript:void(0)\">close</a></div>");
		json.put("ads_css", ".ad{margin:0} .close{position:absolute;top:0;right:0}");
		json.put("tracking_link", tracking);
		return json.toString();
	}

	/** A solid image, its colour from the space id; icons are 48x48, ads sized by their type. */
	private static byte[] image(String name) throws IOException {
		String[] parts = name.replace(".png", "").split("_");
		int width = 48, height = 48;
		if (parts[0].equals("ad")) {
			int type = Integer.parseInt(parts[1]);
			width = type == 6 ? 320 : 300;
			height = type == 6 ? 50 : type == 1 ? 480 : 250;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((parts[parts.length - 1].hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
