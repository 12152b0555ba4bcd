package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's server (a game's server, not rebuilt here). It listens on 127.0.0.1,
 * answers the device whitelist from the table it was started with, encrypted for one package,
 * keeps every report that it receives, stores uploaded videos and serves the plugin apk.
 * Runs point the JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public final class VendorServer implements HttpHandler {

	private final HttpServer server;
	private final String packageName;
	private final Map<String, Integer> statusByModel;
	private final File pluginApk;
	private final File uploadDir;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * @param port          the port on 127.0.0.1, 0 for any free one
	 * @param packageName   the app package whose key encrypts the whitelist answers
	 * @param statusByModel model to status: 1 not supported, 2 supported; unlisted models get 0
	 * @param pluginApk     the plugin apk to serve, or null
	 * @param uploadDir     where uploaded videos are stored
	 */
	public VendorServer(int port, String packageName, Map<String, Integer> statusByModel, File pluginApk, File uploadDir)
			throws IOException {
		this.packageName = packageName;
		this.statusByModel = new HashMap<String, Integer>(statusByModel);
		this.pluginApk = pluginApk;
		this.uploadDir = uploadDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Each report as "path?query", uploads with the stored file. */
	public List<String> getReports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.equals("/lists/query/")) {
				String model = URLDecoder.decode(param(query, "model"), "UTF-8");
				Integer status = statusByModel.get(model);
				String json = status == null ? "{\"status\":0}"
						: "{\"status\":" + status + ",\"fps\":25,\"rate\":4000000}";
				send(exchange, 200, encrypt(json).getBytes("ISO-8859-1"));
			} else if (path.equals("/plugin/plugin.apk")) {
				if (pluginApk == null || !pluginApk.isFile()) {
					send(exchange, 404, new byte[0]);
				} else {
					send(exchange, 200, Files.readAllBytes(pluginApk.toPath()));
				}
			} else {
				String report = path + "?" + query;
				if (path.equals("/video/upload/")) {
					uploadDir.mkdirs();
					File stored = new File(uploadDir, "upload_" + reports.size() + ".mp4");
					Files.write(stored.toPath(), body);
					report += " file=" + stored.getPath() + " bytes=" + body.length;
				}
				reports.add(report);
				send(exchange, 200, "{\"code\":0}".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private String encrypt(String json) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(packageName.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes("UTF-8")));
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Usage: VendorServer PORT PACKAGE PLUGIN_APK|- UPLOAD_DIR [MODEL=STATUS ...] */
	public static void main(String[] args) throws IOException {
		Map<String, Integer> table = new HashMap<String, Integer>();
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].lastIndexOf('=');
			table.put(args[i].substring(0, eq), Integer.parseInt(args[i].substring(eq + 1)));
		}
		File apk = args[2].equals("-") ? null : new File(args[2]);
		VendorServer server = new VendorServer(Integer.parseInt(args[0]), args[1], table, apk, new File(args[3]));
		System.out.println("vendor stand-in listening on 127.0.0.1:" + server.getPort());
	}
}
