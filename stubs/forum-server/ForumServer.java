// Stand-in for the forum server: JSON over HTTP, as the app's ForumManager speaks it. It keeps its
// data in memory, read at start from a text file (forum-data.txt beside it), and computes every
// answer from that data and from its sessions.
// Run: java stubs/forum-server/ForumServer.java [port (8080)] [data file]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
	private static final long ONLINE_SECONDS = 15 * 60;
	private static final long ACTIVE_SECONDS = 30 * 86400;

	private static final class User {
		String id, name, password, avatarUrl;
		long registered, lastActivity;
		final Map<String, String> fields = new LinkedHashMap<>();
		final Set<String> following = new HashSet<>();
	}

	private static final class Post {
		String threadId, authorId, title;
		long time;
	}

	private static final class Session {
		String userId;
		long lastSeen;
	}

	private static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The forum's flags; tests may change them. */
	public final Map<String, String> config = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Post> threads = new ArrayList<>();
	private final List<Post> replies = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final HttpServer http;

	private ForumServer(HttpServer http, Path data) throws IOException {
		this.http = http;
		long now = now();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			switch (f[0]) {
			case "config":
				for (int i = 1; i < f.length; i++) {
					config.put(f[i].split("=", 2)[0], f[i].split("=", 2)[1]);
				}
				break;
			case "user":
				User user = new User();
				user.id = f[1];
				user.name = f[2];
				user.password = f[3];
				user.registered = now - Long.parseLong(f[4]) * 86400;
				user.lastActivity = now - Long.parseLong(f[5]) * 86400;
				user.avatarUrl = f[6].equals("-") ? null : f[6];
				for (int i = 7; i < f.length; i++) {
					user.fields.put(f[i].split("=", 2)[0], f[i].split("=", 2)[1]);
				}
				users.put(user.id, user);
				break;
			case "follow":
				users.get(f[1]).following.add(f[2]);
				break;
			default:
				Post post = new Post();
				boolean thread = f[0].equals("thread");
				post.threadId = f[1];
				post.authorId = f[2];
				post.time = now - Long.parseLong(f[3]) * 86400;
				post.title = thread ? f[4] : null;
				(thread ? threads : replies).add(post);
			}
		}
		http.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1 at the port (0 for a free one) with the data file's data. */
	public static ForumServer start(int port, Path data) throws IOException {
		ForumServer server = new ForumServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/forum-data.txt");
		start(port, data);
		System.out.println("Forum server stand-in on http://127.0.0.1:" + port);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String cookie = null;
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		for (String part : header == null ? new String[0] : header.split(";")) {
			if (part.trim().startsWith("session=")) {
				cookie = part.trim().substring("session=".length());
			}
		}
		Session session = sessions.get(cookie);
		if (session == null) {
			cookie = UUID.randomUUID().toString();
			session = new Session();
			sessions.put(cookie, session);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + cookie + "; Path=/");
		}
		session.lastSeen = now();
		if (session.userId != null) {
			users.get(session.userId).lastActivity = session.lastSeen;
		}
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST")) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		int code = 200;
		Object answer;
		try {
			answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, session);
		} catch (Refusal refusal) {
			code = refusal.code;
			answer = Map.of("error", refusal.getMessage());
		}
		byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String method, String path, Map<String, String> params, Session session) throws Refusal {
		boolean post = method.equals("POST");
		switch (path) {
		case "/config":
			return config;
		case "/login":
			requirePost(post);
			User user = byName(params.get("username"));
			if (user == null || !user.password.equals(params.get("password"))) {
				throw new Refusal(401, "Wrong user name or password");
			}
			return signIn(session, user);
		case "/register":
			requirePost(post);
			if (!"1".equals(config.get("sign_up"))) {
				throw new Refusal(403, "Sign-up is closed");
			}
			String name = params.getOrDefault("username", "").trim();
			if (name.isEmpty() || params.getOrDefault("password", "").isEmpty()) {
				throw new Refusal(400, "A user name and a password are required");
			}
			if (byName(name) != null) {
				throw new Refusal(409, "The user name " + name + " is taken");
			}
			User added = new User();
			added.id = String.valueOf(users.keySet().stream().mapToLong(Long::parseLong).max().orElse(0) + 1);
			added.name = name;
			added.password = params.get("password");
			added.registered = now();
			users.put(added.id, added);
			return signIn(session, added);
		case "/logout":
			requirePost(post);
			session.userId = null;
			return Map.of();
		case "/statistics":
			return statistics();
		case "/user":
			return profile(user(params));
		case "/user/topics":
			return Map.of("posts", posts(user(params), false));
		case "/user/replies":
			return Map.of("posts", posts(user(params), true));
		default:
			throw new Refusal(404, "Not found");
		}
	}

	private static void requirePost(boolean post) throws Refusal {
		if (!post) {
			throw new Refusal(405, "Use POST");
		}
	}

	private Map<String, Object> signIn(Session session, User user) {
		session.userId = user.id;
		user.lastActivity = now();
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("user_id", user.id);
		answer.put("username", user.name);
		answer.put("avatar_url", user.avatarUrl);
		return answer;
	}

	private User byName(String name) {
		for (User user : users.values()) {
			if (user.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
				return user;
			}
		}
		return null;
	}

	private User user(Map<String, String> params) throws Refusal {
		String id = params.getOrDefault("id", "");
		User user = id.isEmpty() ? byName(params.get("name")) : users.get(id);
		if (user == null) {
			throw new Refusal(404, "User not found");
		}
		return user;
	}

	private boolean online(String userId) {
		for (Session session : sessions.values()) {
			if (now() - session.lastSeen < ONLINE_SECONDS && (userId == null ? session.userId == null : userId.equals(session.userId))) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> statistics() {
		long now = now();
		int online = 0, guests = 0, active = 0;
		for (Session session : sessions.values()) {
			if (now - session.lastSeen < ONLINE_SECONDS) {
				online++;
				guests += session.userId == null ? 1 : 0;
			}
		}
		List<Post> posts = allPosts();
		for (User user : users.values()) {
			boolean posted = false;
			for (Post post : posts) {
				posted |= post.authorId.equals(user.id) && now - post.time < ACTIVE_SECONDS;
			}
			active += posted || now - user.lastActivity < ACTIVE_SECONDS ? 1 : 0;
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("total_threads", threads.size());
		answer.put("total_posts", threads.size() + replies.size());
		answer.put("total_members", users.size());
		answer.put("active_members", active);
		answer.put("total_online", online);
		answer.put("guest_online", guests);
		return answer;
	}

	private List<Post> allPosts() {
		List<Post> all = new ArrayList<>(threads);
		all.addAll(replies);
		return all;
	}

	private Map<String, Object> profile(User user) {
		int posts = 0, followers = 0;
		for (Post post : allPosts()) {
			posts += post.authorId.equals(user.id) ? 1 : 0;
		}
		for (User other : users.values()) {
			followers += other.following.contains(user.id) ? 1 : 0;
		}
		List<Object> fields = new ArrayList<>();
		user.fields.forEach((label, value) -> fields.add(Map.of("label", label, "value", value)));
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("name", user.name);
		answer.put("avatar_url", user.avatarUrl);
		answer.put("online", online(user.id));
		answer.put("last_activity", user.lastActivity);
		answer.put("registered_on", user.registered);
		answer.put("post_count", posts);
		answer.put("following_count", user.following.size());
		answer.put("follower_count", followers);
		answer.put("custom_fields", fields);
		return answer;
	}

	/** The threads the user started, or replied in, newest first. */
	private List<Object> posts(User user, boolean replied) {
		Map<String, Long> times = new HashMap<>();
		for (Post post : replied ? replies : threads) {
			if (post.authorId.equals(user.id)) {
				times.merge(post.threadId, post.time, Math::max);
			}
		}
		List<Object> answer = new ArrayList<>();
		threads.stream().filter(thread -> times.containsKey(thread.threadId))
				.sorted((a, b) -> Long.compare(times.get(b.threadId), times.get(a.threadId)))
				.forEach(thread -> answer.add(Map.of("title", thread.title, "time", times.get(thread.threadId))));
		return answer;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static String json(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			// a null value is left out
			((Map<?, ?>) value).forEach((key, item) -> out.append(item == null ? "" : (out.length() > 1 ? "," : "")
					+ json(key.toString()) + ':' + json(item)));
			return out.append('}').toString();
		}
		if (value instanceof List) {
			out.append('[');
			((List<?>) value).forEach(item -> out.append(out.length() > 1 ? "," : "").append(json(item)));
			return out.append(']').toString();
		}
		out.append('"');
		for (char c : value.toString().toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
