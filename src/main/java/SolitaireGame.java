/*
 * Plays a two-deck solitaire with ten columns, a stock dealt ten cards at a time, and eight
 * foundation slots that receive complete same-suit runs. dealDeck builds and shuffles the layout
 * from a seed. handleCommand turns key commands into selection moves, pick-ups, drops, deals and
 * scrolling, then checks for a win, and paint draws whatever the shared column, stock, held-card
 * and foundation state holds. serialize and deserialize use two formats: one with held cards for
 * the single-level undo, and one with type, time and seed for saving. newGame or restore must run
 * before paint or handleCommand, since they fill the table.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SolitaireGame
{
    /**
     * Outline colour for the selection box and the held cards, passed straight to
     * Graphics.setColor.
     */
    private int color = 255;

    /**
     * Height of the top strip where stock backs and foundations are drawn; columns start below it,
     * and scrolling is measured from it.
     */
    public static int topMargin = 0;

    private int width;
    private int height;

    private int currentColumn;

    public boolean paused;

    private long nowSeconds;

    private long startSeconds;

    private long elapsedSeconds;

    public int type;

    private int scrollOffset = 0;

    private Card[] foundations = new Card[8];

    /**
     * Ten columns with room for 100 cards each; only the first columnSizes[i] entries of column i
     * are live, and entries past that may still hold old cards.
     */
    private Card[][] columns = new Card[10][100];

    /**
     * Cards lifted out of a column, bottom card first; while non-null they are not counted in
     * columnSizes, and heldFromColumn names the column they came from.
     */
    private Card[] heldCards = null;

    private int[] columnSizes = new int[10];

    private int heldFromColumn;

    /**
     * Number of cards, counted from the top of the current column, that the selection box covers;
     * most moves reset it to 1.
     */
    private int selectedCount;

    public int gameSeed;

    /**
     * Single undo snapshot in the in-memory serialize format; undo swaps it with the current
     * state, so a second undo redoes.
     */
    private byte[] savedState;

    private Vector stock = new Vector();

    /**
     * Set when a deal is refused because a column is empty; paint then shows only a message, and
     * the next command just clears it.
     */
    private boolean dealBlocked;

    SolitaireGame(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    // Layout: stock cards, foundations, column cards; bytes 123..131 hold either
    // the held cards (in memory) or the game type, elapsed time and seed.
    public final byte[] serialize(boolean inMemory)
    {
        // With all 104 cards in the stock and columns, the card section takes 1 + 104 + 8 + 10 =
        // 123 bytes and ends exactly where the trailer begins; completed runs and held cards only
        // shorten it.
        byte[] b = new byte[132];

        int idx = 0;

        b[idx++] = (byte) stock.size();

        for(int i = 0; i < stock.size(); i++)
        {
            Card card = (Card) stock.elementAt(i);

            b[idx++] = card.toByte();
        }

        for(int i = 0; i < 8; i++)
        {
            if(foundations[i] == null)
            {
                b[idx++] = 0;
            }
            else
            {
                // Stored one higher so that 0 can mark an empty foundation slot; deserialize
                // subtracts the 1 again.
                b[idx++] = (byte) (foundations[i].toByte() + 1);
            }
        }

        for(int i = 0; i < 10; i++)
        {
            b[idx++] = (byte) columnSizes[i];

            for(int ii = 0; ii < columnSizes[i]; ii++)
            {
                b[idx++] = columns[i][ii].toByte();
            }
        }

        if(inMemory)
        {
            if(heldCards != null)
            {
                b[123] = (byte) heldCards.length;
                // Only the first held card's rank is kept, and deserialize rebuilds the others
                // from it.
                b[124] = (byte) heldCards[0].rank;
                b[125] = (byte) heldFromColumn;
            }
            else
            {
                b[123] = 0;
            }
        }
        else
        {
            b[123] = (byte) type;

            // Folds the time since startSeconds into elapsedSeconds so that the saved total
            // includes the current session.
            updateElapsed();

            // Elapsed time at 124 and the seed at 128 get four bytes each, filling the 132-byte
            // array.
            HighScores.writeInt(b, 124, (int) elapsedSeconds);

            HighScores.writeInt(b, 128, gameSeed);
        }

        return b;
    }


    /**
     * Reads the same sections in the same order that serialize writes them. The inMemory flag must
     * match the one used when writing, because bytes 123 to 131 mean different things in the two
     * formats.
     */
    private void deserialize(byte[] b, boolean inMemory)
    {
        int idx = 0;

        int stockSize = b[idx++];

        // Every card is rebuilt as a new Card object from its byte, so no Card objects are shared
        // with the previous table.
        stock.removeAllElements();

        for(int i = 0; i < stockSize; i++)
        {
            Card newCard = new Card();

            newCard.setFromByte(b[idx++]);

            stock.addElement(newCard);
        }

        for(int k = 0; k < 8; k++)
        {
            if(b[idx] == 0)
            {
                foundations[k] = null;
            }
            else
            {
                foundations[k] = new Card();

                foundations[k].setFromByte((byte) (b[idx] - 1));
            }

            idx++;
        }

        for(int k = 0; k < 10; k++)
        {
            columnSizes[k] = b[idx++];

            for(int i = 0; i < columnSizes[k]; i++)
            {
                columns[k][i] = new Card();

                columns[k][i].setFromByte(b[idx++]);
            }
        }

        if(inMemory)
        {
            int count = b[123];

            if(count == 0)
            {
                heldCards = null;
            }
            else
            {
                heldCards = new Card[count];

                int rank = b[124];

                for(int i = 0; i < count; i++)
                {
                    // Each following held card is the previous rank value plus 4, wrapping at 52,
                    // which keeps rank % 4 and so the suit unchanged; e.g. 8, then 12, then 16.
                    heldCards[i] = new Card(rank);

                    rank = (rank + 4) % 52;
                }

                heldFromColumn = b[125];
            }
        }
        else
        {
            type = b[123];

            elapsedSeconds = HighScores.readInt(b, 124);

            gameSeed = HighScores.readInt(b, 128);
        }
    }

    public final long getElapsedSeconds()
    {
        // A zero total, as right after a deal, is reported as -1 so callers can tell that no time
        // was recorded.
        if(elapsedSeconds <= 0L)
        {
            return -1L;
        }

        return elapsedSeconds;
    }

    /**
     * Clears the columns, builds a 104-card deck for the current type, shuffles it from the given
     * seed and deals the opening layout, so type must be set before this runs.
     */
    private void dealDeck(int seedIn)
    {
        int[] deck = new int[104];

        for(int i = 0; i < 10; i++)
        {
            columnSizes[i] = 0;
        }

        for(int i = 0; i < 104; i++)
        {
            if(type == 0)
            {
                // A card value is the rank index times four plus the suit, which is why rank % 4
                // is used as the suit elsewhere; type 0 uses suit 0 only.
                deck[i] = (i % 13 << 2) + 0;
            }

            if(type == 1)
            {
                // Type 1 splits each block of 26 into two suits; e.g. i = 20 gives suit 1 and rank
                // index 7, so the value is 29.
                int suit = (i % 26) / 13;

                deck[i] = (i % 13 << 2) + suit;
            }

            if(type == 2)
            {
                // Type 2 uses all 52 values twice.
                deck[i] = i % 52;
            }
        }

        int seed;

        if(seedIn < 0)
        {
            // The seed is made non-negative and reduced below one billion, and that value is kept
            // in gameSeed so that restart can replay the same shuffle.
            seedIn = -seedIn;
        }

        gameSeed = seed = seedIn % 1000000000;

        Random rnd = new Random(seed);

        stock.removeAllElements();

        for(int i = 0; i < 104; i++)
        {
            // nextInt may be negative, so the remainder lies in -103..103 and is flipped into
            // 0..103; each position is swapped with a random position anywhere in the deck.
            int idx = rnd.nextInt() % 104;

            if(idx < 0)
            {
                idx = -idx;
            }

            int tmp = deck[idx];

            deck[idx] = deck[i];

            deck[i] = tmp;
        }

        for(int i = 0; i < 104; i++)
        {
            stock.addElement(new Card(deck[i], false));
        }

        for(int i = 0; i < 8; i++)
        {
            foundations[i] = null;
        }

        // 54 cards dealt round-robin; the last ten are face up
        for(int i = 0; i < 54; i++)
        {
            boolean faceUp = i >= 44;

            // Columns 0 to 3 receive six cards and columns 4 to 9 receive five. Values of i from
            // 44 to 53 hit every column exactly once as its last card, so each column ends with
            // one face-up card, and 50 cards stay in the stock for five deals.
            addCard(i % 10, takeFromStock(), faceUp);
        }

        currentColumn = 0;
        scrollOffset = 0;
        heldFromColumn = -1;
        heldCards = null;
        savedState = null;
        selectedCount = 1;
        // The clock restarts at the deal; elapsedSeconds collects time only when updateElapsed
        // runs.
        startSeconds = System.currentTimeMillis() / 1000L;
        elapsedSeconds = 0L;
        dealBlocked = false;
    }

    public final void newGame(SpiderCanvas spider, int t, int seed)
    {
        // type is set before dealing because dealDeck builds the deck from it.
        type = t;

        dealDeck(seed);

        paused = false;

        spider.state = 1;

        spider.repaint();
    }

    public final void restore(byte[] b)
    {
        // Uses the saving format, which carries type, elapsed time and seed but leaves heldCards
        // and savedState untouched. The clock restarts from now, so a later updateElapsed adds
        // only the time since this point to the loaded total.
        deserialize(b, false);

        selectedCount = 1;

        startSeconds = System.currentTimeMillis() / 1000L;
    }

    private void updateElapsed()
    {
        nowSeconds = System.currentTimeMillis() / 1000L;

        elapsedSeconds += nowSeconds - startSeconds;
    }

    public final void paint(Graphics g)
    {
        // While a deal is refused, only the message is drawn, and the table is not shown.
        if(dealBlocked)
        {
            CardRenderer.drawTwoLineMessage(g, "Cannot deal while", "there are empty slots");

            return;
        }

        CardRenderer.fillRectColor(g, 52224, 0, 0, width, height);

        for(int ii = 0; ii < 10; ii++)
        {
            for(int i = 0; i < columnSizes[ii]; i++)
            {
                int x = columnX(ii);

                int y = cardY(i);

                CardRenderer.drawCard(g, columns[ii][i], x, y);
            }
        }

        g.setColor(color);

        int x = columnX(currentColumn);

        // The top edge of the selection is the card selectedCount places from the top; it is
        // pushed down to topMargin when that card is scrolled above the header.
        int y = cardY(columnSizes[currentColumn] - selectedCount);

        if(y < topMargin)
        {
            y = topMargin;
        }

        if(heldCards == null)
        {
            // The box bottom covers the selected cards' offsets plus one card height, but lh, the
            // bottom of the column's last card, caps it.
            int rh = y + CardRenderer.cardHeight + ((selectedCount - 1) * (CardRenderer.cardHeight / CardRenderer.cardStep)) + 1;

            int lh = topMargin + CardRenderer.cardHeight + ((columnSizes[currentColumn] - 1) * (CardRenderer.cardHeight / CardRenderer.cardStep)) - scrollOffset + 1;

            if(rh > lh)
            {
                rh = lh;
            }

            g.drawRect(x, y, CardRenderer.cardWidth + 1, rh - y);

            g.drawRect(x + 1, y + 1, CardRenderer.cardWidth - 1, rh - y - 2);
        }
        else
        {
            // Held cards are drawn 5 pixels right and below the selected position, each following
            // card stepping further down.
            CardRenderer.drawHighlightedCard(g, heldCards[0], x + 5, y + 5, color);

            for(int i = 1; i < heldCards.length; i++)
            {
                CardRenderer.drawHighlightedCard(g, heldCards[i], x + 5, y + 5 + (i << 2) + (CardRenderer.cardHeight / CardRenderer.cardStep), color);
            }
        }

        // One card back is drawn for each remaining deal of ten cards.
        int cardsLeft = stock.size() / 10;

        // The header strip is repainted after the columns so that cards scrolled up under it are
        // covered before the stock and foundations are drawn.
        CardRenderer.fillRectColor(g, 52224, 0, 0, width, topMargin);

        for(int i = 0; i < cardsLeft; i++)
        {
            CardRenderer.drawBackCard(g, 52, 2 + (i * (CardRenderer.cardWidth / CardRenderer.cardStep)), 0);
        }

        for(int j = 0; j < 8; j++)
        {
            if(foundations[j] != null)
            {
                // Foundations start 2 pixels left of the centre, and each one overlaps the
                // previous by half a card width.
                CardRenderer.drawCard(g, foundations[j], width / 2 - 2 + (j * (CardRenderer.cardWidth / 2)), 0);
            }
        }
    }

    /**
     * Splits the leftover width evenly into a gap after each column; e.g. width 240 and card width
     * 20 give a gap of 4, which puts column 3 at 72. When the cards fill the width, the gap is 1.
     */
    private int columnX(int idx)
    {
        int margin = 1;

        if(CardRenderer.cardWidth * 10 < width)
        {
            margin = (width - (CardRenderer.cardWidth * 10)) / 10;
        }

        if(margin == 0)
        {
            margin = 1;
        }

        return (idx * margin) + (idx * CardRenderer.cardWidth);
    }

    /**
     * Each card sits cardHeight / cardStep below the previous one, shifted up by the scroll
     * offset.
     */
    private int cardY(int idx)
    {
        return topMargin + (idx * (CardRenderer.cardHeight / CardRenderer.cardStep)) - scrollOffset;
    }

    private void moveColumn(int dir)
    {
        // Adding 10 keeps the index positive, so moving left from column 0 wraps to column 9.
        currentColumn = (10 + currentColumn + dir) % 10;

        selectedCount = 1;

        clampScroll();
    }

    /**
     * A positive dir extends the selection by one card deeper into the column; a negative dir
     * shrinks it, stopping at 1.
     */
    private void moveSelection(int dir)
    {
        if(dir < 0)
        {
            if(selectedCount > 1)
            {
                selectedCount--;
            }
        }
        else if((selectedCount + dir <= columnSizes[currentColumn]) && (heldCards == null) && canStack(columns[currentColumn][columnSizes[currentColumn] - selectedCount - 1], columns[currentColumn][columnSizes[currentColumn] - selectedCount], true))
        {
            // Reached only when a card lies below the selection, nothing is held, and that card
            // takes the selection's bottom card in the same suit. The size check runs first, so
            // the index never drops below 0; e.g. 5 cards with 4 selected compares indices 0 and
            // 1.
            selectedCount++;
        }
        else
        {
            // In every other case the selection wraps back to the single top card.
            selectedCount = 1;
        }

        clampScroll();
    }

    // True if upper may lie on lower: both face up and lower is exactly one rank higher
    private static boolean canStack(Card lower, Card upper, boolean requireSameSuit)
    {
        if(upper == null)
        {
            return false;
        }

        if(lower == null)
        {
            // A null lower, meaning an empty column, accepts any face-up card.
            return upper.faceUp;
        }

        if(!lower.faceUp)
        {
            return false;
        }

        if(!upper.faceUp)
        {
            return false;
        }

        // The suit is rank % 4; drops made with FIRE pass false, so they accept any suit, while
        // selection growth and automatic pick-up pass true.
        if(requireSameSuit && upper.rank % 4 != lower.rank % 4)
        {
            return false;
        }

        if(lower.getRank() - upper.getRank() == 1)
        {
            return true;
        }

        return false;
    }

    private Card topCard(int column)
    {
        if(columnSizes[column] <= 0)
        {
            // Returns null for an empty column, which canStack treats as an empty target.
            return null;
        }

        return columns[column][columnSizes[column] - 1];
    }

    private boolean pickUp()
    {
        if(columnSizes[currentColumn] <= 0)
        {
            return false;
        }

        if(selectedCount < 1)
        {
            return false;
        }

        // A face-down top card is only turned over; the action then ends without lifting anything.
        if(!topCard(currentColumn).faceUp)
        {
            topCard(currentColumn).faceUp = true;

            return true;
        }

        // Shrinking the size first puts the lifted cards at indices size to size+count-1, and the
        // copy reads them bottom to top. The array entries stay in place but are no longer live.
        columnSizes[currentColumn] -= selectedCount;

        heldFromColumn = currentColumn;

        heldCards = new Card[selectedCount];

        for(int i = 0; i < selectedCount; i++)
        {
            heldCards[i] = columns[currentColumn][columnSizes[currentColumn] + i];
        }

        selectedCount = 1;

        return true;
    }

    public final void undo()
    {
        if(savedState == null)
        {
            return;
        }

        // The current state is captured before the snapshot is restored and then becomes the new
        // snapshot, so repeated undo toggles between two states.
        byte[] newSavedState = serialize(true);

        deserialize(savedState, true);

        savedState = newSavedState;
    }

    /**
     * With cards held, returns them face up to heldFromColumn and reports true. With nothing held,
     * it lifts the longest face-up same-suit sequence from the top of the current column and
     * reports false.
     */
    private boolean dropHeld()
    {
        if(heldCards == null)
        {
            if(columnSizes[currentColumn] <= 0)
            {
                return false;
            }

            int count = 1;

            // Walks down from the card under the top while each card is face up and takes the card
            // above it in the same suit; e.g. a column ending in a same-suit 5, 4, 3 gives a count
            // of 3.
            for(int i = columnSizes[currentColumn] - 2; (i >= 0) && (columns[currentColumn][i].faceUp) && canStack(columns[currentColumn][i], columns[currentColumn][i + 1], true); i--)
            {
                count++;
            }

            selectedCount = count;

            pickUp();

            return false;
        }

        for(int i = 0; i < heldCards.length; i++)
        {
            addCard(heldFromColumn, heldCards[i], true);
        }

        heldFromColumn = -1;

        heldCards = null;

        return true;
    }

    public final void handleCommand(Canvas canvas, int commandType)
    {
        // Any command first dismisses the refused-deal message and does nothing else.
        if(dealBlocked)
        {
            dealBlocked = false;

            canvas.repaint();

            return;
        }

        switch(commandType)
        {
           case Canvas.GAME_A:
           case Canvas.GAME_B:
                // Both game keys cancel a held move or, with nothing held, lift the top run.
                dropHeld();
                break;
           case Canvas.FIRE:
                if(heldCards == null)
                {
                    pickUp();

                    break;
                }
                else
                {
                    boolean ok = false;

                    // Drops ignore suit: any face-up card one rank lower than the target is
                    // accepted, and so is anything on an empty column.
                    if(canStack(topCard(currentColumn), heldCards[0], false))
                    {
                        ok = true;
                    }

                    // Dropping back on the source column is always allowed and simply puts the
                    // cards back.
                    if(currentColumn == heldFromColumn)
                    {
                        ok = true;
                    }

                    if(ok)
                    {
                        if(currentColumn != heldFromColumn)
                        {
                            // The snapshot is taken before the cards land, so it includes them as
                            // held cards and undo returns them to the hand. Putting cards back on
                            // their own column does not replace it.
                            savedState = serialize(true);
                        }

                        for(int i = 0; i < heldCards.length; i++)
                        {
                            addCard(currentColumn, heldCards[i], true);
                        }

                        if((currentColumn != heldFromColumn) && (columnSizes[heldFromColumn] > 0) && (!topCard(heldFromColumn).faceUp))
                        {
                            // The card uncovered in the source column is turned face up.
                            topCard(heldFromColumn).faceUp = true;
                        }

                        heldFromColumn = -1;

                        heldCards = null;
                    }

                    // A full same-suit run from king down to ace moves to a foundation
                    boolean hasRun = false;

                    // The run check runs after every FIRE made while cards were held, whether or
                    // not the drop succeeded.
                    if(columnSizes[currentColumn] != 0)
                    {
                        Card topcard = topCard(currentColumn);

                        int suit = topcard.rank % 4;

                        int rank = 1;

                        // Walks down from the top, expecting getRank values 1, 2, 3 and so on in
                        // one suit; reaching 13 means thirteen matching cards.
                        for(int i2 = columnSizes[currentColumn] - 1; i2 >= 0 && columns[currentColumn][i2].rank % 4 == suit && columns[currentColumn][i2].getRank() == rank; rank++)
                        {
                            if(rank == 13)
                            {
                                hasRun = true;

                                break;
                            }

                            i2--;
                        }
                    }

                    if(hasRun)
                    {
                        int f;

                        for(f = 0; foundations[f] != null; f++);

                        // Takes the first empty foundation slot and keeps only the suit in its
                        // card; the 13 run cards leave the column when its size shrinks by 13.
                        foundations[f] = new Card(4 + (topCard(currentColumn).rank % 4));

                        columnSizes[currentColumn] -= 13;
                    }

                    break;
                }

           case Canvas.UP:
                moveSelection(1);

                break;
           case Canvas.DOWN:
                moveSelection(-1);

                break;
           case Canvas.RIGHT:
                moveColumn(1);

                break;
           case Canvas.LEFT:
                moveColumn(-1);

                break;
           case Canvas.GAME_C:
                boolean done = true;

                // A deal needs cards in the stock and no empty column; with an empty stock, done
                // stays true, so nothing is dealt and no message appears.
                if(!stock.isEmpty())
                {
                    for(int i = 0; i < 10; i++)
                    {
                        if(columnSizes[i] == 0)
                        {
                            done = false;

                            break;
                        }
                    }

                    if(done)
                    {
                        // Held cards go back to their column first, so the deal lands on complete
                        // columns.
                        if(heldCards != null)
                        {
                            dropHeld();
                        }

                        for(int i = 0; i < 10; i++)
                        {
                            addCard(i, takeFromStock(), true);
                        }
                    }
                }

                dealBlocked = !done;

                break;
           case 223322:
                // These two codes scroll by one card height, clamped between 0 and maxScroll.
                scrollOffset -= CardRenderer.cardHeight;

                if(scrollOffset < 0)
                {
                    scrollOffset = 0;
                }


                break;
           case 223323:
                scrollOffset += CardRenderer.cardHeight;

                if(scrollOffset > maxScroll())
                {
                    scrollOffset = maxScroll();
                }

                break;
           default:
                // Unknown commands return without repainting or checking for a win.
                return;
        }

        // The game counts as won once nothing is held and every column is empty, since completed
        // runs are removed from the columns.
        boolean empty = true;

        if(heldCards != null)
        {
            empty = false;
        }
        else
        {
            for(int i = 0; i < 10; i++)
            {
                if(columnSizes[i] != 0)
                {
                    empty = false;

                    break;
                }
            }
        }

        if(empty)
        {
            ((SpiderCanvas) canvas).state = 5;

            canvas.removeCommand(((SpiderCanvas) canvas).spiderMidlet.menuCommand);

            ((SpiderCanvas) canvas).scores.clearSavedGame();

            ((SpiderCanvas) canvas).statsScreen.recordWin(type);

            canvas.repaint();

            updateElapsed();

            return;
        }

        canvas.repaint();
    }

    public final void restart()
    {
        // gameSeed is already in 0..999999999, so dealDeck keeps it and, with the same type,
        // repeats the same deal.
        dealDeck(gameSeed);

        paused = false;
    }

    private Card takeFromStock()
    {
        if(stock.isEmpty())
        {
            return null;
        }

        // Cards come from the front of the stock vector; the face-up flag set here is overwritten
        // by addCard.
        Card card = (Card) stock.firstElement();

        card.faceUp = true;

        stock.removeElementAt(0);

        return card;
    }

    /**
     * Keeps the selection on screen. If its top lies above the visible area, the view scrolls so
     * that it shows two card heights below topMargin; if its bottom falls below the screen, the
     * view scrolls just enough to bring that bottom to the lower edge.
     */
    private boolean clampScroll()
    {
        int yOff = topMargin;

        int selectedTop = (columnSizes[currentColumn] - selectedCount + 1) * (CardRenderer.cardHeight / CardRenderer.cardStep);

        if(scrollOffset > selectedTop - yOff)
        {
            scrollOffset = selectedTop - (CardRenderer.cardHeight << 1);

            if(scrollOffset < 0)
            {
                scrollOffset = 0;
            }
        }
        else if(scrollOffset + height - yOff < selectedTop + CardRenderer.cardHeight)
        {
            scrollOffset = (selectedTop + CardRenderer.cardHeight) - (height - yOff);
        }

        return false;
    }

    /**
     * Returns the tallest column's extent plus one card, less the screen height below topMargin,
     * or 0 when everything fits; e.g. 20 cards, a step of 10, card height 30 and topMargin 20 on a
     * 200-pixel screen give 230 + 20 - 200 = 50.
     */
    private int maxScroll()
    {
        int yOff = topMargin;

        int maxCount = 0;

        for(int i = 0; i < 10; i++)
        {
            if(columnSizes[i] > maxCount)
            {
                maxCount = columnSizes[i];
            }
        }

        int maxScrollCalc = (maxCount * (CardRenderer.cardHeight / CardRenderer.cardStep)) + CardRenderer.cardHeight;

        if(maxScrollCalc + yOff < height)
        {
            return 0;
        }

        return maxScrollCalc + yOff - height;
    }

    private void addCard(int idx, Card card, boolean visible)
    {
        // Appends at index columnSizes[idx] and sets the face-up flag, replacing whatever flag the
        // card had.
        card.faceUp = visible;

        columns[idx][columnSizes[idx]] = card;

        columnSizes[idx]++;
    }
}
