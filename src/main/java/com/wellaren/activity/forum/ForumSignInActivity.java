/*
 * Sign-in form for one forum module. Both fields must be filled; the pair is then saved for the
 * module and set on the forum client's session, and the screen closes with RESULT_OK. Nothing is
 * sent to the server from this screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.pinkfong.kids.songs.stories.ism.R;

/**
 * Takes a user name and a password and keeps them for the module; the next load signs in with
 * them.
 */
public class ForumSignInActivity extends BaseActivity implements View.OnClickListener {
	protected ApplicationContext appContext;
	protected ForumModule module;
	protected EditText usernameView;
	protected EditText passwordView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// A missing extra reads as 0; when no module has that id, module is null and submit fails
		// on module.id.
		module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		usernameView = (EditText) findViewById(R.id.username);
		passwordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public final void onClick(final View view) {
		final String username = usernameView.getText().toString();
		final String password = passwordView.getText().toString();
		// The name is checked first, so only one field shows an error per tap.
		if (TextUtils.isEmpty(username)) {
			usernameView.setError(getString(R.string.field_required));
		} else if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.field_required));
		} else {
			submit(username, password);
		}
	}

	protected void submit(final String username, final String password) {
		appContext.credentialStore.setUsername(module, username);
		appContext.credentialStore.setPassword(module, password);
		// The credentials are saved for later launches above and set on the live session here, so
		// loadUser can use them without reading storage.
		appContext.forumManager.setCredentials(username, password);
		setResult(RESULT_OK);
		finish();
	}
}
