/*
 * Profile data from the user call; counts and flags are boxed so an absent value stays null.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ForumStatItem;

import java.util.Date;
import java.util.List;

/**
 * A user's public profile; a field the server leaves out stays null.
 */
public final class ForumProfile {
	public String name;
	public String avatarUrl;
	public Boolean online;
	public Date lastActivity;
	public Date registeredOn;
	public Integer postCount;
	public Integer followingCount;
	public Integer followerCount;
	/**
	 * Null when the server sends no custom_fields array.
	 */
	public List<ForumStatItem> extraItems;
}
