/*
 * Looks up a screen's command by its exact, case-sensitive label, then either reports whether that
 * command exists or passes it to the screen's listener, as a soft-key press would.
 */
package javax.microedition.lcdui;

/**
 * Chooses a screen's command as the phone's soft keys do.
 */
public final class SoftKeys {
	public static boolean has(Displayable screen, String label) {
		return find(screen, label) != null;
	}

	public static void choose(Displayable screen, String label) {
		Command command = find(screen, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + screen);
		}
		screen.getCommandListener().commandAction(command, screen);
	}

	private static Command find(Displayable screen, String label) {
		for (int i = 0; i < screen.getCommands().size(); i++) {
			Command command = (Command) screen.getCommands().elementAt(i);
			// When two commands share a label, the first one in getCommands order is used.
			if (command.getLabel().equals(label)) {
				return command;
			}
		}
		return null;
	}
}
