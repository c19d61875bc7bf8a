// Stands in for the wallet's API server (the service behind config.AppConfig.HOST): a small HTTP server on
// localhost that answers the app's API calls from in-memory state and serves placeholder pages and images.
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * API requests arrive at {@code <host>/api/<path>}: GET parameters in the query string, POST ones as a
 * form body (multipart when a file is sent), the caller named by the X-Wallet-Token header. Each path has
 * an {@link Endpoint} (see {@link #on}); it answers a JSON object whose {@code code} is 200 when all went
 * well, with {@code msg} and the fields the app's presenters read. Any other GET gets a small HTML page,
 * or a solid-colour PNG when the path names an image.
 */
public final class WalletServer {

	/** Answers one API call; the map is written out as the JSON reply. */
	public interface Endpoint {
		Map<String, Object> answer(Call call) throws Exception;
	}

	public static final String TOKEN_HEADER = "X-Wallet-Token";
	/** A reply holding this key (a byte[]) is sent as that PNG image instead of JSON, e.g. user/vimg. */
	public static final String PNG_REPLY = "_png";

	private static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();

	private static String host;
	private static State state;

	static {
		on("default/index", WalletServer::homeIndex);
		// record/log (StatisticsPresenter.uploadStatistics) and the web pages' calls.
		WebEndpoints.register();
		EarnEndpoints.register();
		FlowCardEndpoints.register();
		SocialEndpoints.register();
		LedgerEndpoints.register();
		ExchangeEndpoints.register();
		AccountEndpoints.register();
	}

	private WalletServer() {
	}

	/** Sets the endpoint for an API path such as "default/index" (no leading slash). */
	public static void on(String path, Endpoint endpoint) {
		ENDPOINTS.put(path, endpoint);
	}

	/** The endpoint set for an API path, e.g. for a test that holds its replies back. */
	public static Endpoint endpoint(String path) {
		return ENDPOINTS.get(path);
	}

	/**
	 * Starts the server once and returns its base URL. The port comes from the system property
	 * wallet.host; when that is unset a free port is taken and the property set to the URL. When the
	 * port is already bound (another copy of this class, in another class loader, is serving it), that
	 * server is taken as the running one.
	 */
	public static synchronized String start() {
		if (host != null) {
			return host;
		}
		String configured = System.getProperty("wallet.host");
		int port = configured == null ? 0 : URI.create(configured).getPort();
		HttpServer created;
		try {
			created = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		} catch (BindException e) {
			host = configured;
			state = new State(host);
			return host;
		} catch (IOException e) {
			throw new IllegalStateException("wallet server failed to start", e);
		}
		host = configured != null ? configured : "http://localhost:" + created.getAddress().getPort();
		System.setProperty("wallet.host", host);
		state = new State(host);
		created.createContext("/", WalletServer::handle);
		created.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "WalletServer");
			thread.setDaemon(true);
			return thread;
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts it, so a daemon
		// thread starts it and the server never keeps the JVM alive.
		Thread starter = new Thread(created::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return host;
	}

	/** The state the endpoints answer from, for tests to add users and set coins (starts the server if needed). */
	public static synchronized State state() {
		start();
		return state;
	}

	/** A reply with code 200; data (an object or list) is left out when null. */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = Json.obj("code", 200, "msg", "ok");
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	/** ok(data) with the user's "user" object, which BasePresenter.saveUserInfo stores (token included). */
	public static Map<String, Object> okWithUser(Object data, State.User user) {
		Map<String, Object> reply = ok(data);
		reply.put("user", user);
		return reply;
	}

	/** ok(data), with the caller's "user" object when the call carries a token (a caller without one has none). */
	public static Map<String, Object> okWithCaller(Call call, Object data) {
		return call.token.isEmpty() ? ok(data) : okWithUser(data, call.user);
	}

	/**
	 * Page "page" (1 when absent or not a number) of the rows, size a page, in their order, as the
	 * app's page models read it: currentPage, pages (at least 1) and items.
	 */
	public static Map<String, Object> pageOf(List<Map<String, Object>> rows, Call call, int size) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(call.param("page").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int pages = Math.max(1, (rows.size() + size - 1) / size);
		int from = Math.min(rows.size(), (page - 1) * size);
		return Json.obj("currentPage", page, "pages", pages,
				"items", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	/** A reply with another code, e.g. fail(410, "活动已结束"). */
	public static Map<String, Object> fail(int code, String msg) {
		return Json.obj("code", code, "msg", msg);
	}

	/** A page of this server, e.g. page("signin") = host + "/page/signin.html". */
	public static String page(String name) {
		return host + "/page/" + name + ".html";
	}

	// ---- endpoints ----

	/** HomeApi.loadMainPage → MainPresenter (model.response.HomeData and the stored page URLs). */
	private static Map<String, Object> homeIndex(Call call) {
		State.User user = call.user;
		Map<String, Object> data = Json.obj(
				"coin", user.coin,
				"coinCount", user.coin,
				"iconList", new String[] {"/img/icon_xsqg.png", "/img/icon_earn.png", "/img/icon_llcz.png",
						"/img/icon_qdlxb.png", "/img/icon_ysp.png", "/img/icon_free.png"},
				"screen", "img/splash.png",
				"hasGiftBag", SocialEndpoints.hasGiftBag(user),
				"banners", state.banners,
				"recommends", state.activities,
				"signinUrl", page("signin"),
				"feedbackUrl", page("feedback"),
				"launchUrl", page("launch"),
				"hfUrl", page("hf"),
				"chipUrl", page("chip"),
				"shakeUrl", page("shake"));
		return okWithCaller(call, data);
	}

	// ---- HTTP ----

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				api(exchange, path.substring("/api/".length()));
			} else {
				resource(exchange, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json; charset=utf-8",
					Json.write(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void api(HttpExchange exchange, String path) throws Exception {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		Endpoint endpoint = ENDPOINTS.get(path);
		if (endpoint == null) {
			send(exchange, 404, "application/json; charset=utf-8",
					Json.write(fail(404, "no endpoint " + path)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
		token = token == null ? "" : token;
		// A client that states an older version than the server accepts is told to update (code 499).
		String version = exchange.getRequestHeaders().getFirst("X-Wallet-Version");
		if (version != null && state.isTooOld(version)) {
			send(exchange, 200, "application/json; charset=utf-8",
					Json.write(fail(499, "客户端版本过低，请升级")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Call call = new Call(exchange.getRequestMethod(), path, token, state.userByToken(token));
		form(exchange.getRequestURI().getRawQuery(), call);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), call);
		} else {
			form(new String(body, StandardCharsets.UTF_8), call);
		}
		Map<String, Object> reply;
		synchronized (state) {
			reply = endpoint.answer(call);
		}
		if (reply.get(PNG_REPLY) instanceof byte[]) {
			send(exchange, 200, "image/png", (byte[]) reply.get(PNG_REPLY));
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void form(String encoded, Call call) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			call.params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Call call) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=\"")) {
				call.files.put(name, bytes);
			} else {
				call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** Images (by extension) are solid-colour PNGs; any other path is a small HTML page. */
	private static void resource(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.matches("(?i).+\\.(png|jpe?g|gif|webp)")) {
			int width = 96, height = 96;
			if (name.startsWith("banner")) {
				width = 640;
				height = 240;
			} else if (name.startsWith("hot")) {
				width = 320;
				height = 160;
			} else if (name.startsWith("splash")) {
				width = 360;
				height = 640;
			}
			send(exchange, 200, "image/png", png(width, height, path.hashCode() & 0xFFFFFF));
			return;
		}
		String title = name.isEmpty() ? "wallet" : name.replaceFirst("\\.html?$", "");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>" + path + "</p>" + WebEndpoints.pageScript(title) + "</body></html>";
		send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflater.write(0);
				for (int x = 0; x < width; x++) {
					deflater.write(rgb >> 16);
					deflater.write(rgb >> 8);
					deflater.write(rgb);
				}
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerData = new DataOutputStream(header);
		headerData.writeInt(width);
		headerData.writeInt(height);
		headerData.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
