package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/**
 * The forum's people screen is not part of this code: the activity shows its title only.
 */
public final class ForumPeopleActivity extends BaseActivity {
}
