/*
 * Draws the card game's graphics with static state shared by every caller: init must run first, to
 * record the screen size and allocate one image slot per card face plus one for the card back.
 * Card images load lazily on first draw. The first image that loads fixes cardWidth and
 * cardHeight, sets SolitaireGame.topMargin and may change cardStep. The message and splash helpers
 * centre their content using the recorded screen size.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardRenderer {
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Slots 0 to 51 are indexed by card rank and slot 52 holds the back; a null slot means that
     * image is not yet loaded.
     */
    private static Image[] cardImages;
    public static int cardWidth = 0;
    public static int cardHeight = 0;
    /**
     * Divisor of cardHeight in the layout check in loadCardImage, where it may be changed to 2.
     */
    public static int cardStep = 3;

    public static void init(Canvas canvas) {
        screenHeight = canvas.getHeight();
        screenWidth = canvas.getWidth();
        cardImages = new Image[53];
        // Loading the back here sets the card dimensions before any card is drawn.
        loadCardImage(52);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void fillRectColor(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawSplash(Graphics g) {
        fillBackground(g, 0xCC00);
        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int lineHeight = g.getFont().getHeight();
        // The first line sits one line height above the vertical centre, so the two lines together
        // straddle it.
        g.drawString("Spider Solitaire", screenWidth / 2, screenHeight / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString("(c) Studio 45", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawTwoLineMessage(Graphics g, String line1, String line2) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        int boxWidth = g.getFont().stringWidth(line1) + 15;
        int line2Width;
        if ((line2Width = g.getFont().stringWidth(line2) + 15) > boxWidth) {
            boxWidth = line2Width;
        }

        int lineHeight = g.getFont().getHeight();
        // Two text lines plus 18 pixels, leaving 9 pixels above the first line and 9 below the
        // second.
        int boxHeight = (lineHeight << 1) + 18;
        int boxX = (screenWidth - boxWidth) / 2;
        int boxY = (screenHeight - boxHeight) / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x000000);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        // The rectangles at insets 0, 2 and 3 give a thin outer line and a two-pixel inner line.
        g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        g.drawRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);
        g.drawString(line1, screenWidth / 2, boxY + 9, Graphics.TOP | Graphics.HCENTER);
        g.drawString(line2, screenWidth / 2, boxY + lineHeight + 9, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawMessage(Graphics g, String text) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int boxWidth = g.getFont().stringWidth(text) + 15;
        int boxHeight = g.getFont().getHeight() + 15;
        int boxX = (screenWidth - boxWidth) / 2;
        int boxY = (screenHeight - boxHeight) / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x000000);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        g.drawRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);
        g.drawString(text, screenWidth / 2, boxY + 7, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawCard(Graphics g, Card card, int x, int y) {
        int cardImageBaseIndex = card.rank;
        if(!card.faceUp) {
            cardImageBaseIndex = 52;
        }
        if (cardImages[cardImageBaseIndex] == null) {
            loadCardImage(cardImageBaseIndex);
        }

        g.setColor(0x000000);
        // The outline is two pixels larger than the image, so it leaves a one-pixel frame around
        // the image drawn at x + 1, y + 1.
        g.drawRect(x, y, cardWidth + 1, cardHeight + 1);
        g.drawImage(cardImages[cardImageBaseIndex], x + 1, y + 1,
            Graphics.TOP | Graphics.LEFT);
    }

    public static void drawBackCard(Graphics g, int index, int backDeckX, int y) {
        if (cardImages[52] == null) {
            loadCardImage(52);
        }
        g.setColor(0x000000);
        g.drawRect(backDeckX, y, cardWidth + 1, cardHeight + 1);
        g.drawImage(cardImages[52], backDeckX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawHighlightedCard(Graphics g, Card card, int x, int y, int color) {
        int cardImageBaseIndex = card.rank;
        if(!card.faceUp) {
            cardImageBaseIndex = 52;
        }
        if (cardImages[cardImageBaseIndex] == null) {
            loadCardImage(cardImageBaseIndex);
        }
        g.setColor(color);
        g.drawRect(x, y, cardWidth + 1, cardHeight + 1);
        g.drawImage(cardImages[cardImageBaseIndex], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        // The inner rectangle lies on the image's outer pixels, so with the outline the frame is
        // two pixels wide in the given color.
        g.drawRect(x + 1, y + 1, cardWidth - 1, cardHeight - 1);
    }

    // Image 52 is the card back, stored as "00.png".
    private static void loadCardImage(int cardImageBaseIndex) {
        try {
            String fileName = null;
            // Resource names are the index plus one, padded to two digits: index 0 gives "01" and
            // index 9 gives "10".
            if (cardImageBaseIndex + 1 < 10) {
                fileName = "0" + (cardImageBaseIndex + 1);
            } else {
                fileName = (cardImageBaseIndex + 1) + "";
            }

            if (cardImageBaseIndex == 52) {
                fileName = "00";
            }

            cardImages[cardImageBaseIndex] = Image.createImage("/" + fileName + ".png");
        } catch (IOException ioexception) {
        }
        // This runs only until the first image has fixed both dimensions; later loads keep them.
        if(cardHeight == 0 || cardWidth == 0) {
            cardHeight = cardImages[cardImageBaseIndex].getHeight();
            cardWidth = cardImages[cardImageBaseIndex].getWidth();

            SolitaireGame.topMargin = cardHeight + 3;
            int drawingHeight = screenHeight - SolitaireGame.topMargin;
            // For example, a 320-pixel screen and 60-pixel cards give topMargin 63, drawingHeight
            // 257 and 257 / (60 / 3) = 12, so cardStep stays 3. With 15-pixel cards, 302 / 5 = 60,
            // so cardStep becomes 2.
            int drawnCellHeight = drawingHeight / (cardHeight / cardStep);
            if (drawnCellHeight >= 35) {
                cardStep = 2;
            } else if(drawnCellHeight > 25){
                cardStep = 3;
            }
        }
    }
}
