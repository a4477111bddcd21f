/*
 * Checks ForumSettingsActivity: one signature preference per module id, the action bar colour
 * applied again on resume, and finishing when no module id is given. signature builds a fresh
 * activity for a module, settles, and returns the EditTextPreference whose key ends with that id.
 * It leaves that activity's controller in a field so that a test can drive further lifecycle calls
 * on it.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionBarContainer;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.wellaren.activity.forum.ForumSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class ForumSettingsActivityTest extends ForumTestCase {
	/**
	 * Holds the controller of the activity signature built last, for pause and resume.
	 */
	private ActivityController<ForumSettingsActivity> controller;
	private ForumSettingsActivity activity;

	private EditTextPreference signature(final long moduleId) throws Exception {
		final Intent intent = new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", moduleId);
		controller = Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup();
		activity = controller.get();
		settle();
		final PreferenceFragment fragment = (PreferenceFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// For example module 5 gives the key FORUM_SETTINGS_SIGNATURE_5; the result is null if the
		// fragment has no such preference.
		return (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + moduleId);
	}

	@Test
	public void keepsOneSignatureForEachModule() throws Exception {
		// setText persists into the default shared preferences, which outlive the activity, so a
		// later start for module 5 reads the value back.
		signature(5).setText("Five's signature");
		signature(6).setText("Six's signature");
		assertEquals("Five's signature", signature(5).getText());
		// Module 6's value is read straight from the default preferences to show that it sits
		// under its own key.
		assertEquals("Six's signature",
				PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_6", null));
	}

	@Test
	public void resumeColoursTheActionBarAnew() throws Exception {
		signature(5);
		// The colour changes after the first resume, so only a later resume can pick it up.
		app.metadata.theme.ActionBarBgColor = "#FFEB3B";
		controller.pause().resume();
		// The colour is read from the container's private mBackground field by reflection, so
		// renaming that field in the support library breaks this test.
		final Field background = ActionBarContainer.class.getDeclaredField("mBackground");
		background.setAccessible(true);
		final Object drawable = background.get(activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container));
		assertEquals(Color.parseColor("#FFEB3B"), ((ColorDrawable) drawable).getColor());
	}

	@Test
	public void closesWithoutAModuleId() throws Exception {
		// No ARG_MODULE_ID extra at all; the activity must be finishing as soon as setup returns.
		final Intent intent = new Intent(app, ForumSettingsActivity.class).putExtra("OTHER", 1);
		assertTrue(Robolectric.buildActivity(ForumSettingsActivity.class, intent).setup().get().isFinishing());
	}
}
