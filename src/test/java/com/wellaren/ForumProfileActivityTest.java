/*
 * Drives ForumProfileActivity against the local forum server that ForumTestCase starts, and checks
 * the tab strip, the profile card and the two post tabs. start puts module id 1 and the given user
 * name and id into the intent, builds the activity and settles, so the server's answers are in the
 * views before anything is read. card and page turn what is shown into plain text in screen order
 * through texts, so assertions compare lists of strings. page switches the ViewPager and finds the
 * child fragment of the tab host whose display mode belongs to that tab.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.context.Forum;
import com.wellaren.model.forum.ForumModule;
import com.pinkfong.kids.songs.stories.ism.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ForumProfileActivityTest extends ForumTestCase {
	/**
	 * Set by start; a test that starts twice reads the newer activity from here, and so do card
	 * and page.
	 */
	private ForumProfileActivity activity;

	private void start(final String userName, final String userId) throws Exception {
		final Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L)
				.putExtra("ARG_USER_NAME", userName).putExtra("ARG_USER_ID", userId);
		// setup runs create, start, post-create, resume and visible, so the activity's loads have
		// been started by the time settle runs.
		activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
		// Without this, the views would not yet hold the server's answers.
		settle();
	}

	private View card() {
		return activity.findViewById(R.id.card_profile_stats);
	}

	/** What the post list on the page shows: its titles, or its empty text. */
	private List<String> page(final int position) throws Exception {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		// Changing tab can create the page's fragment and start its load, so settle again before
		// reading it.
		settle();
		// The tab host is taken to be the fragment in the content area; its child fragment manager
		// holds the tab pages.
		final Fragment tabs = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		for (final Fragment page : tabs.getChildFragmentManager().getFragments()) {
			// Tabs 1 and 2 map to the first and second ForumDisplayMode values, hence position -
			// 1; page(0) would index -1 and throw as soon as a child fragment is found.
			if (page.getArguments().get("ARG_DISPLAY_MODE") == Forum.ForumDisplayMode.values()[position - 1]) {
				return texts(page.getView());
			}
		}
		// Null when no child fragment carries that tab's mode, for example when the page was never
		// created.
		return null;
	}

	@Test
	public void showsTheTabsAndTheUsersProfile() throws Exception {
		// Given an id, the server looks the user up by id and ignores the name.
		start("admin", "1");
		// The first child of the tabs view holds one view per tab, so texts yields the tab labels
		// in order.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(Arrays.asList("Profile", "Started by", "Replies"), texts(tabs));
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		// The tab bar must take the theme's action bar colour.
		assertEquals(Color.parseColor(app.metadata.theme.ActionBarBgColor),
				((ColorDrawable) activity.findViewById(R.id.tabs).getBackground()).getColor());
		// Indexes 4 and 6 are skipped below: they follow Last activity and Registered on, and the
		// server derives those times from the clock at its start. No session is signed in as
		// admin, so the server reports admin offline (No).
		final List<String> rows = texts(card());
		assertEquals(Arrays.asList("admin", "Online", "No", "Last activity"), rows.subList(0, 4));
		assertEquals(Arrays.asList("Registered on"), rows.subList(5, 6));
		// The card shows the first 19 characters of the interest plus "..."; the full text comes
		// back in a toast.
		assertEquals(Arrays.asList("Posts", "3", "Following", "1", "Followers", "2", "Location", "Seoul", "Interests",
				"Singing, drawing an..."), rows.subList(7, rows.size()));
		// The header image must be the light default avatar, read back from the request the
		// controller holds.
		assertEquals(R.drawable.default_avatar_light,
				((SimpleDraweeView) card().findViewById(R.id.card_header_ico)).getController().request.resourceId);
		((ViewGroup) card()).getChildAt(8).performClick();
		// Child 8 is expected to be the interests row; tapping it toasts the whole value.
		assertEquals("Singing, drawing and long walks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownUserShowsTheEmptyViewAndTheServersText() throws Exception {
		// With no id, the server looks up by name, finds none and answers 404 with "User not
		// found"; the activity must show the empty view and toast that text.
		start("nobody", null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("User not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noUserGivenShowsTheSignedInUsersOwnProfileOrNothing() throws Exception {
		// No name, no id and no stored credentials: there is no user to show.
		start(null, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		// Credentials go to module 0, the one ForumTestCase pointed at the server.
		final ForumModule module = app.metadata.modules.get(0);
		app.credentialStore.setUsername(module, "joon");
		app.credentialStore.setPassword(module, "joon123");
		// The second start must sign in with the stored credentials and show joon's card; joon
		// counts as online because the session that just signed in was used within the server's 15
		// minutes.
		start(null, null);
		assertEquals(Arrays.asList("joon", "Online", "Yes"), texts(card()).subList(0, 3));
	}

	@Test
	public void refreshReloadsTheProfile() throws Exception {
		start("admin", null);
		// The refreshed card must show admin online, which the server reports only for a recent
		// session signed in as admin; these calls are what give the app that session.
		app.forumManager.setCredentials("admin", "admin123");
		app.forumManager.loadUser(1);
		// Refresh goes through the toolbar menu that ForumTestCase.menu finds.
		menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
		settle();
		// Only child 1 of the card, the online row, is compared.
		assertEquals(Arrays.asList("Online", "Yes"), texts(((ViewGroup) card()).getChildAt(1)));
	}

	@Test
	public void postTabsListStartedAndRepliedThreads() throws Exception {
		start("joon", "3");
		// joon started no threads, so the first tab shows its empty text.
		assertEquals(Arrays.asList("Nothing to show"), page(1));
		// The replies tab lists each thread once, newest first by joon's latest reply in it, as
		// the server sorts them.
		assertEquals(Arrays.asList("Welcome to the forum", "Favourite songs"), page(2));
		// A second start replaces the activity field, so page reads the newer activity.
		start("admin", "1");
		assertEquals(Arrays.asList("Forum rules", "Welcome to the forum"), page(1));
	}
}
