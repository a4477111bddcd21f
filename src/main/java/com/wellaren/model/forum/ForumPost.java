/*
 * Title and time of one entry in a user's thread list.
 */
package com.wellaren.model.forum;

import java.util.Date;

/**
 * A thread in a user's post list.
 */
public final class ForumPost {
	public String title;
	public Date time;
}
