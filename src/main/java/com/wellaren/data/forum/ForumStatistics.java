/*
 * Forum-wide counts read from the statistics call, kept on the module after a successful load.
 */
package com.wellaren.data.forum;

/**
 * The forum's counters; one the server leaves out stays null.
 */
public final class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
