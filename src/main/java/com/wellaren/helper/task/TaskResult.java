/*
 * Immutable outcome of one forum call: success with parsed data, or failure with the server's
 * message, which may be null.
 */
package com.wellaren.helper.task;

/**
 * The outcome of a forum call: the data, or the server's message when it refused.
 */
public final class TaskResult<T> {
	public final boolean success;
	public final T data;
	public final String message;

	public TaskResult(final boolean success, final T data, final String message) {
		this.success = success;
		this.data = data;
		this.message = message;
	}
}
