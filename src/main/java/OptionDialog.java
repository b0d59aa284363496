/*
 * Holds a choice among option strings, painted onto a caller's canvas and driven by its key
 * actions. The two-argument-font constructor builds a titled dialog that fills the whole area. The
 * other builds a list mode that draws only the centred option box over what is already there.
 * handleKey moves the highlighted index and hands it to SpiderCanvas.onMenuSelect on FIRE.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionDialog {
	/**
	 * Set only by the list constructor; it selects which branch paint takes.
	 */
	private boolean isList = false;
	/**
	 * Width and height of the area that paint centres the box in.
	 */
	private int width;
	private int height;
	private String title;
	private String[] options;
	private int selectedIndex = 0;
	private int backgroundColor;
	private int textColor;
	private int boxBackgroundColor;
	private int highlightColor;
	private int boxBorderColor;
	private Font font;
	private Font titleFont;
	
	OptionDialog(String[] options, String title, Font optFont, Font titleFont, int width, int height) {
		this.options = options;
		this.title = title;
		this.font = optFont;
		this.titleFont = titleFont;
		this.width = width;
		this.height = height;
	}
	
	OptionDialog(String[] options, Font optFont, int width, int height) {
		isList = true;
		this.options = options;
		this.font = optFont;
		this.width = width;
		this.height = height;
	}
	
	// Text is always drawn in black; the second argument is not used.
	final void setColors(int background, int borderColor, int boxColor, int highlightColor, int boxBorderColor) {
		backgroundColor = background;
		this.textColor = 0;
		boxBackgroundColor = boxColor;
		this.highlightColor = highlightColor;
		this.boxBorderColor = boxBorderColor;
	}
	
	public final void paint(Graphics g) {
		int startY, optionHeight, boxHeight, boxWidth, i;
		
		if (isList) {
			g.setColor(textColor); 
			g.setFont(font);
			optionHeight = font.getHeight();
			boxHeight = optionHeight * options.length;
			// The box is centred vertically: a height of 200 with four 15-pixel options gives
			// boxHeight 60 and startY 70.
			startY = (height - boxHeight) / 2;
			boxWidth = 0;
			
			for (i = 0; i < options.length; i++) {
				int textWidth;
				textWidth = g.getFont().stringWidth(options[i]);
				
				if (textWidth > boxWidth) {
					boxWidth = textWidth;
				}
			}
			
			// Adds 15 pixels on each side of the widest option. The fill starts 4 pixels above
			// startY and is 8 taller, leaving a 4-pixel margin above and below the rows.
			boxWidth += 30;
			g.setColor(boxBackgroundColor);
			g.fillRect((width - boxWidth) / 2, startY - 4, boxWidth, boxHeight + 8);
			g.setColor(boxBorderColor);
			g.drawRect((width - boxWidth) / 2, startY - 4, boxWidth, boxHeight + 8);
			g.drawRect(1 + (width - boxWidth) / 2, 1 + (startY - 4), boxWidth - 2, boxHeight + 6);
			g.setColor(highlightColor);
			// The highlight spans the selected row, inset 4 pixels on each side.
			g.fillRect((width - (boxWidth - 8)) / 2, startY + selectedIndex * optionHeight, boxWidth - 8, optionHeight);
			g.setColor(textColor); 
			
			for (i = 0; i < options.length; i++) {
				g.drawString(options[i], width / 2, startY, Graphics.TOP | Graphics.HCENTER);
				startY += optionHeight;
			}
		} else {
			int titleHeight;
			
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
			g.setColor(textColor); 
			g.setFont(titleFont);
			g.drawString(title, width / 2, 5, Graphics.TOP | Graphics.HCENTER);
			titleHeight = titleFont.getHeight();
			titleHeight += 5; 
			g.setFont(font);
			optionHeight = font.getHeight();
			boxHeight = optionHeight * options.length;
			startY = height - boxHeight;
			// The box is centred in the space below the title: height 200, boxHeight 60 and
			// titleHeight 20 give 140, then 140 - 120 / 2 = 80.
			startY -= (startY - titleHeight) / 2;
			boxWidth = 0;
			
			for (i = 0; i < options.length; i++) {
				int textWidth;
				textWidth = font.stringWidth(options[i]);
				
				if (textWidth > boxWidth) {
					boxWidth = textWidth;
				}
			}
			
			boxWidth += 30;
			g.setColor(boxBackgroundColor);
			g.fillRect((width - boxWidth) / 2, startY - 4, boxWidth, boxHeight + 8);
			g.setColor(boxBorderColor);
			g.drawRect((width - boxWidth) / 2, startY - 4, boxWidth, boxHeight + 8);
			g.drawRect(1 + (width - boxWidth) / 2, 1 + (startY - 4), boxWidth - 2, boxHeight + 6);
			g.setColor(highlightColor);
			// In this mode the highlight is inset 5 pixels on each side.
			g.fillRect((width - (boxWidth - 10)) / 2, startY + selectedIndex * optionHeight, boxWidth - 10, optionHeight);
			g.setColor(textColor); 
			
			for (i = 0; i < options.length; i++) {
				g.drawString(options[i], width / 2, startY, Graphics.TOP | Graphics.HCENTER);
				startY += optionHeight;
			}
		}
	}
	
	public final void handleKey(Canvas canvas, int action) {
		switch (action) {
		case SpiderCanvas.UP:
			// Adding options.length keeps the operand non-negative, so UP from the first of 3
			// options gives (0 + 3 - 1) % 3 = 2.
			selectedIndex = (selectedIndex + options.length - 1) % options.length;
			canvas.repaint();
			break;
		case SpiderCanvas.DOWN:
			// DOWN from the last of 3 options wraps to 0: (2 + 3 + 1) % 3 = 0.
			selectedIndex = (selectedIndex + options.length + 1) % options.length;
			canvas.repaint();
			break;
		case SpiderCanvas.FIRE:
			((SpiderCanvas)canvas).onMenuSelect(selectedIndex);
			canvas.repaint();
			break;
		}
	}
}
