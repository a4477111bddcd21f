/*
 * Process-wide state built once at start: the settings JSON is parsed first, and the forum client
 * and credential store are built after it.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.helper.CredentialStore;
import com.wellaren.model.AppMetadata;
import com.wellaren.remote.forum.ForumManager;
import com.pinkfong.kids.songs.stories.ism.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: reads the app's settings (res/raw/app_settings) and holds what the screens
 * share, the theme, the forum client and the stored credentials.
 */
public final class ApplicationContext extends Application {
	public AppMetadata metadata;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public final void onCreate() {
		super.onCreate();
		try (InputStream in = getResources().openRawResource(R.raw.app_settings);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			metadata = AppMetadata.parse(scanner.next());
		} catch (final Exception e) {
			throw new IllegalStateException("app settings unreadable", e);
		}
		// The client gets the same module list, so what it loads lands in metadata.modules too.
		forumManager = new ForumManager(metadata.modules);
		credentialStore = new CredentialStore(this);
	}
}
