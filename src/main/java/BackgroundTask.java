/**
 * Task that runs in the background.
 */
class BackgroundTask implements Runnable {
	protected final AppController controller;
	
	private TaskCallback listener;
    
	/**
	 * Constructor.
	 * @param controller controller instance for this midlet.
	 */
	public BackgroundTask(AppController controller) {
		this.controller = controller;
	}
	
	/**
	 * Executes the worker task and reports to the listener.
	 */
	public final void run() {
		// onFinish runs only if doWork returns normally; any Exception goes to onError instead.
		// With no listener set, the exception is dropped.
		try {
			if (listener != null) {
				listener.onStart();
			}
			
			doWork();
			
			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
	
	/**
	 * Worker method executed in the background.
	 */
	protected void doWork() {
	}
	
	public final void setListener(TaskCallback taskCallback) {
		listener = taskCallback;
	}
}
