import javax.microedition.lcdui.Command;

/**
 * Command that also carries a tag, hint text, detail text and an action runnable.
 */
final class ExtendedCommand extends Command {
    
    /**
     * Optional tag for identifying this command.
     */
    private final String tag;
    
    /**
     * Hint text for this command.
     */
    private final String hint;

    /**
     * Detailed description of the command.
     */
    private final String detail;
    
    /**
     * Optional action associated with this command.
     */
    private final Runnable action;
    
    /**
     * Creates a new ExtendedCommand with all fields.
     * 
     * @param tag identifier tag
     * @param label the label text
     * @param type the command type
     * @param priority the priority
     * @param detail detailed description
     * @param hint hint text
     * @param action associated runnable
     */
    private ExtendedCommand(String tag, String label, int type, int priority, 
                           String detail, String hint, Runnable action) {
        super(label, type, priority);
        this.tag = tag;
        this.detail = detail;
        this.hint = hint;
        this.action = action;
    }
    
    /**
     * The label comes last here but second in the private constructor, so keep the argument order
     * straight when editing callers.
     */
    public ExtendedCommand(String tag, int type, int priority, 
                           String detail, String hint, String label) {
        // The action is always null through this constructor.
        this(tag, label, type, priority, detail, hint, null);
    }

    /**
     * The detail comes first and the label second. Tag, hint and action stay null.
     */
    public ExtendedCommand(String detail, String label, int type, int priority) {
        this(null, label, type, priority, detail, null, null);
    }
    
    /**
     * Gets the tag for this command.
     * 
     * @return the tag string, or null if not set
     */
    public final String getTag() {
        return tag;
    }
    
    /**
     * Gets the hint text for this command.
     * 
     * @return the hint text, or null if not set
     */
    public final String getHint() {
        return hint;
    }
    
    /**
     * Gets the detail text for this command.
     * 
     * @return the detail text, or null if not set
     */
    public final String getDetail() {
        return detail;
    }
    
    /**
     * Gets the action runnable for this command.
     * 
     * @return the action runnable, or null if not set
     */
    public final Runnable getAction() {
        // The only constructor that sets an action is private, so commands built by the public
        // constructors always return null here.
        return action;
    }
}
