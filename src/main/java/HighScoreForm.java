/*
 * Shows a form that announces a new high score and collects the player's name, up to ten
 * characters, for reading back through getText.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class HighScoreForm extends Form
{
    private TextField nameField;

    public HighScoreForm()
    {
        super("New Hi-Score!");

        nameField = new TextField("Enter your name", "", 10, TextField.ANY);

        append("You have a new highscore!");

        append(nameField);
    }

    public final String getText()
    {
        return nameField.getString();
    }
}
