/*
 * Shows a forum module's account and forum cards, built once a background load has fetched the
 * module's config and signed-in user. onActivityCreated reads the module id, hides both card views
 * and starts LoadCardsTask. Its onPostExecute builds fresh AccountCard and ForumInfoCard lists,
 * shows them, rebuilds the options menu and fades the progress bar. Each list row carries an
 * action string that its click listener maps to an activity launched with the module id. Sign-out
 * clears the user and stored credentials, runs ClearSessionTask and reloads, while the search view
 * opens a search activity for submitted queries.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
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

/**
 * The fragment is its own search view listener, so query submit and close events arrive at
 * onQueryTextSubmit and onClose below.
 */
public final class ForumAccountFragment extends AppBaseFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener  {
	/**
	 * Set in onCreate, and read by every nested class for the theme, forumManager and
	 * credentialStore.
	 */
	protected ApplicationContext appContext;
	/**
	 * Looked up by moduleId in onActivityCreated. LoadCardsTask fills its config and user, and the
	 * card builders and menu read them.
	 */
	private ForumModule account;
	/**
	 * The most recent load. The refresh menu starts a new one only when this is null or finished,
	 * but sign-out and onActivityResult replace it without that check.
	 */
	private LoadCardsTask loadTask;

	/**
	 * Both card views stay GONE until the first load finishes and fills them.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed as that extra to every activity this
	 * fragment launches.
	 */
	protected long moduleId;

	private SearchView searchView;
	/**
	 * Stays null until the menu is built. onQueryTextSubmit collapses it after a search.
	 */
	protected MenuItem searchMenuItem = null;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		// The cast requires the application object to be an ApplicationContext, otherwise a
		// ClassCastException is thrown here.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Only the exact string "DARK" picks the dark layout, and any other value gets the light
		// one. The row layout and both headers repeat this check.
		if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments bundle. A missing key yields 0, the
		// Bundle default.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getModule(moduleId);

		// The card views are looked up in the whole activity hierarchy, not only in this
		// fragment's view.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		loadTask = new LoadCardsTask();
		// A load starts every time the host activity is created.
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// On first show this runs before the load finishes. LoadCardsTask invalidates the menu
		// afterwards, so the search check below runs again with the loaded config and user.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any exception during setup is logged and swallowed, which can leave the menu only partly
		// configured.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search appears only when guests may search or the user is signed in, and only when
			// the host is MainActivity. In every other case it is hidden.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchMenuItem.setVisible(true);
				// The menu resource must give this item a support SearchView as its action view,
				// or the cast fails and the outer catch logs it.
				this.searchView = (SearchView) searchMenuItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);

					// Without a search manager no searchable info is set. Submitted queries still
					// reach onQueryTextSubmit through the listener below.
					if (searchManager != null) {
						final SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (final Exception e) {
					ErrorLogger.log(e);
				}

				// Picks icon colours from the contrast colour of the action bar background. An
				// unparsable colour string throws and is logged by the outer catch. Both icons are
				// recoloured only in this branch; when search is hidden, the refresh item keeps
				// the icon from the menu resource.
				if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
					item.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					item.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchMenuItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A tap while a load is still running is ignored, so two loads never overlap from this
			// menu.
			if (loadTask == null || loadTask.status == BaseTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * List card with the forum-wide rows: People when allowed, and Statistics.
	 */
	public final class ForumInfoCard extends CardWithList {
		private List<ListObject> cards;

		public ForumInfoCard(final Context context) {
			super(context);
		}

		@Override
		protected final CardHeader a() {
			// No iconUrl is set on this header, so its bind method hides the icon view.
			final ForumInfoHeader header = new ForumInfoHeader(v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<ListObject> c() {
			// The list is rebuilt from scratch on each call, reflecting the account state at that
			// moment.
			cards = new ArrayList<ListObject>();
	
			// People are listed when guests may see them or the user is signed in
			if (account.config != null && !account.isRestricted()
					&& ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn())) {
				// Besides the guest flag or sign-in, the People row needs a loaded config and an
				// unrestricted account, and the guest flag must be exactly "1".
				final ForumInfoItem itemCard = new ForumInfoItem(this);
				itemCard.title = getString(R.string.people);
				itemCard.action = "PEOPLE";
				itemCard.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(itemCard);
			}
			
			// Statistics is always added, so this card has one row, or two when People is shown.
			final ForumInfoItem itemCard = new ForumInfoItem(this);
			itemCard.title = getString(R.string.statistics);
			itemCard.action = "STATISTICS";
			itemCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(itemCard);

			return cards;
		}

		@Override
		public final View a(final ListObject cardItem, final View view) {
			final TextView labelView = (TextView) view.findViewById(R.id.row_label);
			final TextView valueView = (TextView) view.findViewById(R.id.row_value);
			final ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			final ForumInfoItem item = (ForumInfoItem) cardItem;
			labelView.setText(item.title);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			// Row layout follows the same "DARK" theme test as the fragment layout.
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header with an optional remote icon and a title coloured for the theme.
		 */
		public final class ForumInfoHeader extends CardHeader {
			public String iconUrl;

			public ForumInfoHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				// A null view is ignored, and so is a layout missing either child view.
				if (view != null) {
					final SimpleDraweeView iconView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty URL hides the icon. Otherwise the image is loaded from
						// the parsed URI, and any failure in building that request is logged.
						if (TextUtils.isEmpty(iconUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								iconView.setController(Fresco.a.b()
										.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a()).a(false)
										.a(iconView.getController()).c());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					// The title colour is the dark or light theme title colour, using the same
					// "DARK" test.
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(this.A);
						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Row data for the forum card. The click listener is registered in the constructor, so
		 * every row created by c() is clickable.
		 */
		public final class ForumInfoItem extends DefaultListObject {

			public String title;
			public String value;
			public int iconRes;
			public String action;
			
			public ForumInfoItem(final Card parentCard) {
				super(parentCard);
				a(new OnItemClickListener() {
					@Override
					public final void a(final ListObject cardItem) {
						final ForumInfoItem item = (ForumInfoItem) cardItem;

						// Matches the action strings set in c(). An unrecognised action does
						// nothing.
						if (item.action.equals("STATISTICS")) {
							final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * List card whose rows depend on whether the user is signed in.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> cards;

		public AccountCard(final Context context) {
			super(context);
		}

		@Override
		protected final CardHeader a() {
			final AccountHeader header = new AccountHeader(v);
			// The username and avatar show only when signed in with a non-empty user name.
			// Otherwise the header reads "account" and has no iconUrl, so its bind shows the
			// theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.iconUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<ListObject> c() {
			// Example: signed out with signUpEnabled "1" gives Sign in and Sign up. Signed in with
			// messages and conversations enabled gives Messages, Conversations, Profile and Sign
			// out.
			cards = new ArrayList<ListObject>();

			if (!account.isSignedIn()) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.sign_in);
				itemCard.action = "SIGNIN";
				itemCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(itemCard);
			}

			// Sign-up needs a loaded config and a flag of exactly "1", so a missing config hides
			// it.
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.sign_up);
				itemCard.action = "SIGNUP";
				itemCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(itemCard);
			} 
			
			if (account.isSignedIn() && account.isMessageEnabled()) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.messages);
				itemCard.action = "MESSAGE";
				itemCard.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(itemCard);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.conversations);
				itemCard.action = "CONVERSATION";
				itemCard.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(itemCard);
			}
			
			if (account.isSignedIn()) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.profile);
				itemCard.action = "PROFILE";
				itemCard.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(itemCard);
			}

			if (account.isSignedIn()) {
				final AccountItem itemCard = new AccountItem(this);
				itemCard.title = getString(R.string.sign_out);
				itemCard.action = "SIGNOUT";
				itemCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(itemCard);
			}

			return cards;
		}

		@Override
		public final View a(final ListObject cardItem, final View view) {
			final TextView labelView = (TextView) view.findViewById(R.id.row_label);
			final TextView valueView = (TextView) view.findViewById(R.id.row_value);
			final ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			final AccountItem item = (AccountItem) cardItem;
			labelView.setText(item.title);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Unlike the forum header, a missing iconUrl falls back to the theme's default avatar
		 * drawable instead of hiding the icon.
		 */
		public final class AccountHeader extends CardHeader {
			public String iconUrl;
			
			public AccountHeader(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				if (view != null) {
					final SimpleDraweeView iconView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						try {
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
									iconView.setController(Fresco.a.b()
											.a(ImageRequestBuilder.a(R.drawable.default_avatar_dark).a()).a(false)
											.a(iconView.getController()).c());
								} else {
									iconView.setController(Fresco.a.b()
											.a(ImageRequestBuilder.a(R.drawable.default_avatar_light).a()).a(false)
											.a(iconView.getController()).c());
								}
							} else {
								iconView.setController(Fresco.a.b()
										.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a()).a(false)
										.a(iconView.getController()).c());
							}
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}

					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(this.A);
						if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Row data for the account card, with its click dispatch registered at construction.
		 */
		public final class AccountItem extends DefaultListObject {

			public String title;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(final Card parentCard) {
				super(parentCard);

				a(new OnItemClickListener() {
					@Override
					public final void a(final ListObject cardItem) {
						final AccountItem item = (AccountItem) cardItem;
						
						// Each action opens its activity with the module id. Actions with no
						// branch here do nothing.
						if (item.action.equals("MESSAGE")) {
							final Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							final Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, because account.user may
							// have been cleared after the rows were built.
							if (account.isSignedIn()) {
								final Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							final Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the activity rather than the fragment, so the result
							// goes to the host activity's onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first. "No" only dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(getString(R.string.sign_out_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										// The local user and stored credentials are cleared before
										// the background sign-out starts. The refresh runs
										// straight away and does not wait for that task. Another
										// host than MainActivity reloads the cards in place.
										account.user = null;
										appContext.credentialStore.setUsername(account, null);
										appContext.credentialStore.setPassword(account, null);
										new ClearSessionTask().execute();
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).refresh();
										} else {
											loadTask = new LoadCardsTask();
											loadTask.execute();
										}
									}
								}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}


	}


	/**
	 * Listens only for the end of the fade and then sets the bar GONE, so it stops taking layout
	 * space.
	 */
	final class ProgressAnimationListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressAnimationListener(final ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationEnd(final Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Loads missing config and user data in the background, then rebuilds and shows both cards.
	 */
	private final class LoadCardsTask extends BaseTask {

		@Override
		protected final Object doInBackground() {
			// The Boolean result is not read by onPostExecute. The cards are rebuilt even after a
			// failure, from whatever config and user the module holds.
			return loadData();
		}

		private Boolean loadData() {
			Boolean result = true;

			try {
				// The config is fetched only while account.config is null, so refreshes reuse an
				// earlier config.
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				
				if (account.user == null) {
					// Stored credentials go to the manager only when it has none. After sign-out
					// they were set to null.
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUsername(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}
					
					// The user is reloaded whenever account.user is absent, for example after
					// sign-out.
					appContext.forumManager.loadUser(moduleId);
				}
				
			} catch (Exception e) {
				// An exception skips the remaining steps, and the result becomes false after
				// logging.
				ErrorLogger.log(e);
				result = false;
			}

			return result;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// A detached fragment skips all UI work, since its activity and views may be gone.
			if (!isAdded()) return;

			// Account Card
			AccountCard accountCard_ = new AccountCard(appContext);
			accountCard_.w();
			
			// The first load attaches with setCard, and later loads pass the rebuilt card to the
			// view instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountCard_);
			} else {
				accountCard.a(accountCard_);
			}
			accountCard.setVisibility(View.VISIBLE);
			
			ForumInfoCard forumCard_ = new ForumInfoCard(appContext);
			forumCard_.w();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forumCard_);
			} else {
				forumCard.a(forumCard_);
			}
			forumCard.setVisibility(View.VISIBLE);
			// the menu was built before the load: search shows by the loaded config and user
			getActivity().supportInvalidateOptionsMenu();
			
			// Hide Loading
			try {
				// With no fragment view the progress bar is left as it is.
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					final Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out_fast);
					// The listener sets the bar GONE once the fade ends.
					animationFadeOut.setAnimationListener(new ProgressAnimationListener(progressBar));
					progressBar.startAnimation(animationFadeOut);
				}
			} catch (final Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				// Shows the bar before the background work starts. A null view throws here, and
				// the error is logged.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}
	
	/**
	 * Signs the module out in the background and drops the manager's session state.
	 */
	private final class ClearSessionTask extends BaseTask {
		private boolean succeeded;
		
		@Override
		protected final Object doInBackground() {
			// The sign-out result is kept, and the session fields below are cleared whatever it
			// was.
			succeeded = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.sessionCookies = null;
			appContext.forumManager.sessionData = null;
			return null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			try {
				isAdded();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onCancelled() {

		}
	}
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 reloads the cards. Other codes reach super only.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}


	@Override
	public final boolean onClose() {
		// Returning false leaves closing to the search view's default handling.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and the submitted query.
		final Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// searchMenuItem is set whenever this listener is attached, since the listener is
		// registered only in the branch that assigns it.
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// False leaves text changes to the view's default handling; no live filtering happens.
		return false;
	}

}
