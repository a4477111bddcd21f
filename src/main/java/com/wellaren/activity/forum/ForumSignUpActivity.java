/*
 * Sign-up form: the name and password are first registered on a background thread, and only a
 * success stores them through the sign-in path.
 */
package com.wellaren.activity.forum;

import com.wellaren.helper.task.TaskResult;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ErrorLogger;
import com.pinkfong.kids.songs.stories.ism.R;

/**
 * The sign-in form, but the name is first registered on the server; a refusal shows the
 * server's text on the name field.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected final void submit(final String username, final String password) {
		new BaseTask() {
			@Override
			protected Object doInBackground() {
				try {
					// A success also signs this session in and sets the module's user, through
					// signIn.
					return appContext.forumManager.register(module.id, username, password);
				} catch (final Exception e) {
					ErrorLogger.log(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(final Object result) {
				final TaskResult<?> taskResult = (TaskResult<?>) result;
				// A null result means the call threw; the log holds the cause, and the field shows
				// the connection text.
				if (taskResult != null && taskResult.success) {
					ForumSignUpActivity.super.submit(username, password);
				} else {
					usernameView.setError(taskResult != null && taskResult.message != null ? taskResult.message
							: getString(R.string.connection_failed));
				}
			}
		}.execute();
	}
}
