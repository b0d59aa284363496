import javax.microedition.lcdui.Command;

/**
 * Callback that re-enables a command when a task completes
 * and reports errors to the controller.
 */
final class CommandCallback implements TaskCallback {
    private final AppController owner;
    private final Command command;
    
    public CommandCallback(AppController controller, Command cmd) {
        owner = controller;
        command = cmd;
    }
    
    /**
     * The command is added back only on finish. After an error it stays removed and the error is
     * shown instead.
     */
    public final void onFinish() {
        owner.addCommand(command);
    }
    
    public final void onStart() {
    }
    
    public final void onError(Exception ex) {
        owner.showError(ex);
    }
}
