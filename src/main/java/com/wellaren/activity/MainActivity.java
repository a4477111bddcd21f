/*
 * Launch screen that shows the account fragment for the first configured forum module and rebuilds
 * it when a sign-in or sign-up screen reports success.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumAccountFragment;

/**
 * The launcher: the account and forum cards of the settings' forum module.
 */
public final class MainActivity extends BaseActivity {
	@Override
	protected final Fragment createFragment() {
		final Bundle arguments = new Bundle();
		// This is the first module in the settings' order; an empty module list throws
		// IndexOutOfBoundsException here.
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).metadata.modules.get(0).id);
		final Fragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Puts a new account fragment in the place of the current one, which loads both cards anew.
	 */
	public final void refresh() {
		// Replace rather than add, so the old fragment is removed instead of left underneath.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: signed in, 7: signed up
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			refresh();
		}
	}
}
