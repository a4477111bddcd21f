/*
 * Tests MainActivity's account and forum cards, with sign-in, sign-up, sign-out, row taps, search
 * and refresh, against the local forum server. start builds and settles the activity, and card
 * reads one card's visible text. tap clicks every row on either card whose text includes a label.
 * submitForm checks the start-for-result MainActivity made and builds the form from it; if the
 * form finishes, it passes the form's result code back by hand, because Robolectric does not
 * deliver it. assertStarted pops the next started intent and checks its screen, module id and
 * string extras.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;
import com.pinkfong.kids.songs.stories.ism.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends ForumTestCase {
	private MainActivity activity;

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	private List<String> card(final int id) {
		return texts(activity.findViewById(id));
	}

	private void tap(final String label) {
		// Rows start at child 1 because child 0 is the card header; every matching row is clicked,
		// so a label found on two rows clicks both.
		for (final int id : new int[] { R.id.card_account, R.id.card_forum }) {
			final ViewGroup card = (ViewGroup) activity.findViewById(id);
			for (int i = 1; i < card.getChildCount(); i++) {
				// contains on the list needs one whole text to equal the label, not just part of
				// it.
				if (texts(card.getChildAt(i)).contains(label)) {
					card.getChildAt(i).performClick();
				}
			}
		}
	}

	/**
	 * With credentials stored before start, the activity signs in on its own while starting.
	 */
	private void signInStored() throws Exception {
		final ForumModule module = app.metadata.modules.get(0);
		app.credentialStore.setUsername(module, "admin");
		app.credentialStore.setPassword(module, "admin123");
		start();
	}

	/** Fills the sign-in (or sign-up) form started for a result, submits it, and hands the result to MainActivity. */
	private Activity submitForm(final Class<? extends Activity> form, final int request, final String user,
			final String password) throws Exception {
		// Each start-for-result is popped once, so a second form needs a second tap; the request
		// codes in these tests are 3 for sign-in and 7 for sign-up.
		final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(form.getName(), started.intent.getComponent().getClassName());
		assertEquals(request, started.requestCode);
		// Built from the very intent MainActivity sent, so the form sees the same extras.
		final Activity formActivity = Robolectric.buildActivity(form, started.intent).setup().get();
		((EditText) formActivity.findViewById(R.id.username)).setText(user);
		((EditText) formActivity.findViewById(R.id.password)).setText(password);
		formActivity.findViewById(R.id.submit).performClick();
		settle();
		// A form that failed its own checks or got a refusal stays open, and only a finished form
		// hands a result back.
		if (formActivity.isFinishing()) {
			// The data is null, so MainActivity gets only the result code.
			shadowOf(activity).receiveResult(started.intent, shadowOf(formActivity).getResultCode(), null);
			settle();
		}
		return formActivity;
	}

	private void assertStarted(final Class<?> screen, final String... extras) {
		// Pops the intent, so successive calls check starts in order; with none left it gives null
		// and the next line throws.
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every screen must get module id 1 as a long; 0 means the extra is missing.
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		// extras are name and value pairs; an odd count indexes past the end.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void startShowsGuestAccountAndForumCards() throws Exception {
		start();
		// A guest sees both Sign in and Sign up.
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void startWithServerDownShowsGuestCardAndStatistics() throws Exception {
		server.stop();
		start();
		// With no answer from the server, Sign up and People are hidden and Statistics still
		// shows.
		assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void signInShowsTheUserAndTheirRows() throws Exception {
		start();
		tap("Sign in");
		// The server never answers "Required", so the empty password is caught by the form itself,
		// which stays open with no result sent back.
		final Activity form = submitForm(ForumSignInActivity.class, 3, "admin", "");
		assertFalse(form.isFinishing());
		assertEquals("Required", ((EditText) form.findViewById(R.id.password)).getError().toString());
		tap("Sign in");
		submitForm(ForumSignInActivity.class, 3, "admin", "admin123");
		// Once signed in, the account card lists the user name and the member rows.
		assertEquals(Arrays.asList("admin", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
		// A successful sign-in stores the user name for module 0.
		assertEquals("admin", app.credentialStore.getUsername(app.metadata.modules.get(0)));
	}

	@Test
	public void wrongPasswordStaysSignedOut() throws Exception {
		start();
		tap("Sign in");
		// The server answers 401 to a wrong password, so the form stays open and the card keeps
		// its guest rows.
		submitForm(ForumSignInActivity.class, 3, "admin", "wrong");
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void storedCredentialsSignInAtStartWithTheEnabledRows() throws Exception {
		// The server returns its config map live for /config, so messages=0 reaches the app and
		// must hide the Messages row.
		server.config.put("messages", "0");
		signInStored();
		assertEquals(Arrays.asList("admin", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
	}

	@Test
	public void signUpRegistersANewUserAndRefusesATakenName() throws Exception {
		start();
		tap("Sign up");
		// The server matches names without regard to case; mina exists, so /register answers 409
		// "The user name mina is taken", which must become the user name field's error.
		final Activity form = submitForm(ForumSignUpActivity.class, 7, "mina", "secret");
		assertFalse(form.isFinishing());
		assertEquals("The user name mina is taken", ((EditText) form.findViewById(R.id.username)).getError().toString());
		tap("Sign up");
		// A free name gets the id after the largest numeric id and is signed in at once, so the
		// card's first text becomes that name.
		submitForm(ForumSignUpActivity.class, 7, "newbie", "secret");
		assertEquals("newbie", card(R.id.card_account).get(0));
	}

	@Test
	public void signOutAsksThenStaysSignedOut() throws Exception {
		signInStored();
		tap("Sign out");
		// The negative button cancels, so the user stays signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("admin", card(R.id.card_account).get(0));
		tap("Sign out");
		// Confirming must clear the stored user name and the manager's session data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertNull(app.credentialStore.getUsername(app.metadata.modules.get(0)));
		assertNull(app.forumManager.sessionData);
	}

	@Test
	public void rowTapsStartTheirScreens() throws Exception {
		start();
		tap("People");
		assertStarted(ForumPeopleActivity.class);
		tap("Statistics");
		assertStarted(ForumStatisticsActivity.class);
		activity.finish();
		// tap reads rows from the activity field, which signInStored replaces with a signed-in
		// activity.
		signInStored();
		tap("Messages");
		assertStarted(ForumMessageActivity.class);
		tap("Conversations");
		assertStarted(ForumConversationActivity.class);
		tap("Profile");
		// The profile screen must get the signed-in user's name and id; the server's sign-in
		// answer gives admin the id 1.
		assertStarted(ForumProfileActivity.class, "ARG_USER_NAME", "admin", "ARG_USER_ID", "1");
	}

	@Test
	public void searchSubmitsTheQueryAndCollapses() throws Exception {
		start();
		final MenuItem search = menu(activity).findItem(R.id.menu_search);
		// Under the default config a guest sees the search item with the white icon.
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("songs", true);
		assertStarted(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "songs");
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void searchIsHiddenForGuestsWithoutGuestSearch() throws Exception {
		// guest_search=0 in /config must hide the search item for a guest.
		server.config.put("guest_search", "0");
		start();
		assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshReloadsTheCardsWithBlackIconsOnALightBar() throws Exception {
		// On a light yellow action bar the menu icons must turn black.
		app.metadata.theme.ActionBarBgColor = "#FFEB3B";
		final int port = server.port();
		// The first load fails with the server down; the restart uses the same port, which the
		// module URL still points at.
		server.stop();
		start();
		server = ForumServer.start(port, Paths.get("stubs/forum-server/forum-data.txt"));
		menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
		settle();
		// After refresh the guest rows match a normal start again, Sign up included, which the
		// failed first load did not show.
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}
}
