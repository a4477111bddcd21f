package com.wellaren;

import static org.junit.Assert.assertEquals;

import com.wellaren.activity.MainActivity;
import com.pinkfong.kids.songs.stories.ism.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainActivityTest extends ForumTestCase {
	private MainActivity start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	@Test
	public void startShowsGuestAccountAndForumCards() throws Exception {
		final MainActivity activity = start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
	}

	@Test
	public void startWithServerDownShowsGuestCardAndStatistics() throws Exception {
		server.stop();
		final MainActivity activity = start();
		assertEquals(Arrays.asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
	}
}
