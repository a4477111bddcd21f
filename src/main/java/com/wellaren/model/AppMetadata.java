/*
 * Parses the app settings JSON into the theme colours and the ordered list of forum modules.
 */
package com.wellaren.model;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: its theme and its forum modules.
 */
public final class AppMetadata {
	public Theme theme;
	/**
	 * Never null: with no modules in the JSON it stays an empty list.
	 */
	public List<ForumModule> modules = new ArrayList<ForumModule>();

	public static final class Theme {
		/** "DARK" picks the dark layouts, any other value the light ones. */
		public String PrimaryBgColor;
		/** "#RRGGBB" */
		public String ActionBarBgColor;
	}

	public static AppMetadata parse(final String json) throws JSONException {
		// Missing keys or wrong types throw JSONException through getJSONObject, getString and
		// getLong, so every field read below is required.
		final JSONObject root = new JSONObject(json);
		final AppMetadata metadata = new AppMetadata();
		final JSONObject theme = root.getJSONObject("theme");
		metadata.theme = new Theme();
		metadata.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
		metadata.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
		final JSONArray modules = root.getJSONArray("forum_modules");
		// Modules keep the JSON order, so index 0 is the first entry in forum_modules.
		for (int i = 0; i < modules.length(); i++) {
			final JSONObject item = modules.getJSONObject(i);
			final ForumModule module = new ForumModule();
			module.id = item.getLong("id");
			module.title = item.getString("title");
			module.url = item.getString("url");
			metadata.modules.add(module);
		}
		return metadata;
	}
}
