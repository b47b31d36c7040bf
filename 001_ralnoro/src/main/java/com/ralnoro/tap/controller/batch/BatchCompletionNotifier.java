package com.ralnoro.tap.controller.batch;

/**
 * BatchCompletionNotifier interface that is used to send job completion notifications.
 *
 */
public interface BatchCompletionNotifier {
	/**
	 * Notifies that the job with this id has completed.
	 */
	void notifyComplete(long jobId);
}
