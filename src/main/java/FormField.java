import javax.microedition.lcdui.TextField;

/**
 * Text field of a page's form that carries the name of its parameter.
 */
final class FormField extends TextField {
	private final String name;
	
	public FormField(String name, String label, String value) {
		// Input is capped at 64 characters; name is the parameter sent, label what the player
		// sees.
		super(label, value, 64, TextField.ANY);
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getValue() {
		return getString();
	}
}
