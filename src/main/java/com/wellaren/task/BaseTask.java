/*
 * Wraps AsyncTask so subclasses override plain no-argument hooks, and keeps its own status field
 * that callers can read.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background job with main-thread steps before and after it. Tasks run one after another on
 * AsyncTask's serial executor, in the order they were started; status reads FINISHED once
 * onPostExecute (or onCancelled) has run.
 */
public abstract class BaseTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public Status status = Status.PENDING;

	public final BaseTask execute(final Void... params) {
		status = Status.RUNNING;
		// A fresh AsyncTask is made per call, so executing twice runs the work twice instead of
		// throwing as a reused AsyncTask would; like AsyncTask, it must be started on the main
		// thread.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BaseTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(final Void... ignored) {
				return BaseTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(final Object result) {
				BaseTask.this.onPostExecute(result);
				// Set after the hook, so the hook itself still sees RUNNING.
				status = BaseTask.Status.FINISHED;
			}

			@Override
			protected void onCancelled() {
				BaseTask.this.onCancelled();
				status = BaseTask.Status.FINISHED;
			}
		}.execute(params);
		return this;
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected void onCancelled() {
	}
}
