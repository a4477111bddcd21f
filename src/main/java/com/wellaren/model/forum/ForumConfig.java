/*
 * Feature switches from the config call; each is kept as the raw string, or null when absent.
 */
package com.wellaren.model.forum;

/**
 * The forum's flags as the server gives them, "1" for on.
 */
public final class ForumConfig {
	public String guestSearchEnabled;
	public String guestPeopleEnabled;
	public String signUpEnabled;
	public String messageEnabled;
	public String conversationEnabled;
	public String restricted;
}
