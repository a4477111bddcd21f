/*
 * Styles an activity from the parsed settings, setting its action bar to the configured colour.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/**
 * Applies the app's settings to an activity: its action bar takes the theme's ActionBarBgColor.
 */
public final class ConfigHelper {
	public static void apply(final Activity activity) {
		// Any activity that isn't an AppCompatActivity throws ClassCastException here.
		final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		if (actionBar != null) {
			final String color = ((ApplicationContext) activity.getApplicationContext()).metadata.theme.ActionBarBgColor;
			// parseColor throws IllegalArgumentException on a string it can't read, such as
			// "#12345".
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}
}
