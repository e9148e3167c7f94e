/*
 * Stand-in for the Twitter, mixi and OneNote web services and their sign-in pages. One
 * process-wide server answers HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 and tells the
 * services apart by the Host header; stubs/hosts points the app's fixed host names here, and its
 * certificate (stubs/server.jks, from the working directory) is trusted through
 * stubs/truststore.jks.
 *
 * Twitter (twitter4j 4.0.6's default paths): oauth/request_token, oauth/authorize,
 * oauth/access_token, 1.1/statuses/update.json and 1.1/statuses/update_with_media.json.
 * mixi: connect_authorize.pl, 2/token and 2/voice/statuses. OneNote: api/v1.0/pages.
 * OAuth signatures are not checked, but every post needs a token this server issued (OneNote:
 * any non-empty Bearer token, since those come from the Live SDK stand-in). What the services
 * receive is kept in memory, answered from and written to target/stub-received.txt.
 */
package net.calretor.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Every request on either port reaches handle, which reads the whole body, drops any port from the
 * Host header and, holding the class lock that received, clear and expire also take, picks a
 * service handler by host, path and method. Anything else gets 404, and an exception thrown while
 * handling gets 500. The handlers share the token maps below. A Twitter request token gains its
 * verifier and user at authorize and is traded once at access_token, and a mixi code is traded
 * once at 2/token for an access token and a refresh token. Each accepted post becomes a record
 * through addRecord, which rewrites the whole received file each time. start must have run before
 * the app sends anything.
 */
public final class StubServer {

	public static final String TWITTER = "twitter";
	public static final String MIXI = "mixi";
	public static final String ONENOTE = "onenote";

	private static final String PASSWORD = "changeit";
	/** Seconds a mixi access token lives, as mixi issues them. */
	private static final long MIXI_EXPIRES_IN = 900;
	private static final String RECEIVED_FILE = "target/stub-received.txt";

	private static final String HOST_TWITTER = "api.twitter.com";
	private static final String HOST_MIXI = "mixi.jp";
	private static final String HOST_MIXI_TOKEN = "secure.mixi-platform.com";
	private static final String HOST_MIXI_API = "api.mixi-platform.com";
	private static final String HOST_ONENOTE = "www.onenote.com";

	/**
	 * The redirect URI each mixi client is registered with, as mixi's partner dashboard holds it:
	 * the app's authorize URL names no redirect_uri, so mixi sends the user back to this one.
	 */
	private static final Map<String, String> MIXI_CLIENTS = Collections.singletonMap(
			"YOUR_MIXI_CLIENT_ID", "net.calretor.net.bridge.oauth://callback");

	private static HttpServer mHttpServer = null;

	private static final SecureRandom mRandom = new SecureRandom();
	private static long mLastId = 0;

	// What the services received, per service.
	private static final Map<String, List<Map<String, String>>> mReceived =
			new LinkedHashMap<String, List<Map<String, String>>>();

	// Twitter: request tokens (token -> secret, callback, verifier, user), access tokens
	// (token -> secret, user), users (screen name -> id), posted contents per user.
	private static final Map<String, Map<String, String>> mTwitterRequestTokens =
			new HashMap<String, Map<String, String>>();
	/**
	 * Every token and user lives only in these maps, so a token the app saved stops working once
	 * this process ends, whereas the real services keep issued tokens across their restarts.
	 */
	private static final Map<String, Map<String, String>> mTwitterAccessTokens =
			new HashMap<String, Map<String, String>>();
	private static final Map<String, String> mTwitterUsers = new HashMap<String, String>();
	private static final Set<String> mTwitterPosted = new HashSet<String>();

	// mixi: codes (code -> client, redirect, user), access tokens (token -> refresh token,
	// user, expiry), refresh tokens (token -> client, user), users (name -> id).
	private static final Map<String, Map<String, String>> mMixiCodes =
			new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> mMixiAccessTokens =
			new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> mMixiRefreshTokens =
			new HashMap<String, Map<String, String>>();
	private static final Map<String, String> mMixiUsers = new HashMap<String, String>();

	// OneNote: Bearer tokens that were made to fail.
	private static final Set<String> mOnenoteRefused = new HashSet<String>();

	private StubServer() {
	}

	/**
	 * Starts both listeners once per process; later calls do nothing. The server threads are
	 * daemons, so they do not keep the JVM alive.
	 */
	public static synchronized void start() {
		if (mHttpServer != null) {
			return;
		}
		final Exception[] failure = new Exception[1];
		// HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					startServers();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "StubServer-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub server did not start", failure[0]);
		}
	}

	private static void startServers() throws Exception {
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "StubServer");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.handle(exchange);
			}
		};
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });

		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", handler);
		https.setExecutor(executor);

		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", handler);
		http.setExecutor(executor);

		https.start();
		http.start();
		mHttpServer = http;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("stubs/server.jks")) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * What one service received, oldest first. Each record holds id, token, text, images (count),
	 * imageBytes and created; Twitter's and mixi's also user, mixi's secure (came over HTTPS),
	 * OneNote's title and section (the text is then the page body's HTML).
	 */
	public static synchronized List<Map<String, String>> received(String service) {
		List<Map<String, String>> list = mReceived.get(service);
		if (list == null) {
			return new ArrayList<Map<String, String>>();
		}
		return new ArrayList<Map<String, String>>(list);
	}

	/**
	 * Forgets what was received. Issued tokens stay valid.
	 */
	public static synchronized void clear() {
		mReceived.clear();
		mTwitterPosted.clear();
		writeReceived();
	}

	/**
	 * Makes a token fail from now on: a mixi access token answers expired_token (the app then
	 * refreshes it), a Twitter access token is revoked, a OneNote Bearer token is refused.
	 */
	public static synchronized void expire(String service, String token) {
		if (TWITTER.equals(service)) {
			mTwitterAccessTokens.remove(token);
		} else if (MIXI.equals(service)) {
			Map<String, String> access = mMixiAccessTokens.get(token);
			if (access != null) {
				access.put("expires", "0");
			}
		} else if (ONENOTE.equals(service)) {
			mOnenoteRefused.add(token);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			synchronized (StubServer.class) {
				if (HOST_TWITTER.equals(host)) {
					twitter(exchange, method, path, body);
				} else if (HOST_MIXI.equals(host) && path.equals("/connect_authorize.pl")
						&& method.equals("GET")) {
					mixiAuthorize(exchange);
				} else if (HOST_MIXI_TOKEN.equals(host) && path.equals("/2/token")
						&& method.equals("POST")) {
					mixiToken(exchange, body);
				} else if (HOST_MIXI_API.equals(host) && path.equals("/2/voice/statuses")
						&& method.equals("POST")) {
					mixiVoice(exchange, body);
				} else if (HOST_ONENOTE.equals(host) && path.equals("/api/v1.0/pages")
						&& method.equals("POST")) {
					onenotePage(exchange, body);
				} else {
					send(exchange, 404, "text/plain", "Not found: " + method + " " + host + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// ---------------------------------------------------------------- Twitter

	private static void twitter(HttpExchange exchange, String method, String path, byte[] body)
			throws IOException, NoSuchAlgorithmException {
		if (path.equals("/oauth/request_token") && method.equals("POST")) {
			Map<String, String> oauth = oauthParams(exchange, body);
			if (oauth.get("oauth_callback") == null) {
				send(exchange, 401, "text/plain", "Callback URL not approved for this client.");
				return;
			}
			Map<String, String> request = new HashMap<String, String>();
			String token = newToken();
			request.put("secret", newToken());
			request.put("callback", oauth.get("oauth_callback"));
			mTwitterRequestTokens.put(token, request);
			send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token
					+ "&oauth_token_secret=" + request.get("secret")
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && method.equals("GET")) {
			twitterAuthorize(exchange);
		} else if (path.equals("/oauth/access_token") && method.equals("POST")) {
			Map<String, String> oauth = oauthParams(exchange, body);
			String token = oauth.get("oauth_token");
			Map<String, String> request = token == null ? null : mTwitterRequestTokens.get(token);
			if (request == null || request.get("verifier") == null
					|| !request.get("verifier").equals(oauth.get("oauth_verifier"))) {
				send(exchange, 401, "text/plain", "Invalid request token.");
				return;
			}
			mTwitterRequestTokens.remove(token);
			String userId = request.get("user_id");
			String access = userId + "-" + newToken();
			Map<String, String> user = new HashMap<String, String>();
			user.put("secret", newToken());
			user.put("user_id", userId);
			user.put("screen_name", request.get("screen_name"));
			mTwitterAccessTokens.put(access, user);
			send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + access
					+ "&oauth_token_secret=" + user.get("secret") + "&user_id=" + userId
					+ "&screen_name=" + encode(user.get("screen_name")));
		} else if ((path.equals("/1.1/statuses/update.json")
				|| path.equals("/1.1/statuses/update_with_media.json")) && method.equals("POST")) {
			twitterUpdate(exchange, path.endsWith("update_with_media.json"), body);
		} else {
			twitterError(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/**
	 * Approval takes only the screen name typed into the form, with no password, and one screen
	 * name always maps to one user id; Twitter's page makes the user sign in before approving.
	 */
	private static void twitterAuthorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String token = query.get("oauth_token");
		Map<String, String> request = token == null ? null : mTwitterRequestTokens.get(token);
		if (request == null) {
			send(exchange, 403, "text/html; charset=utf-8", page("Twitter",
					"<p>This page is no longer valid. The request token is unknown or used.</p>"));
			return;
		}
		// The app always names its callback at request_token.
		String callback = request.get("callback");
		if (query.containsKey("deny")) {
			mTwitterRequestTokens.remove(token);
			redirect(exchange, withQuery(callback, "denied=" + encode(token)));
			return;
		}
		if (!query.containsKey("approve")) {
			send(exchange, 200, "text/html; charset=utf-8", page("Twitter",
					"<h1>Authorize the app to use your account?</h1>"
					+ "<form method=\"get\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + html(token) + "\">"
					+ "<p><label>Username <input name=\"screen_name\" value=\"stub_user\"></label></p>"
					+ "<p><button type=\"submit\" name=\"approve\" value=\"1\">Authorize app</button> "
					+ "<button type=\"submit\" name=\"deny\" value=\"1\">Cancel</button></p>"
					+ "</form>"));
			return;
		}
		String screenName = query.get("screen_name");
		if (screenName == null || screenName.trim().isEmpty()) {
			screenName = "stub_user";
		}
		screenName = screenName.trim();
		String userId = mTwitterUsers.get(screenName);
		if (userId == null) {
			userId = String.valueOf(newId());
			mTwitterUsers.put(screenName, userId);
		}
		String verifier = newToken();
		request.put("verifier", verifier);
		request.put("user_id", userId);
		request.put("screen_name", screenName);
		redirect(exchange, withQuery(callback, "oauth_token=" + encode(token)
				+ "&oauth_verifier=" + verifier));
	}

	private static void twitterUpdate(HttpExchange exchange, boolean withMedia, byte[] body)
			throws IOException, NoSuchAlgorithmException {
		Map<String, String> oauth = oauthParams(exchange, body);
		String token = oauth.get("oauth_token");
		if (token == null || token.isEmpty()) {
			twitterError(exchange, 400, 215, "Bad Authentication data.");
			return;
		}
		Map<String, String> user = mTwitterAccessTokens.get(token);
		if (user == null) {
			twitterError(exchange, 401, 89, "Invalid or expired token.");
			return;
		}

		String text;
		int images = 0;
		long imageBytes = 0;
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/")) {
			List<Part> parts = parseMultipart(contentType, body);
			text = null;
			for (Part part : parts) {
				if (part.mName.equals("status")) {
					text = part.text();
				} else if (part.mName.equals("media[]")) {
					images++;
					imageBytes += part.mData.length;
					digest.update(part.mData);
				}
			}
		} else {
			text = parseForm(new String(body, StandardCharsets.UTF_8)).get("status");
		}
		// No length limit is checked on the text, unlike Twitter, which refuses a status longer
		// than its limit.
		if (text == null || (text.isEmpty() && images == 0)) {
			twitterError(exchange, 403, 170, "Missing required parameter: status.");
			return;
		}
		if (withMedia && images == 0) {
			twitterError(exchange, 403, 44, "media parameter is missing.");
			return;
		}
		digest.update(text.getBytes(StandardCharsets.UTF_8));
		String content = user.get("user_id") + ":" + HexFormat.of().formatHex(digest.digest());
		if (!mTwitterPosted.add(content)) {
			twitterError(exchange, 403, 187, "Status is a duplicate.");
			return;
		}

		// Ids are epoch milliseconds made unique by newId, unlike Twitter's snowflake ids, which
		// also encode a worker and a sequence.
		long id = newId();
		Date now = new Date();
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("id", String.valueOf(id));
		record.put("token", token);
		record.put("user", user.get("screen_name"));
		record.put("text", text);
		record.put("images", String.valueOf(images));
		record.put("imageBytes", String.valueOf(imageBytes));
		record.put("created", iso(now));
		addRecord(TWITTER, record);

		SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		String userJson = "{\"id\":" + user.get("user_id") + ",\"id_str\":\"" + user.get("user_id")
				+ "\",\"name\":" + JSONObject.quote(user.get("screen_name")) + ",\"screen_name\":"
				+ JSONObject.quote(user.get("screen_name")) + "}";
		send(exchange, 200, "application/json;charset=utf-8", "{\"id\":" + id + ",\"id_str\":\"" + id
				+ "\",\"created_at\":\"" + twitterDate.format(now) + "\",\"text\":"
				+ JSONObject.quote(text) + ",\"source\":\"web\",\"truncated\":false,\"favorited\":false,"
				+ "\"retweeted\":false,\"retweet_count\":0,\"favorite_count\":0,\"user\":" + userJson + "}");
	}

	private static void twitterError(HttpExchange exchange, int status, int code, String message)
			throws IOException {
		send(exchange, status, "application/json;charset=utf-8", "{\"errors\":[{\"code\":" + code
				+ ",\"message\":" + JSONObject.quote(message) + "}]}");
	}

	/**
	 * The OAuth parameters of a request: the Authorization header's, then oauth_* form fields.
	 */
	private static Map<String, String> oauthParams(HttpExchange exchange, byte[] body) {
		// The consumer key, timestamp and signature land in the map, but nothing compares them, so
		// any consumer passes; Twitter rejects an unknown consumer key, a timestamp far from its
		// clock or a bad signature.
		Map<String, String> params = new HashMap<String, String>();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) {
			Matcher m = Pattern.compile("([\\w%.-]+)=\"([^\"]*)\"").matcher(auth.substring(6));
			while (m.find()) {
				params.put(decode(m.group(1)), decode(m.group(2)));
			}
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			for (Map.Entry<String, String> e
					: parseForm(new String(body, StandardCharsets.UTF_8)).entrySet()) {
				if (e.getKey().startsWith("oauth_") && !params.containsKey(e.getKey())) {
					params.put(e.getKey(), e.getValue());
				}
			}
		}
		return params;
	}

	// ---------------------------------------------------------------- mixi

	private static void mixiAuthorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String clientId = query.get("client_id");
		String redirect = clientId == null ? null : MIXI_CLIENTS.get(clientId);
		if (clientId == null || redirect == null || !"code".equals(query.get("response_type"))) {
			send(exchange, 400, "text/html; charset=utf-8",
					page("mixi", "<p>invalid_request: unknown client_id or redirect_uri</p>"));
			return;
		}
		if (query.containsKey("deny")) {
			redirect(exchange, withQuery(redirect, "error=access_denied"));
			return;
		}
		if (!query.containsKey("approve")) {
			StringBuilder hidden = new StringBuilder();
			for (Map.Entry<String, String> e : query.entrySet()) {
				hidden.append("<input type=\"hidden\" name=\"").append(html(e.getKey()))
						.append("\" value=\"").append(html(e.getValue())).append("\">");
			}
			send(exchange, 200, "text/html; charset=utf-8", page("mixi",
					"<h1>Allow the app to post voice for you?</h1>"
					+ "<p>Scope: " + html(String.valueOf(query.get("scope"))) + "</p>"
					+ "<form method=\"get\" action=\"/connect_authorize.pl\">" + hidden
					+ "<p><label>Nickname <input name=\"nickname\" value=\"stub_user\"></label></p>"
					+ "<p><button type=\"submit\" name=\"approve\" value=\"1\">Allow</button> "
					+ "<button type=\"submit\" name=\"deny\" value=\"1\">Deny</button></p>"
					+ "</form>"));
			return;
		}
		String nickname = query.get("nickname");
		if (nickname == null || nickname.trim().isEmpty()) {
			nickname = "stub_user";
		}
		nickname = nickname.trim();
		// As on the Twitter page, the nickname alone signs the user in, with no password, which
		// mixi's real sign-in page asks for.
		if (!mMixiUsers.containsKey(nickname)) {
			mMixiUsers.put(nickname, Long.toString(newId(), 36));
		}
		String code = newToken();
		Map<String, String> grant = new HashMap<String, String>();
		grant.put("client_id", clientId);
		grant.put("redirect_uri", redirect);
		grant.put("user", nickname);
		mMixiCodes.put(code, grant);
		// The code is the last parameter: the app takes everything after "code=".
		redirect(exchange, withQuery(redirect, "code=" + code));
	}

	private static void mixiToken(HttpExchange exchange, byte[] body) throws IOException {
		// client_secret is never read, so only the client id has to match; mixi's token endpoint
		// also requires the client's secret.
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		String grantType = form.get("grant_type");
		String clientId = form.get("client_id");
		String user;
		String refresh;
		if ("authorization_code".equals(grantType)) {
			Map<String, String> grant = mMixiCodes.remove(String.valueOf(form.get("code")));
			if (grant == null || !grant.get("client_id").equals(clientId)
					|| !grant.get("redirect_uri").equals(form.get("redirect_uri"))) {
				mixiTokenError(exchange, "invalid_grant");
				return;
			}
			user = grant.get("user");
			refresh = newToken();
			Map<String, String> refreshInfo = new HashMap<String, String>();
			refreshInfo.put("client_id", clientId);
			refreshInfo.put("user", user);
			mMixiRefreshTokens.put(refresh, refreshInfo);
		} else if ("refresh_token".equals(grantType)) {
			refresh = form.get("refresh_token");
			Map<String, String> refreshInfo = refresh == null ? null : mMixiRefreshTokens.get(refresh);
			if (refreshInfo == null || !refreshInfo.get("client_id").equals(clientId)) {
				mixiTokenError(exchange, "invalid_grant");
				return;
			}
			// The refresh token stays the same: the app keeps the one it got first.
			user = refreshInfo.get("user");
		} else {
			mixiTokenError(exchange, "unsupported_grant_type");
			return;
		}
		String access = newToken();
		Map<String, String> accessInfo = new HashMap<String, String>();
		accessInfo.put("user", user);
		accessInfo.put("expires", String.valueOf(System.currentTimeMillis() + MIXI_EXPIRES_IN * 1000));
		mMixiAccessTokens.put(access, accessInfo);
		// Key order as mixi answers: the app reads access_token up to ","token_type and
		// refresh_token up to ","expires_in.
		send(exchange, 200, "application/json; charset=utf-8", "{\"refresh_token\":\"" + refresh
				+ "\",\"expires_in\":" + MIXI_EXPIRES_IN + ",\"access_token\":\"" + access
				+ "\",\"token_type\":\"Bearer\",\"scope\":\"w_voice\"}");
	}

	private static void mixiTokenError(HttpExchange exchange, String error) throws IOException {
		send(exchange, 400, "application/json; charset=utf-8", "{\"error\":\"" + error + "\"}");
	}

	private static void mixiVoice(HttpExchange exchange, byte[] body) throws IOException {
		String token = parseForm(exchange.getRequestURI().getRawQuery()).get("oauth_token");
		Map<String, String> access = token == null ? null : mMixiAccessTokens.get(token);
		if (access == null) {
			mixiAuthError(exchange, token == null || token.isEmpty() ? "invalid_request" : "invalid_token");
			return;
		}
		if (Long.parseLong(access.get("expires")) <= System.currentTimeMillis()) {
			mixiAuthError(exchange, "expired_token");
			return;
		}

		String text = null;
		int images = 0;
		long imageBytes = 0;
		for (Part part : parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
			if (part.mName.equals("status")) {
				text = part.text();
			} else if (part.mName.equals("photo")) {
				images++;
				imageBytes += part.mData.length;
			}
		}
		if (text == null || (text.isEmpty() && images == 0)) {
			send(exchange, 400, "application/json; charset=utf-8", "{\"error\":\"invalid_request\"}");
			return;
		}

		String user = access.get("user");
		String userId = mMixiUsers.get(user);
		String id = userId + "-" + newId();
		Date now = new Date();
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("id", id);
		record.put("token", token);
		record.put("user", user);
		record.put("secure", String.valueOf(exchange instanceof HttpsExchange));
		record.put("text", text);
		record.put("images", String.valueOf(images));
		record.put("imageBytes", String.valueOf(imageBytes));
		record.put("created", iso(now));
		addRecord(MIXI, record);

		send(exchange, 200, "application/json; charset=utf-8", "{\"id\":\"" + id
				+ "\",\"created_at\":\"" + iso(now) + "\",\"text\":" + JSONObject.quote(text)
				+ ",\"user\":{\"id\":\"" + userId + "\",\"displayName\":" + JSONObject.quote(user)
				+ "},\"photo_count\":" + images + "}");
	}

	private static void mixiAuthError(HttpExchange exchange, String error) throws IOException {
		exchange.getResponseHeaders().set("WWW-Authenticate", "OAuth error=\"" + error + "\"");
		send(exchange, 401, "text/plain", "");
	}

	// ---------------------------------------------------------------- OneNote

	private static void onenotePage(HttpExchange exchange, byte[] body) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String token = null;
		if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
			token = auth.substring(7).trim();
		}
		if (token == null || token.isEmpty() || mOnenoteRefused.contains(token)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
			onenoteError(exchange, 401, "40001",
					token == null || token.isEmpty() ? "The request does not contain a valid authentication token."
							: "The OAuth token provided has expired.");
			return;
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String presentation = null;
		int images = 0;
		long imageBytes = 0;
		if (contentType != null && contentType.startsWith("multipart/")) {
			for (Part part : parseMultipart(contentType, body)) {
				if (part.mName.equals("Presentation")) {
					presentation = part.text();
				} else {
					images++;
					imageBytes += part.mData.length;
				}
			}
		}
		if (presentation == null) {
			onenoteError(exchange, 400, "20001", "The multipart request has no Presentation part.");
			return;
		}
		String section = parseForm(exchange.getRequestURI().getRawQuery()).get("sectionName");
		String title = between(presentation, "<title>", "</title>");
		String text = between(presentation, "<body>", "</body>");

		String id = "0-" + newToken() + "!" + newId();
		Date now = new Date();
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("id", id);
		record.put("token", token);
		record.put("section", section == null ? "" : section);
		record.put("title", title == null ? "" : title);
		record.put("text", text == null ? presentation : text);
		record.put("images", String.valueOf(images));
		record.put("imageBytes", String.valueOf(imageBytes));
		record.put("created", iso(now));
		addRecord(ONENOTE, record);

		String self = "https://" + HOST_ONENOTE + "/api/v1.0/pages/" + encode(id);
		exchange.getResponseHeaders().set("Location", self);
		send(exchange, 201, "application/json; charset=utf-8", "{\"id\":" + JSONObject.quote(id)
				+ ",\"title\":" + JSONObject.quote(record.get("title")) + ",\"createdTime\":\""
				+ iso(now) + "\",\"self\":" + JSONObject.quote(self) + ",\"contentUrl\":"
				+ JSONObject.quote(self + "/content")
				+ ",\"links\":{\"oneNoteClientUrl\":{\"href\":"
				+ JSONObject.quote("onenote:https://" + HOST_ONENOTE + "/pages/" + encode(id))
				+ "},\"oneNoteWebUrl\":{\"href\":"
				+ JSONObject.quote("https://" + HOST_ONENOTE + "/pages/" + encode(id)) + "}}}");
	}

	private static void onenoteError(HttpExchange exchange, int status, String code, String message)
			throws IOException {
		send(exchange, status, "application/json; charset=utf-8", "{\"error\":{\"code\":\"" + code
				+ "\",\"message\":" + JSONObject.quote(message) + "}}");
	}

	// ---------------------------------------------------------------- records

	private static void addRecord(String service, Map<String, String> record) {
		List<Map<String, String>> list = mReceived.get(service);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			mReceived.put(service, list);
		}
		list.add(Collections.unmodifiableMap(record));
		writeReceived();
	}

	/**
	 * One line per record: the service, then key=value pairs separated by tabs; backslashes, tabs
	 * and line breaks in values are escaped.
	 */
	private static void writeReceived() {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, List<Map<String, String>>> service : mReceived.entrySet()) {
			for (Map<String, String> record : service.getValue()) {
				out.append(service.getKey());
				for (Map.Entry<String, String> e : record.entrySet()) {
					out.append('\t').append(e.getKey()).append('=').append(e.getValue()
							.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r")
							.replace("\n", "\\n"));
				}
				out.append('\n');
			}
		}
		try {
			Path path = Paths.get(RECEIVED_FILE);
			Files.createDirectories(path.getParent());
			Files.write(path, out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static void send(HttpExchange exchange, int status, String contentType, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		Headers headers = exchange.getResponseHeaders();
		headers.set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	private static String page(String service, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
				+ " content=\"width=device-width\"><title>" + service + "</title></head><body>"
				+ content + "</body></html>";
	}

	private static String withQuery(String url, String query) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return values;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(decode(key), decode(value));
		}
		return values;
	}

	/** One part of a multipart/form-data body. */
	private static final class Part {
		String mName = "";
		byte[] mData;

		String text() {
			return new String(mData, StandardCharsets.UTF_8);
		}
	}

	private static List<Part> parseMultipart(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) {
			return parts;
		}
		// ISO-8859-1 maps each byte to one char, so string positions are byte positions.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int lineEnd = text.indexOf("\r\n", start + delimiter.length());
			if (lineEnd < 0 || text.startsWith("--", start + delimiter.length())) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", lineEnd);
			if (headersEnd < 0) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
			if (next < 0) {
				break;
			}
			Part part = new Part();
			for (String header : text.substring(lineEnd + 2, headersEnd).split("\r\n")) {
				if (header.regionMatches(true, 0, "Content-Disposition:", 0, 20)) {
					Matcher n = Pattern.compile("(?<![\\w])name=\"([^\"]*)\"").matcher(header);
					if (n.find()) {
						part.mName = n.group(1);
					}
				}
			}
			part.mData = new byte[next - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, part.mData, 0, part.mData.length);
			parts.add(part);
			start = next + 2;
		}
		return parts;
	}

	// ---------------------------------------------------------------- small helpers

	private static synchronized long newId() {
		long id = System.currentTimeMillis();
		if (id <= mLastId) {
			id = mLastId + 1;
		}
		mLastId = id;
		return id;
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	private static String iso(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String between(String text, String open, String close) {
		int from = text.indexOf(open);
		if (from < 0) {
			return null;
		}
		from += open.length();
		int to = text.indexOf(close, from);
		return to < 0 ? null : text.substring(from, to);
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String html(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
