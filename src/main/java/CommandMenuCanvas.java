/*
 * Shows a full-screen canvas that load() fills from an image response. Numbered headers become
 * ExtendedCommands kept sorted by priority, the Title header becomes a painted title bar, and the
 * body becomes a centered background image. Keys open or close a popup menu, move the selection or
 * pick an entry by digit. The chosen command goes to the listener given to setCommandListener, and
 * then the menu closes. Key handling and paint share the command list, the open flag and the
 * selected index.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * A full screen canvas that shows a loaded background image and title,
 * and a popup menu of the commands received with them. The chosen command
 * is passed to the CommandListener associated with the canvas.
 * 
 */
public final class CommandMenuCanvas extends Canvas implements
		ContentHandler
{
	private Image backgroundImage; //special background image
	private String title; //the title to display on screen

	/**
	 * Kept in ascending priority order by addCommand; paint and the digit shortcuts both index
	 * into it.
	 */
	private Vector commands = new Vector(); //list of available commands
	private boolean menuOpen; //is menu shown
	private int selectedIndex; //currently selected index
	private CommandListener commandListener;

	/**
	 * The controller argument is not kept; the canvas only switches itself to full-screen mode.
	 */
	public CommandMenuCanvas(AppController controller)
	{
		setFullScreenMode(true);
	}

	//ability to add the command ourselves
	public final void addCommand(Command command)
	{
		// Commands that are not ExtendedCommands are dropped without notice, so the list only ever
		// holds ExtendedCommands and the casts elsewhere hold.
		if (command instanceof ExtendedCommand)
		{
			ExtendedCommand extCom = (ExtendedCommand) command;
			for (int i = 0; i < commands.size(); i++)
			{
				ExtendedCommand com = (ExtendedCommand) commands.elementAt(i);
				// Inserts before the first entry with a strictly higher priority, so equal
				// priorities keep arrival order: with [1,3], adding 3 gives [1,3,3], and then
				// adding 2 gives [1,2,3,3].
				if (com.getPriority() > extCom.getPriority())
				{
					commands.insertElementAt(extCom, i);
					return;
				}
			}
			commands.addElement(extCom);
		}
	}

	private void activateCommand(int index)
	{
		// Nothing happens while the menu is closed, when no listener is set, or when the index is
		// out of range; the menu closes only after a real dispatch.
		if (menuOpen && commandListener != null)
		{
			if (index >= 0 && index < commands.size())
			{
				ExtendedCommand command = (ExtendedCommand) commands
						.elementAt(index);
				commandListener.commandAction(command, this);
				menuOpen = false;
				repaint();
			}
		}
	}

	public final void load(Hashtable headers, String contentType, long contentLength,
			InputStream in)
	{
		// Non-image content is ignored entirely, so neither commands nor title change.
		if (contentType.startsWith("image"))
		{
			// Reads header sets 0 to 9 and stops at the first index missing Text or Uri, so a gap
			// ends the list early.
			for (int i = 0; i < 10; i++)
			{
				String text = (String) headers.get("Text" + i);
				String uri = (String) headers.get("Uri" + i);
				if (text == null || uri == null)
				{
					break;
				}
				String typeString = (String) headers.get("Type" + i);
				int type = AppController.parseInt(
						typeString, -1);
				// Any type at or below zero or above Command.ITEM falls back to Command.ITEM.
				if (type <= 0 || type > Command.ITEM)
				{
					type = Command.ITEM;
				}
				String priorityString = (String) headers
						.get("Priority" + i);
				int priority = AppController.parseInt(
						priorityString, 0);
				ExtendedCommand cmd = new ExtendedCommand(null, type, priority,
						uri, (String) headers.get("Target" + i), text);
				// Each load adds its commands to those already held in the list.
				addCommand(cmd);
			}

			setTitle((String) headers.get("Title"));

			try
			{
				// If decoding fails the exception is swallowed and the previous background, or
				// none, stays.
				backgroundImage = Image.createImage(in);
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void onShow()
	{
	}

	public final void onHide()
	{
	}

	protected final void keyPressed(int keyCode)
	{
		// Digits 1 to 9 pick entries directly while the menu is open, so KEY_NUM1 maps to index 0.
		// A digit beyond the list falls through to game-action handling.
		if (menuOpen && keyCode >= Canvas.KEY_NUM1
				&& keyCode <= Canvas.KEY_NUM9)
		{
			int index = keyCode - Canvas.KEY_NUM1;
			if (index >= 0 && index < commands.size())
			{
				activateCommand(index);
				return;
			}
		}

		int action = getGameAction(keyCode);

		switch (action)
		{
		case Canvas.FIRE:
			activateCommand(selectedIndex);
			break;
		case Canvas.DOWN:
			// With an empty list, DOWN leaves selectedIndex at -1, and the next UP resets it to 0.
			++selectedIndex;
			if (selectedIndex >= commands.size())
			{
				selectedIndex = commands.size() - 1;
			}
			repaint();
			break;
		case Canvas.UP:
			--selectedIndex;
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
			}
			repaint();
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			break;
		default:
			// Any key that is neither a game action nor a digit toggles the menu; digits that
			// reach this point do nothing.
			switch (keyCode)
			{
			// keycode 48 to 57 ranges from digit 0 to 9
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				break;
			default:
				menuOpen = !menuOpen;
				repaint();
			}
		}
	}

	protected final void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		Font f = g.getFont();
		int height = f.getHeight();

		// Bar height is the font height plus 6, which leaves 3 pixels above and below the text.
		height += 6;
		g.setColor(0);
		g.fillRect(0, 0, w, h);

		if (backgroundImage != null)
		{
			// Half the difference centers the image and goes negative when the image is larger
			// than the screen, so the overflow is clipped evenly.
			int x = w - backgroundImage.getWidth();
			int y = h - backgroundImage.getHeight();
			g.drawImage(backgroundImage, x / 2, y / 2, Graphics.LEFT
					| Graphics.TOP);
		}

		if (title != null)
		{
			int titleWidth = f.stringWidth(title);

			g.setColor(0x333333);
			g.fillRect(0, 0, w, height);
			g.setColor(0xFFFFFF);
			g.drawString(title, (w - titleWidth) / 2, 3, Graphics.LEFT
					| Graphics.TOP);
		}

		if (menuOpen)
		{
			int maxWidth = 0;
			height = f.getHeight();

			height += 6;
			for (int i = 0; i < commands.size(); i++)
			{
				ExtendedCommand command = (ExtendedCommand) commands
						.elementAt(i);
				String commandText = ((i + 1) + ".  " + command.getLabel());
				int strWidth = f.stringWidth(commandText);
				if (strWidth > maxWidth)
				{
					maxWidth = strWidth;
				}
			}

			// Stacks rows upward from the bottom edge: 4 commands with 20-pixel rows start at h -
			// 80.
			int y = h - commands.size() * height;
			for (int i = 0; i < commands.size(); i++)
			{
				ExtendedCommand command = (ExtendedCommand) commands
						.elementAt(i);
				String commandText = ((i + 1) + ".  " + command.getLabel());
				if (selectedIndex == i)
				{
					g.setColor(0xDDDDDD);
				}
				else
				{
					g.setColor(0xFFFFFF);
				}
				// Row width is the widest label plus 10, giving the 5-pixel text inset a matching
				// right margin.
				g.fillRect(0, y, maxWidth + 10, height);
				if (selectedIndex == i)
				{
					g.setColor(0xFF0000);
				}
				else
				{
					g.setColor(0x888888);
				}
				// Uses height - 1 so the border stays inside the row and does not overlap the next
				// one.
				g.drawRect(0, y, maxWidth + 10, height - 1);
				if (selectedIndex == i)
				{
					g.setColor(0x000000);
				}
				else
				{
					g.setColor(0x000000);
				}
				g.drawString(commandText, 5, y + 3, Graphics.LEFT
						| Graphics.TOP);

				y += height;
			}
		}
		else
		{
			// With the menu closed, only a "Menu" tab with a slanted edge is drawn over a black
			// strip at the bottom.
			g.setColor(0);
			g.fillRect(0, h - height, w, height);

			String menuText = "Menu";
			int strWidth = f.stringWidth(menuText);
			g.setColor(0x333333);
			g.fillRect(0, h - height, strWidth + 10, height);
			g.fillTriangle(strWidth + 10, h - height, strWidth + 10, h, strWidth
					+ 30, h);

			g.setColor(0xFFFFFF);
			g.drawString(menuText, 5, h - height + 3, Graphics.LEFT
					| Graphics.TOP);
		}
	}

	public final void setCommandListener(CommandListener l)
	{
		super.setCommandListener(l);
		// Kept locally because activateCommand must call the listener directly and Displayable
		// offers no getter.
		commandListener = l;
	}

	public final void setTitle(String title)
	{
		this.title = title;
		// Clears the system title so that only the title painted in paint is shown.
		super.setTitle(null);
	}
}
