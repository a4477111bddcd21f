/*
 * Client for each configured forum's JSON API. Every load goes through call, which runs request
 * and turns a 2xx body into a typed object with a Parser; the config, user and statistics loads
 * also write their result onto the matching ForumModule. One cookie and one credential map serve
 * all modules, so a sign-in on one module changes the session the others send. Calls block on the
 * network and must run off the main thread.
 */
package com.wellaren.remote.forum;

import com.wellaren.context.Forum;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.task.TaskResult;
import com.wellaren.model.ForumStatItem;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum client: speaks JSON over HTTP to each module's url and keeps one session, its cookie
 * and the credentials it signs in with. A refusal comes back as a failed TaskResult with the
 * server's text; a network failure throws.
 */
public final class ForumManager {
	/** The session cookie, sent with every request; null starts a new session. */
	public String sessionCookies;
	/** The session's credentials ("username", "password"); null when there are none. */
	public Map<String, String> sessionData;
	/**
	 * The same list the app settings hold; loads write into these objects.
	 */
	private final List<ForumModule> modules;

	/**
	 * Turns a successful response body into the call's data; a JSONException it throws reaches the
	 * caller.
	 */
	private interface Parser<T> {
		T parse(JSONObject json) throws JSONException;
	}

	public ForumManager(final List<ForumModule> modules) {
		this.modules = modules;
	}

	/**
	 * A linear search; an unknown id gives null, and the loads that store on the module then throw
	 * NullPointerException.
	 */
	public final ForumModule getModule(final long moduleId) {
		for (final ForumModule module : modules) {
			if (module.id == moduleId) {
				return module;
			}
		}
		return null;
	}

	public final boolean hasCredentials() {
		// Credentials count only with a user name; a null password still counts.
		return sessionData != null && sessionData.get("username") != null;
	}

	public final void setCredentials(final String username, final String password) {
		// A null name drops both credentials; the cookie is kept.
		if (username == null) {
			sessionData = null;
		} else {
			sessionData = new HashMap<String, String>();
			sessionData.put("username", username);
			sessionData.put("password", password);
		}
	}

	public final TaskResult<ForumConfig> loadConfig(final long moduleId) throws IOException, JSONException {
		final TaskResult<ForumConfig> result = call(moduleId, "GET", "/config", null, new Parser<ForumConfig>() {
			@Override
			public ForumConfig parse(final JSONObject json) {
				final ForumConfig config = new ForumConfig();
				// Missing flags stay null, and ForumModule treats them as off.
				config.guestSearchEnabled = json.optString("guest_search", null);
				config.guestPeopleEnabled = json.optString("guest_people", null);
				config.signUpEnabled = json.optString("sign_up", null);
				config.messageEnabled = json.optString("messages", null);
				config.conversationEnabled = json.optString("conversations", null);
				config.restricted = json.optString("restricted", null);
				return config;
			}
		});
		// A refusal leaves the module's earlier config in place.
		if (result.success) {
			getModule(moduleId).config = result.data;
		}
		return result;
	}

	/**
	 * Signs in with the credentials held and sets the module's user; with none, the user stays
	 * null.
	 */
	public final TaskResult<ForumUser> loadUser(final long moduleId) throws IOException, JSONException {
		if (!hasCredentials()) {
			// No request is made, and the module's user is left as it was.
			return new TaskResult<ForumUser>(false, null, null);
		}
		return signIn(moduleId, "/login", sessionData.get("username"), sessionData.get("password"));
	}

	/**
	 * Registers a new user, who is then signed in on this session.
	 */
	public final TaskResult<ForumUser> register(final long moduleId, final String username, final String password)
			throws IOException, JSONException {
		return signIn(moduleId, "/register", username, password);
	}

	private TaskResult<ForumUser> signIn(final long moduleId, final String path, final String username,
			final String password) throws IOException, JSONException {
		// URL-encoded form body: a user name "ann lee" is sent as "ann+lee", and a null value as
		// empty.
		final TaskResult<ForumUser> result = call(moduleId, "POST", path,
				"username=" + encode(username) + "&password=" + encode(password), new Parser<ForumUser>() {
					@Override
					public ForumUser parse(final JSONObject json) throws JSONException {
						final ForumUser user = new ForumUser();
						// A success body without user_id or username throws JSONException instead
						// of returning a failure.
						user.userId = json.getString("user_id");
						user.userName = json.getString("username");
						user.avatarUrl = json.optString("avatar_url", null);
						return user;
					}
				});
		// Only a success replaces the module's user; the credentials themselves are not stored
		// here.
		if (result.success) {
			getModule(moduleId).user = result.data;
		}
		return result;
	}

	/**
	 * Ends the session's sign-in on the server; false when the server could not be reached or
	 * refused.
	 */
	public final boolean signOut(final long moduleId) {
		try {
			// An empty form makes this a POST with an empty body; the module's user and the
			// credentials stay as they were.
			return request(moduleId, "POST", "/logout", "").success;
		} catch (final Exception e) {
			return false;
		}
	}

	public final TaskResult<ForumStatistics> loadStatistics(final long moduleId) throws IOException, JSONException {
		final TaskResult<ForumStatistics> result = call(moduleId, "GET", "/statistics", null,
				new Parser<ForumStatistics>() {
					@Override
					public ForumStatistics parse(final JSONObject json) {
						final ForumStatistics statistics = new ForumStatistics();
						// An absent counter stays null; a present one that isn't a number reads as
						// 0.
						statistics.totalThreads = integer(json, "total_threads");
						statistics.totalPosts = integer(json, "total_posts");
						statistics.totalMembers = integer(json, "total_members");
						statistics.activeMembers = integer(json, "active_members");
						statistics.totalOnline = integer(json, "total_online");
						statistics.guestOnline = integer(json, "guest_online");
						return statistics;
					}
				});
		if (result.success) {
			getModule(moduleId).statistics = result.data;
		}
		return result;
	}

	/**
	 * The statistics as the server counts them now; the module keeps them too.
	 */
	public final TaskResult<ForumStatistics> getStatistics(final long moduleId) throws IOException, JSONException {
		// Same request, and same storing on the module, as loadStatistics.
		return loadStatistics(moduleId);
	}

	public final TaskResult<ForumProfile> getUserProfile(final long moduleId, final String userName,
			final String userId) throws IOException, JSONException {
		// With a null name, the query is "?name=&id=" followed by the encoded id.
		return call(moduleId, "GET", "/user" + userQuery(userName, userId), null, new Parser<ForumProfile>() {
			@Override
			public ForumProfile parse(final JSONObject json) throws JSONException {
				final ForumProfile profile = new ForumProfile();
				profile.name = json.optString("name", null);
				profile.avatarUrl = json.optString("avatar_url", null);
				// getBoolean accepts true, false or those words as strings; anything else throws
				// JSONException.
				profile.online = json.has("online") ? json.getBoolean("online") : null;
				profile.lastActivity = date(json, "last_activity");
				profile.registeredOn = date(json, "registered_on");
				profile.postCount = integer(json, "post_count");
				profile.followingCount = integer(json, "following_count");
				profile.followerCount = integer(json, "follower_count");
				// Absent custom_fields leaves extraItems null; an entry without a label or value
				// gets an empty string.
				final JSONArray fields = json.optJSONArray("custom_fields");
				if (fields != null) {
					profile.extraItems = new ArrayList<ForumStatItem>();
					for (int i = 0; i < fields.length(); i++) {
						final ForumStatItem item = new ForumStatItem();
						item.label = fields.getJSONObject(i).optString("label");
						item.value = fields.getJSONObject(i).optString("value");
						profile.extraItems.add(item);
					}
				}
				return profile;
			}
		});
	}

	/**
	 * The threads a user started, or replied in, by the display mode.
	 */
	public final TaskResult<List<ForumPost>> getUserPosts(final long moduleId, final String userName,
			final String userId, final Forum.ForumDisplayMode mode) throws IOException, JSONException {
		// Any mode but RepliedBy, null included, asks for started threads.
		final String path = mode == Forum.ForumDisplayMode.RepliedBy ? "/user/replies" : "/user/topics";
		return call(moduleId, "GET", path + userQuery(userName, userId), null, new Parser<List<ForumPost>>() {
			@Override
			public List<ForumPost> parse(final JSONObject json) throws JSONException {
				// The posts array and each title are required; a post without time gets a null
				// time.
				final JSONArray items = json.getJSONArray("posts");
				final List<ForumPost> posts = new ArrayList<ForumPost>();
				for (int i = 0; i < items.length(); i++) {
					final ForumPost post = new ForumPost();
					post.title = items.getJSONObject(i).getString("title");
					post.time = date(items.getJSONObject(i), "time");
					posts.add(post);
				}
				return posts;
			}
		});
	}

	private <T> TaskResult<T> call(final long moduleId, final String method, final String path, final String form,
			final Parser<T> parser) throws IOException, JSONException {
		final TaskResult<JSONObject> answer = request(moduleId, method, path, form);
		// A refusal keeps the server's text and skips the parser.
		if (!answer.success) {
			return new TaskResult<T>(false, null, answer.message);
		}
		return new TaskResult<T>(true, parser.parse(answer.data), null);
	}

	private TaskResult<JSONObject> request(final long moduleId, final String method, final String path,
			final String form) throws IOException, JSONException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(getModule(moduleId).url + path)
				.openConnection();
		try {
			// Timeouts in milliseconds: 5 s to connect, 15 s for each read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			if (sessionCookies != null) {
				connection.setRequestProperty("Cookie", sessionCookies);
			}
			// A null form sends no body; any other, even an empty one, is written as UTF-8 form
			// data before the response is read.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			final int code = connection.getResponseCode();
			final String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the name=value part is kept, so "sid=x; Path=/" becomes "sid=x"; the cookie
				// updates even on a refusal.
				sessionCookies = cookie.split(";", 2)[0];
			}
			// Codes outside 200 to 299, such as 404, are failures.
			final boolean success = code >= 200 && code < 300;
			// A failed response's body comes from the error stream, which may be null; read turns
			// that into an empty string.
			final String body = read(success ? connection.getInputStream() : connection.getErrorStream());
			// An empty body becomes an empty object; a body that isn't JSON throws JSONException,
			// even for a failure.
			final JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			if (success) {
				return new TaskResult<JSONObject>(true, json, null);
			}
			// The message is the body's error field, or the HTTP reason phrase when there is none,
			// such as "Not Found" for 404.
			return new TaskResult<JSONObject>(false, null, json.optString("error", connection.getResponseMessage()));
		} finally {
			// Disconnects on every path, including a thrown exception.
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream fully and closes it, decoding the bytes as UTF-8.
	 */
	private static String read(final InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static String userQuery(final String userName, final String userId) throws IOException {
		return "?name=" + encode(userName) + "&id=" + encode(userId);
	}

	private static String encode(final String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static Integer integer(final JSONObject json, final String key) {
		// Example: {"total_posts": 12} gives 12 for total_posts and null for total_threads.
		return json.has(key) ? json.optInt(key) : null;
	}

	private static Date date(final JSONObject json, final String key) {
		// Seconds since the epoch become milliseconds: 90 gives a Date 90,000 ms after the epoch.
		return json.has(key) ? new Date(json.optLong(key) * 1000L) : null;
	}
}
