/*
 * Identity returned by a successful sign-in or registration.
 */
package com.wellaren.model.forum;

/**
 * The signed-in user.
 */
public final class ForumUser {
	public String userId;
	public String userName;
	public String avatarUrl;
}
