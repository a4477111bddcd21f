/*
 * Exercises ForumStatisticsActivity against the local forum server: the statistics text, a toast
 * when a value is tapped, the refresh icon, the empty view when the server is down or refuses, and
 * the dark theme colours. start opens the activity for module 1 and settles. card returns the
 * statistics card, which texts flattens into alternating labels and values after the title.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.pinkfong.kids.songs.stories.ism.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsActivityTest extends ForumTestCase {
	private ForumStatisticsActivity activity;

	private void start() throws Exception {
		final Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
	}

	private View card() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	@Test
	public void showsTheServersStatisticsAndToastsATappedValue() throws Exception {
		start();
		// Totals come from the server: posts are threads plus replies, so 3 threads and 7 posts
		// mean 4 replies. Online is 1, a guest, since the app's own unsigned session is the only
		// recent one.
		assertEquals(Arrays.asList("Statistics", "Total threads", "3", "Total posts", "7", "Total members", "4",
				"Active members", "3", "Total online", "1", "Guests online", "1"), texts(card()));
		((ViewGroup) card()).getChildAt(2).performClick();
		// Child 2 is the total posts row; tapping it toasts its value.
		assertEquals("7", ShadowToast.getTextOfLatestToast());
		// Under the default theme the refresh item must use the white icon.
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void unreachableServerShowsTheEmptyViewWithoutAToast() throws Exception {
		// With the server stopped, nothing answers; the test expects no toast, unlike a refusal
		// that carries an error text.
		server.stop();
		start();
		assertEquals(View.GONE, card().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void refusalShowsTheEmptyViewAndTheServersText() throws Exception {
		// The extra path segment leaves every request on a path the server does not route, so it
		// answers 404 with "Not found".
		app.metadata.modules.get(0).url += "/nowhere";
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshShowsTheServersNewCounts() throws Exception {
		start();
		// After refresh, guests online must drop from 1 to 0; the server counts a session as a
		// guest only while it has no user id, so the app's one session must now be signed in.
		app.forumManager.setCredentials("admin", "admin123");
		app.forumManager.loadUser(1);
		menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
		settle();
		// Child 6 is the guests online row.
		assertEquals(Arrays.asList("Guests online", "0"), texts(((ViewGroup) card()).getChildAt(6)));
	}

	@Test
	public void darkThemeUsesTheDarkLayouts() throws Exception {
		// The string DARK in the primary background setting, rather than a colour, must switch the
		// screen to the dark colours.
		app.metadata.theme.PrimaryBgColor = "DARK";
		start();
		// The first child of the content area carries the screen's background.
		final View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getColor(R.color.theme_dark_background), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(app.getColor(R.color.theme_dark_title),
				((TextView) card().findViewById(R.id.card_header_title)).getCurrentTextColor());
	}
}
