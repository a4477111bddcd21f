/*
 * Base of every screen: colours the action bar, then asks the subclass for a fragment and places
 * it over the whole content area.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ConfigHelper;

/**
 * The app's activities: each colours its action bar and hosts the fragment it makes, with the
 * intent's extras as arguments unless the fragment has its own.
 */
public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigHelper.apply(this);
		// On recreation the fragment manager restores the earlier fragment itself, so adding one
		// again would stack a duplicate.
		final Fragment fragment = savedInstanceState == null ? createFragment() : null;
		if (fragment != null) {
			if (fragment.getArguments() == null) {
				fragment.setArguments(getIntent().getExtras());
			}
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/**
	 * The fragment this activity shows, or null for none.
	 */
	protected Fragment createFragment() {
		return null;
	}
}
