/*
 * Screen that hosts the forum statistics fragment, with the launching intent's extras as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends BaseActivity {
	@Override
	protected final Fragment createFragment() {
		return new ForumStatisticsFragment();
	}
}
