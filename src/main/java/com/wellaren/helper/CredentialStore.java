/*
 * Keeps each module's forum user name and password in a private preferences file, keyed by the
 * module id.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password stored for each forum module; null clears them.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(final Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public final String getUsername(final ForumModule module) {
		// Module 5 reads "username_5"; nothing stored gives null.
		return preferences.getString("username_" + module.id, null);
	}

	public final String getPassword(final ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public final void setUsername(final ForumModule module, final String username) {
		put("username_" + module.id, username);
	}

	public final void setPassword(final ForumModule module, final String password) {
		put("password_" + module.id, password);
	}

	/**
	 * Each write is a separate edit applied asynchronously; removing on null makes the getters
	 * return null again rather than an empty string.
	 */
	private void put(final String key, final String value) {
		if (value == null) {
			preferences.edit().remove(key).apply();
		} else {
			preferences.edit().putString(key, value).apply();
		}
	}
}
