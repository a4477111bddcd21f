/*
 * Base class for the Robolectric activity tests. Before each test it starts a ForumServer on a
 * free port with the shared data file and points the app's first forum module at that server, and
 * after each test it stops it. settle pumps the main looper and the AsyncTask serial executor in
 * turn, so that requests an activity started finish and their results reach the views. texts
 * flattens a view tree into its visible text, and menu finds the toolbar's menu by walking the
 * window's views.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Each test gets the app as Robolectric starts it, pointed at a forum server stand-in of its own
 * with the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
	/**
	 * Not final, so a test can stop it or replace it with a new server on the same port.
	 */
	protected ForumServer server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick any free port, so no two servers share one; the data path is
		// relative to the working directory.
		server = ForumServer.start(0, Paths.get("stubs/forum-server/forum-data.txt"));
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Only module 0's URL changes; the port is read back because the system chose it at start.
		app.metadata.modules.get(0).url = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the started tasks finish and the main thread take their results. */
	public static void settle() throws Exception {
		// Four rounds let a short chain of loads finish, where a result handled on the main thread
		// queues the next task; a longer chain needs more rounds.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A no-op task runs on the serial executor only after every task queued before it, so
			// waiting on it waits for them; after 30 seconds get throws TimeoutException instead
			// of hanging.
			final FutureTask<Void> marker = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			marker.get(30, TimeUnit.SECONDS);
			// Idle again so that the results the tasks posted to the main thread are handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text of every text view shown below the view, in order. */
	public static List<String> texts(final View view) {
		final List<String> texts = new ArrayList<String>();
		// Hidden views and empty text add nothing; a group's own text comes before its children's
		// text, and the children come in child order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The options menu the activity's action bar shows. */
	protected static Menu menu(final Activity activity) {
		return toolbar(activity.getWindow().getDecorView()).getMenu();
	}

	private static Toolbar toolbar(final View view) {
		if (view instanceof Toolbar) {
			return (Toolbar) view;
		}
		// Depth-first: the first Toolbar found wins. With none found this returns null, and menu
		// then throws a NullPointerException.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final Toolbar toolbar = toolbar(((ViewGroup) view).getChildAt(i));
			if (toolbar != null) {
				return toolbar;
			}
		}
		return null;
	}
}
