/*
 * Runs the solitaire MIDlet. It creates the shared commands and the SpiderCanvas, then routes
 * every command to canvas state changes, undo, score saving, help or game selection. Canvas state
 * values decide what OK, Yes and No do.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Spider extends MIDlet 
implements CommandListener
{
	private Display display ; 
	public Command exitCommand, 
		undoCommand, 
		menuCommand;
	private Command yesCommand, 
		noCommand;
	public Command backCommand,
		okCommand;

	private Form helpForm ;
	private GameSelectForm gameSelectForm ;

	private SpiderCanvas gameCanvas ;
	private String helpText, fullHelpText;


	/**
	 * Must run before startApp, because it creates the display reference and the canvas that
	 * startApp uses.
	 */
	public final void initialize()
	{

		exitCommand = new Command("Exit", Command.EXIT, 60) ;
		undoCommand = new Command("Undo", Command.SCREEN, 60) ;
		menuCommand = new Command("Menu", Command.SCREEN, 60) ;
		yesCommand = new Command("Yes", Command.SCREEN, 60) ;
		noCommand = new Command("No", Command.SCREEN, 60) ;
		backCommand = new Command("Back", Command.BACK, 60) ;
		okCommand = new Command("OK", Command.OK, 60) ;
		helpForm = null ;
		gameSelectForm = null ;

		// This text appears only as the opening part of fullHelpText.
		helpText = "The object of the game is to remove all "+
			"cards from the tableau, assembling them in the "+
			"tableau before removing them. Initially, 54 cards "+
			"are dealt to the tableau in ten piles, face down except "+
			"for the top cards. The tableau piles build down by rank, "+
			"and in-suit sequences can be moved together. The 50 "+
			"remaining cards can be dealt to the tableau ten at a "+
			"time when none of the piles are empty.\n\n" ;
		fullHelpText = helpText+
			"Controls:\n"+
			"nav. keys: Move selection around\n"+
			"fire: Pick/Place\n"+
			"*,#: Drop/Pick stack\n"+
			"0: deal\n"+
			"1,3: Scroll up\n"+
			"7,9: Scroll down\n";
		display = Display.getDisplay(this) ;
		gameCanvas = new SpiderCanvas(this) ;
	}

	public void startApp()
	{
		// Starts in state 0 with only Exit attached.
		gameCanvas.setState(0) ;
		gameCanvas.addCommand(exitCommand) ;
		gameCanvas.setCommandListener(this) ;
		display.setCurrent(gameCanvas) ;
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional)
	{
		display.setCurrent(null) ;
		gameCanvas.destroy() ;
	}

	public final void exitApp()
	{
		destroyApp(false) ;
		// Passes control to WRAPPER.verify, which either hands over to the controller or ends the
		// MIDlet.
		WRAPPER.verify(this) ;
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand) 
		{
			exitApp() ;
		}
		else if (c == backCommand) {
			gameCanvas.showMainMenu() ;
			gameCanvas.repaint() ;
		}
		else if (c == menuCommand) {
			gameCanvas.setState(0) ;
			gameCanvas.currentMenu = gameCanvas.gameMenu ;
			gameCanvas.repaint() ;

		}
		else if ( c == noCommand ) {
			gameCanvas.removeCommand(yesCommand) ;
			gameCanvas.removeCommand(noCommand) ;
			// In state 4, No returns the canvas to state 1 and restores Undo and Menu; in other
			// states it only removes the two prompt commands.
			if (gameCanvas.getState() == 4) {
				gameCanvas.setState(1) ;
				gameCanvas.addCommand(undoCommand) ;
				gameCanvas.addCommand(menuCommand) ;
			}
			gameCanvas.repaint() ;
		}
		else if ( c == yesCommand ) {
			gameCanvas.removeCommand(yesCommand) ;
			gameCanvas.removeCommand(noCommand) ;
			// In state 4, Yes restores Exit, returns to state 0 and selects the main menu.
			if (gameCanvas.getState() == 4) {
				gameCanvas.addCommand(exitCommand) ;
				gameCanvas.setState(0) ;
				gameCanvas.currentMenu = gameCanvas.mainMenu ;
			}
			gameCanvas.repaint() ;
		}
		else if (c == undoCommand) {
			gameCanvas.board.undo() ;
			gameCanvas.repaint() ;
		}
		else if (c == okCommand) {
			if (gameCanvas.getState() == 7) {
				String name = gameCanvas.resultScreen.getText() ;
				int time = (int)gameCanvas.board.getElapsedSeconds() ;
				int mode = gameCanvas.board.type ;

				// The score is skipped when either the elapsed time or the game type is -1.
				if ((time != -1) && (mode != -1))
					gameCanvas.scores.addScore(time, mode, name);

				gameCanvas.showMainMenu() ;
				display.setCurrent(gameCanvas) ;
				gameCanvas.repaint() ;
			} 
			else if (gameCanvas.getState() == 8) {
				int number = gameSelectForm.getSelectedNumber() ;
				if (number != -1) {
					display.setCurrent(gameCanvas) ;
					gameCanvas.startGame(gameCanvas.suitCount, number) ;
				}
			}
		}

	} 

	final void showHelp()
	{
		// The help form is built once and reused; the listener is set again each time it is shown.
		if (helpForm == null) 
		{
			helpForm = new Form("Spider Solitaire Help") ;
			helpForm.append(fullHelpText) ;
			helpForm.addCommand(backCommand);
		}
		helpForm.setCommandListener(this);
		display.setCurrent(helpForm);
	}

	final void showGameSelect()
	{
		if (gameSelectForm == null) 
		{
			// The form is created once for the range 0 to 1000000000 and keeps its last entry
			// between visits.
			gameSelectForm = new GameSelectForm(0, 1000000000) ;
			gameSelectForm.addCommand(okCommand);
			gameSelectForm.addCommand(backCommand);
			gameSelectForm.setCommandListener(this);
		}
		display.setCurrent(gameSelectForm);
		// State 8 is set so the OK handler knows the number came from this form.
		gameCanvas.setState(8) ;
	}
}
