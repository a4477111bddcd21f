/*
 * Shows a forum module's statistics as a themed card list inside a fragment. Once the activity is
 * created, the fragment reads the module id from its arguments, hides the card and the empty view,
 * and starts a LoadStatisticsTask. The refresh menu item and a result for request code 111 start
 * new loads. The task fetches the statistics through the application's forum manager and turns
 * each non-null count into a label and a formatted value. It passes them to a StatisticsListCard,
 * which builds the header and one row per item. Dark or light layouts and title colors are chosen
 * by comparing the theme's PrimaryBgColor with "DARK".
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ForumStatItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.task.TaskResult;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Holds the most recently started load; the refresh item checks its status before starting
     * another.
     */
    private LoadStatisticsTask loadTask;
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument; getLong returns 0 when the key is absent.
     */
    protected long moduleId;
    /**
     * Looked up on each onActivityCreated; fetchStatistics reads its statistics field to decide
     * whether to load them first.
     */
    private ForumModule module;
    private CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setHasOptionsMenu(true);
        // Cast so later code can reach metadata.theme and forumManager; onCreateView,
        // onActivityCreated and the card classes depend on it being set here.
        this.appContext = (ApplicationContext)getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Any value other than exactly "DARK" selects the light layout, and a null PrimaryBgColor
        // throws here.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        else
            return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = appContext.forumManager.getModule(moduleId);
        // Views are looked up through the activity rather than getView(), so these ids must be
        // unique in the activity's hierarchy. Both start hidden, and onPostExecute reveals exactly
        // one of them.
        this.statsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
        this.statsCard.setVisibility(View.GONE);
        this.emptyView = (TextView)this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // First load; it runs again whenever onActivityCreated is called again.
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            // If the item is missing, setIcon throws a NullPointerException that the catch below
            // logs.
            MenuItem refreshMI = menu.findItem(R.id.menu_refresh);

            // The white refresh icon is used only when ColorUtils.getContrastColor() returns
            // Color.WHITE for the action bar color. A parse failure is logged and leaves the
            // inflated icon.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE)
                refreshMI.setIcon(R.drawable.ic_refresh_white_24dp);
            else
                refreshMI.setIcon(R.drawable.ic_refresh_black_24dp);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Starting only when no task exists or the last one is FINISHED keeps two loads
                // from updating the card at once; a tap during a load is ignored.
                if (this.loadTask == null
                        || this.loadTask.status == BaseTask.Status.FINISHED) {
                    this.loadTask = new LoadStatisticsTask();
                    this.loadTask.execute();
                }
                break;
        }

        // The event still goes to super, so the return value comes from the base class even for
        // the refresh item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for request code 111 regardless of resultCode and without checking whether a
        // load is already running.
        if (requestCode == 111) {
            this.loadTask = new LoadStatisticsTask();
            this.loadTask.execute();
        }
    }

    private final class LoadStatisticsTask extends BaseTask {
        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null here; the resulting exception is caught and only logged.
                ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Returns null when fetchStatistics caught an exception, which onPostExecute treats as
            // a failure.
            return fetchStatistics();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            // getString, getActivity and the views need an attached fragment, so a result arriving
            // after detach is dropped and the progress bar is left untouched.
            if (!isAdded())
                return;

            TaskResult<ForumStatistics> taskResult = (TaskResult<ForumStatistics>)result;
            // Only a non-null, successful result carrying data fills the card; anything else takes
            // the failure branch below.
            if (taskResult != null && taskResult.success && taskResult.data != null)
            {
                // A default-locale DecimalFormat adds grouping separators, e.g. 1234567 becomes
                // "1,234,567" in an English locale.
                DecimalFormat decimalFormat = new DecimalFormat();

                // Items are added in a fixed order: threads, posts, members, active members,
                // online, guests. Each null count is skipped, so the card can show fewer than six
                // rows.
                List<ForumStatItem> statItems = new ArrayList<ForumStatItem>();

                if (taskResult.data.totalThreads != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.total_threads);
                    item.value = decimalFormat.format(taskResult.data.totalThreads);
                    statItems.add(item);
                }

                if (taskResult.data.totalPosts != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.total_posts);
                    item.value = decimalFormat.format(taskResult.data.totalPosts);
                    statItems.add(item);
                }

                if (taskResult.data.totalMembers != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.total_members);
                    item.value = decimalFormat.format(taskResult.data.totalMembers);
                    statItems.add(item);
                }

                if (taskResult.data.activeMembers != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.active_members);
                    item.value = decimalFormat.format(taskResult.data.activeMembers);
                    statItems.add(item);
                }

                if (taskResult.data.totalOnline != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.total_online);
                    item.value = decimalFormat.format(taskResult.data.totalOnline);
                    statItems.add(item);
                }

                if (taskResult.data.guestOnline != null) {
                    ForumStatItem item = new ForumStatItem();
                    item.label = getString(R.string.guest_online);
                    item.value = decimalFormat.format(taskResult.data.guestOnline);
                    statItems.add(item);
                }

                // An all-null statistics object yields an empty list and is shown like a failure,
                // but without a toast.
                if (statItems.size() > 0) {
                    StatisticsListCard statsCardContent = new StatisticsListCard(appContext);
                    statsCardContent.items = statItems;
                    statsCardContent.w();

                    // The card is set only on the first result; later loads take the other branch
                    // with the new content.
                    if (statsCard.getCard() == null)
                        statsCard.setCard(statsCardContent);
                    else
                        statsCard.a(statsCardContent);

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The toast appears only for a non-empty message; a null result shows just the
                // empty view.
                if (taskResult != null && taskResult.message != null && taskResult.message.length() > 0) {
                    Toast.makeText(getActivity(), taskResult.message,
                            Toast.LENGTH_LONG).show();
                }
            }

            // The bar fades out with fade_out_fast and ProgressHideListener sets it GONE when the
            // fade ends, since the animation alone does not change the view's visibility.
            try {
                // hide progress
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Loads statistics into the manager only when the cached module has none, then reads them
         * back with getStatistics. Any exception, including one from a null module, is logged and
         * yields null.
         */
        private TaskResult<ForumStatistics> fetchStatistics() {
            TaskResult<ForumStatistics> ret = null;
            try {
                // load the module's statistics first if they are not there yet
                if (module.statistics == null)
                    appContext.forumManager.loadStatistics(moduleId);
                ret = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return ret;
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Keeps the bar whose fade-out was started and hides it when that fade ends; start and repeat
     * need no action.
     */
    final class ProgressHideListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card content for the statistics list. items must be set before the rows are built, because
     * c() iterates it and a null list would throw.
     */
    public final class StatisticsListCard extends CardWithList {
        private List<CardWithList.ListObject> rows;
        List<ForumStatItem> items;


        public StatisticsListCard(Context context) {
            super(context);
        }

        /**
         * Header titled with the statistics string; no imageUrl is set here, so the header's icon
         * view is hidden.
         */
        @Override
        protected final CardHeader a() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            header.A = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Builds a fresh row list from items on each call, copying label and value and giving
         * every row the same icon.
         */
        @Override
        protected final List<CardWithList.ListObject> c() {
            rows = new ArrayList<CardWithList.ListObject>();
            for (ForumStatItem item : this.items)
            {
                StatisticsRowItem row = new StatisticsRowItem(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        /**
         * Binds one row into convertView, which must contain row_label, row_value and icon or the
         * calls below throw.
         */
        @Override
        public final View a(CardWithList.ListObject card, View convertView) {
            TextView labelView=(TextView) convertView.findViewById(R.id.row_label);
            TextView valueView=(TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            StatisticsRowItem row = (StatisticsRowItem)card;

            labelView.setText(row.label);
            // long values are truncated with an ellipsis
            if (row.value.length() > 20)
                valueView.setText(row.value.substring(0, 19) + "...");
            else
                valueView.setText(row.value);

            icon.setImageResource(row.iconRes);
            // Same tint for every row icon, with alpha 200 of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        /**
         * Row layout follows the same "DARK" check as the fragment's own layout.
         */
        @Override
        public final int d()
        {
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        /**
         * Header view with an optional remote icon and a themed title.
         */
        public final class StatisticsHeaderCard extends CardHeader {
            public String imageUrl;
            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // A null view is ignored, and each child view below is skipped if the layout lacks
                // it.
                if (view == null)
                    return;

                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (ico != null) {
                    // TextUtils.isEmpty treats null and "" alike, so a header without imageUrl
                    // hides the icon.
                    if (TextUtils.isEmpty(imageUrl))
                        ico.setVisibility(View.GONE);
                    else {
                        try {
                            // A failure while setting up the image request is logged and leaves
                            // the icon as it was.
                            ico.setController(Fresco.a.b()
                                    .a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a()).a(false)
                                    .a(ico.getController()).c());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView textTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (textTitle != null) {
                    textTitle.setText(A);
                    // Title color follows the theme with the same "DARK" check as the layouts.
                    if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                        textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    else
                        textTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                }
            }
        }

        /**
         * One statistics row holding label, formatted value and icon resource, filled from a
         * ForumStatItem in c().
         */
        public final class StatisticsRowItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowItem(Card parentCard){
                super(parentCard);
                // Tapping a row toasts its full value, which matters when the row shows a
                // truncated one.
                a(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void a(CardWithList.ListObject card) {
                        StatisticsRowItem item = (StatisticsRowItem) card;
                        Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
