/*
 * Loads one forum user's profile in the background and shows it as a card of labelled rows, or an
 * empty-state text when nothing is available. In onActivityCreated the fragment reads the module
 * and an optional user name or id from its arguments, hides both the card and the empty text, and
 * starts LoadProfileTask. The task loads the module config if it is missing. It then fetches the
 * named user's profile or, when no user is given, signs in with stored credentials and fetches the
 * signed-in account's own profile. onPostExecute turns each present profile field into a row,
 * builds a ProfileStatsCard from them, and fades out the progress bar. The refresh menu item and
 * an activity result with request code 111 start a new load, and submitting a search query opens
 * ForumSearchActivity. Each theme-dependent choice checks whether PrimaryBgColor equals "DARK".
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.helper.task.TaskResult;
import com.wellaren.model.ForumStatItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateTimeUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pinkfong.kids.songs.stories.ism.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Of the three SearchView callbacks, only query submission does any work; text changes and closing
 * return false.
 */
public final class ForumProfileFragment extends AppBaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	protected ApplicationContext appContext;
	private ForumModule moduleInfo;
	protected long moduleId;
	private String userName;
	private String userId;
	private LoadProfileTask loadTask;
	/**
	 * Set only by a successful load and read by the card header. While it is null, the header
	 * falls back to the generic info title and the default avatar.
	 */
	private ForumProfile profile;
	private CardViewNative statsCard;
	private TextView emptyView;

	/**
	 * profileItems must be assigned before the rows are built, because c() iterates it directly.
	 * onPostExecute assigns it right after constructing the card.
	 */
	public final class ProfileStatsCard extends CardWithList {

		List<ForumStatItem> profileItems;
		private List<CardWithList.ListObject> cardRows;

		public ProfileStatsCard(Context context) {
			super(context);
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final CardHeader a() {
			ProfileHeaderCard header = new ProfileHeaderCard(v);
			// An empty or missing name falls back to the localized info string, so the header
			// title is never blank.
			if (profile != null && !TextUtils.isEmpty(profile.name)) {
				header.A = profile.name;
			} else {
				header.A = getString(R.string.info);
			}
			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
				header.avatarUrl = profile.avatarUrl;
			} else {
				header.avatarUrl = null;
			}
			return header;
		}

		@Override
		public final int d() {
			// The comparison is exact and case-sensitive, so any value other than "DARK" selects
			// the light row layout.
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			} else {
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}

		@Override
		protected final List<CardWithList.ListObject> c() {
			// The row list is rebuilt from profileItems on each call, and every row gets the same
			// list icon whatever its label.
			cardRows = new ArrayList<CardWithList.ListObject>();
			for (ForumStatItem item : profileItems) {
				ProfileInfoRow row = new ProfileInfoRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardRows.add(row);
			}
			return cardRows;
		}

		@Override
		public final View a(CardWithList.ListObject listObject, View view) {
			TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
			TextView txtValue = (TextView) view.findViewById(R.id.row_value);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
			ProfileInfoRow row = (ProfileInfoRow) listObject;
			txtLabel.setText(row.label);
			// Long values are cut so the row stays on one line. For example, a 25-character value
			// shows its first 19 characters followed by "...", while a value of 20 characters or
			// fewer is shown whole.
			if (row.value.length() > 20) {
				txtValue.setText(row.value.substring(0, 19) + "...");
			} else {
				txtValue.setText(row.value);
			}
			imgIcon.setImageResource(row.iconRes);
			imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class ProfileInfoRow extends CardWithList.DefaultListObject {
			public int iconRes;
			public String label;
			public String value;

			public ProfileInfoRow(Card card) {
				super(card);
				a(new CardWithList.OnItemClickListener() {

					@Override
					public final void a(CardWithList.ListObject listObject) {
						ProfileInfoRow row = (ProfileInfoRow) listObject;
						// A tap shows the full value in a toast, which is the only way to read a
						// value that the row truncated.
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public final class ProfileHeaderCard extends CardHeader {
			public String avatarUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (img != null) {
						try {
							// With no avatar URL, the default avatar drawable is chosen to match
							// the theme; otherwise the image is loaded from the URL. Any exception
							// while setting the image is logged, so the title below is still
							// filled in.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
									img.setController(Fresco.a.b().a(ImageRequestBuilder.a(R.drawable.default_avatar_dark).a()).a(false).a(img.getController()).c());
								} else {
									img.setController(Fresco.a.b().a(ImageRequestBuilder.a(R.drawable.default_avatar_light).a()).a(false).a(img.getController()).c());
								}
							} else {
								img.setController(Fresco.a.b().a(Uri.parse(avatarUrl)).a(false).a(img.getController()).c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView txtTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtTitle != null) {
						// The title text is the value that a() stored on this header, and its
						// colour follows the theme.
						txtTitle.setText(A);
						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Every other method reads appContext, so this cast in onCreate must happen before any of
		// them run.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_profile_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// The module id is required, while the user name and id stay null when absent. With both
		// null, the load shows the signed-in account's own profile.
		moduleId = bundle.getLong("ARG_MODULE_ID");
		if (bundle.containsKey("ARG_USER_NAME")) {
			userName = bundle.getString("ARG_USER_NAME");
		}
		if (bundle.containsKey("ARG_USER_ID")) {
			userId = bundle.getString("ARG_USER_ID");
		}
		// The module is looked up once here, and loadProfile dereferences it on every load.
		moduleInfo = appContext.forumManager.getModule(moduleId);
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		// Both views start hidden, so neither shows until the first load decides between the card
		// and the empty text.
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_profile_option_menu, menu);
		try {
			MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
			// The refresh icon uses whichever of white or black contrasts with the action bar
			// colour. If the colour string cannot be parsed, the exception is logged and the icon
			// defined in the menu XML stays.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
				itemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				itemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new load starts only when none exists or the last one has finished, so
				// repeated taps do not run overlapping loads.
				if (loadTask == null || loadTask.status == BaseTask.Status.FINISHED) {
					loadTask = new LoadProfileTask();
					loadTask.execute();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 111 starts a new load whatever the result code is.
		if (requestCode == 111) {
			loadTask = new LoadProfileTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		return false;
	}

	/**
	 * The search keeps the current module, and returning true marks the query as handled.
	 */
	@Override
	public final boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		return true;
	}

	@Override
	public final boolean onClose() {
		return false;
	}

	/**
	 * Sets the progress bar to GONE when the fade ends. Without this, the bar would be visible
	 * again once the fade animation finishes.
	 */
	final class ProgressBarHider implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressBarHider(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private final class LoadProfileTask extends BaseTask {

		/**
		 * Called from doInBackground. A null result, whether from a failure, an exception or no
		 * signed-in user, makes onPostExecute show the empty text.
		 */
		private TaskResult<ForumProfile> loadProfile() {
			TaskResult<ForumProfile> result = null;
			try {
				// The module config is loaded lazily, only on the first load that finds it
				// missing.
				if (moduleInfo.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				// Either a name or an id is enough to request another user's profile.
				if (userName != null || userId != null) {
					result = appContext.forumManager.getUserProfile(moduleId, userName, userId);
				} else {
					// no user given: show the signed-in account's own profile
					if (moduleInfo.user == null) {
						// Stored credentials for this module are applied only when the manager has
						// none yet, and loadUser runs only while the module has no user.
						if (!appContext.forumManager.hasCredentials()) {
							String accountName = appContext.credentialStore.getUsername(moduleInfo);
							String accountPassword = appContext.credentialStore.getPassword(moduleInfo);
							appContext.forumManager.setCredentials(accountName, accountPassword);
						}

						appContext.forumManager.loadUser(moduleId);
					}

					// If sign-in did not succeed, result stays null and the empty text is shown.
					if (moduleInfo.isSignedIn()) {
						result = appContext.forumManager.getUserProfile(moduleId, moduleInfo.user.userName, moduleInfo.user.userId);
					}
				}
			} catch (Exception ex) {
				// Any exception is logged and swallowed, so the task always returns, with null on
				// failure.
				ErrorLogger.log(ex);
			}
			return result;
		}

		@Override
		protected final void onPreExecute() {
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadProfile();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			TaskResult<ForumProfile> taskResult = (TaskResult<ForumProfile>) result;

			// The fragment may have been detached before the task finished. In that case none of
			// the views are touched.
			if (isAdded()) {
				if (taskResult != null && taskResult.success && taskResult.data != null) {
					profile = taskResult.data;

					List<ForumStatItem> profileStats = new ArrayList<ForumStatItem>();

					// Each optional field adds a row only when it is non-null, in a fixed order:
					// online, last activity, registration, posts, following, followers, then
					// extras. For example, a profile with only postCount 12 and followerCount 3
					// yields two rows.
					if (profile.online != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.online);
						item.value = profile.online ? getString(R.string.yes) : getString(R.string.no);

						profileStats.add(item);
					}

					if (profile.lastActivity != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.last_activity);
						// Dates are formatted in the device's default time zone.
						item.value = DateTimeUtils.formatDateTime(appContext, profile.lastActivity, TimeZone.getDefault());

						profileStats.add(item);
					}

					if (profile.registeredOn != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.register_on);
						item.value = DateTimeUtils.formatDateTime(appContext, profile.registeredOn, TimeZone.getDefault());

						profileStats.add(item);
					}

					if (profile.postCount != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.post_count);
						item.value = profile.postCount.toString();

						profileStats.add(item);
					}

					if (profile.followingCount != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.following_count);
						item.value = profile.followingCount.toString();

						profileStats.add(item);
					}

					if (profile.followerCount != null) {
						ForumStatItem item = new ForumStatItem();

						item.label = getString(R.string.follower_count);
						item.value = profile.followerCount.toString();

						profileStats.add(item);
					}

					if (profile.extraItems != null) {
						for (ForumStatItem extraItem : profile.extraItems) {
							// Extra items with an empty label or an empty value are skipped rather
							// than shown as blank rows.
							if (!TextUtils.isEmpty(extraItem.label) && !TextUtils.isEmpty(extraItem.value)) {

								ForumStatItem item = new ForumStatItem();

								item.label = extraItem.label;
								item.value = extraItem.value;

								profileStats.add(item);
							}
						}
					}

					if (profileStats.size() > 0) {

						ProfileStatsCard profileCard = new ProfileStatsCard(appContext);// card with header
						profileCard.profileItems = profileStats;
						profileCard.w();

						// The first successful load attaches the card with setCard; on later loads
						// the view already holds a card, so the new one goes through the other
						// branch.
						if (statsCard.getCard() == null) {
							statsCard.setCard(profileCard);
						} else {
							statsCard.a(profileCard);
						}
						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						// A successful load that produced no rows shows the same empty text as a
						// failed one.
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// A failure toast appears only when the result carries a non-empty message.
					if (taskResult != null && taskResult.message != null && taskResult.message.length() > 0) {
						Toast.makeText(getActivity(), taskResult.message, Toast.LENGTH_LONG).show();
					}
				}

				// The progress fade-out runs on every outcome, both success and failure.
				try {
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

						Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						ProgressBarHider progressBarHider = new ProgressBarHider(progressBar);
						animFadeOut.setAnimationListener(progressBarHider);

						progressBar.startAnimation(animFadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}
	}
}
