// Stand-in for the app's server (the maker's cannot be had): answers every call the app makes from its own state.
package crowdserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The HTTP side: form parameters, the RSA key exchange, the AES envelope of every later call,
 * head photos at /head/&lt;userId&gt;.png and the newer apk at /apk/&lt;file&gt;. The calls
 * themselves are answered by {@link CrowdState}.
 */
public class CrowdServer {
	private final int requestedPort;
	private final CrowdState state;
	private final KeyPair rsa;
	private HttpServer http;
	private ExecutorService executor;

	/**
	 * Reads the data file and makes a fresh RSA key pair; nothing listens until start().
	 * Port 0 takes any free port (see port()).
	 */
	public CrowdServer(int port, Path dataFile) throws IOException {
		this.requestedPort = port;
		this.state = new CrowdState(dataFile);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			this.rsa = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** The port listened on (the one asked for, or the free one taken for 0). */
	public int port() {
		return http != null ? http.getAddress().getPort() : requestedPort;
	}

	private String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/head/") || path.startsWith("/apk/")) {
				serveFile(ex, path);
				return;
			}
			Map<String, String> form = form(ex);
			String name = path.substring(1);
			String reply;
			if (name.equals("ccd_init")) {
				reply = init(form);
			} else if (name.equals("ccd_createAes")) {
				reply = createAes(form);
			} else {
				reply = call(name, form);
			}
			send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
					(reply == null ? outer("未知接口: " + name) : reply).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", outer("服务器错误").getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Version check: plain JSON with the public key; appInfo/appUrl only for a newer version. */
	private String init(Map<String, String> form) {
		String ver = form.get("verApp");
		if (ver == null || ver.isEmpty()) {
			return outer("缺少版本号");
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		o.addProperty("verRsa", "1");
		synchronized (state) {
			boolean newer = state.newer(ver);
			o.addProperty("verApp", state.data.version.verApp);
			o.addProperty("appInfo", newer ? state.data.version.appInfo : "");
			o.addProperty("appUrl", newer && state.apk() != null ? base() + "apk/" + state.apk().getFileName() : "");
		}
		o.addProperty("keyRsa", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
		o.addProperty("msg", "");
		return o.toString();
	}

	/** Key exchange: reads {"key","time"} out of rsa and binds the key to the (new or sent) session. */
	private String createAes(Map<String, String> form) {
		String key;
		try {
			byte[] data = b64(form.get("rsa"));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += 128) {
				plain.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
			}
			key = JsonParser.parseString(plain.toString(UTF_8)).getAsJsonObject().get("key").getAsString();
		} catch (Exception e) {
			return outer("密钥无法读取");
		}
		if (key.isEmpty()) {
			return outer("密钥为空");
		}
		synchronized (state) {
			CrowdState.Session s = state.bind(form.get(CrowdState.COOKIE), key);
			JsonObject in = CrowdState.ok("");
			in.add("cookie", cookie(s));
			return sealed(in, key);
		}
	}

	/** Every later call: session by its parameter, JSON out of aes with that session's key. */
	private String call(String name, Map<String, String> form) throws GeneralSecurityException {
		synchronized (state) {
			CrowdState.Session s = state.session(form.get(CrowdState.COOKIE));
			if (s == null) {
				return outer("会话已失效，请重新启动应用");
			}
			JsonObject in;
			try {
				in = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, b64(form.get("aes")), s.key), UTF_8))
						.getAsJsonObject();
			} catch (Exception e) {
				return outer("请求无法解析");
			}
			JsonObject out = state.call(name, s, in, base());
			if (out == null) {
				return null;
			}
			out.add("cookie", cookie(s));
			return sealed(out, s.key);
		}
	}

	private static JsonObject cookie(CrowdState.Session s) {
		JsonObject c = new JsonObject();
		c.addProperty("name", CrowdState.COOKIE);
		c.addProperty("token", s.token);
		return c;
	}

	private static String sealed(JsonObject inner, String key) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		try {
			o.addProperty("aes", Base64.getEncoder().encodeToString(
					aes(Cipher.ENCRYPT_MODE, inner.toString().getBytes(UTF_8), key)));
		} catch (GeneralSecurityException e) {
			return outer("加密失败");
		}
		o.addProperty("msg", "");
		return o.toString();
	}

	private static String outer(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 0);
		o.addProperty("msg", msg);
		return o.toString();
	}

	/**
	 * AES/ECB/NoPadding with the key's first 16 bytes (zero-filled); the plaintext is zero-filled
	 * to a multiple of 16, and trailing zeros (or any pad below a space) are cut after decrypting.
	 */
	static byte[] aes(int mode, byte[] data, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF_8), 16), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
		}
		byte[] out = cipher.doFinal(data);
		int n = out.length;
		while (n > 0 && (out[n - 1] & 0xff) <= ' ') {
			n--;
		}
		return Arrays.copyOf(out, n);
	}

	/** Standard Base64, ignoring line breaks; a '+' that arrived as a space is put back. */
	private static byte[] b64(String s) {
		return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
	}

	/** Form parameters of the query and of a form-encoded body; the last one of a name wins. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), UTF_8);
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
			}
		}
		return form;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = null;
		String type = "image/png";
		synchronized (state) {
			if (path.startsWith("/head/") && path.endsWith(".png")) {
				bytes = state.head(path.substring(6, path.length() - 4));
			} else if (state.apk() != null && path.equals("/apk/" + state.apk().getFileName())) {
				bytes = Files.readAllBytes(state.apk());
				type = "application/vnd.android.package-archive";
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
		} else {
			send(ex, 200, type, bytes);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Arguments: dataFile [port]; the port is 8787 when not given. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: crowdserver.CrowdServer dataFile [port]");
			System.exit(2);
		}
		CrowdServer server = new CrowdServer(args.length > 1 ? Integer.parseInt(args[1]) : 8787, Paths.get(args[0]));
		server.start();
		System.out.println("crowd server listening on http://127.0.0.1:" + server.port() + "/");
	}
}
