/*
 * Stand-in for the game-store server (not the real server): a small HTTP server on 127.0.0.1 that answers the
 * endpoints GameStoreClient calls (login, create-account, new-match, load-game, user-info, delete-account,
 * report-abuse, submit-report, submit-crash), and the scenario web-app's two (scenario/event, scenario/regression),
 * with plain answers computed from each request: accounts it was asked to create, logins checked against them, report
 * ids that count up, matches built for the requested variant and seed, games a test registered with addGame, whether
 * a scenario's screenshot is the first one it got under that name. It keeps every request (query, token, multipart
 * parts) for tests.
 * Run: java org.fenrenex.gamestore.server.GameStoreStandIn [port]; it prints the base URL to pass as intent extra "URL".
 */
package org.fenrenex.gamestore.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.login.authentication.GameRoles;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.match.Match;
import org.fenrenex.util.Base64;
import org.fenrenex.util.SoftwareVersion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameStoreStandIn {

	/** One multipart part as received. */
	public record Part(String name, String fileName, String contentType, byte[] data) {
		public String text() {
			Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(contentType == null ? "" : contentType);
			return new String(data, m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8);
		}
	}

	/** One request as received; id is the report or match id handed out for it, else 0. */
	public record Request(String endpoint, Map<String, String> query, String token, Map<String, Part> parts, int id) {
	}

	private record Game(long variantId, GameSeed seed, List<List<PlayerMove>> moves, GameModel<?, ?, ?> model) {
	}

	private final GameConfig config;
	private final GameDescriptor descriptor;
	private final JSonMapper mapper;
	private final int requestedPort;
	private HttpServer server;
	private final Map<String, PrincipalImpl> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<Integer, Game> games = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> screenshots = Collections.synchronizedMap(new LinkedHashMap<>());
	private int nextUserId = 1, nextReportId = 1, nextMatchId = 1;

	/** A stand-in for Spite; port 0 picks a free port. */
	public GameStoreStandIn(int port) {
		this(port, new SpiteConfig(new SoftwareVersion(1, 9, 6, null)));
	}

	public GameStoreStandIn(int port, GameConfig config) {
		this.requestedPort = port;
		this.config = config;
		this.descriptor = config.getGameDescriptor();
		// Same root package as the client's mapper, but without its output limit (Match is outside the package).
		this.mapper = new JSonMapper(descriptor.getJavaPackage());
	}

	public static void main(String[] args) throws IOException {
		GameStoreStandIn s = new GameStoreStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.start();
		System.out.println(s.getBaseUrl());
	}

	public synchronized GameStoreStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL for GameStoreClient / the launcher's "URL" extra; any path prefix is accepted. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/games";
	}

	/** Accounts by user name; the principal's password is the one the account was created with. */
	public Map<String, PrincipalImpl> getAccounts() {
		return accounts;
	}

	/** Every request received, oldest first. */
	public List<Request> getRequests() {
		return requests;
	}

	/** The submit-report and submit-crash requests, oldest first; their id is the report id answered. */
	public List<Request> getReports() {
		return requests.stream().filter(r -> r.endpoint().startsWith("submit-")).toList();
	}

	public Request getLastReport() {
		List<Request> r = getReports();
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	/** The scenario screenshots held by name: the first one sent under each name. */
	public Map<String, byte[]> getScreenshots() {
		return screenshots;
	}

	/** The mapper used for answers; it also reads the client's "moves" and "result" parts. */
	public JSonMapper getMapper() {
		return mapper;
	}

	/** Registers a game for load-game and returns its id. */
	public synchronized int addGame(long variantId, GameSeed seed, List<List<PlayerMove>> moves,
			GameModel<?, ?, ?> model) {
		int id = games.size() + 1;
		games.put(id, new Game(variantId, seed, moves, model));
		return id;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			String endpoint = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, Part> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
			String token = ex.getRequestHeaders().getFirst("G4AToken");
			int[] id = { 0 };
			byte[] answer;
			try {
				answer = answer(endpoint, q, parts, id);
			} catch (Exception e) {
				e.printStackTrace();
				answer = null;
				id[0] = 500;
			}
			requests.add(new Request(endpoint, q, token, parts, answer == null ? 0 : id[0]));
			if (answer == null) {
				ex.sendResponseHeaders(id[0], -1);
			} else {
				ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
				ex.getResponseBody().write(answer);
			}
		}
	}

	/** Returns the 200 body, or null with the status in id[0]. */
	private byte[] answer(String endpoint, Map<String, String> q, Map<String, Part> parts, int[] id)
			throws Exception {
		PrincipalImpl user = authenticate(q);
		switch (endpoint) {
		case "create-account":
			if (accounts.containsKey(q.get("name"))) {
				id[0] = 409; // reason phrase "Conflict"
				return null;
			}
			user = createAccount(q);
			// fall through
		case "login":
			if (user == null && q.get("name") != null && q.getOrDefault("type", "").matches("GOOGLEPLUS|FACEBOOK"))
				user = createAccount(q); // social accounts are made on first login
			if (user == null)
				return utf8("!g4a_invalidCredentials\n");
			user.setLoginCount(user.getLoginCount() + 1);
			user.setLastLogin(new Date());
			StringBuilder sb = new StringBuilder(PrincipalImpl.yieldPrincipal(user, user.getPassword())).append('\n');
			for (GameVariant v : descriptor.getVariants())
				for (RatingCalculator c : config.createRatingCalculators(v, false))
					sb.append(c.getRatingDescriptor()).append("\n\n");
			return utf8(sb.append("DONE\n").toString());
		case "submit-report":
		case "submit-crash":
			id[0] = nextReportId++;
			return utf8(String.valueOf(id[0]));
		case "event":
			return utf8("OK");
		case "regression":
			byte[] shot = parts.get("screenshot").data();
			byte[] held = screenshots.putIfAbsent(parts.get("name").text(), shot);
			return utf8(String.valueOf(held == null || Arrays.equals(held, shot)));
		}
		if (user == null) {
			if (!endpoint.equals("new-match") && !endpoint.equals("load-game")) {
				id[0] = 403;
				return null;
			}
			return utf8("!g4a_invalidCredentials\n");
		}
		switch (endpoint) {
		case "delete-account":
			accounts.remove(user.getUserName());
			return new byte[0];
		case "report-abuse":
			return new byte[0];
		case "user-info":
			PrincipalImpl other = accounts.values().stream()
					.filter(p -> String.valueOf(p.getUserId()).equals(q.get("userId"))).findFirst().orElse(null);
			if (other == null) {
				id[0] = 404;
				return null;
			}
			return utf8(mapper.toJSon(new UserInfo(other.getUserId(), other.getDisplayName(), other.getCreation(),
					other.getLoginDays(), new ArrayList<>())));
		case "new-match":
			return newMatch(q, parts, id);
		case "load-game":
			Game g = games.get(Integer.parseInt(q.getOrDefault("id", "0")));
			if (g == null)
				return utf8("!g4a_gameNotFound\n");
			ByteArrayOutputStream moves = new ByteArrayOutputStream();
			try (Writer w = new OutputStreamWriter(new GZIPOutputStream(moves), StandardCharsets.UTF_8)) {
				mapper.toJSon(g.moves(), w);
			}
			mapper.clearCache();
			return utf8(g.variantId() + "\n" + g.seed() + "\n" + Base64.encode(moves.toByteArray()) + "\n"
					+ mapper.toJSon(g.model()) + "\n");
		}
		id[0] = 404;
		return null;
	}

	/**
	 * A new match of the requested variant. Its seed follows from the "seed" part (the previous match's seed) when
	 * one is sent, else from the match id: the same requests give the same deals. Body: a throw-away byte, then a
	 * gzip stream of a throw-away char and the Match JSON.
	 */
	private byte[] newMatch(Map<String, String> q, Map<String, Part> parts, int[] id) throws Exception {
		long variantId = Long.parseLong(parts.get("variant").text().trim());
		GameVariant variant = descriptor.getVariant(variantId);
		if (variant == null)
			return utf8("!g4a_gameNotFound\n");
		id[0] = nextMatchId++;
		Part seedPart = parts.get("seed");
		String seedText = seedPart == null ? "" : seedPart.text().trim();
		Random random = new Random(seedText.isEmpty() ? id[0] : Arrays.hashCode(new GameSeed(seedText).getSeeds()));
		long[] seeds = new long[variant.getSeatCount() + 1];
		for (int i = 0; i < seeds.length; i++)
			seeds[i] = random.nextLong();
		SoftwareVersion version;
		try {
			version = new SoftwareVersion(q.get("version"));
		} catch (Exception e) {
			version = descriptor.getVersion();
		}
		Match match = new Match(id[0], variantId, version, new GameSeed(seeds));
		match.setResults(new ArrayList<>());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(' ');
		try (Writer w = new OutputStreamWriter(new GZIPOutputStream(out), StandardCharsets.UTF_8)) {
			w.write(' ');
			mapper.toJSon(match, w);
		}
		return out.toByteArray();
	}

	private PrincipalImpl authenticate(Map<String, String> q) {
		PrincipalImpl p = accounts.get(q.get("name"));
		return p != null && p.getPassword().equals(q.getOrDefault("password", "")) ? p : null;
	}

	private PrincipalImpl createAccount(Map<String, String> q) {
		int userId = nextUserId++;
		Date now = new Date();
		String name = q.get("name");
		PrincipalImpl p = new PrincipalImpl(userId, name, "u" + userId, name, q.getOrDefault("password", ""), 0, 1,
				now, now, q.getOrDefault("email", ""), new HashSet<>(List.of(GameRoles.PLAYER, GameRoles.ONLINE)), 0,
				1000, null);
		accounts.put(name, p);
		return p;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Query parameters; the first of repeated names (gameName comes twice) wins. */
	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				m.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** multipart/form-data as httpmime writes it: parts by name, in order. */
	private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<>();
		contentType = contentType == null ? "" : contentType;
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!contentType.toLowerCase().startsWith("multipart/") || !bm.find())
			return parts;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
				break;
			int end = indexOf(data, delim, start);
			int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || headerEnd < 0 || headerEnd > end)
				break;
			String headers = new String(data, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			String name = header(headers, "[; ]name=\"([^\"]*)\""), type = header(headers, "Content-Type:\\s*(.*)");
			parts.put(name, new Part(name, header(headers, "filename=\"([^\"]*)\""), type,
					Arrays.copyOfRange(data, headerEnd + 4, end)));
			pos = end;
		}
		return parts;
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile("(?i)" + regex).matcher(headers);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
