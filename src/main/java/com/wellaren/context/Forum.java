/*
 * Holder for the display mode that picks which of a user's threads are listed.
 */
package com.wellaren.context;

public final class Forum {
	/**
	 * Which of a user's threads a post list shows: those the user started, or replied in.
	 */
	public enum ForumDisplayMode {
		StartedBy, RepliedBy
	}
}
