/*
 * A configured forum plus the config, user and statistics the forum client stores on it after
 * loads.
 */
package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

/**
 * One forum of the app's settings, with what has been loaded from it.
 */
public final class ForumModule {
	public long id;
	public String title;
	public String url;
	public ForumConfig config;
	public ForumUser user;
	public ForumStatistics statistics;

	/**
	 * True once a sign-in or registration has succeeded on this module.
	 */
	public final boolean isSignedIn() {
		return user != null;
	}

	public final boolean isGuestSearchEnabled() {
		// Before the config loads every check is false, as is any value but "1", such as "true".
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public final boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public final boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public final boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}
}
