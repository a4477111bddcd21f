/*
 * Fragment that loads one user's thread list in the background and shows the titles, a progress
 * view while loading, and an empty view when nothing came back. The arguments ARG_MODULE_ID,
 * ARG_USER_NAME, ARG_USER_ID and ARG_DISPLAY_MODE are read by the task and passed to the forum
 * client unchanged.
 */
package com.wellaren.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Forum;
import com.wellaren.fragment.AppBaseFragment;
import com.wellaren.helper.task.TaskResult;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ErrorLogger;
import com.pinkfong.kids.songs.stories.ism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the threads a user started, or replied in (ARG_DISPLAY_MODE).
 */
public final class ForumPostListFragment extends AppBaseFragment {
	protected ApplicationContext appContext;
	private ListView listView;
	private View emptyView;
	private View progressView;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		final View view = inflater.inflate(R.layout.forum_post_list, container, false);
		listView = (ListView) view.findViewById(R.id.post_list);
		emptyView = view.findViewById(R.id.post_empty);
		progressView = view.findViewById(R.id.progress);
		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts here rather than in onCreateView, so the views it toggles already exist;
		// each recreation loads again.
		new LoadPostsTask().execute();
	}

	private final class LoadPostsTask extends BaseTask {
		/**
		 * This is read on the main thread when the task is built, before it runs in the
		 * background.
		 */
		private final Bundle bundle = getArguments();

		@Override
		protected final void onPreExecute() {
			progressView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected final Object doInBackground() {
			try {
				// A missing mode is null, which selects started threads; a missing module id reads
				// as 0.
				return appContext.forumManager.getUserPosts(bundle.getLong("ARG_MODULE_ID"),
						bundle.getString("ARG_USER_NAME"), bundle.getString("ARG_USER_ID"),
						(Forum.ForumDisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE"));
			} catch (final Exception e) {
				ErrorLogger.log(e);
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(final Object result) {
			// A fragment removed while loading has no activity for the adapter, so the result is
			// dropped.
			if (!isAdded()) {
				return;
			}
			final TaskResult<List<ForumPost>> taskResult = (TaskResult<List<ForumPost>>) result;
			final List<String> titles = new ArrayList<String>();
			// A refusal, an exception and an empty list all end as no titles, so the empty view
			// shows with no error.
			if (taskResult != null && taskResult.success) {
				for (final ForumPost post : taskResult.data) {
					titles.add(post.title);
				}
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
			listView.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
			emptyView.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
			progressView.setVisibility(View.GONE);
		}
	}
}
