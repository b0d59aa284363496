import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the game menu and handles user input.
 */
public final class MenuScreen extends Canvas {
    /**
     * Font for the user line above the menu.
     */
	private final Font menuFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
     * Font for menu item titles.
     */
	private final Font titleFont;
	
	/**
	 * Height of a single menu item.
	 */
	private final int itemHeight;
	
	/**
	 * Height of the title font.
	 */
	private final int titleHeight;
	
	/**
	 * Background color for the menu.
	 */
	private final int backgroundColor;
	
	/**
	 * Text color for the menu.
	 */
	private final int fontColor;
	
	/**
	 * Selected-item text color for the menu.
	 */
	private final int selectFontColor;
	
	/**
	 * Selected-item background color for the menu.
	 */
	private final int selectBackgroundColor;
	
	/**
	 * Selected-item border color for the menu.
	 */
	private final int selectBorderColor;
	
	/**
	 * Border color for the title/header.
	 */
	private final int titleBorderColor;
	
	/**
	 * Background color for the title/header.
	 */
	private final int titleBackgroundColor;
	
	/**
	 * Text color for the title/header.
	 */
	private final int titleFontColor;
	
	/**
	 * Flag specifying whether the logged-in user's name will be displayed.
	 */
	private final boolean showUser;
	
	/**
	 * Flag specifying whether the logo image will be centered horizontally.
	 */
	private final boolean centerLogo;
	
	/**
	 * Index of user-selected menu item.
	 */
	private int selectedIndex;
	
	/**
	 * Vertical pixels to offset the menu from its top.
	 */
	private int scrollOffset;
	
	/**
     * Set of menu commands.
     */
	private final ExtendedCommand[] items;
	
	private Image logoImage;
	
	private Image iconImage;
	
	/**
	 * Stays 0 when the icon strip is missing; the layout then uses the font height alone.
	 */
	private int iconSize;
	
	private Image titleBarImage;
	
	private Image menuImage;
	
	/**
	 * If any errors occur or the file simply does
	 * not exist, null will be returned.
	 * @param path path to the file, starting with '/'
	 * @return <b>Image</b>
	 */
	private static Image loadImage(String path) {
		// Any failure, a missing file included, returns null, so the logo and icons are optional
		// and callers check for null.
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Constructor.
	 * Reads the menu settings from the application properties.
	 * @param controller controller for this application
	 * @param menuItems menu items to display
	 */
	public MenuScreen(AppController controller, ExtendedCommand[] menuItems) {
		MIDlet midlet;
		
		// The title must be set for getTitleBar to draw anything; a null title means no bar.
		setTitle(Texts.gameMenuTitle);
		setFullScreenMode(true);
		
		midlet = controller.getMidlet();
		this.controller = controller;
		items = menuItems;
		titleFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_LARGE);
		titleHeight = titleFont.getHeight();
		// Each colour comes from an application property, with the second argument passed as the
		// fallback.
		titleBackgroundColor = AppController.parseInt(
			midlet.getAppProperty("MenuTitleBackgroundColor"), 0x282828);
		titleBorderColor = AppController.parseInt(
			midlet.getAppProperty("MenuTitleBorderColor"), 0x3B3B3B);
		titleFontColor = AppController.parseInt(
			midlet.getAppProperty("MenuTitleFontColor"), 0xFF9905);
		backgroundColor = AppController.parseInt(
			midlet.getAppProperty("MenuBackgroundColor"), 0x000000);
		fontColor = AppController.parseInt(
			midlet.getAppProperty("MenuFontColor"), 0x499BD5);
		selectFontColor = AppController.parseInt(
			midlet.getAppProperty("MenuSelectFontColor"), 0x499BD5);
		selectBackgroundColor = AppController.parseInt(
			midlet.getAppProperty("MenuSelectBackgroundColor"), 0x0E283A);
		selectBorderColor = AppController.parseInt(
			midlet.getAppProperty("MenuSelectBorderColor"), 0x323232);
		showUser = AppController.parseBoolean(
			midlet.getAppProperty("MenuShowUser"), true);
		centerLogo = AppController.parseBoolean(
			midlet.getAppProperty("MenuCenterLogo"), true);
		
		logoImage = loadImage("/hovr/hovr.png");
		iconImage = loadImage("/hovr/icon.png");
		
		if (iconImage != null) {
			iconSize = iconImage.getHeight();
		}
		
		// Taller of the title font and the icon, plus 2 pixels above and below. Example: font 20,
		// icon 16 gives 24.
		itemHeight = 2 + 2 + (titleHeight > iconSize ? titleHeight : iconSize);
	}
	
	/**
	 * Draw icon from image strip for menu item.
	 * Expects square icons placed side by side,
	 * each as wide as the strip is high.
	 * 
	 * Icons:
	 * 0 = Title
	 * 1 = Start
	 * 2 = Login
	 * 3 = Other commands
	 * 4 = Help
	 * 5 = Community
	 * 6 = Exit
	 * 
	 * Does nothing if the icon strip is not available.
	 * @param g graphics context
	 * @param icon icon ID
	 * @param x X-coordinate to draw
	 * @param y Y-coordinate to draw
	 */
	private void drawIcon(Graphics g, int icon, int x, int y) {
		int clipX, clipY, clipWidth, clipHeight;
		
		if (iconImage != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			
			g.setClip(x, y, iconSize, iconSize);
			// Shifting the strip left by icon * iconSize puts that icon in the clipped square. The
			// old clip is restored so paint's title-bar clip survives.
			g.drawImage(iconImage, x - icon * iconSize, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	/**
	 * Paint the control list to a cached image.
	 * Metrics (fonts etc...) should be initiated beforehand.
	 * This image is re-created when the screen width changes.
	 * @return <b>Image</b>
	 */
	private Image getMenuImage() {
		Graphics g;
		int width, i;
		
		width = getWidth();
		
		// Rebuilt only when the width changes. Every item is drawn unselected here; paint draws
		// the selected one on top.
		if (menuImage == null || menuImage.getWidth() != width) {
			menuImage = Image.createImage(width, items.length * itemHeight);
			g = menuImage.getGraphics();
			g.setFont(titleFont);
			
			for (i = 0; i < items.length; ++i) {
				drawMenuItem(items[i], g, width, i, 0, backgroundColor, backgroundColor, fontColor);
			}
		}
		
		return menuImage;
	}
	
	/**
	 * Draw an item onto a graphics context.
	 * @param command Command.
	 * @param g Graphics context.
	 * @param itemWidth Width of background rectangle to draw.
	 * @param index Index of the item in the menu.
	 * @param offset Offset y to start drawing from.
	 * @param fill Color to fill rectangle.
	 * @param border Color of rectangle outline.
	 * @param fontColor Color to draw text.
	 */
	private void drawMenuItem(ExtendedCommand command, Graphics g, int itemWidth, int index, int offset, int fill, int border, int fontColor) {
		int y;
		String detail;
		
		// offset is the menu's top in paint and 0 inside the cached image.
		y = offset + index * itemHeight;
		
		g.setColor(fill);
		g.fillRect(0, y, itemWidth, itemHeight);
		g.setColor(border);
		// The outline covers itemHeight + 1 rows, so its bottom edge is overwritten by the next
		// item's fill.
		g.drawRect(0, y, itemWidth, itemHeight);
		
		detail = command.getDetail();
		
		if ("cmd:start".equals(detail)) {
			drawIcon(g, 1, 5, y + (itemHeight - iconSize) / 2);
		} else if ("cmd:login".equals(detail)) {
			drawIcon(g, 2, 5, y + (itemHeight - iconSize) / 2);
		} else if ("cmd:exit".equals(detail)) {
			drawIcon(g, 6, 5, y + (itemHeight - iconSize) / 2);
		} else if ("cmd:help".equals(detail)) {
			drawIcon(g, 4, 5, y + (itemHeight - iconSize) / 2);
		} else if ("cmd:community".equals(detail)) {
			drawIcon(g, 5, 5, y + (itemHeight - iconSize) / 2);
		} else {
			drawIcon(g, 3, 5, y + (itemHeight - iconSize) / 2);
		}
		
		g.setColor(fontColor);
		g.drawString(command.getLabel(), 10 + iconSize, y + (itemHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draw title graphic in the title space.
	 * Fills graphic as long as fonts and metrics are set.
	 * @return <b>Image</b>
	 */
	private Image getTitleBar() {
		Graphics g;
		Image img;
		int width, height;
		
		if (getTitle() == null) {
			return null;
		}
		
		width = getWidth();
		
		if (titleBarImage == null || titleBarImage.getWidth() != width) {
			// 3 pixels of padding above and below the taller of the icon and the title font.
			height = 3 + 3 + (iconSize > titleFont.getHeight() ? iconSize : titleFont.getHeight());
			
			img = Image.createImage(width, height);
			g = img.getGraphics();
			g.setColor(titleBackgroundColor);
			g.fillRect(0, 0, width, height);
			g.setColor(titleBorderColor);
			g.drawLine(0, height - 1, width, height - 1);
			drawIcon(g, 0, 4, 3);
			g.setFont(titleFont);
			g.setColor(titleFontColor);
			g.drawString(getTitle(), 8 + iconSize, (height - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			titleBarImage = img;
		}
		
		return titleBarImage;
	}
	
	/**
     * Paint the game menu.
     * @param g Graphics context
     */
	protected final void paint(Graphics g) {
		Image img;
		int width, height, y;
		String text;
		width = getWidth();
		height = getHeight();
		y = 0;
		
		img = null;
		
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if ((img = getTitleBar()) != null) {
			g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
			y += img.getHeight();
			// The clip keeps scrolled content from drawing over the title bar.
			g.setClip(0, img.getHeight(), width, getHeight() - img.getHeight());
		}
		
		// scrollOffset is never above 0, so scrolling moves the user line, logo and menu upward.
		g.translate(0, scrollOffset);
		
		if (showUser) {
			String[] userInfo;
			userInfo = RecordStorage.readUserInfo();
			
			// A name is shown only when the stored info has exactly three fields; the first is the
			// name.
			if (userInfo != null && userInfo.length == 3) {
				text = userInfo[0];
			} else {
				text = null;
			}
			
			g.setColor(fontColor);
			g.setFont(menuFont);
						
			if (text == null) {
				text = "Unregistered";
			} else {
				text = "Welcome " + text;
			}
			
			g.drawString(text, width - menuFont.stringWidth(text) - 5, y, Graphics.TOP | Graphics.LEFT);
			y += menuFont.getHeight();
		}
		
		if ((img = logoImage) != null) {
			g.drawImage(img, centerLogo ? (width - img.getWidth()) / 2 : 5, y, Graphics.TOP | Graphics.LEFT);
			y += img.getHeight();
		}
		
		if ((img = getMenuImage()) != null) {
			g.drawImage(img, 0, y, Graphics.TOP | Graphics.LEFT);
			g.setFont(titleFont);
			// Drawn at the same place as in the cached image, covering the unselected copy.
			drawMenuItem(items[selectedIndex], g, width, selectedIndex, y, selectBackgroundColor, selectBorderColor, selectFontColor);
			height = img.getHeight();
		}
	}
	
	/**
     * Handle key actions.
     * @param keyCode Code of the user-pressed key
     */
	protected final void keyPressed(int keyCode) {
		// Game actions are checked first; number keys are used only when the key maps to none of
		// these.
		switch (getGameAction(keyCode)) {
		case UP:
		case LEFT:
			selectPrevious();
			return;
		case DOWN:
		case RIGHT:
			selectNext();
			return;
		case FIRE:
			activateSelected();
			return;
		}
		
		switch (keyCode) {
		case KEY_NUM2:
			selectPrevious();
			return;
		case KEY_NUM5:
			activateSelected();
			break;
		case KEY_NUM8:
			selectNext();
			return;
		}
	}
	
	/**
	 * Calls back to listener with the selected command.
	 */
	private final void activateSelected() {
		ExtendedCommand selectedCommand;
		selectedCommand = items[selectedIndex];
		
		if (items != null) {
			controller.onCommand(selectedCommand);
		}
	}
	
	/**
	 * Select next menu item.
	 */
	private final void selectNext() {
		// Nothing happens at the last item. If the next item is off screen, the menu scrolls by
		// one item and the selection stays, moving on a later press.
		if (selectedIndex + 1 < items.length) {
			if (isItemVisible(selectedIndex + 1)) {
				++selectedIndex;
			} else {
				scrollOffset -= itemHeight;
			}
			
			repaint();
		}
	}
	
	/**
	 * Select previous menu item.
	 */
	private final void selectPrevious() {
		// At the first item, or when the previous item is hidden, the menu scrolls back toward the
		// top, stopping at offset 0.
		if (selectedIndex - 1 >= 0) {
			if (isItemVisible(selectedIndex - 1)) {
				--selectedIndex;
			} else {
				scrollOffset += itemHeight;
				
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
			}
		} else {
			scrollOffset += itemHeight;
			
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
		}
		
		repaint();
	}
	
	/**
	 * Return true if the given index is visible.
	 * @param index int
	 * @return <b>boolean</b>
	 */
	private boolean isItemVisible(int index) {
		int offset, y;
		Image img;
		
		offset = scrollOffset;
		y = offset + menuFont.getHeight();
		
		if ((img = getTitleBar()) != null) {
			y += img.getHeight();
		}
		
		if (logoImage != null) {
			y += logoImage.getHeight();
		}
		
		y += index * itemHeight;
		
		// An item counts as visible only if it starts at least one item height from the top and
		// leaves two item heights below it. Example: screen 320, itemHeight 24: y must lie in
		// 24..272.
		if (y < itemHeight) {
			return false;
		}
		
		if (y + (itemHeight << 1) > getHeight()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Called by VM to notify us that we are
	 * now in a visible area.
	 */
	protected final void showNotify() {
		// Full-screen mode is set again each time the canvas is shown.
		setFullScreenMode(true);
	}
	
	/**
     * Application controller for this game.
     */
    private final AppController controller;
}
