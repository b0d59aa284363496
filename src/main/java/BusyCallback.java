/**
 * Callback wrapper that shows/hides a busy indicator during task execution.
 */
final class BusyCallback implements TaskCallback {
    private final AppController owner;
    private final TaskCallback delegate;
    
    public BusyCallback(AppController controller, TaskCallback callback) {
        owner = controller;
        delegate = callback;
    }
    
    /**
     * Clears the busy indicator first, whether or not a delegate was supplied.
     */
    public final void onFinish() {
        owner.hideBusy();
        if (delegate != null) {
            delegate.onFinish();
        }
    }
    
    /**
     * Without a delegate the owner reports the error itself; with one, only the delegate handles
     * it.
     */
    public final void onError(Exception ex) {
        owner.hideBusy();
        if (delegate != null) {
            delegate.onError(ex);
        } else {
            owner.showError(ex);
        }
    }
    
    /**
     * Shows the busy indicator before the delegate's onStart runs.
     */
    public final void onStart() {
        owner.showBusy();
        if (delegate != null) {
            delegate.onStart();
        }
    }
}
