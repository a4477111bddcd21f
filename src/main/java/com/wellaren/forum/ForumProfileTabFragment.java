/*
 * Hosts three swipeable tabs for one forum user: profile, topics started by the user, and replies.
 * onViewCreated reads the module and user from the arguments and colours the tab strip from the
 * theme's action bar colour. It then attaches ProfilePagerAdapter, which builds a
 * ForumProfileFragment for page 0 and a ForumPostListFragment with a display mode for pages 1 and
 * 2, each given the same module and user arguments.
 */
package com.wellaren.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Forum;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.pinkfong.kids.songs.stories.ism.R;

public final class ForumProfileTabFragment extends AppBaseFragment {
	protected ApplicationContext appContext;
	private ViewPager viewPager;
	private ProfilePagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private long moduleId;
	private String userName;
	private String userId;
	private ForumModule moduleInfo;

	public final class ProfilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * The title order must match the positions handled in getItem, and getCount is the array
		 * length. Adding a tab therefore needs both a title here and a branch there.
		 */
		private final String[] titles = { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public final int getCount() {
			return titles.length;
		}

		@Override
		public final Fragment getItem(int position) {
			AppBaseFragment fragment;
			// Positions 1 and 2 differ only in display mode. Every other position, including 0,
			// gets the profile page.
			if (position == 1) {
				// started by
				fragment = new ForumPostListFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				// A null name or id is still stored. ForumProfileFragment's containsKey check then
				// succeeds and reads null, which sends it down the signed-in-account path.
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Forum.ForumDisplayMode.StartedBy);
				fragment.setArguments(bundle);
				fragment.setRetainInstance(true);
			} else if (position == 2) {
				// replied by
				fragment = new ForumPostListFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Forum.ForumDisplayMode.RepliedBy);
				fragment.setArguments(bundle);
				fragment.setRetainInstance(true);
			} else {
				// profile
				fragment = new ForumProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				fragment.setArguments(bundle);
				fragment.setRetainInstance(true);
			}
			return fragment;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// If reading the arguments throws, the error is logged and setup continues with moduleId 0
		// and null user fields.
		try {
			Bundle bundle = getArguments();
			moduleId = bundle.getLong("ARG_MODULE_ID");
			userName = bundle.getString("ARG_USER_NAME");
			userId = bundle.getString("ARG_USER_ID");
			moduleInfo = appContext.forumManager.getModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabStrip.setBackgroundColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor));
		// The indicator colour is fixed and does not follow the theme.
		tabStrip.setIndicatorColor(0xFF96AA39);
		tabStrip.setIndicatorHeight(8);
		// The tab text uses the same contrast helper as the profile fragment's refresh icon, so it
		// stays readable on the bar colour.
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true); // all font caps
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(0);
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 4 dp is converted to pixels, and the int cast truncates. For example, at density 2.0 the
		// margin is 8 pixels.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// The adapter is set before the strip is linked, so the strip can read the page titles and
		// count.
		tabStrip.setViewPager(viewPager);
		final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageScrollStateChanged(int position) {
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageSelected(int position) {
			}
		};
		tabStrip.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
