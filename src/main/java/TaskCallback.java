/**
 * Listener told when a background task starts, finishes or fails.
 */
interface TaskCallback {
	void onStart();
	
	void onFinish();
	
	/**
	 * ex carries the failure of the task's work.
	 */
	void onError(Exception ex);
}
